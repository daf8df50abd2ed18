package com.ralreno.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.onloc.R;
import com.ralreno.onloc.activity.CustomerInfoActivity;
import com.ralreno.onloc.activity.CustomerInfoAddUpdateActivity;
import com.ralreno.onloc.activity.CustomerInfoListActivity;
import com.ralreno.onloc.receiver.OnLocService;
import com.ralreno.onloc.widget.CustomerListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * 宿主替身（stand-in）与启动器：在 Robolectric 中扮演手机；launch 是 README 的启动命令。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
	public static final String IMEI = "860000000000001";
	public static final String PHONE = "13800000000";

	// 扮演设备，在服务器地址的端口上启动服务器替身
	public static StubServer start(String... accounts) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
				Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setDeviceId(IMEI);
		tm.setLine1Number(PHONE);
		return new StubServer(Uri.parse(app.getString(R.string.server_url)).getPort(), accounts);
	}

	// 处理主线程消息并启动要求的服务，直到条件成立
	public static void waitFor(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
				Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
				Robolectric.buildService(cls, intent).create().startCommand(0, 1);
			}
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	// 像用户一样打开客户列表，等账号检查结束：关闭、弹框或同步完成
	public static CustomerInfoListActivity list(StubServer server) throws Exception {
		int synced = Collections.frequency(server.actions, "customerInfoValidate");
		CustomerInfoListActivity list = Robolectric.buildActivity(CustomerInfoListActivity.class).setup().get();
		View refresh = list.findViewById(R.id.title_left_iv);
		waitFor(() -> list.isFinishing() || dialog() != null
				|| Collections.frequency(server.actions, "customerInfoValidate") > synced && refresh.getAnimation() == null);
		return list;
	}

	// 正在显示的提示框（不含等待框）
	public static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog instanceof ProgressDialog || dialog == null || !dialog.isShowing() ? null : dialog;
	}

	// 一次GPS定位
	public static void fix(double longitude, double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
	}

	// 打开 from 最后启动的界面
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	// 表单第 i 行及其输入框
	public static View row(Activity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.cia_lv);
		return lv.getAdapter().getView(i, null, lv);
	}

	public static EditText field(Activity a, int i) {
		return (EditText) row(a, i).findViewById(R.id.scf_value_et);
	}

	// 点提交并处理结果
	public static void submit(Activity a) {
		a.findViewById(R.id.cia_complete_iv).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 联系人应用（宿主的部分）里只有这一个联系人，在添加界面选取它
	public static void pick(CustomerInfoAddUpdateActivity add, String name, String phone) {
		RoboCursor c = new RoboCursor();
		c.setColumnNames(Arrays.asList("_id", "display_name"));
		c.setResults(new Object[][] { { 1, name } });
		shadowOf(add.getContentResolver()).setCursor(Uri.parse("content://com.android.contacts/contacts/1"), c);
		c = new RoboCursor();
		c.setColumnNames(Arrays.asList("data1"));
		c.setResults(new Object[][] { { phone } });
		shadowOf(add.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, c);
		add.findViewById(R.id.cia_title_left_iv).performClick();
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://com.android.contacts/contacts/1")));
	}

	// 像用户一样添加客户：填（姓名以@开头时从联系人选）姓名、电话，定位，拍照并裁剪，提交；保存后回到列表
	public static CustomerInfoAddUpdateActivity add(CustomerInfoListActivity list, String name, String phone) {
		list.findViewById(R.id.title_right_iv).performClick();
		CustomerInfoAddUpdateActivity add = next(list, CustomerInfoAddUpdateActivity.class);
		if (name.startsWith("@")) {
			pick(add, name.substring(1), phone);
		} else {
			field(add, 0).setText(name);
			field(add, 1).setText(phone);
		}
		row(add, 3).findViewById(R.id.scf_loc_btn).performClick();
		fix(116.4, 39.9);
		shadowOf(Looper.getMainLooper()).idle();
		row(add, 4).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, null);
		Bitmap photo = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xFF00838F);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
		submit(add);
		if (add.isFinishing()) {
			shadowOf(list).receiveResult(add.getIntent(), Activity.RESULT_OK, null);
		}
		return add;
	}

	// 列表各行所显示的文字
	public static String row(CustomerInfoListActivity list, int i) {
		ListView lv = ((CustomerListView) list.findViewById(R.id.cuslist_list_cv)).getDataListView();
		View row = lv.getAdapter().getView(i, null, lv);
		return ((TextView) row.findViewById(R.id.item_title_tv)).getText() + " " + ((TextView) row.findViewById(R.id.item_content_tv)).getText()
				+ " " + ((TextView) row.findViewById(R.id.item_tag_tv)).getText();
	}

	private static void shot(Activity activity, String file) throws Exception {
		View root = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file);
	}

	@Test
	public void launch() throws Exception {
		StubServer server = start(System.getProperty("accounts", PHONE).split(","));
		try {
			CustomerInfoListActivity list = list(server);
			System.out.println("title: " + ((TextView) list.findViewById(R.id.title_text_tv)).getText());
			if (dialog() != null) {
				System.out.println("dialog: " + shadowOf(dialog()).getMessage());
			}
			fix(116.4, 39.9);
			waitFor(() -> OnLocService.mDemoService == null || server.actions.contains("locationBatch"));
			if (System.getProperty("upload") != null) {
				ArrayList<ArrayList<String>> urls = new ArrayList<>();
				list.createThreadForUploadImage(urls::add, new ArrayList<>(Arrays.asList(System.getProperty("upload").split(","))),
						R.id.custlist_layout, "img");
				waitFor(() -> !urls.isEmpty());
				System.out.println("upload: " + urls.get(0));
				list.stopPro(0);
			}
			for (String customer : System.getProperty("add", "").split(",")) {
				if (customer.contains(":")) {
					add(list, customer.split(":")[0], customer.split(":")[1]);
					System.out.println("add " + customer + ": " + ShadowToast.getTextOfLatestToast());
				}
			}
			if (System.getProperty("add") != null) {
				list.findViewById(R.id.title_left_iv).performClick();
				waitFor(() -> list.findViewById(R.id.title_left_iv).getAnimation() == null);
			}
			ListView rows = ((CustomerListView) list.findViewById(R.id.cuslist_list_cv)).getDataListView();
			for (int i = 0; i < rows.getCount(); i++) {
				System.out.println("row: " + row(list, i));
			}
			shot(list, "target/onloc.png");
			if (rows.getCount() > 0) {
				rows.performItemClick(null, 0, 0);
				CustomerInfoActivity info = next(list, CustomerInfoActivity.class);
				if (System.getProperty("edit") != null) {
					info.findViewById(R.id.ci_edit_iv).performClick();
					CustomerInfoAddUpdateActivity edit = next(info, CustomerInfoAddUpdateActivity.class);
					field(edit, 0).setText(System.getProperty("edit"));
					submit(edit);
					shadowOf(info).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
				}
				System.out.println("customer: " + ((TextView) info.findViewById(R.id.ci_info_tv)).getText().toString().replace('\n', ' '));
				shot(info, "target/customer.png");
			}
		} finally {
			server.stop();
		}
	}
}
