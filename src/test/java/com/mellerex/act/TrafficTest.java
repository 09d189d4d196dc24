/*
 * Checks data-use recording and what is built on it: the over-quota notification, the daily
 * charts, the traffic settings, the floating window with its summary screen, and the home-screen
 * widget. A test logs in, creates the BackgroundService the app asked to start, and then drives
 * recording with tick. tick sets Robolectric's TrafficStats figures, sends TIME_TICK and runs the
 * TrafficRecordService that the tick starts; minuteOn moves the last record time back a minute so
 * the next tick records again. Records are read straight from the database through TrafficDao,
 * while the operator's figures and the settings are read through spu(). The recorder controller
 * and the DAO are kept in fields across the ticks of one test.
 */
package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mellerex.act.activity.LLMarketActivity;
import com.mellerex.act.activity.MainActivity;
import com.mellerex.act.activity.SystemSettingActivity;
import com.mellerex.act.activity.TrafficPopWindowActivity;
import com.mellerex.act.activity.TrafficRedPackageActivity;
import com.mellerex.act.activity.TrafficSettingActivity;
import com.mellerex.act.activity.TrafficStatsActivity;
import com.mellerex.act.activity.WelcomeActivity;
import com.mellerex.act.bean.Traffic;
import com.mellerex.act.data.db.TrafficDao;
import com.mellerex.act.receiver.TrafficWidgetProvider;
import com.mellerex.act.service.BackgroundService;
import com.mellerex.act.service.TrafficPopWindowService;
import com.mellerex.act.service.TrafficRecordService;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

