package com.ralreno.oncon.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralreno.onloc.receiver.OnLocService;

import java.util.Stack;

// 应用入口，保存打开的activity栈
public class MyApplication extends Application {
	public static MyApplication instance;
	public final ActivityStack mActivityManager = new ActivityStack();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() {
		return instance;
	}

	// 启动定位服务
	public void starOnLocService(Context context) {
		context.startService(new Intent(context, OnLocService.class));
	}

	// 打开的activity栈
	public static class ActivityStack extends Stack<Activity> {

		public void pushActivity(Activity activity) {
			push(activity);
		}

		public void popActivity(Activity activity) {
			remove(activity);
		}
	}
}
