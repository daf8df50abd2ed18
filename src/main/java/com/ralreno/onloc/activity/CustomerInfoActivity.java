package com.ralreno.onloc.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.onloc.R;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.db.DBHelper;

// 客户详情，可进入修改
public class CustomerInfoActivity extends BaseActivity {
	private TextView mInfoTv;
	private ImageView mPhotoIv;
	private int custId;

	@Override
	public void initAbility() {
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_cust_info);
	}

	@Override
	public void initViews() {
		mInfoTv = (TextView) findViewById(R.id.ci_info_tv);
		mPhotoIv = (ImageView) findViewById(R.id.ci_photo_iv);
		custId = getIntent().getIntExtra("CUST_ID", 0);
	}

	@Override
	public void setValues() {
		Cursor c = DBHelper.db(this).query(DBHelper.CUSTOMER, new String[] { "name", "phone", "address", "longitude",
				"latitude", "number", "synch", "photo" }, "_id=?", new String[] { String.valueOf(custId) }, null, null, null);
		if (c.moveToFirst()) {
			mInfoTv.setText(getString(R.string.cust_info, StringUtil.repNull(c.getString(0)), c.getString(1), StringUtil.repNull(c.getString(2)),
					StringUtil.repNull(c.getString(3)), StringUtil.repNull(c.getString(4)), StringUtil.repNull(c.getString(5)),
					getString(c.getInt(6) == 1 ? R.string.synch_yes : R.string.synch_no)));
			byte[] photo = c.getBlob(7);
			mPhotoIv.setImageBitmap(photo == null ? null : BitmapFactory.decodeByteArray(photo, 0, photo.length));
		}
		c.close();
	}

	@Override
	public void setKeyCodeBackAnim() {
		keyCodeBackInAnim = R.anim.w_hold;
		keyCodeBackOutAnim = R.anim.w_activity_bottom_out;
	}

	@Override
	public void setListeners() {
		findViewById(R.id.ci_back_iv).setOnClickListener(this);
		findViewById(R.id.ci_edit_iv).setOnClickListener(this);
	}

	@Override
	public void onClick(android.view.View v) {
		if (v.getId() == R.id.ci_edit_iv) {
			Intent intent = new Intent(this, CustomerInfoAddUpdateActivity.class);
			intent.putExtra("TYPE", CustomerInfoAddUpdateActivity.UPDATE_TYPE);
			intent.putExtra("CUST_ID", custId);
			// 返回时 BaseActivity 按 REFRESH_CODE 刷新
			startActivityForResult(intent, REFRESH_CODE);
		} else {
			finish();
			overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
		}
	}
}
