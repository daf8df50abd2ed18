package com.ralreno.onloc.ability;

import android.database.Cursor;

import com.ralreno.onloc.activity.BaseActivity;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.db.DBHelper;

import java.util.ArrayList;

// 客户列表能力类
public class CustomerInfoListAbility extends BaseAbility {

	public CustomerInfoListAbility(BaseActivity activity) {
		super(activity);
	}

	// 本机保存的客户
	public ArrayList<CommonListItemEntry> findCustomerList() {
		ArrayList<CommonListItemEntry> list = new ArrayList<CommonListItemEntry>();
		Cursor c = DBHelper.db(activity).query(DBHelper.CUSTOMER, new String[] { "_id", "number", "synch", "name", "phone" },
				null, null, null, null, "_id");
		while (c.moveToNext()) {
			list.add(new CommonListItemEntry(c.getInt(0), c.getString(1), c.getInt(2), c.getString(3), c.getString(4)));
		}
		c.close();
		return list;
	}
}
