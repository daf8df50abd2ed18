package com.ralreno.onloc.ability;

import com.ralreno.onloc.activity.BaseActivity;

// activity能力类基类
public class BaseAbility {
	protected BaseActivity activity;

	public BaseAbility(BaseActivity activity) {
		this.activity = activity;
	}

	public void onDestroy() {
	}
}