/** Data-use recording, over-quota alert, traffic chart, settings, floating window, summary and widget. */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest extends AppTestSupport {

	/**
	 * Byte figures are passed as ints. The largest used, 1100 MB, is 1,153,433,600, which is below
	 * Integer.MAX_VALUE.
	 */
	private static final int MB = 1024 * 1024;

	/**
	 * Kept between ticks so one service instance handles successive start commands, as a running
	 * service would. It is replaced once the service has stopped itself.
	 */
	private ServiceController<TrafficRecordService> recorder;

	/** The service the app last asked Android to start, of the given type. */
	private Intent started(Class<? extends Service> type) {
		Intent intent;
		// Each read removes an intent from the started-services queue, so intents of other types
		// read on the way are dropped, and a second call finds only later starts.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (intent.getComponent().getClassName().equals(type.getName())) {
				return intent;
			}
		}
		throw new AssertionError(type.getSimpleName() + " was not started");
	}

	/** Creates the BackgroundService the app started, as Android does; it registers the TIME_TICK driver. */
	private void startBackground() {
		// Built from the intent the app itself started, so the service gets the same extras.
		Robolectric.buildService(BackgroundService.class, started(BackgroundService.class)).create();
	}

	/** One TIME_TICK with the given TrafficStats figures; runs the TrafficRecordService the tick starts. */
	private void tick(int totalRx, int totalTx, int mobileRx, int mobileTx) {
		ShadowTrafficStats.setTotalRxBytes(totalRx);
		ShadowTrafficStats.setTotalTxBytes(totalTx);
		ShadowTrafficStats.setMobileRxBytes(mobileRx);
		ShadowTrafficStats.setMobileTxBytes(mobileTx);
		context().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		idle();
		// The tick must have started TrafficRecordService; otherwise started fails the test.
		Intent intent = started(TrafficRecordService.class);
		if (recorder == null || shadowOf(recorder.get()).isStoppedBySelf()) {
			recorder = Robolectric.buildService(TrafficRecordService.class, intent).create();
		}
		// startCommand(0, 1) delivers the intent with no flags and start id 1.
		recorder.withIntent(intent).startCommand(0, 1);
	}

	/**
	 * The driver records at most once a minute, by the wall clock (which Robolectric does not move for the app's own
	 * classes): the last record is put a minute back instead of waiting for one.
	 */
	private void minuteOn() {
		spu().setLastRecordDataFlowTime(spu().getLastRecordDataFlowTime() - 60000);
	}

	private TrafficDao trafficDao;

	private List<Traffic> rows() throws Exception {
		// The DAO is created on the first read and then reused.
		if (trafficDao == null) {
			trafficDao = new TrafficDao(context());
		}
		return trafficDao.getDao().queryForAll();
	}

	@Test
	public void recordsDataUseOnEachTick() throws Exception {
		login("18900000201");
		startBackground();
		// First tick: 3 MB of the 5 MB total received is mobile, so the first row holds 3 MB
		// mobile and 2 MB other received.
		tick(5 * MB, MB, 3 * MB, MB / 2);
		// Also waits for the operator's figures, which are fetched alongside the record.
		waitFor("the first record", () -> count() == 1 && spu().getTotalDataFlow() > 0);
		minuteOn();
		// The second tick adds 4 MB total and 1 MB mobile received, plus 0.5 MB mobile sent. The
		// row holds those deltas, with 4 - 1 = 3 MB of other received.
		tick(9 * MB, 2 * MB, 4 * MB, MB);
		waitFor("the second record", () -> count() == 2);
		// after a reboot the counters start again: the readings are the whole use
		minuteOn();
		// Totals fall from 9 MB to 2 MB, so the readings count whole: 1 MB mobile and 2 MB total
		// received.
		tick(2 * MB, MB, MB, MB);
		waitFor("the third record", () -> count() == 3);

		List<Traffic> rows = rows();
		assertEquals(3 * MB, rows.get(0).mobileRxBytes);
		assertEquals(2 * MB, rows.get(0).otherRxBytes);
		assertEquals(MB, rows.get(1).mobileRxBytes);
		assertEquals(MB / 2, rows.get(1).mobileTxBytes);
		assertEquals(3 * MB, rows.get(1).otherRxBytes);
		// The second row's time is later than the first, so each record carries its own time.
		assertTrue("the second record has its own time", rows.get(1).time.after(rows.get(0).time));
		assertEquals(MB, rows.get(2).mobileRxBytes);
		assertEquals(2 * MB, rows.get(2).totalRxBytes);
		// the operator's figures from trafficQuery.do
		assertEquals(1024f, spu().getTotalDataFlow(), 0);
		// The operator's used figure is set too, and is above zero.
		assertTrue(spu().getUsedDataFlow() > 0);
	}

	private int count() {
		try {
			return rows().size();
		} catch (Exception e) {
			// An error while reading counts as -1, so a wait keeps polling instead of failing on
			// an early read.
			return -1;
		}
	}

	@Test
	public void alertsOnceAMonthWhenOverQuota() throws Exception {
		login("18900000202");
		startBackground();
		NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
		// under 90 % of the 1024 MB plan by both the operator's figure and this month's records: no alert
		tick(3 * MB, MB, 2 * MB, MB);
		// The first tick records 2 MB + 1 MB = 3 MB of mobile use, far under 90 % of 1024 MB.
		waitFor("the record and the operator's figures", () -> count() == 1 && spu().getTotalDataFlow() > 0);
		idle();
		assertEquals(0, shadowOf(nm).size());
		// 1000 MB recorded this month is over 90 %: the larger of the two figures counts
		minuteOn();
		// Mobile use grows by 1000 MB received and nothing sent. That is 1000 of 1024 MB, about
		// 97.7 %, so the alert is raised.
		tick(1100 * MB, MB, 1002 * MB, MB);
		waitFor("the over-quota notification", () -> shadowOf(nm).size() > 0);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// Tapping the notification opens TrafficStatsActivity.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(TrafficStatsActivity.class.getName(), open.getComponent().getClassName());
		// The alert time is stored; the next over-quota tick in the same month brings no new
		// notification.
		assertTrue(spu().getLastTrafficOverAletTime() > 0);
		// one alert a month
		nm.cancelAll();
		// After the notifications are cleared, a third over-quota tick in the same month raises
		// none.
		minuteOn();
		tick(1200 * MB, MB, 1100 * MB, MB);
		waitFor("the third record", () -> count() == 3);
		idle();
		assertEquals(0, shadowOf(nm).size());
	}

	/** In a locale that writes a decimal comma. */
	@Test
	@Config(qualifiers = "de-rDE")
	public void showsTrafficByDay() throws Exception {
		Activity main = login("18900000203");
		main.findViewById(R.id.data_flow_progress).performClick();
		TrafficStatsActivity empty = next(main);
		// Before any record exists, the stats screen shows a no-data notice in a dialog.
		waitFor("the no-data notice", () -> texts(dialogRoot(empty)).contains("暂无流量数据，请稍后再试。"));

		startBackground();
		// Mobile use is 4 + 1 = 5 MB, and other use is (6 + 1) - 5 = 2 MB; these are the 5.0 and
		// 2.0 read from today's chart points.
		tick(6 * MB, MB, 4 * MB, MB);
		waitFor("the record", () -> count() == 1);
		main.findViewById(R.id.data_flow_progress).performClick();
		TrafficStatsActivity stats = next(main);
		ViewGroup cell = (ViewGroup) stats.findViewById(R.id.cell_traffic);
		waitFor("the charts and sub-packages", () -> cell.getChildCount() == 1
				&& stats.findViewById(R.id.sub_package_list).getVisibility() == View.VISIBLE);
		// The charts hold one point per day of the month up to today, so today's point is at index
		// today - 1.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		XYSeries mobile = series(cell);
		assertEquals(today, mobile.getItemCount());
		assertEquals(5.0, mobile.getY(today - 1), 0.001);
		assertEquals(2.0, series((ViewGroup) stats.findViewById(R.id.wifi_traffic)).getY(today - 1), 0.001);
		idle();
		assertTrue(texts(stats.findViewById(R.id.sub_package_list)).contains("套餐内流量"));
	}

	private static View dialogRoot(Activity activity) {
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		// Without a dialog a blank view is returned, so texts finds nothing and the wait keeps
		// polling.
		return dialog == null ? new View(activity) : dialog.getWindow().getDecorView();
	}

	private static XYSeries series(ViewGroup chart) throws Exception {
		// The dataset is a private field of GraphicalView, read by reflection. Series 0 of the
		// container's first child is the plotted line.
		Field field = GraphicalView.class.getDeclaredField("dataset");
		field.setAccessible(true);
		return ((XYMultipleSeriesDataset) field.get(chart.getChildAt(0))).getSeriesAt(0);
	}

	@Test
	public void changesTrafficSettings() throws Exception {
		Activity main = login("18900000204");
		main.findViewById(R.id.more).performClick();
		// Item 5 of the more menu opens the system settings.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		SystemSettingActivity system = next(main);
		system.findViewById(R.id.traffic_setting).performClick();
		TrafficSettingActivity settings = next(system);
		// The plan size shows as 1024 MB, formatted for this context's locale.
		assertEquals(Formatter.formatFileSize(settings, 1024L * MB),
				((TextView) settings.findViewById(R.id.traffic_package)).getText().toString());

		settings.findViewById(R.id.one_day_traffic).performClick();
		// type enters the value in the dialog and confirms it; the setting is stored and shown
		// formatted.
		type(settings, "50");
		assertEquals(50f, spu().getOneDayTraffic(), 0);
		assertEquals(Formatter.formatFileSize(settings, 50L * MB),
				((TextView) settings.findViewById(R.id.one_day_traffic)).getText().toString());
		settings.findViewById(R.id.surplus_traffic_alert).performClick();
		type(settings, "20");
		assertEquals(20f, spu().getSurplusTrafficAlert(), 0);
		// The alert threshold is shown as a percentage.
		assertEquals("20%", ((TextView) settings.findViewById(R.id.surplus_traffic_alert)).getText().toString());
		// an empty field or words keep the values
		settings.findViewById(R.id.one_day_traffic).performClick();
		type(settings, "");
		// An empty field is refused with a toast and the stored value is kept. A non-numeric value
		// such as 二十 leaves the value unchanged as well.
		assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());
		assertEquals(50f, spu().getOneDayTraffic(), 0);
		settings.findViewById(R.id.surplus_traffic_alert).performClick();
		type(settings, "二十");
		assertEquals(20f, spu().getSurplusTrafficAlert(), 0);
		assertEquals("20%", ((TextView) settings.findViewById(R.id.surplus_traffic_alert)).getText().toString());

		((android.widget.CompoundButton) settings.findViewById(R.id.traffic_over_alert)).setChecked(false);
		// Each switch writes its setting at once. Turning the floating window off stops its
		// service, and turning it on again starts it.
		assertFalse(spu().getIsAletTrafficOver());
		((android.widget.CompoundButton) settings.findViewById(R.id.traffic_pop_window)).setChecked(false);
		assertFalse(spu().getIsTrafficPopWindowDisplay());
		assertEquals(TrafficPopWindowService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		((android.widget.CompoundButton) settings.findViewById(R.id.traffic_pop_window)).setChecked(true);
		assertNotNull(started(TrafficPopWindowService.class));
	}

	private void type(Activity activity, String value) {
		idle();
		// Both number settings open their dialog under the tag oneDayDataFlowDialog. The idle
		// before this lets the fragment be added.
		android.app.Dialog dialog = ((android.support.v4.app.DialogFragment) ((android.support.v4.app.FragmentActivity) activity)
				.getSupportFragmentManager().findFragmentByTag("oneDayDataFlowDialog")).getDialog();
		((EditText) dialog.findViewById(R.id.value)).setText(value);
		// button1 confirms the value. The idle that follows lets it be stored before the caller
		// reads it.
		dialog.findViewById(R.id.button1).performClick();
		idle();
	}

	@Test
	public void floatingWindowShowsUseAndOpensSummary() throws Exception {
		login("18900000205");
		// A one-day limit of 1 MB, below the 3 MB recorded next, so today's figure turns red
		// (0xFFFF0000).
		spu().setOneDayTraffic(1);
		startBackground();
		// Today's mobile use is 2 MB received plus 1 MB sent, shown as 今天: and 3 MB.
		tick(4 * MB, MB, 2 * MB, MB);
		waitFor("the record and the operator's figures", () -> count() == 1 && spu().getTotalDataFlow() > 0);
		// the floating window the settings switch starts
		start(new Intent(context(), TrafficSettingActivity.class));
		ServiceController<TrafficPopWindowService> popup = Robolectric.buildService(TrafficPopWindowService.class,
				started(TrafficPopWindowService.class)).create();
		// The floating window is the view added last to the window manager.
		List<View> views = ((ShadowWindowManagerImpl) shadowOf(context().getSystemService(android.view.WindowManager.class))).getViews();
		View window = views.get(views.size() - 1);
		TextView today = (TextView) window.findViewById(R.id.today);
		waitFor("today's use", () -> ("今天:" + Formatter.formatFileSize(context(), 3L * MB)).equals(today.getText().toString()));
		assertEquals(0xFFFF0000, today.getCurrentTextColor());
		// The total shown is the operator's 1024 MB plan.
		assertEquals(Formatter.formatFileSize(context(), 1024L * MB),
				((TextView) window.findViewById(R.id.total)).getText().toString());

		// a drag moves it and keeps the place; a tap opens the summary
		touch(window, MotionEvent.ACTION_DOWN, 300, 400);
		// The drag goes 200 px across and 300 px down. It moves the window, its stored y ends
		// above 100, and no screen opens.
		touch(window, MotionEvent.ACTION_MOVE, 500, 700);
		touch(window, MotionEvent.ACTION_UP, 500, 700);
		assertTrue(spu().getTrafficPopWindowY() > 100);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		// A press and release 5 px from where the drag ended counts as a tap and opens
		// TrafficPopWindowActivity.
		touch(window, MotionEvent.ACTION_DOWN, 505, 705);
		touch(window, MotionEvent.ACTION_UP, 505, 705);
		assertEquals(TrafficPopWindowActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

		// a poll still answering when the service stops finds no window, and the polling thread then ends
		pollNow();
		// The poll woken before destroy finishes against a stopped service; the one woken after
		// destroy lets the thread end.
		popup.destroy();
		pollNow();
		idle();
		assertEquals("[]", loopingThreads("com.mellerex.act.service.TrafficPopWindowService$").toString());
	}

	/** The minute between two polls of the floating window passes: its polling thread wakes and runs on. */
	private static void pollNow() throws Exception {
		// Interrupts every thread that has a frame in the service's inner classes, ending its
		// wait. It then sleeps 500 ms of real time so the woken thread can run.
		for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				if (frame.getClassName().startsWith("com.mellerex.act.service.TrafficPopWindowService$")) {
					thread.getKey().interrupt();
					break;
				}
			}
		}
		Thread.sleep(500);
	}

	private static void touch(View view, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
	}

	@Test
	public void summaryShowsUseAndWeather() throws Exception {
		login("18900000206");
		// home's own data-use answer lands first, so it does not overwrite the figures set here
		waitFor("home's data use", () -> spu().getTotalDataFlow() > 0);
		// With a total of 1000 and 250 used, the summary shows 已用：250M.
		spu().setTotalDataFlow(1000);
		spu().setUsedDataFlow(250);
		TrafficPopWindowActivity pop = start(new Intent(context(), TrafficPopWindowActivity.class));
		waitFor("the weather", () -> !"未知".equals(((TextView) pop.findViewById(R.id.weather)).getText().toString()));
		List<String> texts = texts(pop.getWindow().getDecorView());
		assertTrue(texts.toString(), texts.contains("189****0206"));
		assertTrue(texts.toString(), texts.contains("100飞币"));
		assertTrue(texts.toString(), texts.contains("北京"));
		assertTrue(texts.toString(), texts.contains("已用：250M"));
		View ring = pop.findViewById(R.id.data_flow_progress);
		// The ring's bitmap is no wider than the smaller side of its view, so it fits unclipped.
		assertTrue("the ring lies inside its bar", BitmapFactory.decodeResource(pop.getResources(),
				R.drawable.wheel_progress_bar_progress).getWidth() <= Math.min(ring.getWidth(), ring.getHeight()));
		// A tap on the background closes the summary.
		pop.findViewById(R.id.background).performClick();
		assertTrue(pop.isFinishing());

		int[] taps = { R.id.data_flow_progress, R.id.enter, R.id.gas_station, R.id.traffic_red_package };
		Class<?>[] opens = { TrafficStatsActivity.class, MainActivity.class, LLMarketActivity.class,
				TrafficRedPackageActivity.class };
		for (int i = 0; i < taps.length; i++) {
			pop.findViewById(taps[i]).performClick();
			Intent intent = shadowOf(pop).getNextStartedActivity();
			// Each started intent is resolved by the package manager, so the check is on the
			// activity the intent reaches, whether it names a class or not.
			android.content.pm.ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
			assertEquals(opens[i].getName(), info.activityInfo.name);
		}
	}

	@Test
	public void widgetShowsTrafficBeforeAndAfterLogin() throws Exception {
		AppWidgetManager awm = AppWidgetManager.getInstance(context());
		int id = shadowOf(awm).createWidget(TrafficWidgetProvider.class, R.layout.widget_traffic_large);
		// Weather is fetched before login too. Until it arrives, the widget shows 未知.
		waitFor("the weather", () -> !texts(shadowOf(awm).getViewFor(id)).contains("未知"));
		assertTrue(texts(shadowOf(awm).getViewFor(id)).contains("未登录"));
		// Before login the data button opens the welcome screen; after login it opens the stats
		// screen.
		assertEquals(WelcomeActivity.class.getName(), clickOpens(shadowOf(awm).getViewFor(id).findViewById(R.id.data_flow)));

		login("18900000207");
		waitFor("the widget to show the user", () -> texts(shadowOf(awm).getViewFor(id)).contains("189****0207"));
		List<String> texts = texts(shadowOf(awm).getViewFor(id));
		assertTrue(texts.toString(), texts.contains("100飞币"));
		assertEquals(TrafficStatsActivity.class.getName(), clickOpens(shadowOf(awm).getViewFor(id).findViewById(R.id.data_flow)));

		// a second copy of the widget leaves the first one's buttons working
		int second = shadowOf(awm).createWidget(TrafficWidgetProvider.class, R.layout.widget_traffic_large);
		// After a second widget is created, both widgets' buttons still open the stats screen.
		assertEquals(TrafficStatsActivity.class.getName(), clickOpens(shadowOf(awm).getViewFor(second).findViewById(R.id.data_flow)));
		assertEquals(TrafficStatsActivity.class.getName(), clickOpens(shadowOf(awm).getViewFor(id).findViewById(R.id.data_flow)));
	}

	/** The activity a click on the widget's button starts. */
	private String clickOpens(View button) {
		// Clears intents started earlier, so the one read after the click is the click's own. The
		// result is null if the click started nothing.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		button.performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}
}
