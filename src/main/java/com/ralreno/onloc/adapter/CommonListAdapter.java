package com.ralreno.onloc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralreno.onloc.R;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;

import java.util.ArrayList;

// 通用列表：标题、内容及同步状态
public class CommonListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<CommonListItemEntry> list;

	public CommonListAdapter(Context context, ArrayList<CommonListItemEntry> list) {
		this.context = context;
		this.list = list;
	}

	public ArrayList<CommonListItemEntry> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return list.get(position).getTagId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.w_common_list_item, parent, false);
		}
		CommonListItemEntry item = list.get(position);
		((TextView) convertView.findViewById(R.id.item_title_tv)).setText(item.getTitle());
		((TextView) convertView.findViewById(R.id.item_content_tv)).setText(item.getContent());
		((TextView) convertView.findViewById(R.id.item_tag_tv)).setText(
				item.getSpecialTag() == 1 ? R.string.synch_yes : R.string.synch_no);
		return convertView;
	}
}
