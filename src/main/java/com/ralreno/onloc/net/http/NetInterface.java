package com.ralreno.onloc.net.http;

import android.content.Context;

import com.ralreno.onloc.R;
import com.ralreno.onloc.common.util.DeviceUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

// 服务器接口，地址取自 R.string.server_url，应答为含 status、message 的JSON
public class NetInterface {
	private Context context;

	public NetInterface(Context context) {
		this.context = context;
	}

	// 查询号码开户状态：1 正常，2 未开户，3 需开户，4 IMEI不匹配
	public NetInterfaceStatusDataStruct getMobileRegStatus(String phone) {
		return post("mobileRegStatus", "phone", phone, "imei", DeviceUtils.getIMEI(context));
	}

	// 以IMEI和号码开户
	public NetInterfaceStatusDataStruct mobileOpenAccount(String imei, String phone) {
		return post("mobileOpenAccount", "phone", phone, "imei", imei);
	}

	// 上传客户，应答 numbers 为本地id对应的客户编号
	public NetInterfaceStatusDataStruct customerInfoValidate(String phone, JSONArray customers) {
		return post("customerInfoValidate", "phone", phone, "customers", customers);
	}

	// 批量上传定位
	public NetInterfaceStatusDataStruct locationBatch(String phone, JSONArray locations) {
		return post("locationBatch", "phone", phone, "locations", locations);
	}

	private NetInterfaceStatusDataStruct post(String action, Object... keyValues) {
		JSONObject body = new JSONObject();
		try {
			for (int i = 0; i < keyValues.length; i += 2) {
				body.put((String) keyValues[i], keyValues[i + 1]);
			}
		} catch (Exception e) {
		}
		return request(action, body.toString().getBytes());
	}

	// POST请求，网络失败时状态为 -1
	public NetInterfaceStatusDataStruct request(String action, byte[] body) {
		NetInterfaceStatusDataStruct result = new NetInterfaceStatusDataStruct();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(context.getString(R.string.server_url) + action).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.getOutputStream().write(body);
			JSONObject json = new JSONObject(new String(conn.getInputStream().readAllBytes(), "UTF-8"));
			result.setStatus(json.optString("status"));
			result.setMessage(json.optString("message"));
			result.setObj(json);
		} catch (Exception e) {
			result.setStatus("-1");
			result.setMessage(context.getString(R.string.tip_network_error));
		}
		return result;
	}
}
