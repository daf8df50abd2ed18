package com.ralreno.onloc.receiver;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.ralreno.onloc.busi.BusiDealService;
import com.ralreno.onloc.db.DBHelper;

// 定位服务：每次定位先存入库再上传
public class OnLocService extends Service implements LocationListener {
	// 正在运行的服务
	public static OnLocService mDemoService;

	@Override
	public void onCreate() {
		super.onCreate();
		mDemoService = this;
		startLocation();
	}

	// 开始监听定位，重复调用只保留一个监听
	public void startLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, this, Looper.getMainLooper());
	}

	@Override
	public void onLocationChanged(Location location) {
		ContentValues values = new ContentValues();
		values.put("longitude", String.valueOf(location.getLongitude()));
		values.put("latitude", String.valueOf(location.getLatitude()));
		values.put("time", location.getTime());
		DBHelper.db(this).insert(DBHelper.LOCATION, null, values);
		new Thread(new Runnable() {
			@Override
			public void run() {
				new BusiDealService(OnLocService.this).dealBatchLocation();
			}
		}).start();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		mDemoService = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
