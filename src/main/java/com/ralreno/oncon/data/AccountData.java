package com.ralreno.oncon.data;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ralreno.oncon.application.MyApplication;

// 账号信息：绑定号码为本机号码
public class AccountData {
	private static final AccountData instance = new AccountData();

	public static AccountData getInstance() {
		return instance;
	}

	public String getBindphonenumber() {
		TelephonyManager tm = (TelephonyManager) MyApplication.instance.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getLine1Number();
	}
}
