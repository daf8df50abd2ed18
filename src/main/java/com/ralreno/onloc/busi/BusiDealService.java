package com.ralreno.onloc.busi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.db.DBHelper;
import com.ralreno.onloc.net.http.NetInterface;

import org.json.JSONArray;
import org.json.JSONObject;

// 业务处理：补传定位数据
public class BusiDealService {
	private static final Object LOCK = new Object();
	private Context context;

	public BusiDealService(Context context) {
		this.context = context;
	}

	// 上传库中所有定位，服务器收下后删除，失败的留待下次
	public void dealBatchLocation() {
		synchronized (LOCK) {
			SQLiteDatabase db = DBHelper.db(context);
			JSONArray locations = new JSONArray();
			long lastId = 0;
			Cursor c = db.query(DBHelper.LOCATION, new String[] { "_id", "longitude", "latitude", "time" },
					null, null, null, null, "_id");
			try {
				while (c.moveToNext()) {
					lastId = c.getLong(0);
					locations.put(new JSONObject().put("longitude", c.getString(1)).put("latitude", c.getString(2))
							.put("time", c.getLong(3)));
				}
			} catch (Exception e) {
			} finally {
				c.close();
			}
			if (locations.length() == 0) {
				return;
			}
			String status = new NetInterface(context).locationBatch(
					StringUtils.repNull(AccountData.getInstance().getBindphonenumber()), locations).getStatus();
			if ("1".equals(status)) {
				db.delete(DBHelper.LOCATION, "_id<=?", new String[] { String.valueOf(lastId) });
			}
		}
	}
}
