package com.ralreno.onloc.ability;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralreno.onloc.R;
import com.ralreno.onloc.activity.CustomerInfoAddUpdateActivity;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.db.DBHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

// 客户添加修改能力类：表单数据、保存、联系人、图片与定位
public class CustomerInfoAddUpdateAbility extends BaseAbility implements LocationListener {
	private static final String[] KEYS = { "name", "phone", "address", "location", "photo" };
	private static final int[] TITLES = { R.string.cust_name, R.string.cust_phone, R.string.cust_address,
			R.string.cust_location, R.string.cust_photo };
	private ArrayList<BaseSelfControlInfoEntry> list = new ArrayList<BaseSelfControlInfoEntry>();
	private LocationManager mLocationManager;

	public CustomerInfoAddUpdateAbility(CustomerInfoAddUpdateActivity activity) {
		super(activity);
	}

	// 表单各行，修改时填入库中的值
	public ArrayList<BaseSelfControlInfoEntry> findCustomerInfo(int type, int custId) {
		list = new ArrayList<BaseSelfControlInfoEntry>();
		for (int i = 0; i < KEYS.length; i++) {
			list.add(new BaseSelfControlInfoEntry(KEYS[i], activity.getString(TITLES[i])));
		}
		if (type == CustomerInfoAddUpdateActivity.UPDATE_TYPE) {
			Cursor c = DBHelper.db(activity).query(DBHelper.CUSTOMER, new String[] { "name", "phone", "address", "longitude",
					"latitude", "photo" }, "_id=?", new String[] { String.valueOf(custId) }, null, null, null);
			if (c.moveToFirst()) {
				for (int i = 0; i < 3; i++) {
					list.get(i).value = c.getString(i);
				}
				if (!StringUtil.isNull(c.getString(3))) {
					list.get(3).value = c.getString(3) + "," + c.getString(4);
				}
				byte[] photo = c.getBlob(5);
				if (photo != null) {
					list.get(4).photo = BitmapFactory.decodeByteArray(photo, 0, photo.length);
				}
			}
			c.close();
		}
		return list;
	}

	// 保存为未同步，结果通过 sendMessage 交给界面
	public void saveCustomInfo(int type, int custId) {
		Message msg = new Message();
		String phone = list.get(1).value;
		if (StringUtil.isNull(phone) || !phone.matches("[0-9]+")) {
			msg.what = CustomerInfoAddUpdateActivity.phone_fail;
			((CustomerInfoAddUpdateActivity) activity).sendMessage(msg);
			return;
		}
		ContentValues values = new ContentValues();
		values.put("name", list.get(0).value);
		values.put("phone", phone);
		values.put("address", list.get(2).value);
		String[] loc = StringUtil.repNull(list.get(3).value).split(",");
		values.put("longitude", loc[0]);
		values.put("latitude", loc.length > 1 ? loc[1] : "");
		byte[] photo = null;
		if (list.get(4).photo != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			list.get(4).photo.compress(Bitmap.CompressFormat.PNG, 100, out);
			photo = out.toByteArray();
		}
		values.put("photo", photo);
		values.put("synch", 0);
		boolean ok;
		try {
			if (type == CustomerInfoAddUpdateActivity.UPDATE_TYPE) {
				ok = DBHelper.db(activity).update(DBHelper.CUSTOMER, values, "_id=?", new String[] { String.valueOf(custId) }) > 0;
			} else {
				ok = DBHelper.db(activity).insert(DBHelper.CUSTOMER, null, values) != -1;
			}
		} catch (Exception e) {
			ok = false;
		}
		msg.what = ok ? CustomerInfoAddUpdateActivity.MESSAGE_SUCCESS : CustomerInfoAddUpdateActivity.MESSAGE_ERROR;
		((CustomerInfoAddUpdateActivity) activity).sendMessage(msg);
	}

	// 选中联系人的姓名和电话填入表单
	public void readContactInfo(Intent data) {
		Cursor c = activity.getContentResolver().query(data.getData(), new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (c == null) {
			return;
		}
		if (c.moveToFirst()) {
			list.get(0).value = c.getString(1);
			Cursor p = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { c.getString(0) }, null);
			if (p != null && p.moveToFirst()) {
				list.get(1).value = p.getString(0).replaceAll("[^0-9]", "");
			}
			if (p != null) {
				p.close();
			}
		}
		c.close();
		refresh();
	}

	// 裁剪返回的图片
	public void readPhotoInfo(Intent data) {
		list.get(4).photo = data.getParcelableExtra("data");
		refresh();
	}

	public void clearPhotoInfo() {
		list.get(4).photo = null;
		refresh();
	}

	public void setPhotoOnClickListener(View.OnClickListener listener) {
		list.get(4).listener = listener;
	}

	public void setLocBtnOnClickListener(View.OnClickListener listener) {
		list.get(3).listener = listener;
	}

	public void startLocationListener() {
		mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
	}

	public void stopLocationListener() {
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		list.get(3).value = location.getLongitude() + "," + location.getLatitude();
		refresh();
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

	private void refresh() {
		((BaseAdapter) ((ListView) activity.findViewById(R.id.cia_lv)).getAdapter()).notifyDataSetChanged();
	}
}
