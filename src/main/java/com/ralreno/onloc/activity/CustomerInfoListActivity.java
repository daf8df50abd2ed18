/*
 * Shows the customer list loaded from CustomerInfoListAbility and keeps it in step with the
 * server. setListeners first checks the device and account state through w_getMobileState and,
 * depending on the status returned, starts the location service and the validation request or
 * shows a notice. startRequestData runs customerInfoValidate through NetInterfaceWithUI and posts
 * the outcome to mHandler, which also receives the authentication callbacks. Tapping an item opens
 * CustomerInfoActivity, and the right title icon opens the add screen.
 */
package com.ralreno.onloc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.ralreno.core.util.StringUtils;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.onloc.R;
import com.ralreno.onloc.ability.CustomerInfoListAbility;
import com.ralreno.onloc.adapter.CommonListAdapter;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.common.util.DeviceUtils;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.net.http.NetInterfaceWithUI;
import com.ralreno.onloc.widget.CustomerListView;
import com.ralreno.onloc.widget.RefreshTitleView;

import java.util.ArrayList;

public class CustomerInfoListActivity extends BaseActivity implements AuthenUserListener {
	/**
	 * Message.what values for mHandler; only MESSAGE_NETWORK_OVER carries a String in obj.
	 */
	public static final int MESSAGE_SUCCESS = 0x00;
	private static final int MESSAGE_NETWORK_OVER = 0x01;
	private static final int MESSAGE_IF_AUTHENSUC = 0x02;
	private static final int MESSAGE_WONLOC_DESPONSE = 0x03;
	
	private CustomerListView mCustomListView;
	private RefreshTitleView mTitleView;
	private ArrayList<CommonListItemEntry> entryList;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its what, ends the refresh animation started in
			// startRequestData.
			mTitleView.endRefreshAnimation();
			
