/*
 * Shows a form for adding or editing one customer, with its entries loaded from and saved through
 * CustomerInfoAddUpdateAbility. The mode and customer id come from the launching intent and are
 * used both to load the list entries and to save them. Title, photo, location and submit buttons
 * route their work to the ability, while the contact picker, camera, gallery and crop results come
 * back through onActivityResult and are passed on to it. Results posted through sendMessage reach
 * mHandler, which shows a toast and, on success, closes the screen with the back animation. The
 * location listener started from the form is stopped in onPause.
 */
package com.ralreno.onloc.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralreno.onloc.R;
import com.ralreno.onloc.ability.CustomerInfoAddUpdateAbility;
import com.ralreno.onloc.adapter.SelfControlInfoAdapter;
import com.ralreno.onloc.adapter.entry.BaseSelfControlInfoEntry;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.core.util.corpimage.CropUtil;
import com.ralreno.onloc.widget.CameraGalleryChoiceDialog;
import com.ralreno.onloc.widget.SelfControlInfoListView;

import java.io.File;
import java.util.ArrayList;

public class CustomerInfoAddUpdateActivity extends BaseActivity {

	/**
	 * Values of the "TYPE" intent extra; ADD_TYPE is also the default when the extra is missing,
	 * and any value other than UPDATE_TYPE is treated as add.
	 */
	public static final int ADD_TYPE=0x00;
	public static final int UPDATE_TYPE=0x01;
	/**
	 * Request codes sorted by onActivityResult; CORP_PHOTO_CODE is given to both
	 * CropUtil.startPhotoZoom and startCropImage so both crop paths end in the same case.
	 */
	private static final int PICK_CONTACT_SUBACTIVITY=2001;
	public static final int CORP_PHOTO_CODE=2002;
	
	/**
	 * Message.what values for mHandler; for MESSAGE_ERROR and phone_fail a non-empty String in
	 * msg.obj replaces the default text.
	 */
	public static final int MESSAGE_SUCCESS=0x00;
	public static final int MESSAGE_ERROR=0x01;
	public static final int phone_fail=0x02;
	
	private ImageView mTitleLeftIv, mTitleRightIv,submitIv;
	private TextView mTitleTv;
	private SelfControlInfoListView mListView;
	private SelfControlInfoAdapter mSelfControlInfoAdapter;
	
