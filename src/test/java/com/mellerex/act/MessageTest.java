/*
 * Checks how JPush broadcasts become stored messages and open screens, and how the My messages
 * list pages through the local store before asking the server. Broadcasts go out through push,
 * which stamps a send time, or through pushAsIs, which sends the extra untouched so that odd
 * pushes can be covered. MyMessageDao is then read to check each message's stored state. The list
 * is driven by real touch drags in pull, and titles reads back what its adapter holds.
 */
package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mellerex.act.activity.AppDetailActivity;
import com.mellerex.act.activity.MyMessageActivity;
import com.mellerex.act.activity.RedMessageDetail;
import com.mellerex.act.activity.SysMessageDetailActivity;
import com.mellerex.act.activity.TrafficRedPackageActivity;
import com.mellerex.act.activity.WebViewHolderAcitvity;
import com.mellerex.act.bean.MyMessageInfo;
import com.mellerex.act.data.db.MyMessageDao;
import com.mellerex.act.data.provider.MyMessageDataProvider;

import cn.jpush.android.api.JPushInterface;
import cn.mellerex.framework.android.data.Result;

import java.util.ArrayList;
import java.util.List;

/** Push messages, the My messages list, and reading a system message. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends AppTestSupport {

	/**
	 * Base send time: push stores DAY_2015 plus the notification id as dateLong, so message 5 has
	 * sendTime DAY_2015 + 5.
	 */
	private static final long DAY_2015 = 1420070400000L;

	@Test
	public void aPushIsStoredAndOpensByItsType() throws Exception {
		login("18900000440");
		// One extra for each notice open type, 0 to 3, then a type 2 envelope; notification ids 1
		// to 5 follow this order.
		String[] extras = { "{'type':1,'openType':'0'}", "{'type':1,'openType':'1','toUrl':'101'}",
				"{'type':1,'openType':'2','toUrl':'http://localhost/MasterSP-Wap/act/frb/explain.html'}",
				"{'type':1,'openType':'3','toUrl':'TrafficRedPackageActivity','secondUrl':'TrafficCodeFragment'}",
				"{'type':2,'openType':'0','redValue':'10','phoneNum':'18900000441'}" };
		for (int id = 1; id <= extras.length; id++) {
			push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, id, extras[id - 1]);
		}
		MyMessageDao dao = new MyMessageDao(context());
		// A received message is stored unread, with state 0.
		assertEquals(0, dao.getMyMessageById(2).state);
		assertEquals(DAY_2015 + 5, dao.getMyMessageById(5).sendTime);

		// The activity each id opens, in the same order as extras.
		Class<?>[] opens = { SysMessageDetailActivity.class, AppDetailActivity.class, WebViewHolderAcitvity.class,
				TrafficRedPackageActivity.class, RedMessageDetail.class };
		for (int id = 1; id <= extras.length; id++) {
			push(JPushInterface.ACTION_NOTIFICATION_OPENED, id, extras[id - 1]);
			Intent opened = shadowOf((Application) context()).getNextStartedActivity();
			// Explicit intents name their component; any other intent is resolved through the
			// package manager to the activity it would start.
			String target = opened.getComponent() != null ? opened.getComponent().getClassName()
					: context().getPackageManager().resolveActivity(opened, 0).activityInfo.name;
			assertEquals(opens[id - 1].getName(), target);
			// Each open carries one key extra: id 1 the title 通知1, id 2 appId 101, id 3 the url,
			// id 4 the fragment named in secondUrl, and id 5 msgId 5.
			assertEquals(new String[] { "通知1", "101", "http://localhost/MasterSP-Wap/act/frb/explain.html",
					"TrafficCodeFragment", "5" }[id - 1], String.valueOf(opened.getExtras().get(
					new String[] { "title", "appId", "url", "fragment", "msgId" }[id - 1])));
			assertEquals("read once opened, except an envelope", id == 5 ? 0 : 1, dao.getMyMessageById(id).state);
		}

		// a friend's envelope may carry no openType, and a notice no send time: both still open
		pushAsIs(JPushInterface.ACTION_NOTIFICATION_OPENED, 6, "{'type':2,'redValue':10,'phoneNum':'18900000441'}");
		assertEquals(RedMessageDetail.class.getName(),
				shadowOf((Application) context()).getNextStartedActivity().getComponent().getClassName());
		// Here openType is a number, not a string, and no dateLong is added. The opened notice
		// then carries sendTime 0, not the -1 default, and is still marked read.
		pushAsIs(JPushInterface.ACTION_NOTIFICATION_RECEIVED, 7, "{'type':1,'openType':0}");
		pushAsIs(JPushInterface.ACTION_NOTIFICATION_OPENED, 7, "{'type':1,'openType':0}");
		Intent notice = shadowOf((Application) context()).getNextStartedActivity();
		assertEquals(SysMessageDetailActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals(0, notice.getLongExtra("sendTime", -1));
		assertEquals(1, dao.getMyMessageById(7).state);
	}

	@Test
	public void myMessagesPageThroughTheStoreAndSyncWithTheServer() throws Exception {
		Activity main = login("18900000450");
		// Pushes 25 notices, more than one page of the store.
		for (int id = 1; id <= 25; id++) {
			push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, id, "{'type':1,'openType':'0'}");
		}
		MyMessageActivity messages = myMessages(main);
		PullToRefreshListView view = (PullToRefreshListView) messages.findViewById(R.id.refresh_listview);
		// 20 from the store, then the server's newer welcome message on top
		waitFor("the sync", () -> titles(view).size() == 21);
		assertEquals("欢迎使用小壹", titles(view).get(0));
		// Newest first: 通知25 leads the stored page, just below the server's message.
		assertEquals("通知25", titles(view).get(1));

		// Pulling up loads the store's remaining 5 messages, 通知5 down to 通知1, giving 26 rows with
		// 通知1 last.
		pull(view, true);
		waitFor("the next page from the store", () -> titles(view).size() == 26);
		assertEquals("通知1", titles(view).get(25));
		// A further pull up goes to the server, which has nothing older. The list then stops
		// pulling from its end and keeps its 26 rows.
		pull(view, true);
		waitFor("nothing older on the server", () -> view.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		assertEquals(26, titles(view).size());

		// a short first load from the server: a newer message is pulled down and tops the list
		MyMessageActivity fresh = myMessages(login("18900000451"));
		PullToRefreshListView freshView = (PullToRefreshListView) fresh.findViewById(R.id.refresh_listview);
		waitFor("the server's messages", () -> titles(freshView).size() == 1);
		// A red bag from the first phone to the new one must be accepted, with result 1, before a
		// pull down can find it.
		Answer<Result<Object>> sent = new Answer<Result<Object>>();
		new MyMessageDataProvider(context()).pushRedMessage("18900000450", "18900000451", 10, sent);
		assertEquals(1, (int) await("a friend's red bag", sent).result);
		// Pulling down asks for newer messages; the 飞币红包 envelope lands on top of the welcome
		// message.
		pull(freshView, false);
		waitFor("the newer message", () -> titles(freshView).size() == 2);
		assertEquals("飞币红包", titles(freshView).get(0));
	}

	@Test
	public void anEmptyListStillPullsAfterAFailedFirstLoad() throws Exception {
		Activity main = login("18900002401");
		// The server is unreachable before the list opens, so the first load fails and the list
		// starts empty.
		serverAt("http://localhost:1/MasterSP-Wap");
		MyMessageActivity messages = myMessages(main);
		PullToRefreshListView view = (PullToRefreshListView) messages.findViewById(R.id.refresh_listview);
		idle();
		// The first load has ended once its loading dialog is gone.
		waitFor("the failed first load",
				() -> messages.getSupportFragmentManager().findFragmentByTag("loadingDialogFragment") == null);
		// down for newer, up for the store's next page, up again for the server's
		for (boolean up : new boolean[] { false, true, true }) {
			pull(view, up);
			// Each pull must end back in RESET rather than stay refreshing, even though every
			// request fails.
			waitFor("the pull ended", () -> view.getState() == PullToRefreshBase.State.RESET);
		}
		assertEquals(0, titles(view).size());
	}

	@Test
	public void readingASystemMessage() throws Exception {
		MyMessageActivity messages = myMessages(login("18900000460"));
		PullToRefreshListView view = (PullToRefreshListView) messages.findViewById(R.id.refresh_listview);
		waitFor("the server's messages", () -> titles(view).size() == 1);
		ListView list = view.getRefreshableView();
		// The row is found by its title, and its item is kept so its send time and msgId can be
		// checked.
		int row = EnvelopeTest.row(list, "欢迎使用小壹");
		MyMessageInfo info = (MyMessageInfo) list.getAdapter().getItem(row);
		list.performItemClick(null, row, 0);
		SysMessageDetailActivity detail = next(messages);
		assertEquals("欢迎使用小壹", ((TextView) detail.findViewById(R.id.title)).getText().toString());
		assertEquals("签到、下载应用、阅读资讯都能赚飞币，飞币可兑换礼品。",
				((TextView) detail.findViewById(R.id.content)).getText().toString());
		// The detail time is the message's sendTime, formatted as yyyy-MM-dd HH:mm in the default
		// time zone.
		assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(info.sendTime)),
				((TextView) detail.findViewById(R.id.time)).getText().toString());
		// Opening the detail marks the stored message read.
		assertEquals(1, new MyMessageDao(context()).getMyMessageById(info.msgId).state);
	}

	/** A JPush broadcast to the manifest's receiver, as the push client sends it. */
	private void push(String action, int id, String extra) throws Exception {
		// dateLong goes in as a string of DAY_2015 + id, so each message's send time is known in
		// advance.
		pushAsIs(action, id, new JSONObject(extra).put("dateLong", String.valueOf(DAY_2015 + id)).toString());
	}

	/** The same broadcast with the extra exactly as given. */
	private void pushAsIs(String action, int id, String extra) {
		// Title and alert are both 通知 plus the id, and the alert is what titles reads back.
		Intent push = new Intent(action).addCategory("com.mellerex.act");
		push.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, id);
		push.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, "通知" + id);
		push.putExtra(JPushInterface.EXTRA_ALERT, "通知" + id);
		push.putExtra(JPushInterface.EXTRA_EXTRA, extra);
		context().sendBroadcast(push);
		// idle runs the receiver before anything reads the store.
		idle();
	}

	private MyMessageActivity myMessages(Activity main) throws Exception {
		main.findViewById(R.id.more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		return next(main);
	}

	private static List<String> titles(PullToRefreshListView view) {
		List<String> titles = new ArrayList<String>();
		ListView list = view.getRefreshableView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only MyMessageInfo items are counted, by their alert text; other adapter items are
			// skipped.
			if (list.getAdapter().getItem(i) instanceof MyMessageInfo) {
				titles.add(((MyMessageInfo) list.getAdapter().getItem(i)).alert);
			}
		}
		return titles;
	}

	/** Finger drags on the list until one pulls: up at its end for older messages, down at its top for newer. */
	private void pull(PullToRefreshListView view, boolean up) {
		// Makes up to 30 drags. Each starts at the view's centre and moves 30 px ten times, 300 px
		// over 500 ms, upward to pull from the end or downward from the start.
		for (int drag = 0; drag < 30; drag++) {
			float x = view.getWidth() / 2f;
			float y = view.getHeight() / 2f;
			long time = SystemClock.uptimeMillis();
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int i = 1; i <= 10; i++) {
				y += up ? -30 : 30;
				view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, MotionEvent.ACTION_MOVE, x, y, 0));
			}
			// The state is read before ACTION_UP, since the release moves it past
			// RELEASE_TO_REFRESH.
			boolean pulled = view.getState() == PullToRefreshBase.State.RELEASE_TO_REFRESH;
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + 600, MotionEvent.ACTION_UP, x, y, 0));
			// idle lets the refresh start, or the list settle, before the next drag.
			idle();
			if (pulled) {
				return;
			}
		}
		throw new AssertionError("the list never pulled");
	}
}