			switch (msg.what) {
			case MESSAGE_IF_AUTHENSUC:
				// After authentication the validation request runs only when fromChannel is set,
				// but publicSuc runs either way.
				if (BaseActivity.fromChannel != null) {
					startRequestData();
				}
				publicSuc();
				break;
			case MESSAGE_SUCCESS:
				// Success refreshes the list view before publicSuc.
				onRefresh();
				publicSuc();
				break;

			case MESSAGE_WONLOC_DESPONSE:
				startRequestData();
				break;
			case MESSAGE_NETWORK_OVER:
				// publicDilog receives the message whose obj holds the server or authentication
				// text.
				publicDilog(msg);
				break;
			default:
				break;
			}
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		context = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initAbility() {
		mAbility = new CustomerInfoListAbility(this);
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.w_cust_info_list);
	}

	@Override
	public void initViews() {
		mCustomListView = (CustomerListView) findViewById(R.id.cuslist_list_cv);
		mTitleView = (RefreshTitleView) findViewById(R.id.custlist_title_titlev);
		entryList = new ArrayList<CommonListItemEntry>();
	}
	/**
	 * Starts the refresh animation after issuing the request; a status of "1" posts
	 * MESSAGE_SUCCESS, and any other status, null included, posts MESSAGE_NETWORK_OVER with the
	 * server message.
	 */
	private void startRequestData() {
		NetInterfaceWithUI mNetInterfaceWithUI = new NetInterfaceWithUI(this,
				new NetInterfaceWithUI.NetInterfaceListener() {
					@Override
					public void finish(
							NetInterfaceStatusDataStruct niStatusData) {
						String status = niStatusData.getStatus();
						if ("1".equals(status)) {
							mHandler.sendEmptyMessage(MESSAGE_SUCCESS);
						} else {
							Message message = new Message();
							message.what = MESSAGE_NETWORK_OVER;
							message.obj = niStatusData.getMessage();
							mHandler.sendMessage(message);
						}
					}
				});
		mNetInterfaceWithUI.customerInfoValidate();
		
		mTitleView.startRefreshAnimation();
	}

	
	@Override
	public void setValues() {
		entryList=((CustomerInfoListAbility)mAbility).findCustomerList();
		mCustomListView.setEntryList(entryList);
	}

	@Override
	public void setListeners() {
		w_getMobileState(new OngetMobileStatesListener() {

			@Override
			public void onNoNet() {
				showNoNet(getResources().getString(
						R.string.sync_msg_no_network));
			}

			@Override
			public void onGetMobileStates(NetInterfaceStatusDataStruct niStatusData) {
				// Status "1" starts the service and the validation request. "2" and "4" show
				// notices with the server text. "3" tries to open an account and, if that
				// succeeds, continues as "1" does. Any other status does nothing.
				if ("1".equals(niStatusData.getStatus())) {
					MyApplication.getInstance().starOnLocService(CustomerInfoListActivity.this);
					mHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
				} else if ("2".equals(niStatusData.getStatus())) {
					showNoOpenAccount(StringUtil.repNull(niStatusData
								.getMessage()));
				} else if ("3".equals(niStatusData.getStatus())) {
					String imei = DeviceUtils
							.getIMEI(context);
					// Created only when first needed and kept for later calls.
					if (netInterface == null) {
						netInterface = new NetInterface(
								CustomerInfoListActivity.this);
					}
					// Opens the account with this device's IMEI and the bound phone number, with
					// null replaced by repNull; on failure the returned message is shown through
					// showNoNet.
					NetInterfaceStatusDataStruct nisds = netInterface
							.mobileOpenAccount(imei, StringUtils
									.repNull(AccountData.getInstance()
											.getBindphonenumber()));
					if ("1".equals(nisds.getStatus())) {
						MyApplication.getInstance()
								.starOnLocService(CustomerInfoListActivity.this);
						mHandler.sendEmptyMessage(MESSAGE_WONLOC_DESPONSE);
					} else {
						showNoNet(StringUtils
								.repNull(nisds.getMessage()));
					}

				} else if ("4".equals(niStatusData.getStatus())) {
					showNoMatchIMEI(StringUtil.repNull(niStatusData.getMessage()));
				}
			}
		});
		mTitleView.setLeftImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left title icon reruns the validation request by hand.
				startRequestData();
			}
		});
		mCustomListView.getDataListView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent=new Intent(CustomerInfoListActivity.this, CustomerInfoActivity.class);
						// The entry is taken from the adapter's own list at the tapped position,
						// so the list view's adapter must be a CommonListAdapter.
						CommonListItemEntry item = ((CommonListAdapter) mCustomListView
								.getDataListView().getAdapter()).getList().get(
								position);
						intent.putExtra("CUST_ID", item.getTagId());
						intent.putExtra("CUST_NUMBER", item.getTagNumber());
						intent.putExtra("SYNCH_STATUS", item.getSpecialTag());
						startActivity(intent);
						overridePendingTransition(
								R.anim.w_activity_bottom_in,
								R.anim.w_hold);
					}
				});
		mTitleView.setRightImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(CustomerInfoListActivity.this, CustomerInfoAddUpdateActivity.class);
				// Opens the add screen in ADD_TYPE mode with request code REFRESH_CODE.
				intent.putExtra("TYPE", CustomerInfoAddUpdateActivity.ADD_TYPE);
				startActivityForResult(intent, REFRESH_CODE);
				overridePendingTransition(
						R.anim.w_activity_bottom_in,
						R.anim.w_hold);
			}
		});
	}
	@Override
	public void setKeyCodeBackAnim() {
		keyCodeBackInAnim=R.anim.w_hold;
		keyCodeBackOutAnim=R.anim.w_activity_scale_out;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// postInvalidate asks for a redraw of the list view after the base refresh.
		mCustomListView.postInvalidate();
	}
	
	@Override
	public void authenSuc() {
		// Both authentication callbacks post to mHandler instead of touching views directly; a
		// failure takes the same path as a failed request, so resultMess reaches publicDilog.
		mHandler.sendEmptyMessage(MESSAGE_IF_AUTHENSUC);
		
	}
	
	@Override
	public void authenFail(String resultMess) {
		Message mesage = new Message();
		mesage.obj = resultMess;
		mesage.what = MESSAGE_NETWORK_OVER;
		mHandler.sendMessage(mesage);
	}
}
