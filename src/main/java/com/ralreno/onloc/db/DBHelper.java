package com.ralreno.onloc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// 客户信息表与待补传定位表
public class DBHelper extends SQLiteOpenHelper {
	public static final String CUSTOMER = "customer";
	public static final String LOCATION = "location";
	private static DBHelper helper;
	private Context app;

	private DBHelper(Context app) {
		super(app, "onloc.db", null, 1);
		this.app = app;
	}

	// 当前应用的数据库
	public static synchronized SQLiteDatabase db(Context context) {
		Context app = context.getApplicationContext();
		if (helper == null || helper.app != app) {
			helper = new DBHelper(app);
		}
		return helper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// synch: 0 未同步，1 已同步
		db.execSQL("CREATE TABLE customer (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, phone TEXT,"
				+ " address TEXT, longitude TEXT, latitude TEXT, photo BLOB, synch INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE location (_id INTEGER PRIMARY KEY AUTOINCREMENT, longitude TEXT, latitude TEXT, time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
