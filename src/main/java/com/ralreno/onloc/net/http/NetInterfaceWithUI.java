package com.ralreno.onloc.net.http;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.db.DBHelper;

import org.json.JSONArray;
import org.json.JSONObject;

// 界面调用的接口：在子线程请求，结果交给监听器
public class NetInterfaceWithUI {
	private Activity activity;
	private NetInterfaceListener listener;

	public interface NetInterfaceListener {
		public void finish(NetInterfaceStatusDataStruct niStatusData);
	}

	public NetInterfaceWithUI(Activity activity, NetInterfaceListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	// 同步未同步的客户，成功后保存服务器给的编号并标记已同步
	public void customerInfoValidate() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				listener.finish(syncCustomers());
			}
		}).start();
	}

	private NetInterfaceStatusDataStruct syncCustomers() {
		SQLiteDatabase db = DBHelper.db(activity);
		JSONArray customers = new JSONArray();
		Cursor c = db.query(DBHelper.CUSTOMER, new String[] { "_id", "name", "phone", "address", "longitude", "latitude" },
				"synch=0", null, null, null, "_id");
		try {
			while (c.moveToNext()) {
				JSONObject customer = new JSONObject();
				for (int i = 0; i < c.getColumnCount(); i++) {
					customer.put(c.getColumnName(i), StringUtils.repNull(c.getString(i)));
				}
				customers.put(customer);
			}
		} catch (Exception e) {
		} finally {
			c.close();
		}
		NetInterfaceStatusDataStruct result = new NetInterface(activity).customerInfoValidate(
				StringUtils.repNull(AccountData.getInstance().getBindphonenumber()), customers);
		if ("1".equals(result.getStatus())) {
			JSONObject numbers = result.getObj().optJSONObject("numbers");
			for (int i = 0; i < customers.length(); i++) {
				String id = customers.optJSONObject(i).optString("_id");
				ContentValues values = new ContentValues();
				values.put("number", numbers == null ? null : numbers.optString(id, null));
				values.put("synch", 1);
				db.update(DBHelper.CUSTOMER, values, "_id=?", new String[] { id });
			}
		}
		return result;
	}
}
