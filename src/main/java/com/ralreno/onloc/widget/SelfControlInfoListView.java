/*
 * A ListView subclass that adds nothing of its own: it only passes the context and XML attributes
 * on to ListView.
 */
package com.ralreno.onloc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// 表单列表
public class SelfControlInfoListView extends ListView {

	public SelfControlInfoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
