package com.ralreno.onloc.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

// 设备信息
public class DeviceUtils {

	// 设备IMEI
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
}
