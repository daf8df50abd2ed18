package com.ralreno.onloc.adapter.entry;

import android.graphics.Bitmap;
import android.view.View;

// 表单一行：key 为字段名，photo 行显示图片，listener 为该行按钮或点击事件
public class BaseSelfControlInfoEntry {
	public String key;
	public String title;
	public String value;
	public Bitmap photo;
	public View.OnClickListener listener;

	public BaseSelfControlInfoEntry(String key, String title) {
		this.key = key;
		this.title = title;
	}
}
