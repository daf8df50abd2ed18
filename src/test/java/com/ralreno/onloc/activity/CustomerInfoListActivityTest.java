/*
 * Drives the customer list screen and its add, view and edit screens under Robolectric against the
 * local HTTP server that Launcher starts, covering the account check, customer sync, queued
 * location upload, image upload and form input. Each test starts the server, mostly through open()
 * with an account bound to the emulated phone's IMEI. It then opens the list through Launcher.list
 * and acts like a user. Results are checked on toasts, dialogs, list rows and what the server
 * recorded in actions, locations and files. Background work is awaited with Launcher.waitFor or by
 * idling the main looper. stop() calls the server field unconditionally, so every test must assign
 * it.
 */
package com.ralreno.onloc.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralreno.onloc.R;
import com.ralreno.onloc.db.DBHelper;
import com.ralreno.onloc.receiver.OnLocService;
import com.ralreno.onloc.widget.CustomerListView;
import com.ralreno.stubs.Launcher;
import com.ralreno.stubs.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomerInfoListActivityTest {
	/**
	 * A test that restarts the server overwrites this field, so stop() only stops the instance
	 * held last; queuedFixSentOnConnectivityChange therefore stops the first one itself.
	 */
	private StubServer server;

	@After
	public void stop() {
		server.stop();
	}

	// IMEI已绑定的账号打开列表
	private CustomerInfoListActivity open() throws Exception {
		// PHONE bound to IMEI matches the number and IMEI that Launcher.start puts in the
		// telephony shadow, so the registration check passes and the list opens after its first
		// sync.
		server = Launcher.start(Launcher.PHONE + ":" + Launcher.IMEI);
		return Launcher.list(server);
	}

	/**
	 * Reuses the calling test's server and accounts; only the emulated line number changes, so the
	 * same device IMEI is checked against a different account.
	 */
	private void closesOnConfirm(String phone, String message) throws Exception {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
		CustomerInfoListActivity list = Launcher.list(server);
		assertEquals(message, shadowOf(Launcher.dialog()).getMessage());
		Launcher.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the button's handling run before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
	}

	// 3 开户后同 1，启动服务并同步；4、2 弹框，确定关闭界面；无网络提示并关闭
	@Test
	public void accountCheck() throws Exception {
		// PHONE is given with no IMEI, so the server answers status 3 and the app opens the
		// account; 13800000002 is bound to an IMEI other than the device's, for closesOnConfirm
		// below.
		server = Launcher.start(Launcher.PHONE, "13800000002:860000000000009");
		Launcher.list(server);
		// Exact list and order: status check, account opening, then the first customer sync, with
		// no other request.
		assertEquals(Arrays.asList("mobileRegStatus", "mobileOpenAccount", "customerInfoValidate"), server.actions);
		// The static is set once the service the list asked for has been built by
		// Launcher.waitFor.
		assertTrue(OnLocService.mDemoService != null);
		closesOnConfirm("13800000002", "本机IMEI与号码 13800000002 绑定的不符");
		// 13900000000 is in no account, so the server answers status 2 with this message.
		closesOnConfirm("13900000000", "号码 13900000000 未开户");
		// With no active network the list shows a toast and finishes without a dialog, so
		// Launcher.list returns on isFinishing.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertTrue(Launcher.list(server).isFinishing());
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
	}

	// 列表显示本机客户；服务器拒绝时提示其信息，成功后标为已同步
	@Test
	public void listAndSync() throws Exception {
		server = Launcher.start(Launcher.PHONE + ":" + Launcher.IMEI);
		// Both rows exist before the list opens, so the first sync sends them together; the empty
		// name makes the server reject the whole batch, so neither row becomes synced.
		DBHelper.db(RuntimeEnvironment.getApplication()).execSQL("INSERT INTO customer (name, phone) VALUES (?, ?), (?, ?)",
				new Object[] { "张三", "13900000002", "", "13900000000" });
		CustomerInfoListActivity list = Launcher.list(server);
		// The message is '客户 ' + name + phone + ' 缺少姓名或电话'; with the name empty that leaves the
		// single space seen here.
		assertEquals("客户 13900000000 缺少姓名或电话", ShadowToast.getTextOfLatestToast());
		// Row text is title, phone and sync tag joined by spaces, as Launcher.row builds it.
		assertEquals("张三 13900000002 未同步", Launcher.row(list, 0));
		// Removing the nameless row lets the next sync succeed.
		DBHelper.db(list).delete(DBHelper.CUSTOMER, "name=''", null);
		list.findViewById(R.id.title_left_iv).performClick();
		// The refresh icon animates while a sync runs; the animation being cleared is the signal
		// that it ended.
		assertTrue(list.findViewById(R.id.title_left_iv).getAnimation() != null);
		Launcher.waitFor(() -> list.findViewById(R.id.title_left_iv).getAnimation() == null);
		assertEquals("张三 13900000002 已同步", Launcher.row(list, 0));
	}

	// fromChannel 已设时认证成功即同步，失败提示；提示、hashmap转list、返回键
	@Test
	public void authenAndBaseCalls() throws Exception {
		CustomerInfoListActivity list = open();
		// With this static set, authenSuc starts another sync, so customerInfoValidate goes from 1
		// (from opening) to 2.
		BaseActivity.fromChannel = "push";
		list.authenSuc();
		Launcher.waitFor(() -> Collections.frequency(server.actions, "customerInfoValidate") == 2);
		// Cleared so the rest of this test runs with no channel.
		BaseActivity.fromChannel = null;
		list.authenFail("认证失败");
		// Idling first lets a toast posted to the main thread appear.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
		list.toastToMessage(R.string.memo);
		assertEquals("提示", ShadowToast.getTextOfLatestToast());
		// An empty Message is expected to give the network error toast.
		list.publicDilog(new Message());
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		// Only the map's values come back: one entry 'a' -> 'x' gives [x].
		assertEquals(Arrays.asList("x"), list.arrayListFromHashmap(new HashMap<>(Map.of("a", "x"))));
		// Back is expected to finish the list and set the scale-out exit animation.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
		assertEquals(R.anim.w_activity_scale_out, shadowOf(list).getPendingTransitionExitAnimationResourceId());
	}

	// 服务器停机时的定位留在库中，网络变化后补传并删除
	@Test
	public void queuedFixSentOnConnectivityChange() throws Exception {
		CustomerInfoListActivity list = open();
		// With the server down, sending the next fix fails and the fix stays in the LOCATION
		// table.
		server.stop();
		Launcher.fix(116.5, 39.5);
		Launcher.waitFor(() -> DatabaseUtils.queryNumEntries(DBHelper.db(list), DBHelper.LOCATION) == 1);
		Thread.sleep(500);
		// A new server on the same port with the same account; its locations list starts empty, so
		// index 0 below is the queued fix.
		server = Launcher.start(Launcher.PHONE + ":" + Launcher.IMEI);
		// The connectivity broadcast makes the app send the queued rows and then delete them.
		list.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Launcher.waitFor(() -> DatabaseUtils.queryNumEntries(DBHelper.db(list), DBHelper.LOCATION) == 0);
		assertEquals("116.5", server.locations.get(0).optString("longitude"));
	}

	// 上传时显示等待框，空路径跳过，两张图两个地址；无图片为null
	@Test
	public void uploadImages() throws Exception {
		CustomerInfoListActivity list = open();
		// Three bytes are enough, since the server only stores what it receives.
		File pic = new File(list.getCacheDir(), "a.jpg");
		Files.write(pic.toPath(), new byte[] { 1, 2, 3 });
		ArrayList<ArrayList<String>> urls = new ArrayList<>();
		// The empty middle path is skipped, so two uploads are made and the callback gets one list
		// holding both URLs.
		list.createThreadForUploadImage(urls::add, new ArrayList<>(Arrays.asList(pic.getPath(), "", pic.getPath())),
				R.id.custlist_layout, "sign");
		Launcher.waitFor(() -> urls.size() == 1);
		// The server names each upload sequence number plus file name, so 1-a.jpg and 2-a.jpg show
		// exactly two requests, in order.
		assertEquals(Arrays.asList("1-a.jpg", "2-a.jpg"), new ArrayList<>(server.files.keySet()));
		// The port is taken from R.string.server_url through Launcher.start, so this expects that
		// resource to use 8095.
		assertEquals("http://127.0.0.1:8095/files/2-a.jpg", urls.get(0).get(1));
		// A popup window serves as the wait indicator during upload; stopPro closes it once the
		// looper is idled.
		assertTrue(shadowOf(list.getApplication()).getLatestPopupWindow().isShowing());
		list.stopPro(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(list.getApplication()).getLatestPopupWindow().isShowing());
		// With no paths the callback is still called, with null.
		list.createThreadForUploadImage(urls::add, new ArrayList<>(), R.id.custlist_layout, "sign");
		Launcher.waitFor(() -> urls.size() == 2);
		assertNull(urls.get(1));
	}

	private static String info(Activity a) {
		return ((TextView) a.findViewById(R.id.ci_info_tv)).getText().toString();
	}

	// 添加（电话非数字不保存）、打开、修改后未同步，可清除照片
	@Test
	public void addOpenEdit() throws Exception {
		CustomerInfoListActivity list = open();
		// A phone with a letter is refused with a toast and nothing is saved.
		CustomerInfoAddUpdateActivity add = Launcher.add(list, "张三", "139x");
		assertEquals("电话号码必须为数字", ShadowToast.getTextOfLatestToast());
		add = Launcher.add(list, "张三", "13900000001");
		assertEquals("添加客户", ((TextView) add.findViewById(R.id.cia_title_tv)).getText());
		assertEquals("客户保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("张三 13900000001 未同步", Launcher.row(list, 0));
		list.findViewById(R.id.title_left_iv).performClick();
		Launcher.waitFor(() -> list.findViewById(R.id.title_left_iv).getAnimation() == null);
		((CustomerListView) list.findViewById(R.id.cuslist_list_cv)).getDataListView().performItemClick(null, 0, 0);
		CustomerInfoActivity open = Launcher.next(list, CustomerInfoActivity.class);
		// The position comes from the fix Launcher.add simulates (116.4, 39.9); C0001 is the first
		// number this fresh server hands out, since no upload or earlier batch consumed its
		// counter.
		assertEquals("姓名：张三\n电话：13900000001\n地址：\n位置：116.4,39.9\n编号：C0001\n已同步", info(open));
		// The bitmap is the 50x50 photo Launcher.add returned as the camera result.
		assertNotNull(((BitmapDrawable) ((ImageView) open.findViewById(R.id.ci_photo_iv)).getDrawable()).getBitmap());
		open.findViewById(R.id.ci_edit_iv).performClick();
		CustomerInfoAddUpdateActivity edit = Launcher.next(open, CustomerInfoAddUpdateActivity.class);
		assertEquals("修改客户", ((TextView) edit.findViewById(R.id.cia_title_tv)).getText());
		// The edit form is filled from the stored customer, with the phone in row 1.
		assertEquals("13900000001", Launcher.field(edit, 1).getText().toString());
		Launcher.field(edit, 0).setText("李四");
		Launcher.submit(edit);
		// Feeding the edit result back makes the detail screen show the change, and an edit marks
		// the customer unsynced again.
		shadowOf(open).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
		assertTrue(info(open).matches("姓名：李四\n(.*\n)*未同步"));
		// With a photo present, the first item of the photo dialog is expected to clear it,
		// leaving the row's image without a bitmap.
		Launcher.row(edit, 4).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertNull(((BitmapDrawable) ((ImageView) Launcher.row(edit, 4).findViewById(R.id.scf_photo_iv)).getDrawable()).getBitmap());
	}

	// 联系人、定位暂停后停止、取消拍照不裁剪
	@Test
	public void contactLocatePhoto() throws Exception {
		CustomerInfoListActivity list = open();
		// The started activity is only built in Launcher.next, after the callbacks below are
		// registered.
		list.findViewById(R.id.title_right_iv).performClick();
		ArrayList<String> calls = new ArrayList<>();
		// A dynamic proxy records the name of every lifecycle callback; returning null is fine
		// because all these methods are void.
		list.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { Application.ActivityLifecycleCallbacks.class }, (p, m, a) -> {
					calls.add(m.getName());
					return null;
				}));
		CustomerInfoAddUpdateActivity add = Launcher.next(list, CustomerInfoAddUpdateActivity.class);
		assertTrue(calls.contains("onActivityStarted"));
		// The contact's phone has dashes; the field is expected to hold digits only, 13900000007.
		Launcher.pick(add, "王五", "139-0000-0007");
		assertEquals("王五", Launcher.field(add, 0).getText().toString());
		assertEquals("13900000007", Launcher.field(add, 1).getText().toString());
		Launcher.row(add, 3).findViewById(R.id.scf_loc_btn).performClick();
		// Pausing stops location updates, so the fix that follows must not fill row 3.
		add.onPause();
		Launcher.fix(1, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", Launcher.field(add, 3).getText().toString());
		Launcher.row(add, 4).performClick();
		// Item 0 starts the camera; a cancelled result must not start the crop step, so no further
		// activity is queued.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(add).getNextStartedActivity());
	}
}
