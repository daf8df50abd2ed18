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
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralreno.onloc.R;
import com.ralreno.onloc.activity.CustomerInfoListActivity;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.widget.CustomerListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.FileOutputStream;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/**
 * 宿主替身（stand-in）与启动器：在 Robolectric 中扮演手机——IMEI、本机号码、已授予的权限、定位，
 * 并启动应用要求的服务（Robolectric 的 startService 只记下intent）。launch 启动服务器替身，
 * 像手机一样打开客户列表，等账号检查与同步结束，打印标题、提示框与各行，截图存为 target/onloc.png；
 * -Daccounts=号码[:IMEI],... 为服务器的账号。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {
	public static final String IMEI = "860000000000001";
	public static final String PHONE = "13800000000";

	/**
	 * 扮演设备，在服务器地址的端口上启动服务器替身
	 */
	public static StubServer start(String... accounts) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS,
				Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		tm.setDeviceId(IMEI);
		tm.setLine1Number(PHONE);
		return new StubServer(Uri.parse(app.getString(R.string.server_url)).getPort(), accounts);
	}

	/**
	 * 处理主线程消息并启动要求的服务，直到条件成立
	 */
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

	/**
	 * 像用户一样打开客户列表，等账号检查结束：关闭、弹框或同步完成
	 */
	public static CustomerInfoListActivity list(StubServer server) throws Exception {
		int synced = Collections.frequency(server.actions, "customerInfoValidate");
		CustomerInfoListActivity list = Robolectric.buildActivity(CustomerInfoListActivity.class).setup().get();
		View refresh = list.findViewById(R.id.title_left_iv);
		waitFor(() -> list.isFinishing() || dialog() != null
				|| Collections.frequency(server.actions, "customerInfoValidate") > synced && refresh.getAnimation() == null);
		return list;
	}

	/**
	 * 正在显示的提示框（不含等待框）
	 */
	public static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog instanceof ProgressDialog || dialog == null || !dialog.isShowing() ? null : dialog;
	}

	/**
	 * 一次GPS定位
	 */
	public static void fix(double longitude, double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLongitude(longitude);
		location.setLatitude(latitude);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
	}

	/**
	 * 打开 from 最后启动的界面
	 */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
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
			ListAdapter rows = ((CustomerListView) list.findViewById(R.id.cuslist_list_cv)).getDataListView().getAdapter();
			for (int i = 0; i < rows.getCount(); i++) {
				CommonListItemEntry row = (CommonListItemEntry) rows.getItem(i);
				System.out.println("row: " + row.getTitle() + " " + row.getContent() + " " + row.getTagNumber() + " "
						+ list.getString(row.getSpecialTag() == 1 ? R.string.synch_yes : R.string.synch_no));
			}
			View root = list.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/onloc.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: target/onloc.png");
		} finally {
			server.stop();
		}
	}
}
