package com.ralreno.onloc.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralreno.core.util.StringUtils;
import com.ralreno.fileHttp.Fastdfs;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.net.NetworkStatusCheck;
import com.ralreno.oncon.widget.InfoToast;
import com.ralreno.onloc.R;
import com.ralreno.onloc.ability.BaseAbility;
import com.ralreno.onloc.busi.BusiDealService;
import com.ralreno.onloc.common.util.StringUtil;
import com.ralreno.onloc.net.http.NetInterface;
import com.ralreno.onloc.net.http.NetInterfaceStatusDataStruct;
import com.ralreno.onloc.receiver.OnLocService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * ClassName:BaseActivity
 * @Function:  activity基类 封装activity的公共功能
 */
public abstract class BaseActivity extends Activity implements DialogInterface.OnCancelListener,
    View.OnClickListener {
    //获取图库图片  用于activity返回值得判断
	public static final int GALLERY_RESULT_CODE = 1002;
	// 获取照片被剪裁后的图片code
	public static final int CORP_PHOTO_CODE = 2002;
	//刷新用用于activity返回值得判断
	public static final int REFRESH_CODE = 1003;
	private static final float TARGET_HEAP_UTILIZATION = 0.75F;
	public static String activity_component;
	public static String fromChannel;
	public int keyCodeBackInAnim = 0;
	public int keyCodeBackOutAnim = 0;
	public ProgressDialog dialog;// 等待框

	public String imagePath = "";

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	// activity显示参数
	public int screenWidth;

	public int screenHeight;

	public Context context;

	private String cust_param = "";// 用户信息

	private String persion_info = "";// 用户联系信息
	// 公共activity能力类
	public BaseAbility mAbility;
	
	private NetworkStatusCheck nsc = null;

	public NetInterface netInterface = null;

	/*
	 * 
	 * 功能：网络连接广播接受服务注册
	 */
	ConnectivityManager mConnectivityManager;
	BroadcastReceiver mReceiver;
	IntentFilter mIntenFilter;

	public static final int CAMERA_RESULT_CODE = 1001;

	public static boolean flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before initContentView sets the content, or requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Display d = this.getWindow().getWindowManager().getDefaultDisplay();
		screenWidth = d.getWidth();
		screenHeight = d.getHeight();
		/**
		 * 将activity存放到栈中
		 */
		MyApplication.instance.mActivityManager.pushActivity(this);
		context = this;
		if (nsc == null) {
			nsc = new NetworkStatusCheck(context);
		}
		if (netInterface == null) {
			netInterface = new NetInterface(context);
		}
		/**
		 * 定义基本的四个方法
		 */
		initAbility();
		initContentView();
		initViews();

		setValues();
		/**
		 * 设置返回键的退出动画
		 */
		setKeyCodeBackAnim();
		setListeners();
		regNetReceiver();
	}

	/**
	 * 注册网络广播监听器
	 */
	protected void regNetReceiver() {
		mIntenFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				handleNetworkStausChange(context, intent);
			}
		};
		// CONNECTIVITY_ACTION is a sticky broadcast, so handleNetworkStausChange also runs once
		// right after registration. onDestroy unregisters mReceiver, so an override must still
		// register it exactly once.
		registerReceiver(mReceiver, mIntenFilter);
	}

	/**
	 * Toast提示
	 */
	public void toastToMessage(int id) {
		InfoToast.makeText(BaseActivity.this, getString(id), Gravity.CENTER,
				0, 0, 0).show();

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			super.onBackPressed();
			// The animations come from setKeyCodeBackAnim, and 0 means no animation for that side.
			overridePendingTransition(this.keyCodeBackInAnim, this.keyCodeBackOutAnim);
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * 界面销毁事件
	 */
	@Override
	public void onDestroy() {
		if (mAbility != null) {
			mAbility.onDestroy();
		}
		MyApplication.instance.mActivityManager.popActivity(this);
		unregisterReceiver(mReceiver);
		super.onDestroy();
		
	}

	@Override
	/**
	 * activity返回值
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {// 返回上一activity执行刷新处理
		case REFRESH_CODE:
			onRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();// 返回上一activity执行刷新处理
		// Every return to this activity re-runs setValues through onRefresh.
		onRefresh();
	}

	// 友盟
	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 友盟统计
		 */
		MobclickAgent.onResume(this);

	}

	// 友盟
	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 友盟统计
		 */
		MobclickAgent.onPause(this);
	}

	/**
	 * 抽象方法：初始化基础类
	 */
	public abstract void initAbility();

	/**
	 * 抽象方法：设置ContentView
	 */
	public abstract void initContentView();

	/**
	 * 抽象方法：初始化视图控件
	 */
	public abstract void initViews();

	/**
	 * 抽象方法：设置控件开值内容
	 */
	public abstract void setValues();

	/**
	 * 抽象方法：设置返回键的进入退出动画
	 */
	public abstract void setKeyCodeBackAnim();
	
	/**
	 * 抽象方法：初始化事件监听器
	 */
	public abstract void setListeners();
	
	/**
	 * 刷新
	 */
	public void onRefresh() {
		setValues();
	}

	/**
	 * 点对点异常提示框
	 * 
	 * @param msg
	 */
	public void publicDilog(Message msg) {
		if (context != null) {
			// msg.obj must be a String or null. When it is null or empty, the generic network
			// error text is shown.
			Toast.makeText(context,
					(StringUtil.isNull((String) msg.obj) ? getString(R.string.tip_network_error)
							: (String) msg.obj), Toast.LENGTH_SHORT)
					.show();
		}
	}
    
	/**
	 * 点对点正常返回
	 */
	public void publicSuc() {
	}

	/**
	 * popupWindow, latOutId and bRun are static, so every BaseActivity instance shares a single
	 * loading popup and a single open-guard.
	 */
	private static PopupWindow popupWindow;

	/**
	 * 功能： PopupWindow Handler
	 */

	private static final int MESSAGE_START_PRO = 0;

	private static final int MESSAGE_STOPPRO = 1;
	
	private static final int MESSAGE_NOACCOUNT = 2;
	
	private static final int MESSAGE_NOMATCH_IMEI = 3;
	
	private static final int MESSAGE_NONET = 4;
	
	private static String latOutId;

	/**
	 * 功能：取消对话框事件
	 */
	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * 功能：打开弹出框
	 */
	private void openPopupwin(int layoutId) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) inflater.inflate(
				R.layout.popupwindow, null);// 外观文件，用户自定义

		// The popup is sized to the full display measured in onCreate, so it covers the whole
		// screen.
		popupWindow = new PopupWindow(menuView, screenWidth, screenHeight);
		try {
			popupWindow.showAtLocation((View) findViewById(layoutId), Gravity.CENTER,
					0, 0);// 指定父布局，相对位置，
			popupWindow.update();
		} catch (Exception e) {
			
			// showAtLocation fails when layoutId matches no view in this window. Closing here also
			// resets bRun so a later startPro can retry.
			this.closePopupwins();
		}
	}

	/**
	 * 功能：关闭弹出框
	 */
	private final void closePopupwins() {
		if (popupWindow != null && popupWindow.isShowing()) {
			try {
				popupWindow.dismiss();
			} catch (NullPointerException e) {
			} catch (IllegalArgumentException e2) {
			}
		}
		if (null != mThread) {
			mThread.interrupt();
			// Resetting bRun lets the next startPro open the popup again.
			bRun = false;
		}
	}

	/**
	 * reload界面
	 * 
	 * @param layoutId
	 */
	public void startPro(int layoutId) {
		flag = true;
		// startPro may be called from a worker thread, as createThreadForUploadImage does. The
		// handler moves the popup work onto the main thread that created this activity.
		mBaseHandler.obtainMessage(MESSAGE_START_PRO, layoutId).sendToTarget();

	}

	/**
	 * 停止loading，延时时间 毫秒
	 * 
	 * @param seconedMills
	 */
	public void stopPro(long seconedMills) {
		flag = false;
		Message message = mBaseHandler.obtainMessage(MESSAGE_STOPPRO);
		// The delay is in milliseconds, and 0 closes the popup on the next handler turn.
		mBaseHandler.sendMessageDelayed(message, seconedMills);
	}

	/**
	 * This Thread is never started. It only serves as a Runnable posted to mBaseHandler, so run()
	 * executes on the main thread. bRun keeps a repeated MESSAGE_START_PRO from opening a second
	 * popup while one is open.
	 */
	private final Thread mThread = new Thread() {
		@Override
		public void run() {
			mBaseHandler.removeCallbacks(mThread);
			if (!bRun) {
				bRun = true;
				// latOutId holds the layout id that String.valueOf made from the Integer that
				// startPro passed in, so parsing it back gives the same id.
				openPopupwin(Integer.parseInt(latOutId));
			}
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};

	static boolean bRun = false;

	//判断网络状态
	public interface OngetMobileStatesListener {

		public void onGetMobileStates(NetInterfaceStatusDataStruct NirspDataStruct);

		public void onNoNet();
	}

	
	/**
	 * 查询用户码号办理情况网络接口
	 * 请求网络接口得到用户办理业务结果，通过监听器返回。
	 */
	public void w_getMobileState(final OngetMobileStatesListener onMobileStatesListener) {
		final ProgressDialog privatedialog = new ProgressDialog(this);
		privatedialog.setMessage(getString(R.string.w_tip_network_loading));
		privatedialog.setOnCancelListener(this);
		privatedialog.show();
		// Listener callbacks run on this worker thread, not the UI thread. Cancelling the dialog
		// only reaches the empty onCancel, so the request and callback still go ahead.
		new Thread(new Runnable() {
			public void run() {
				if (nsc.checkNetWorkAvliable()) {
					NetInterfaceStatusDataStruct niStatusData;
					if (netInterface == null) {
						netInterface = new NetInterface(context);
					}
					// A missing bound phone number is replaced by repNull before the request.
					niStatusData = netInterface.getMobileRegStatus(StringUtils.repNull(AccountData.getInstance().getBindphonenumber()));
					privatedialog.dismiss();
					if (onMobileStatesListener != null) {
						onMobileStatesListener.onGetMobileStates(niStatusData);
					}
				} else {
					privatedialog.dismiss();
					if (onMobileStatesListener != null) {
						onMobileStatesListener.onNoNet();
					}
				}
			}
		}).start();
		
	}
	/**
	 * hashMaps转arrayList
	 * @param dataHashMap
	 * @return
	 */
	public ArrayList<String> arrayListFromHashmap(HashMap dataHashMap){
		
		ArrayList<String> arrayList = new ArrayList<String>();
		
		// Every value must be a String or null, because any other type throws ClassCastException.
		// Order follows HashMap iteration, not insertion order.
		Iterator< Map.Entry< String, Object > > iter = dataHashMap.entrySet().iterator();
		
		while (iter.hasNext()) {
			
			Map.Entry<String, Object> element = iter.next();
		
			arrayList.add((String) element.getValue());
			
		}
		
		return arrayList;
	}
	
	/**
	 * 
	 * @param after
	 * @param picFileList
	 * @param layOutId
	 * @param type
	 */

	public void createThreadForUploadImage(final AttendanceSignInNewActivity.AfterUploadImgInterface after,
			final ArrayList<String> picFileList, final int layOutId,
			final String type) {

		final ArrayList<String> list_img = new ArrayList<String>();
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {

				startPro(layOutId);

				// A null or empty path is skipped, and only successful uploads add a URL. The list
				// passed on can be shorter than picFileList. An empty picFileList yields null
				// rather than an empty list.
				if (picFileList.size() > 0) {
					for (int i = 0; i < picFileList.size(); i++) {
						if (!StringUtil.isNull(picFileList.get(i))) {
							Fastdfs upload = new Fastdfs();
							upload.upload(picFileList.get(i),
									type, context,
									new Fastdfs.onUploadFinishLisener() {
										@Override
										public void onUploadFinish(
												boolean isSuccess,
												String picUrl) {
											if (isSuccess) {

												list_img.add(picUrl);
											}

										}
									});
						}
					}

					// This call runs on the worker thread.
					after.linkImgUrl(list_img);

				} else {
					after.linkImgUrl(null);
				}

			}
		});
		t.start();

	}


	/**
	 * 显示非法使用对话框
	 * */
	private void showNoMatchIMEIDialog(String msg) {
		if (context != null) {
			new android.app.AlertDialog.Builder(context)
			.setTitle(context.getString(R.string.memo))
			.setPositiveButton(context.getString(R.string.confirm),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Confirming closes the whole activity, not just the dialog.
							finish();
							dialog.dismiss();
						}

					}).setMessage(StringUtil.repNull(msg)).show();
		}
	}
	
	/**
	 * 定位没有开答错误弹框
	 * 
	 * @param msgdesc
	 *            错误提示内容
	 * 
	 */
	private void showNoOpenAccountDialog(String msgdesc) {
		new android.app.AlertDialog.Builder(context)
		.setTitle(context.getString(R.string.memo))
		.setPositiveButton(context.getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						finish();
						dialog.dismiss();
					}

				}).setMessage(StringUtil.repNull(msgdesc)).show();
	}
	/**
	 * 显示IMEI不匹配提示
	 * 
	 */
	public void showNoMatchIMEI(String msg) {
		mBaseHandler
		.obtainMessage(MESSAGE_NOMATCH_IMEI, StringUtil.repNull(msg))
		.sendToTarget();
	}
	/**
	 * 未开通账号时提示
	 *  
	 */
	public void showNoOpenAccount(String msg) {
		mBaseHandler
		.obtainMessage(MESSAGE_NOACCOUNT, StringUtil.repNull(msg))
		.sendToTarget();
	}
	
	/**
	 * 未能连接网络
	 */
	
	public void showNoNet(String msg) {
		mBaseHandler.obtainMessage(MESSAGE_NONET, StringUtil.repNull(msg)).sendToTarget();
	}
	/**
	 * 功能：handler
	 */
	private final Handler mBaseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_START_PRO:
				latOutId = String.valueOf(msg.obj);
				mBaseHandler.post(mThread);
				break;
			case MESSAGE_STOPPRO:
				closePopupwins();
				break;
			case MESSAGE_NOACCOUNT:
				showNoOpenAccountDialog(String.valueOf(msg.obj));
				break;
				
			case MESSAGE_NOMATCH_IMEI:
				showNoMatchIMEIDialog(String.valueOf(msg.obj));
				break;
				
			// This shows the message and then finishes the activity. An empty message falls back
			// to the network error text.
			case MESSAGE_NONET:
				String noNetMsg = (String) msg.obj;
				Toast.makeText(BaseActivity.this.context, StringUtil.isNull(noNetMsg)?getString(R.string.tip_network_error):noNetMsg, Toast.LENGTH_SHORT).show();
				closePopupwins();
				BaseActivity.this.finish();
				break;
				
			default:
				break;
			}
		}

	};

	/**
	 * This runs for every connectivity change, including loss of connection. Each live
	 * BaseActivity has its own receiver, so each one starts its own batch resend.
	 */
	protected void handleNetworkStausChange(Context context, Intent intent) {

		// 获取联网状态的NetworkInfo对象
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info != null) {
			// 如果当前的网络连接成功并且网络连接可用
			if (info.isAvailable()) {
				if (null != OnLocService.mDemoService) {
					OnLocService.mDemoService.startLocation();

				}

			}

		}
		if (null != MyApplication.getInstance()) {
			MyApplication.getInstance().starOnLocService(MyApplication.getInstance());
		}
		// /补传数据
		// 移动网络和wifi网络状态读取
		final NetworkStatusCheck networkStatusCheck = new NetworkStatusCheck(
				context);
		final boolean mobileNetStatus = networkStatusCheck
				.checkMobileNetStatus();
		final boolean wifiNetStatus = networkStatusCheck.checkWifiNetStatus();

		Log.d("com.ralreno.onloc", "网络状态读数[mobileNetStatus:" + mobileNetStatus
				+ ";wifiNetStatus:" + wifiNetStatus + ";]");
		// Queued location data is resent off the main thread only when mobile or wifi reports
		// connected.
		if (mobileNetStatus || wifiNetStatus) {
			Log.d("com.ralreno.onloc", "网络可用，即将补传定位数据...");
			Thread th = new Thread(new Runnable() {
				@Override
				public void run() {
					BusiDealService bd = new BusiDealService(
							MyApplication.instance);
					bd.dealBatchLocation();
				}
			});
			th.start();

		}
	}

}
