package com.ralreno.oncon.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// 网络状态检查
public class NetworkStatusCheck {
	private ConnectivityManager cm;

	public NetworkStatusCheck(Context context) {
		cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public boolean checkNetWorkAvliable() {
		return connected(cm.getActiveNetworkInfo());
	}

	public boolean checkMobileNetStatus() {
		return connected(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
	}

	public boolean checkWifiNetStatus() {
		return connected(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
	}

	private boolean connected(NetworkInfo info) {
		return info != null && info.isConnected();
	}
}
