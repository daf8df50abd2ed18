package com.ralreno.onloc.net.http;

import org.json.JSONObject;

// 接口返回：状态、提示信息及整个应答
public class NetInterfaceStatusDataStruct {
	private String status;
	private String message;
	private JSONObject obj;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public JSONObject getObj() {
		return obj;
	}

	public void setObj(JSONObject obj) {
		this.obj = obj;
	}
}
