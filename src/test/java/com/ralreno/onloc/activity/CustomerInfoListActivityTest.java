package com.ralreno.onloc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralreno.onloc.R;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.db.DBHelper;
import com.ralreno.onloc.receiver.OnLocService;
import com.ralreno.onloc.widget.CustomerListView;
import com.ralreno.stubs.Host;
import com.ralreno.stubs.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class CustomerInfoListActivityTest {
	private StubServer server;

	@After
	public void stop() {
		server.stop();
	}

	private static void line(String phone) {
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
	}

	private static void closesOnConfirm(CustomerInfoListActivity list, String message) {
		assertEquals(message, shadowOf(Host.dialog()).getMessage());
		Host.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(list.isFinishing());
	}

	// J1：3 开户后同 1；1 启动服务并同步；4、2 弹框，确定关闭界面；无网络提示并关闭
	@Test
	public void accountCheck() throws Exception {
		server = Host.start(Host.PHONE, "13800000001:" + Host.IMEI, "13800000002:860000000000009");
		Host.list(server);
		assertEquals(Arrays.asList("mobileRegStatus", "mobileOpenAccount", "customerInfoValidate"), server.actions);
		assertNotNull(OnLocService.mDemoService);
		server.actions.clear();
		line("13800000001");
		Host.list(server);
		assertEquals(Arrays.asList("mobileRegStatus", "customerInfoValidate"), server.actions);
		line("13800000002");
		closesOnConfirm(Host.list(server), "本机IMEI与号码 13800000002 绑定的不符");
		line("13900000000");
		closesOnConfirm(Host.list(server), "号码 13900000000 未开户");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		CustomerInfoListActivity list = Host.list(server);
		assertTrue(list.isFinishing());
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
	}

	private static ListView lv(CustomerInfoListActivity list) {
		return ((CustomerListView) list.findViewById(R.id.cuslist_list_cv)).getDataListView();
	}

	private static String row(CustomerInfoListActivity list, int i) {
		View row = lv(list).getAdapter().getView(i, null, lv(list));
		return ((TextView) row.findViewById(R.id.item_title_tv)).getText() + " " + ((TextView) row.findViewById(R.id.item_content_tv)).getText()
				+ " " + ((TextView) row.findViewById(R.id.item_tag_tv)).getText();
	}

	// J2、J3：列表显示本机客户；服务器拒绝时提示其信息，成功时保存编号并标为已同步
	@Test
	public void listAndSync() throws Exception {
		server = Host.start(Host.PHONE + ":" + Host.IMEI);
		for (String name : new String[] { "张三", "" }) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("phone", "1390000000" + name.length());
			DBHelper.db(RuntimeEnvironment.getApplication()).insert(DBHelper.CUSTOMER, null, values);
		}
		CustomerInfoListActivity list = Host.list(server);
		assertEquals("客户 13900000000 缺少姓名或电话", ShadowToast.getTextOfLatestToast());
		assertEquals("张三 13900000002 未同步", row(list, 0));
		assertEquals(" 13900000000 未同步", row(list, 1));
		DBHelper.db(list).delete(DBHelper.CUSTOMER, "name=''", null);
		list.findViewById(R.id.title_left_iv).performClick();
		assertNotNull(list.findViewById(R.id.title_left_iv).getAnimation());
		Host.waitFor(() -> list.findViewById(R.id.title_left_iv).getAnimation() == null);
		assertEquals("张三 13900000002 已同步", row(list, 0));
		assertEquals("C0001", server.customers.keySet().iterator().next());
		assertEquals("C0001", ((CommonListItemEntry) lv(list).getAdapter().getItem(0)).getTagNumber());
	}

	// J12：fromChannel 已设时认证成功即同步；失败提示其信息
	@Test
	public void authenCallbacks() throws Exception {
		server = Host.start(Host.PHONE + ":" + Host.IMEI);
		CustomerInfoListActivity list = Host.list(server);
		BaseActivity.fromChannel = "push";
		list.authenSuc();
		Host.waitFor(() -> Collections.frequency(server.actions, "customerInfoValidate") == 2);
		BaseActivity.fromChannel = null;
		list.authenFail("认证失败");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("认证失败", ShadowToast.getTextOfLatestToast());
	}

	// J13：提示、hashmap转list、等待框开关、返回键带动画关闭
	@Test
	public void baseActivityCalls() throws Exception {
		server = Host.start(Host.PHONE + ":" + Host.IMEI);
		CustomerInfoListActivity list = Host.list(server);
		list.toastToMessage(R.string.memo);
		assertEquals("提示", ShadowToast.getTextOfLatestToast());
		list.publicDilog(new Message());
		assertEquals("网络异常，请稍后重试", ShadowToast.getTextOfLatestToast());
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("a", "x");
		assertEquals(Arrays.asList("x"), list.arrayListFromHashmap(map));
		list.startPro(R.id.custlist_layout);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		list.stopPro(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
		assertEquals(R.anim.w_activity_scale_out, shadowOf(list).getPendingTransitionExitAnimationResourceId());
	}
}
