package com.ralreno.onloc.adapter.entry;

// 列表一行：标题、内容，tagId 为行id，tagNumber 为编号，specialTag 为同步状态
public class CommonListItemEntry {
	private int tagId;
	private String tagNumber;
	private int specialTag;
	private String title;
	private String content;

	public CommonListItemEntry(int tagId, String tagNumber, int specialTag, String title, String content) {
		this.tagId = tagId;
		this.tagNumber = tagNumber;
		this.specialTag = specialTag;
		this.title = title;
		this.content = content;
	}

	public int getTagId() {
		return tagId;
	}

	public String getTagNumber() {
		return tagNumber;
	}

	public int getSpecialTag() {
		return specialTag;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
