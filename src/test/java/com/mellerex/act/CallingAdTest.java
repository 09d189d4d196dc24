/*
 * Drives the incoming-call ad through broadcasts. A ringing phone-state broadcast makes the
 * receiver ask for CallingAdService, and the test builds the service from that intent to show a
 * pop-up window with the caller's number. A tap on the pop-up records a click, and the call going
 * idle later opens the ad page. The CALL_LOG rows written per number and day decide that a second
 * call from the same number that day gets no pop-up, and an outgoing call never gets one. A
 * contacts provider with no rows keeps each cursor it hands out, so the test can check they were
 * all closed.
 */
package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.mellerex.framework.android.utils.ACache;

import com.mellerex.act.activity.WebViewHolderAcitvity;
import com.mellerex.act.bean.CallLog;
import com.mellerex.act.bean.CallingAdInfo;
import com.mellerex.act.data.db.CallLogDao;
import com.mellerex.act.service.CallingAdService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The calling ad, reached as Android reaches it: phone-state and outgoing-call broadcasts to CallingReceiver. */
@RunWith(RobolectricTestRunner.class)
public class CallingAdTest extends AppTestSupport {

	/** The phone's contacts with no one in them, keeping the cursors it answers with. */
	public static class NoContacts extends Contacts {
		/**
		 * Static, so the test can clear it before the app's threads query and read it afterwards.
		 */
		static List<Cursor> answered = new ArrayList<Cursor>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The parent builds the cursor from Contacts.rows, which the test empties.
			Cursor cursor = super.query(uri, projection, selection, args, order);
			answered.add(cursor);
			return cursor;
		}
	}

	private Application app() {
		return (Application) context();
	}

	/** Android's phone-state broadcast, with the telephony state it reports. */
	private void phoneState(int state, String number) {
		phoneState(TelephonyManager.ACTION_PHONE_STATE_CHANGED, state, number);
	}

	/** action: PHONE_STATE, or the dual-SIM phones' DUAL_PHONE_STATE whose state the receiver reads from CPTelephonyManager. */
	private void phoneState(String action, int state, String number) {
		// Both the TelephonyManager's state and the broadcast's extras are set, so the receiver
		// sees the same state whichever it reads.
		shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		Intent intent = new Intent(action).putExtra("phoneIdKey", 2); // the slot, read for DUAL_PHONE_STATE only
		// Only ringing is mapped to its own extra; every other state, off-hook included, is sent
		// as EXTRA_STATE_IDLE.
		intent.putExtra(TelephonyManager.EXTRA_STATE, state == TelephonyManager.CALL_STATE_RINGING
				? TelephonyManager.EXTRA_STATE_RINGING : TelephonyManager.EXTRA_STATE_IDLE);
		if (number != null) {
			intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
		}
		context().sendBroadcast(intent);
		// The receiver runs only when the main looper is idled.
		idle();
	}

	/** The calling ad service the receiver asked Android to start (the call-log query runs on a thread), or null. */
	private Intent startedService(long millis) throws Exception {
		// Polls every 20 ms until the given real time has passed, idling the looper 50 ms each
		// round. Started services of other classes are consumed and skipped.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent started = shadowOf(app()).getNextStartedService();
			if (started != null && started.getComponent().getClassName().equals(CallingAdService.class.getName())) {
				return started;
			}
		}
		return null;
	}

	private TextView popupNumber() {
		// The pop-up is whichever view the shadow window manager holds that contains
		// R.id.phone_number. Null means no pop-up is attached.
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(context().getSystemService(Context.WINDOW_SERVICE))).getViews();
		for (View view : views) {
			if (view.findViewById(R.id.phone_number) != null) {
				return (TextView) view.findViewById(R.id.phone_number);
			}
		}
		return null;
	}

	private List<CallLog> logsToday(String number) {
		CallLog filter = new CallLog();
		filter.phoneNumber = number;
		filter.time = new Date();
		return new CallLogDao(context()).query(filter);
	}

	@Test
	public void incomingCallShowsTheAdOncePerNumberPerDayNeverOnOutgoing() throws Exception {
		// With no rows, the caller lookup finds no one in the contacts.
		Contacts.rows = new Object[0][];
		NoContacts.answered.clear();
		// Registered under ContactsContract's authority, so the app's contacts queries reach
		// NoContacts.
		Robolectric.buildContentProvider(NoContacts.class).create(ContactsContract.AUTHORITY);
		login("18900000601");
		// The cached ad info, fetched after login, holds the url the ad page must open later.
		waitFor("the calling ad info", () -> ACache.get(context()).getAsObject("getCallingAdInfo") != null);
		String adUrl = ((CallingAdInfo) ACache.get(context()).getAsObject("getCallingAdInfo")).url;
		// Clears services started during login, so startedService only sees those the calls below
		// cause.
		shadowOf(app()).clearStartedServices();

		// First call from A: the pop-up shows the number; a tap marks it clicked and closes it.
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		Intent start = startedService(15000);
		assertNotNull("calling ad service started", start);
		// The receiver's start is only recorded. The service runs because the test builds it with
		// that intent and sends start id 1.
		ServiceController<CallingAdService> service = Robolectric.buildService(CallingAdService.class, start).create()
				.startCommand(0, 1);
		idle();
		TextView number = popupNumber();
		assertEquals("13800138000", number.getText().toString());
		// The lookup runs off the main thread, so the test waits until every cursor it got has
		// been closed.
		waitFor("the caller looked up in the contacts", () -> !NoContacts.answered.isEmpty() && NoContacts.answered.stream().allMatch(Cursor::isClosed));
		View popup = (View) number.getRootView();
		// a second start while it shows: the window the finger then moves stays a system alert that takes no focus
		service.withIntent(start).startCommand(0, 2);
		long now = SystemClock.uptimeMillis();
		float cx = popup.getWidth() / 2f, cy = popup.getHeight() / 2f;
		// A down and an up at the centre, 50 ms apart, make a tap. The service takes it as a click
		// and stops itself.
		popup.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy, 0));
		popup.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, cx, cy, 0));
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
		assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, params.type);
		assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		assertNull("pop-up closed", popupNumber());
		// The row is written off the main thread. This one row for the number today is what keeps
		// the second call below from getting a pop-up.
		waitFor("the ad logged to CALL_LOG", () -> logsToday("13800138000").size() == 1);
		CallLog log = logsToday("13800138000").get(0);
		assertEquals(81, log.type);
		assertEquals(1, log.state);
		assertEquals(1, log.isClick);
		// The row holds the logged-in account, not the caller's number.
		assertEquals("18900000601", log.account);

		// The call ends: the clicked ad opens in the web view 10 s later.
		shadowOf(app()).clearNextStartedActivities();
		// The page opens 10 s after the call ends. waitFor moves the looper clock 50 ms per round,
		// so 200 rounds reach it, about 4 s of real sleep, within the 15 s limit.
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		waitFor("the ad page", () -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent page = shadowOf(app()).getNextStartedActivity();
		assertEquals(WebViewHolderAcitvity.class.getName(), page.getComponent().getClassName());
		assertEquals(adUrl, page.getStringExtra("url"));
		// Opening the page clears the stored clicked flag.
		assertFalse(spu().getIsHasClickCallingAd());

		// Second call from A on the same day: no pop-up.
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		// A pop-up that never comes cannot be waited out, so 3 s is allowed. Today's row for this
		// number keeps the service from starting.
		assertNull("second pop-up for the same number today", startedService(3000));
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);

		// A call from B, on a dual-SIM phone's second slot: its own pop-up; the call going idle stops it, not clicked.
		phoneState("android.intent.action.DUAL_PHONE_STATE", TelephonyManager.CALL_STATE_RINGING, "13900139000");
		start = startedService(15000);
		assertNotNull("pop-up for another number", start);
		// The receiver passes the ringing number on to the service as the phoneNumber extra.
		assertEquals("13900139000", start.getStringExtra("phoneNumber"));
		service = Robolectric.buildService(CallingAdService.class, start).create().startCommand(0, 1);
		// The idle broadcast comes before any tap, so the service is stopped without a click.
		phoneState("android.intent.action.DUAL_PHONE_STATE", TelephonyManager.CALL_STATE_IDLE, null);
		idle();
		// The shadow only records the stop, so destroy is called to run the service's teardown.
		assertEquals(CallingAdService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		waitFor("B logged", () -> logsToday("13900139000").size() == 1);
		assertEquals(0, logsToday("13900139000").get(0).isClick);

		// An outgoing call: never a pop-up.
		Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
		outgoing.putExtra(Intent.EXTRA_PHONE_NUMBER, "13700137000");
		context().sendBroadcast(outgoing);
		// The outgoing-call broadcast carries only EXTRA_PHONE_NUMBER. Nothing started within 3 s
		// counts as no pop-up.
		assertNull("pop-up on an outgoing call", startedService(3000));
	}
}
