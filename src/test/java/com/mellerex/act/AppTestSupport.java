/*
 * Gives the Robolectric tests a shared base. One StubServer on port 80 answers the app's HTTP
 * calls for the whole run. Before each test the app's cached static singletons are cleared, and
 * after it pending main-looper work is drained and leftover windows are removed. The app's network
 * calls run on real threads, while Robolectric runs the main looper only when told, so waitFor
 * polls a condition while idling the looper. The other helpers start and follow activities, log in
 * through the SMS check-code flow, walk view trees for visible texts and taps, capture a data
 * provider's answer and serve contact rows.
 */
package com.mellerex.act;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.mellerex.act.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Shared by the tests: the stand-in server on this machine, the app started from its launcher intent, and waiting for
 * the app's asynchronous calls with the main looper idled.
 */
public abstract class AppTestSupport {

	/**
	 * Tests read from it the SMS texts and logged clicks it recorded, keyed by phone number.
	 */
	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The null check lets every later test class reuse the running server instead of binding
		// port 80 a second time.
		if (server == null) {
			server = StubServer.start(80);
		}
	}

	/** The app's singletons outlive a test in Robolectric's class loader: each test starts clean. */
	@Before
	public void resetSingletons() throws Exception {
		// Reflection nulls the private static fields the singletons keep themselves in, so the
		// next getInstance builds one against this test's application. A renamed field makes
		// getDeclaredField throw and fails every test.
		setStatic(SharedPreferencesUtil.class, "self", null);
		setStatic(com.mellerex.act.common.DBConsts.class, "dbConsts", null);
		// holds the application context it was first asked with
		setStatic(com.mellerex.act.utils.ContactHelpUtil.class, "self", null);
		// This static map on the application class also lives on between tests, so it is emptied
		// here.
		LittleOneApplication.trafficRedPackageNewMap.clear();
	}

	/**
	 * Answers still on their way when a test ends would reach the next test's main looper before its application
	 * exists: let them land in the test that asked for them, then take the test's windows down, so that a later
	 * answer (the app's threads outlive a test) lays out nothing.
	 */
	@After
	public void settle() throws Exception {
		// Ten rounds of 50 ms of looper time and 30 ms of real sleep give about 300 ms for worker
		// threads to post their answers and 500 ms of looper time to run them.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(30);
		}
		// The true flag removes each attached root at once, so a late callback finds no window to
		// lay out.
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View root = windows.getRootView(name);
			if (root != null) {
				windows.removeView(root, true);
			}
		}
	}

	/**
	 * The null receiver works only for a static field; an instance field makes Field.set throw.
	 */
	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected SharedPreferencesUtil spu() {
		return SharedPreferencesUtil.getInstance(context());
	}

	/** Starts the activity the launcher intent names, as Android does. */
	protected Activity launch() throws Exception {
		// The manifest's MAIN/LAUNCHER activity is used, so the test enters the app at the same
		// screen a user's launcher does.
		Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T start(Intent intent) throws Exception {
		// The intent must carry an explicit component. setup() drives the activity through create,
		// start, resume and visible before it is returned.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Follows the next activity that the given one started. */
	protected <T extends Activity> T next(Activity from) throws Exception {
		// The recorded intent is consumed, so a second call for the same activity sees another
		// intent or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started from " + from);
		}
		// An implicit intent carries only an action, so it is resolved through the package manager
		// to the activity that handles it.
		if (intent.getComponent() == null) {
			android.content.pm.ActivityInfo info = context().getPackageManager().resolveActivity(intent, 0).activityInfo;
			// a copy: the started intent stays as recorded, so a result can still be delivered for it
			intent = new Intent(intent).setComponent(new android.content.ComponentName(info.packageName, info.name));
		}
		return start(intent);
	}

	/**
	 * Logs in through LoginActivity as a user does: asks for the SMS check code, reads it from the SMS the stand-in
	 * server sent, types it and logs in. Returns the MainActivity that login opens.
	 */
	protected Activity login(String phone) throws Exception {
		Activity login = start(new Intent(context(), com.mellerex.act.activity.LoginActivity.class));
		((EditText) login.findViewById(R.id.account)).setText(phone);
		// This may be null. The wait below ends only once the last SMS differs from this one.
		String earlierSms = server.lastSms(phone);
		login.findViewById(R.id.get_check_code).performClick();
		waitFor("the check code SMS", () -> server.lastSms(phone) != null && server.lastSms(phone) != earlierSms);
		// Captures the run of letters and digits after the fixed prefix in the server's SMS. If
		// the text has no match, group(1) throws IllegalStateException.
		Matcher code = Pattern.compile("验证码是：([a-zA-Z0-9]+)").matcher(server.lastSms(phone));
		code.find();
		((EditText) login.findViewById(R.id.check_code)).setText(code.group(1));
		login.findViewById(R.id.login).performClick();
		// LoginActivity finishes once the server has accepted the code, and the activity it
		// started is then followed.
		waitFor("login", () -> login.isFinishing());
		return next(login);
	}

	/**
	 * Points the backend address of the data providers made from now on at url, as a lost network does: a closed
	 * port ("http://localhost:1/x") fails with no body, a page outside the API ("http://localhost/x") answers HTML.
	 */
	protected static void serverAt(String url) {
		// Nothing restores the entry, so it holds for the rest of the test.
		LittleOneApplication.getInstance().getConfigMap().put("SERVICE_URL_PRODUCE", url);
	}

	/**
	 * The live threads still waiting in their own message loop whose stack runs through a class whose name starts
	 * with prefix (an anonymous worker of that class, say "com.mellerex.act.data.provider.LoginDataProvider$"): a
	 * worker that never quits its Looper never ends. Waits up to two seconds for such threads to end first.
	 */
	protected static List<String> loopingThreads(String prefix) throws Exception {
		List<String> found = new ArrayList<String>();
		// Up to 20 scans 100 ms apart, about two seconds. Each scan rebuilds the list, so the
		// result is what the last scan saw, and it is empty as soon as no such thread is left.
		for (int i = 0; i < 20; i++) {
			found.clear();
			for (java.util.Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				boolean looping = false;
				String worker = null;
				for (StackTraceElement frame : thread.getValue()) {
					// Stack traces list the innermost call first, so worker ends up as the
					// outermost matching frame.
					looping |= frame.getClassName().equals("android.os.Looper") && frame.getMethodName().equals("loop");
					if (frame.getClassName().startsWith(prefix)) {
						worker = frame.toString();
					}
				}
				// The main thread also runs Looper.loop and may pass through app classes, so it is
				// left out.
				if (looping && worker != null && thread.getKey() != Looper.getMainLooper().getThread()) {
					found.add(worker);
				}
			}
			if (found.isEmpty()) {
				break;
			}
			Thread.sleep(100);
		}
		return found;
	}

	/** Runs the main looper, with the clock moving, until the condition holds (the HTTP calls run on real threads). */
	protected void waitFor(String what, BooleanSupplier condition) throws Exception {
		// The deadline is 15 s of real time. Each round advances the looper's clock 50 ms, so
		// delayed messages also come due, and then sleeps 20 ms for the worker threads.
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	protected void waitForToast(String text) throws Exception {
		// Only the latest toast counts: if a toast with other text follows it, the wait goes on.
		waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected void idle() {
		// Advances 300 ms of looper time without sleeping, so only work already posted runs.
		// Answers from worker threads are not waited for.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	/** Lays the activity's window out on a 720 px wide screen, so list rows and pager pages exist. */
	protected static void layOut(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// The width is exactly 720 and the height at most 1280. Layout then uses the measured
		// height, so lists and pagers create only the children that fit.
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, 720, root.getMeasuredHeight());
	}

	/** What a data provider answered its listener, for tests that call a provider as the screens do. */
	protected static class Answer<T> implements cn.mellerex.framework.android.interfaces.IDataListener<T> {
		/**
		 * Boxed and volatile: null means no answer yet, and a write from the provider's thread is
		 * seen by the test thread polling in await.
		 */
		public volatile Integer result;
		public volatile T data;
		public volatile Throwable error;

		public void onDataResponse(String dataKey, int result, T data) {
			// data is written before result, so once result is seen as set, data is visible too.
			this.data = data;
			this.result = result;
		}

		public void onProgress(String dataKey, String url, int bytesWritten, int totalSize) {
		}

		public void onError(String dataKey, Throwable e) {
			this.error = e;
			// With MIN_VALUE, result alone tells await that some answer came.
			this.result = Integer.MIN_VALUE;
		}
	}

	/** Waits until the provider has answered (an error gives result Integer.MIN_VALUE). */
	protected <T> Answer<T> await(String what, Answer<T> answer) throws Exception {
		// Subject to waitFor's 15 s limit.
		waitFor(what, () -> answer.result != null);
		return answer;
	}

	/** The window of the dialog shown last. */
	protected static View dialog() {
		// If no dialog has been shown, getLatestDialog gives null and this throws.
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** Taps the first visible view showing the text (or its clickable parent), as a finger does. */
	protected void click(View root, String text) {
		// On a miss, the error lists every visible text under root. After a hit the looper is
		// idled so the click's effects have run.
		if (!clickText(root, text)) {
			throw new AssertionError("nothing shows " + text + " in " + texts(root));
		}
		idle();
	}

	private static boolean clickText(View view, String text) {
		// A view that is not VISIBLE hides its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return false;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			((View) (view.isClickable() ? view : view.getParent())).performClick();
			return true;
		}
		if (view instanceof ViewGroup) {
			// Children are tried in order and the first hit ends the walk, so the earliest match
			// in depth-first order gets the click.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (clickText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The phone's contacts (the Contacts app's provider): a test sets its rows (name, number); a picked contact's uri
	 * ends in its row number, counted from 1.
	 */
	public static class Contacts extends ContentProvider {
		/**
		 * Set by a test before the app queries. Each row lists its values in the order of the
		 * projection the query asks for.
		 */
		static Object[][] rows = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			String last = uri.getLastPathSegment();
			for (int i = 0; i < rows.length; i++) {
				// A last segment of digits picks one row counted from 1: with two rows, .../2
				// gives rows[1] and .../3 gives nothing. Any other last segment gives every row.
				if (!last.matches("\\d+") || Integer.parseInt(last) == i + 1) {
					cursor.addRow(rows[i]);
				}
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Only queries are served: insert returns null, and delete and update change no rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The texts of the visible TextViews under a view, in order. */
	protected static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Pre-order walk, so a parent's text comes before its children's. Empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
