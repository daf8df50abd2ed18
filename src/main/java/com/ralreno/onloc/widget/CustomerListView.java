package com.ralreno.onloc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ralreno.onloc.adapter.CommonListAdapter;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;

import java.util.ArrayList;

// 客户列表控件
public class CustomerListView extends FrameLayout {
	private ListView mDataListView;

	public CustomerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDataListView = new ListView(context);
		addView(mDataListView);
	}

	public void setEntryList(ArrayList<CommonListItemEntry> entryList) {
		mDataListView.setAdapter(new CommonListAdapter(getContext(), entryList));
	}

	public ListView getDataListView() {
		return mDataListView;
	}
}
