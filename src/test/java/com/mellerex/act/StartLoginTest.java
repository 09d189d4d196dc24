/*
 * Walks the app from launch through the first-run guide, the SMS check-code login and the choice
 * between a stored number and one the WAP lookup supplies, checking what each screen shows and
 * which screen it opens next. Each step reaches the following screen by reading the intent the
 * previous activity started, so the tests depend on the order in which screens finish and hand
 * over. The test server's last SMS gives the real check code, and SmsInbox answers the app's inbox
 * query so the app can read that code itself. The stub.wapNumber system property is set for one
 * test only and cleared afterwards.
 */
package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.mellerex.act.activity.GuideActivity;
import com.mellerex.act.activity.LoginActivity;
import com.mellerex.act.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** First-run guide, login with the SMS check code, the WAP number and the choice of account. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest extends AppTestSupport {

	/** Follows the launcher's WelcomeActivity to the screen it opens. */
	private Activity startApp() throws Exception {
		Activity welcome = launch();
		// The started intent is read only after the welcome screen has finished, so the screen it
		// chose is there to read.
		waitFor("the welcome screen to move on", () -> welcome.isFinishing());
		// This is the guide on a first run, the login screen when no user is stored, and the main
		// screen after a login with the same number, as the tests below show.
		return next(welcome);
	}

	/** Starts the activity that from started, as next does, keeping its controller to turn or close the screen. */
	@SuppressWarnings("unchecked")
	private static <T extends Activity> ActivityController<T> follow(Activity from) throws Exception {
		// getNextStartedActivity hands the intent over and removes it from the queue, so a later
		// read finds only screens started after this one.
		Intent intent = shadowOf(from).getNextStartedActivity();
		// setup() runs create, start and resume with that same intent. The controller is returned
		// so a test can recreate or destroy the screen later. The cast to T is unchecked: a wrong
		// T fails only where the caller uses the activity.
		return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
	}

	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		// A leftward drag along y=300 from x=400 to x=200 over 100 ms. The first move already
		// covers 150 px, well past the distance ViewPager needs to take the gesture as a drag
		// rather than a tap.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 250, 300, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 75, MotionEvent.ACTION_MOVE, 200, 300, 0));
		// The up event ends the drag. On the guide's last page this swipe opens login; on the
		// first page it only turns the page.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 200, 300, 0));
	}

	private ViewPager pager(Activity guide) {
		return (ViewPager) guide.findViewById(R.id.pager);
	}

	@Test
	public void firstRunShowsGuideOnceThenLogin() throws Exception {
		Activity welcome = launch();
		waitFor("the welcome screen to move on", () -> welcome.isFinishing());
		// Uses follow instead of next so the controller is kept for the recreation further down.
		ActivityController<Activity> turning = follow(welcome);
		Activity guide = turning.get();
		assertTrue(guide instanceof GuideActivity);

		// Back on the guide asks for confirmation instead of leaving; the negative button
		// dismisses the question.
		guide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(exit).getMessage().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		swipeLeft(pager(guide));
		assertFalse("back cancelled and a swipe on page 1 stay in the guide", guide.isFinishing());

		// Jumps straight to index 3, the last page, without the scroll animation; the idle lets
		// the pager settle before the screen is recreated.
		pager(guide).setCurrentItem(3, false);
		idle();
		// the screen turns on the last page: it comes back with its button
		guide = turning.recreate().get();
		idle();
		click(pager(guide), "立即体验");
		assertTrue(next(guide) instanceof LoginActivity);

		// A second launch goes from welcome straight to login, so the guide is not offered again.
		assertTrue("the guide shows once", startApp() instanceof LoginActivity);
	}

	@Test
	public void loginChecksNumberAndCode() throws Exception {
		String phone = "18900000101";
		Activity guide = startApp();
		pager(guide).setCurrentItem(3, false);
		idle();
		swipeLeft(pager(guide));
		ActivityController<Activity> screen = follow(guide);
		// follow has already taken the swipe's intent, so a non-null value here would mean the
		// same swipe started a second screen.
		assertNull("one swipe opens one screen", shadowOf(guide).getNextStartedActivity());
		Activity login = screen.get();
		assertTrue(login instanceof LoginActivity);
		EditText account = (EditText) login.findViewById(R.id.account);
		EditText code = (EditText) login.findViewById(R.id.check_code);

		// The checks run in this order: an empty number, a number the app refuses (one starting
		// 138), then login without a code.
		login.findViewById(R.id.get_check_code).performClick();
		assertEquals("请输入手机号码。", ShadowToast.getTextOfLatestToast());
		account.setText("13800000101");
		login.findViewById(R.id.get_check_code).performClick();
		assertEquals("只支持中国电信的手机号码哦。", ShadowToast.getTextOfLatestToast());
		account.setText(phone);
		login.findViewById(R.id.login).performClick();
		assertEquals("请输入验证码。", ShadowToast.getTextOfLatestToast());

		login.findViewById(R.id.get_check_code).performClick();
		TextView tips = (TextView) login.findViewById(R.id.tips);
		// the app's answer to the request lands first: it would overwrite a later refusal
		waitFor("the check code SMS", () -> "正在读取验证码，请稍候。".equals(tips.getText().toString()));
		// Keeps only the digits after 验证码是： and drops the rest of the SMS text.
		String sent = server.lastSms(phone).replaceAll(".*验证码是：(\\d+).*", "$1");
		// Changes only the first digit, so the code keeps its length but is wrong: 123456 becomes
		// 023456, and 045678 becomes 145678.
		code.setText(sent.startsWith("0") ? "1" + sent.substring(1) : "0" + sent.substring(1));
		login.findViewById(R.id.login).performClick();
		waitFor("the refusal", () -> tips.getText().toString().startsWith("登录失败"));
		assertEquals("登录失败,验证码错误或已过期", tips.getText().toString());
		// A refused login stores no mobile number.
		assertNull(spu().getMobile());

		code.setText(sent);
		login.findViewById(R.id.login).performClick();
		waitFor("login", () -> login.isFinishing());
		Activity main = next(login);
		assertTrue(main instanceof MainActivity);
		// A successful login stores the number and an integral of 100.
		assertEquals(phone, spu().getMobile());
		assertEquals(100, spu().getIntegral());
		idle();
		// The home screen keeps the first three and last four digits of the 11-digit number and
		// masks the four between them.
		assertTrue(texts(main.findViewById(R.id.main_content)).contains("189****0101"));
		// the WAP number, check code and login workers end once they have answered
		assertEquals(Arrays.asList(), loopingThreads("com.mellerex.act.data.provider.CheckCodeDataProvider$"));
		assertEquals(Arrays.asList(), loopingThreads("com.mellerex.act.data.provider.LoginDataProvider$"));
		screen.pause().stop().destroy();
		assertEquals("the SMS watch ends with the screen", 0,
				shadowOf(context().getContentResolver()).getContentObservers(Uri.parse("content://sms/")).size());
	}

	@Test
	public void checkCodeRequestWithoutNetworkSaysItFailed() throws Exception {
		// Points the app at a server address where the request cannot reach the API, so the
		// check-code call fails.
		serverAt("http://localhost:1/MasterSP-Wap");
		Activity login = start(new Intent(context(), LoginActivity.class));
		((EditText) login.findViewById(R.id.account)).setText("18900000104");
		login.findViewById(R.id.get_check_code).performClick();
		TextView tips = (TextView) login.findViewById(R.id.tips);
		waitFor("the failure", () -> tips.getText().toString().startsWith("获取失败,"));
		// After the failure the button is enabled again, so the user can retry.
		assertTrue("a new request can be made", login.findViewById(R.id.get_check_code).isEnabled());
	}

	@Test
	public void wapNumberIsOfferedBesideTheStoredOne() throws Exception {
		String stored = "18900000102";
		String wap = "18900000103";
		// Set before startApp so the WAP number is available during this test; the finally clears
		// it so later tests see none.
		System.setProperty("stub.wapNumber", wap);
		try {
			Activity guide = startApp();
			pager(guide).setCurrentItem(3, false);
			idle();
			swipeLeft(pager(guide));
			assertTrue(next(guide) instanceof LoginActivity);
			assertNull("no number stored yet: nothing to choose", ShadowAlertDialog.getLatestAlertDialog());
			// login stores this number, making it the stored one on the next launch.
			login(stored);

			Activity login = startApp();
			assertTrue(login instanceof LoginActivity);
			AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("请选择您要登录的号码", shadowOf(choose).getTitle().toString());
			// The stored number is listed first and the WAP number second.
			assertEquals(stored, shadowOf(choose).getItems()[0].toString());
			assertEquals(wap, shadowOf(choose).getItems()[1].toString());
			shadowOf(choose).clickOnItem(1);
			// Picking item 1 and then pressing the dialog's negative button logs in with the WAP
			// number, as the stored mobile shows next.
			choose.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			idle();
			assertTrue(next(login) instanceof MainActivity);
			assertEquals(wap, spu().getMobile());
			assertEquals(100, spu().getIntegral());

			// With the WAP number now stored, a new launch offers no choice and opens the main
			// screen.
			assertTrue("the same number again: straight home", startApp() instanceof MainActivity);
		} finally {
			System.clearProperty("stub.wapNumber");
		}
	}

	/** The check code is read from the SMS as it arrives and logs in; neither the SMS nor its code goes to the log. */
	@Test
	public void checkCodeIsReadFromTheSms() throws Exception {
		String phone = "18900000122";
		Robolectric.buildContentProvider(SmsInbox.class).create("sms");
		Activity login = start(new Intent(context(), LoginActivity.class));
		((EditText) login.findViewById(R.id.account)).setText(phone);
		login.findViewById(R.id.get_check_code).performClick();
		TextView tips = (TextView) login.findViewById(R.id.tips);
		waitFor("the check code SMS", () -> "正在读取验证码，请稍候。".equals(tips.getText().toString()));
		// The body is set before the change notice, because the app's observer reads the inbox
		// when it is notified.
		SmsInbox.body = server.lastSms(phone);
		context().getContentResolver().notifyChange(Uri.parse("content://sms/inbox"), null);
		waitFor("login", () -> login.isFinishing());
		assertTrue(next(login) instanceof MainActivity);
		// The same regex as in the login test takes the code from the body. No log line of the
		// SMSContentResolver tag may contain it.
		String code = SmsInbox.body.replaceAll(".*验证码是：(\\d+).*", "$1");
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSContentResolver")) {
			assertFalse(item.msg, item.msg.contains(code));
		}
	}

	/** The phone's SMS inbox (the Telephony provider): the one message it holds. */
	public static class SmsInbox extends Contacts {
		/**
		 * Shared by the test and the provider. Until a test sets it, a query returns one row with
		 * a null body.
		 */
		static String body;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Ignores uri, projection, selection and order: every query yields a fresh cursor with
			// one body column and one row.
			MatrixCursor cursor = new MatrixCursor(new String[] { "body" });
			cursor.addRow(new Object[] { body });
			return cursor;
		}
	}
}
