package com.ralreno.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralreno.onloc.R;
import com.ralreno.onloc.activity.CustomerInfoListActivity;
import com.ralreno.onloc.adapter.entry.CommonListItemEntry;
import com.ralreno.onloc.widget.CustomerListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * 启动器（宿主的部分）：启动服务器替身，像手机一样打开客户列表，等账号检查与同步结束，
 * 打印标题、提示与各行，截图存为 target/onloc.png。-Daccounts=号码[:IMEI],... 为服务器的账号。
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

	@Test
	public void launch() throws Exception {
		StubServer server = Host.start(System.getProperty("accounts", Host.PHONE).split(","));
		try {
			CustomerInfoListActivity list = Host.list(server);
			System.out.println("title: " + ((TextView) list.findViewById(R.id.title_text_tv)).getText());
			if (Host.dialog() != null) {
				System.out.println("dialog: " + shadowOf(Host.dialog()).getMessage());
			}
			if (ShadowToast.getLatestToast() != null) {
				System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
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
