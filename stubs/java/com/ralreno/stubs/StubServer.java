package com.ralreno.stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器替身（stand-in）：本机回环上的小HTTP服务，打印每次请求与应答。
 * 账号在启动时给出：号码，或 号码:绑定的IMEI。
 */
public class StubServer {
	private final HttpServer server;
	// 号码 -> 绑定的IMEI，"" 为尚未绑定
	private final Map<String, String> accounts = new HashMap<>();
	public final Map<String, JSONObject> customers = new LinkedHashMap<>();
	public final List<JSONObject> locations = new ArrayList<>();
	public final Map<String, byte[]> files = new LinkedHashMap<>();
	public final List<String> actions = new ArrayList<>();
	private int seq;

	public StubServer(int port, String... accounts) throws IOException {
		for (String account : accounts) {
			String[] p = account.split(":", 2);
			this.accounts.put(p[0], p.length > 1 ? p[1] : "");
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String action = ex.getRequestURI().getPath().replaceAll(".*/", "");
		byte[] body = ex.getRequestBody().readAllBytes();
		String reply;
		try {
			reply = answer(action, ex.getRequestURI().getQuery(), body).toString();
		} catch (Exception e) {
			reply = "{\"status\":\"0\",\"message\":\"" + e + "\"}";
		}
		System.out.println("[stub] " + action + " " + (action.equals("upload") ? body.length + " bytes" : new String(body, UTF_8)) + " -> " + reply);
		byte[] out = reply.getBytes(UTF_8);
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private synchronized JSONObject answer(String action, String query, byte[] body) throws Exception {
		actions.add(action);
		if (action.equals("upload")) {
			String name = (++seq) + "-" + query.replaceAll(".*name=", "");
			files.put(name, body);
			return reply("1", "ok").put("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name);
		}
		JSONObject request = new JSONObject(new String(body, UTF_8));
		String phone = request.optString("phone");
		String bound = accounts.get(phone);
		if (bound == null) {
			return reply(action.equals("mobileRegStatus") ? "2" : "0", "号码 " + phone + " 未开户");
		}
		switch (action) {
		case "mobileRegStatus":
			if (bound.isEmpty()) {
				return reply("3", "号码 " + phone + " 需开户");
			}
			return bound.equals(request.optString("imei")) ? reply("1", "ok") : reply("4", "本机IMEI与号码 " + phone + " 绑定的不符");
		case "mobileOpenAccount":
			accounts.put(phone, request.optString("imei"));
			return reply("1", "ok");
		case "customerInfoValidate":
			JSONArray list = request.getJSONArray("customers");
			for (int i = 0; i < list.length(); i++) {
				JSONObject c = list.getJSONObject(i);
				if (c.optString("name").isEmpty() || c.optString("phone").isEmpty()) {
					return reply("0", "客户 " + c.optString("name") + c.optString("phone") + " 缺少姓名或电话");
				}
			}
			JSONObject numbers = new JSONObject();
			for (int i = 0; i < list.length(); i++) {
				String number = String.format("C%04d", ++seq);
				customers.put(number, list.getJSONObject(i));
				numbers.put(list.getJSONObject(i).optString("_id"), number);
			}
			return reply("1", "ok").put("numbers", numbers);
		case "locationBatch":
			JSONArray fixes = request.getJSONArray("locations");
			for (int i = 0; i < fixes.length(); i++) {
				locations.add(fixes.getJSONObject(i));
			}
			return reply("1", "ok");
		}
		return reply("0", "unknown " + action);
	}

	private static JSONObject reply(String status, String message) throws Exception {
		return new JSONObject().put("status", status).put("message", message);
	}
}