	private ArrayList<BaseSelfControlInfoEntry> dataList;
	/**
	 * Read once in initViews; setValues and the submit listener both depend on them being set
	 * there first.
	 */
	private int type,custId;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			// Success leaves the screen with the animations chosen in setKeyCodeBackAnim.
			case MESSAGE_SUCCESS:
				Toast.makeText(CustomerInfoAddUpdateActivity.this, getString(R.string.save_customer_success), Toast.LENGTH_SHORT).show();
				onBackPressed();
				overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
				break;
			case MESSAGE_ERROR:
				Toast.makeText(CustomerInfoAddUpdateActivity.this,
						StringUtil.isNull((String)msg.obj)?getString(R.string.save_customer_fail):
							(String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
				
			case phone_fail:
				Toast.makeText(CustomerInfoAddUpdateActivity.this,
						StringUtil.isNull((String)msg.obj)?getString(R.string.phone_error):
							(String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context=this;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		((CustomerInfoAddUpdateAbility)mAbility).stopLocationListener();
		super.onPause();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void initAbility() {
		mAbility=new CustomerInfoAddUpdateAbility(this);
	}


	@Override
	public void initContentView() {
		setContentView(R.layout.w_cust_info_addupdate);
	}


	@Override
	public void initViews() {
		mTitleLeftIv=(ImageView) findViewById(R.id.cia_title_left_iv);
		mTitleRightIv=(ImageView) findViewById(R.id.cia_title_right_iv);
		mTitleTv=(TextView) findViewById(R.id.cia_title_tv);
		mListView=(SelfControlInfoListView) findViewById(R.id.cia_lv);
		submitIv=(ImageView) findViewById(R.id.cia_complete_iv);
		
		Intent intent=getIntent();
		// A missing "TYPE" gives ADD_TYPE and a missing "CUST_ID" gives 0.
		type=intent.getIntExtra("TYPE", ADD_TYPE);
		custId=intent.getIntExtra("CUST_ID", 0);
	}


	@Override
	public void setValues() {
		mSelfControlInfoAdapter = new SelfControlInfoAdapter(this);
		
		// The adapter is given this same list object, so entries filled in by the ability for type
		// and custId are what the list shows.
		dataList = ((CustomerInfoAddUpdateAbility)mAbility).findCustomerInfo(type,custId);
		
		mSelfControlInfoAdapter.setList(dataList);
		mListView.setAdapter(mSelfControlInfoAdapter);
		
        // Any type other than UPDATE_TYPE shows the add title.
        if(type!=UPDATE_TYPE){
        	mTitleTv.setText(getString(R.string.add_customer));
        }else{
        	mTitleTv.setText(getString(R.string.update_customer));
        }
		
	}


	@Override
	public void setListeners() {
		// The right title icon closes the form; the left one opens the system contact picker,
		// whose result returns as PICK_CONTACT_SUBACTIVITY.
		mTitleRightIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				overridePendingTransition(keyCodeBackInAnim, keyCodeBackOutAnim);
			}
		});
		mTitleLeftIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT_SUBACTIVITY);
			}
		});
		((CustomerInfoAddUpdateAbility)mAbility).setPhotoOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// In add mode the camera/gallery dialog opens at once; in update mode the user
				// first chooses between clearing the photo and replacing it.
				if(type!=UPDATE_TYPE){
					CameraGalleryChoiceDialog mDialog = new CameraGalleryChoiceDialog(CustomerInfoAddUpdateActivity.this);
					mDialog.show();
				}else{
					Context mContext=new ContextThemeWrapper(CustomerInfoAddUpdateActivity.this, android.R.style.Theme_Light);
					String[] array={getString(R.string.w_clear_pic),getString(R.string.update_pic)};
					ListAdapter adapter=new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, array);
					AlertDialog.Builder mDialog=new AlertDialog.Builder(mContext);
					mDialog.setTitle(getString(R.string.w_camera_gallery_dialog_title));
					// -1 preselects nothing; which follows the array order, so 0 clears the photo
					// and 1 opens the camera/gallery dialog.
					mDialog.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							switch (which) {
							case 0:
								((CustomerInfoAddUpdateAbility)mAbility).clearPhotoInfo();
								break;
							case 1:
								CameraGalleryChoiceDialog choiceDialog = new CameraGalleryChoiceDialog(CustomerInfoAddUpdateActivity.this);
								choiceDialog.show();
								break;
							}
						}
					}).show();
				}
			}
		});
		((CustomerInfoAddUpdateAbility)mAbility).setLocBtnOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				((CustomerInfoAddUpdateAbility)mAbility).startLocationListener();
			}
		});
		// Saves with the same type and custId that were used to load the entries.
		submitIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CustomerInfoAddUpdateAbility)mAbility).saveCustomInfo(type,custId);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		switch (requestCode) {
		case CAMERA_RESULT_CODE:
			// The camera result is looked up in MediaStore by file name to get a content URI; if
			// no row matches, a file URI is used instead, and either way the image is sent to a
			// 50x50 crop.
			String filePath = getImagePath();
			if (resultCode == RESULT_OK && filePath != null && filePath.length() > 0) {
				File picture = new File(filePath);
				Uri originalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver cr = getContentResolver();
				Cursor c = cr.query(originalUri, null,
						"_display_name=?", new String[] { picture.getName() },
						null);
				if (c != null && c.getCount() > 0) {
					// If several rows share the name, the last row is used, and its column 0 is
					// appended to the content URI as the id.
					c.moveToLast();
					long imageId = c.getLong(0);
					originalUri = ContentUris.withAppendedId(originalUri,
							imageId);
				} else {
					if (c != null)
						Log.d("com.ralreno.onloc",
								"cursor=" + c.getCount());
					originalUri = Uri.fromFile(picture);
				}
				if (c != null)
					c.close();
				// 对照片进行裁剪
				CropUtil.startPhotoZoom(originalUri, 50, 50, this,CORP_PHOTO_CODE);
			}
			break;

		case GALLERY_RESULT_CODE:
			// The gallery returns a content URI in data, which goes to startCropImage.
			if (data != null) {
				Uri uri = data.getData();
				startCropImage(uri, null);
			}
			break;
		case PICK_CONTACT_SUBACTIVITY:
			if(data!=null){
				((CustomerInfoAddUpdateAbility)mAbility).readContactInfo(data);
			}
			break;
		case CORP_PHOTO_CODE:
			// Both crop paths return here; the cropped result in data is handed to the ability.
			if(data!=null){
				((CustomerInfoAddUpdateAbility)mAbility).readPhotoInfo(data);
			}
			break;
		default:
			break;
		}
		// The base class still sees every result, after the cases above are handled.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/** 
     * 裁剪 
     */  
    private void startCropImage(Uri uri, Bitmap data){  
        // Builds the crop request from the uri if one is given, or else from the bitmap as the
        // "data" extra, and otherwise returns without starting anything; it asks for a 1:1 crop of
        // 50x50 returned inline, with the result coming back as CORP_PHOTO_CODE.
        Intent intent = new Intent("com.android.camera.action.CROP"); 
        intent.setType("image/*");
        if(uri!=null){
        	// setDataAndType replaces the type set just above, because setType alone would leave
        	// no data.
        	intent.setDataAndType(uri, "image/*");
        }else if(data!=null){
        	intent.putExtra("data", data);
        }else{
        	return;
        }
        // crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽高
        intent.putExtra("outputX", 50);
        intent.putExtra("outputY", 50);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CORP_PHOTO_CODE);
    }  

	@Override
	public void setKeyCodeBackAnim() {
		// Used both by mHandler on success and by the right title icon.
		keyCodeBackInAnim=R.anim.w_hold;
		keyCodeBackOutAnim=R.anim.w_activity_bottom_out;
	}

	@Override
	public void onRefresh() {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Hands the ability's result message, with its obj, to mHandler.
	 */
	public void sendMessage(Message msg){
		mHandler.sendMessage(msg);
	}
	
}
