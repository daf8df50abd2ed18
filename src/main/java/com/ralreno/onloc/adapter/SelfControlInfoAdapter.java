package com.ralreno.onloc.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.onloc.R;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;

import java.util.ArrayList;

// 表单列表：输入写回各行，定位行有按钮，图片行点击选图
public class SelfControlInfoAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BaseSelfControlInfoEntry> list = new ArrayList<BaseSelfControlInfoEntry>();

	public SelfControlInfoAdapter(Context context) {
		this.context = context;
	}

	public void setList(ArrayList<BaseSelfControlInfoEntry> list) {
		this.list = list;
		notifyDataSetChanged();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 行数少，不复用，每个输入框只写回自己的行
		final BaseSelfControlInfoEntry entry = list.get(position);
		View view = LayoutInflater.from(context).inflate(R.layout.w_self_control_item, parent, false);
		((TextView) view.findViewById(R.id.scf_title_tv)).setText(entry.title);
		EditText valueEt = (EditText) view.findViewById(R.id.scf_value_et);
		ImageView photoIv = (ImageView) view.findViewById(R.id.scf_photo_iv);
		View locBtn = view.findViewById(R.id.scf_loc_btn);
		if ("photo".equals(entry.key)) {
			valueEt.setVisibility(View.GONE);
			photoIv.setVisibility(View.VISIBLE);
			photoIv.setImageBitmap(entry.photo);
			view.setOnClickListener(entry.listener);
			return view;
		}
		valueEt.setText(entry.value);
		valueEt.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				entry.value = s.toString();
			}
		});
		if ("location".equals(entry.key)) {
			locBtn.setVisibility(View.VISIBLE);
			locBtn.setOnClickListener(entry.listener);
		}
		return view;
	}
}
