/*
 * Robolectric tests that drive the market tab, the app detail screen and sharing against the test
 * server, through the AppTestSupport helpers. Each test logs in with its own number. Rewards are
 * checked as changes in spu().getIntegral() measured from a value read just before the action.
 * Waits poll until a view, toast or balance appears, because server replies arrive asynchronously.
 */
package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellerex.act.activity.AppDetailActivity;
import com.mellerex.act.bean.AppInfo;
import com.mellerex.act.view.DownloadProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/** The app market of the download tab, an app's detail screen and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class AppMarketTest extends AppTestSupport {

	/** The download tab lists the apps; a download shows its progress, earns the reward and installs. */
	@Test
	public void downloadAnAppFromTheMarket() throws Exception {
		Activity main = login("18900000501");
		// Read before the download, so the assertion is a change of exactly 10.
		int before = spu().getIntegral();
		ListView list = appList(main);
		View row = list.getChildAt(0);
		assertTrue(texts(row).contains("记账本"));
		// The row's progress bar doubles as its download button.
		row.findViewById(R.id.progress).performClick();
		waitForToast("下载记账本成功，获得10飞币");
		waitFor("the reward in the balance", () -> spu().getIntegral() == before + 10);
		// After the download the list is laid out again and the row fetched anew, because rows can
		// be rebuilt.
		layOut(main);
		row = list.getChildAt(0);
		// 100 is a finished download, shown before the install button is used.
		assertEquals(100, ((DownloadProgressBar) row.findViewById(R.id.progress)).getProgress());
		row.findViewById(R.id.install).performClick();
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at a real, non-empty package file.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	/** Opens the download tab and waits for its app list. */
	private ListView appList(Activity main) throws Exception {
		main.findViewById(R.id.tab_download).performClick();
		// A ListView only creates its row views during layout, so each poll lays the screen out
		// before counting children.
		waitFor("the app list", () -> {
			layOut(main);
			ListView apps = (ListView) main.findViewById(R.id.app_list);
			return apps != null && apps.getChildCount() > 0;
		});
		return (ListView) main.findViewById(R.id.app_list);
	}

	/** Opens the detail screen of the app in the given row of the market list. */
	private Activity openDetail(Activity main, int row) throws Exception {
		ListView list = appList(main);
		// The adapter's item id is passed as a real tap would pass it; for the guess grid that id
		// is the app id.
		list.performItemClick(list.getChildAt(row), row, list.getAdapter().getItemId(row));
		// The detail screen is the activity that the market screen started.
		Activity detail = next(main);
		waitFor("the app's detail", () -> ((TextView) detail.findViewById(R.id.name)).length() > 0);
		return detail;
	}

	/** Picks a channel in the share dialog of the detail screen. */
	private void share(Activity detail, String channel) {
		detail.findViewById(R.id.share).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		ListView channels = dialog.getListView();
		// Items are matched by their label text, the channel names shown in the dialog.
		for (int i = 0; i < channels.getCount(); i++) {
			if (channel.equals(channels.getItemAtPosition(i))) {
				shadowOf(dialog).clickOnItem(i);
			}
		}
	}

	/**
	 * A row opens the app's detail; "guess you like" opens another; download, then a share earns feibi; an unknown
	 * app is said to be missing; share waits for the detail.
	 */
	@Test
	public void viewAnAppDownloadAndShareIt() throws Exception {
		Activity main = login("18900000502");
		// Row 1 of the test server's list is 天气通, version 2.0.
		Activity detail = openDetail(main, 1);
		assertEquals("天气通", ((TextView) detail.findViewById(R.id.name)).getText().toString());
		assertEquals("2.0", ((TextView) detail.findViewById(R.id.version)).getText().toString());
		GridView guess = (GridView) detail.findViewById(R.id.guest_apps);
		waitFor("guess you like", () -> guess.getAdapter() != null && guess.getAdapter().getCount() > 0);
		int torch = -1;
		for (int i = 0; i < guess.getAdapter().getCount(); i++) {
			if ("手电筒".equals(((AppInfo) guess.getAdapter().getItem(i)).name)) {
				torch = i;
			}
		}
		// A guess tap reloads the same detail activity, so the later wait reads the same detail
		// object.
		guess.performItemClick(null, torch, guess.getAdapter().getItemId(torch));
		waitFor("the other app's detail",
				() -> "手电筒".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));
		int before = spu().getIntegral();
		detail.findViewById(R.id.download).performClick();
		waitFor("the install button", () -> detail.findViewById(R.id.install).getVisibility() == View.VISIBLE);
		// the market list behind the detail screen reports the download for its reward
		waitFor("the download reward", () -> spu().getIntegral() == before + 5);
		share(detail, "微信好友");
		waitForToast("分享成功");
		waitFor("the share reward", () -> spu().getIntegral() == before + 10);

		// an app the server does not know, as a push names it
		Activity unknown = start(new Intent(context(), AppDetailActivity.class).putExtra("appId", 909));
		waitForToast("没找到此应用");
		assertTrue(unknown.isFinishing());
		// the workers that read the app list and the details end once they have answered
		assertEquals(Arrays.asList(), loopingThreads("com.mellerex.act.data.provider.AppsDataProvider$2$"));
		assertEquals(Arrays.asList(), loopingThreads("com.mellerex.act.data.provider.AppsDataProvider$4$"));

		// a page that is not the server's answer
		serverAt("http://localhost/nothing");
		Activity failed = start(new Intent(context(), AppDetailActivity.class).putExtra("appId", 909));
		waitForToast("数据加载失败");
		assertTrue(failed.isFinishing());

		// share tapped before the detail has come, here with no network to bring it
		serverAt("http://localhost:1/MasterSP-Wap");
		Activity unreached = start(new Intent(context(), AppDetailActivity.class).putExtra("appId", 201));
		// Share is tapped before any detail has arrived; the screen reports the load failure and
		// closes instead of sharing.
		unreached.findViewById(R.id.share).performClick();
		waitForToast("数据加载失败");
		assertTrue(unreached.isFinishing());
	}

	/** Sharing by SMS from an app's detail screen; the recipients are checked before the reward. */
	@Test
	public void shareAnAppBySms() throws Exception {
		Activity main = login("18900000503");
		Activity detail = openDetail(main, 0);
		share(detail, "短信");
		Activity sms = next(detail);
		// The SMS screen opens with text that names the app being shared.
		assertTrue(texts(sms.getWindow().getDecorView()).contains("我在小壹发现了一个好应用“记账本”，快来下载吧！"));
		assertEquals("the contacts reader ended", "[]", loopingThreads("com.mellerex.act.activity.SmsShareActivity$").toString());
		EditText numbers = (EditText) sms.findViewById(R.id.filter_edit);
		// Sending with no recipient is refused first; then an 11-digit number not starting as a
		// mobile number is refused.
		sms.findViewById(R.id.btn_send).performClick();
		assertEquals("请选择联系人或输入手机号码", ShadowToast.getTextOfLatestToast());
		numbers.setText("12345678901");
		sms.findViewById(R.id.btn_send).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// a number typed and deleted again with its comma is no longer a recipient
		numbers.setText("");
		// Typed key by key, so the trailing comma turns the number into a recipient before the
		// whole text is deleted.
		EnvelopeTest.type(numbers, "18900000598,");
		numbers.getText().delete(0, numbers.length());
		int before = spu().getIntegral();
		numbers.setText("18900000599");
		sms.findViewById(R.id.btn_send).performClick();
		waitForToast("分享成功");
		assertTrue(sms.isFinishing());
		// The SMS share adds 2, checked at once because the success toast has already been shown.
		assertEquals(before + 2, spu().getIntegral());
	}
}
