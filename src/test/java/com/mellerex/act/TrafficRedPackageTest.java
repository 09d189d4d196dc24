/*
 * Drives the data-package market and the red-packet centre against the test server. It covers
 * ordering a package, buying a packet with and without payment, and each action on a bought
 * packet: activating it, publishing and sharing it, giving it to a contact and redeeming it for
 * feibi. It also covers traffic codes and the park grid. Most tests call centre, which logs in and
 * opens the centre with its products shown; buy and openBought then bring a packet into the dialog
 * or list state the test needs. page finds a fragment's view by type, and rows counts list rows
 * only while the list's scroll view is visible, so the waits compare against what the user sees.
 */
package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.mellerex.act.activity.LLMarketActivity;
import com.mellerex.act.activity.LLMarketFragment;
import com.mellerex.act.activity.SmsShareActivity;
import com.mellerex.act.activity.TrafficCodeFragment;
import com.mellerex.act.activity.TrafficProductListFragment;
import com.mellerex.act.activity.TrafficRedPackageActivity;
import com.mellerex.act.activity.TrafficRedPackageListFragment;
import com.mellerex.act.activity.WebViewHolderAcitvity;
import com.mellerex.act.data.provider.TrafficRedPackageDataProvider;

import cn.jpush.android.api.JPushInterface;
import cn.mellerex.framework.android.data.Result;

import com.umeng.onlineconfig.OnlineConfigAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;

/**
 * Ordering a data package, the red-packet centre, buying a packet and what can be done with it, traffic codes
 * and the traffic park.
 */
@RunWith(RobolectricTestRunner.class)
public class TrafficRedPackageTest extends AppTestSupport {

	/**
	 * The home screen of the latest login. centre and login set it, and later steps reopen the
	 * centre or read badges from it.
	 */
	private Activity main;

	@Test
	public void orderingADataPackageNeedsAnEffectiveDate() throws Exception {
		main = login("18900000309");
		main.findViewById(R.id.more_data_flow_package).performClick();
		LLMarketActivity market = next(main);
		// The tabs fill in only after the package groups have loaded, so the grid is read after
		// this wait.
		waitFor("the package groups", () -> texts(market.findViewById(R.id.tabs)).contains("加油包"));
		GridView grid = (GridView) page(market, LLMarketFragment.class).findViewById(R.id.gv_ll_market);
		// Clicks grid position 1, the 150M package, with no item view passed.
		grid.performItemClick(null, 1, 0);
		idle();
		assertTrue(texts(dialog()).contains("您将订购150M流量包点击继续将确认订购并扣费。"));
		click(dialog(), "继续");
		// Continuing without choosing when the package takes effect is refused with a toast, and
		// the dialog stays open for the choice below.
		waitForToast("请先勾选生效类型");
		click(dialog(), "次月生效");
		click(dialog(), "继续");
		waitFor("the order sent", () -> texts(dialog()).contains("订购指令已发出，结果请查阅短信通知。"));
	}

	/** A package list that fails to load (no network): home offers nothing to order, the market says so. */
	@Test
	public void packagesThatFailToLoad() throws Exception {
		login("18900000311");
		spu().setLastVersion(LittleOneApplication.getInstance().getVersionCode()); // the guide was seen
		// Home is reached again with the server out of reach, so its package list fails to load.
		// The guide mark set above keeps the welcome screen from opening the guide.
		serverAt("http://localhost:1/MasterSP-Wap");
		Activity welcome = launch();
		waitFor("home again", () -> welcome.isFinishing());
		main = next(welcome);
		main.findViewById(R.id.order).performClick();
		// With no packages loaded, the order button opens no order dialog fragment.
		assertNull(((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag("LLMarketOrderDialog"));
		main.findViewById(R.id.more_data_flow_package).performClick();
		LLMarketActivity market = next(main);
		waitForToast("数据加载失败");
		// After the failure toast, the loading dialog fragment has been removed.
		assertNull(market.getSupportFragmentManager().findFragmentByTag("loadingDialogFragment"));
	}

	@Test
	public void centreOpensOnTheTabItsEntryNames() throws Exception {
		TrafficRedPackageActivity centre = centre("18900000301");
		// Entered from Main's red-packet tab, the centre opens on the buy tab.
		assertTrue("buy tab", centre.findViewById(R.id.buy).isSelected());
		assertTrue(texts(page(centre, TrafficProductListFragment.class)).containsAll(
				java.util.Arrays.asList("100M流量红包", "300M流量红包", "500M流量红包")));
		assertEquals("流量红包上线啦！买流量红包送飞币，发红包给好友一起抢。", ((TextView) centre.findViewById(R.id.hint)).getText().toString());
		centre.findViewById(R.id.code).performClick();
		assertTrue("code tab", centre.findViewById(R.id.code).isSelected());

		// Home's red packet entry names the "my" tab and its first sub-tab, also with the online initial sub-tab
		// not fetched yet
		Properties online = onlineParams();
		// The online value is taken out so the entry must work without it. The finally puts it
		// back because this Properties object is the one the app reads.
		Object initialTab = online.remove("traffic_red_package_list_initial_tab");
		try {
			main.findViewById(R.id.activite_traffic_red_package).performClick();
			TrafficRedPackageActivity mine = next(main);
			idle();
			assertTrue("my tab", mine.findViewById(R.id.my).isSelected());
			assertTrue("bought sub-tab", page(mine, TrafficRedPackageListFragment.class).findViewById(R.id.bought).isSelected());
		} finally {
			online.put("traffic_red_package_list_initial_tab", initialTab);
		}

		// with no network the centre says its data failed and takes its progress dialog down
		serverAt("http://localhost:1/MasterSP-Wap");
		// Opened with the server out of reach, the centre reports the failure in a dialog.
		main.findViewById(R.id.traffic_red_package).performClick();
		TrafficRedPackageActivity offline = next(main);
		waitFor("the failure", () -> texts(dialog()).contains("数据加载失败，请稍后再试。"));
		waitFor("the progress dialog down",
				() -> offline.getSupportFragmentManager().findFragmentByTag("loadingDialogFragment") == null);
	}

	@Test
	public void buyingIsBilled() throws Exception {
		String phone = "18900000302";
		TrafficRedPackageActivity centre = centre(phone);
		click(page(centre, TrafficProductListFragment.class), "购买");
		// Item 1 of the dialog's texts is its message: 5 yuan for 100MB, split into two 50MB
		// sub-packets.
		assertEquals("您将支付5元购买100MB流量红包，共2个子红包：50MB×2。确认购买吗？", texts(dialog()).get(1));
		click(dialog(), "确认");
		// Without a payment on the server, the order is answered as unpaid and nothing is added to
		// the list.
		waitFor("the unpaid answer", () -> texts(dialog()).contains("支付未完成，请完成支付后再试"));
		View list = page(centre, TrafficRedPackageListFragment.class);
		assertEquals(0, rows(list));

		// From here on the server treats this number as paid, so buy goes through.
		server.setPaid(phone, true);
		buy(centre);
		// The bought dialog already names the 40 feibi the packet can be redeemed for.
		assertTrue(texts(dialog()).contains("兑换可得40飞币"));
		waitFor("the bought packet listed", () -> rows(list) == 1);
	}

	@Test
	public void myPacketsAreListedByStateWithNewCountBadges() throws Exception {
		String phone = "18900000303";
		server.setPaid(phone, true);
		TrafficRedPackageActivity centre = centre(phone);
		// Makes two purchases. The second one's bought dialog redeems that packet, leaving one
		// packet in the bought list and one in the redeemed list.
		buy(centre);
		buy(centre);
		click(dialog(), "兑换飞币");
		click(dialog(), "确定");
		waitFor("redeemed", () -> texts(dialog()).contains("兑换成功，获得40飞币"));
		View list = page(centre, TrafficRedPackageListFragment.class);
		waitFor("one packet bought", () -> rows(list) == 1);
		list.findViewById(R.id.redeemed).performClick();
		assertEquals(1, rows(list));
		list.findViewById(R.id.published).performClick();
		assertEquals(0, rows(list));

		// a push of new grabbed packets (type 5) shows a badge on that tab and on Main's red packet tab
		for (int i = 0; i < 2; i++) {
			Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.mellerex.act");
			// Each message is a JPush custom message with type 3 and a redValue, sent with the
			// app's package as its category. Two of them bring both badges to 2.
			context().sendBroadcast(push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":3,\"redValue\":5}"));
			idle();
		}
		TextView grabbedTips = (TextView) list.findViewById(R.id.grabbed_tips);
		assertEquals(View.VISIBLE, grabbedTips.getVisibility());
		assertEquals("2", grabbedTips.getText().toString());
		assertEquals("2", ((TextView) main.findViewById(R.id.traffic_red_package_tips)).getText().toString());
		list.findViewById(R.id.grabbed).performClick();
		// Opening the grabbed tab hides its badge and clears the application's map of new packets.
		assertEquals(View.GONE, grabbedTips.getVisibility());
		assertTrue(LittleOneApplication.trafficRedPackageNewMap.isEmpty());
	}

	@Test
	public void activatingForMyself() throws Exception {
		String phone = "18900000304";
		server.setPaid(phone, true);
		TrafficRedPackageActivity centre = centre(phone);
		buy(centre);
		// Closes the bought dialog so the dialog read after openBought is the packet's own.
		ShadowDialog.getLatestDialog().dismiss();
		View list = openBought(centre);
		click(dialog(), "激活自用");
		// The expected validity end is the last day of next month. Adding a month and then setting
		// the day to that month's actual maximum gives it whatever today's day is, and %tF formats
		// it as year-month-day.
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, 1);
		last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
		assertEquals(String.format("您确认使用100M流量红包流量红包？流量使用有效期到%tF。", last), texts(dialog()).get(1));
		click(dialog(), "确认");
		waitFor("activated", () -> texts(dialog()).contains("激活成功，数据将会刷新，请稍候！"));
		// Activation asks the app to reload both feibi and data flow. broadcast searches every
		// intent sent in this test.
		assertTrue(broadcast("com.mellerex.act.action.reloadFeibi"));
		assertTrue(broadcast("com.mellerex.act.action.reloadDataFlow"));
		// The activated packet leaves the bought list and shows under activated.
		waitFor("the bought tab emptied", () -> rows(list) == 0);
		list.findViewById(R.id.activated).performClick();
		assertEquals(1, rows(list));
		// No thread of the data provider's inner classes is left running once its requests are
		// answered.
		assertEquals(new ArrayList<String>(), loopingThreads("com.mellerex.act.data.provider.TrafficRedPackageDataProvider$"));
	}

	@Test
	public void publishingSharesTheLink() throws Exception {
		String phone = "18900000305";
		server.setPaid(phone, true);
		TrafficRedPackageActivity centre = centre(phone);
		buy(centre);
		click(dialog(), "发布红包");
		// Publishing from the bought dialog first warns that a published packet can no longer be
		// activated by its owner.
		assertTrue(texts(dialog()).contains("红包发布后将无法自行激活使用。"));
		click(dialog(), "确认");
		waitFor("the share choice", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		// The last entry of the share chooser is SMS, which starts SmsShareActivity with the text
		// and share type 2.
		shadowOf(share).clickOnItem(share.getListView().getCount() - 1);
		Intent sms = shadowOf(centre).getNextStartedActivity();
		assertEquals(SmsShareActivity.class.getName(), sms.getComponent().getClassName());
		// The text is the sender's number, a fixed line, and the grab page link with a numeric
		// packet id.
		assertTrue(sms.getStringExtra("smsContent").matches(phone + "发了一个流量红包，快来抢：http://.*/smallOne/frbGrab.do\\?id=\\d+"));
		assertEquals("2", sms.getStringExtra("shareType"));
		View list = page(centre, TrafficRedPackageListFragment.class);
		list.findViewById(R.id.published).performClick();
		waitFor("the published packet listed", () -> rows(list) == 1);

		// a published packet shows its sub-packets when tapped
		tapFirst(list);
		// The packet bought was split into two 50M sub-packets, so tapping it lists two rows.
		assertEquals(2, rows(list));
		assertTrue(texts(list).contains("50M红包"));

		// the list's publish button shares again without the warning
		list.findViewById(R.id.published).performClick();
		idle();
		// the row that showed a sub-packet's publish time labels the purchase date again
		assertTrue(texts(list).toString(), texts(list).contains("购买日期"));
		// Cleared so the wait below sees only a dialog the list's publish button opens.
		ShadowAlertDialog.reset();
		click(list, "发布");
		waitFor("the share choice again", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

		// friends grab every sub-packet on the link's page: the packet's publish button still answers
		String rob = sms.getStringExtra("smsContent").replaceAll(".*(http://\\S+)", "$1").replace("frbGrab.do", "frbRob.do");
		for (String friend : new String[] { "18900000322", "18900000323" }) {
			// Opening the stream sends the GET. The two friends take both sub-packets between
			// them.
			new java.net.URL(rob + "&phoneNum=" + friend).openStream().close();
		}
		main.findViewById(R.id.traffic_red_package).performClick();
		TrafficRedPackageActivity again = next(main);
		again.findViewById(R.id.my).performClick();
		View mine = page(again, TrafficRedPackageListFragment.class);
		mine.findViewById(R.id.published).performClick();
		// The grabbed-out packet stays in the published list, and the server refuses to publish it
		// again.
		waitFor("the grabbed-out packet listed", () -> rows(mine) == 1);
		click(mine, "发布");
		waitFor("the server's answer", () -> texts(dialog()).contains("该红包不能发布"));
	}

	@Test
	public void givingOnlyToChinaTelecomNumbers() throws Exception {
		String phone = "18900000306";
		server.setPaid(phone, true);
		// the picker's contact 1 is not China Telecom, contact 2 is
		Contacts.rows = new Object[][] { { "老王", "+86 138-0013-8000" }, { "小李", "189 0000 0399" } };
		// Registers Contacts under the contacts authority so the pick result is looked up there.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		TrafficRedPackageActivity centre = centre(phone);
		// from the bought dialog of the buy tab: the server's answer shows and the my-packets lists refresh
		buy(centre);
		// 赠送好友 opens the contact picker for a result. The test then answers as the picker would.
		click(dialog(), "赠送好友");
		Intent pick = shadowOf(centre).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The result points at data row 2, the second contact.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/2")));
		idle();
		// The number is shown without its spaces: the picker's 189 0000 0399 becomes 18900000399.
		assertTrue(texts(dialog()).contains("您确定要把该流量红包赠送给【小李(18900000399)】吗？"));
		click(dialog(), "确定");
		waitFor("given", () -> texts(dialog()).contains("赠送成功"));
		click(dialog(), "确定");
		centre.findViewById(R.id.my).performClick();
		View list = page(centre, TrafficRedPackageListFragment.class);
		list.findViewById(R.id.presented).performClick();
		waitFor("the given packet listed", () -> rows(list) == 1);
		// The presented list shows the friend's number with its middle four digits masked.
		assertTrue(texts(list).contains("189****0399"));

		// from the my-packets list: a number of another operator is refused
		buy(centre);
		// Closes the bought dialog so this gift starts from the my-packets list.
		ShadowDialog.getLatestDialog().dismiss();
		openBought(centre);
		click(dialog(), "赠送好友");
		pick = shadowOf(centre).getNextStartedActivityForResult().intent;
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/data/1")));
		idle();
		// The first contact's number, from another operator, is refused by the app.
		assertTrue(texts(dialog()).contains("流量红包只能赠送给北京电信的用户哦。"));
	}

	@Test
	public void redeemingForFeibi() throws Exception {
		String phone = "18900000307";
		server.setPaid(phone, true);
		TrafficRedPackageActivity centre = centre(phone);
		buy(centre);
		ShadowDialog.getLatestDialog().dismiss();
		// Feibi before redeeming, so the reload can be checked as an increase of exactly 40.
		int feibi = spu().getIntegral();
		View list = openBought(centre);
		click(dialog(), "兑换飞币");
		assertTrue(texts(dialog()).contains("确定要兑换成40飞币吗？"));
		click(dialog(), "确定");
		waitFor("redeemed", () -> texts(dialog()).contains("兑换成功，获得40飞币，数据将会刷新，请稍候！"));
		waitFor("the feibi reloaded", () -> spu().getIntegral() == feibi + 40);
		list.findViewById(R.id.redeemed).performClick();
		waitFor("the redeemed packet listed", () -> rows(list) == 1);
	}

	@Test
	public void activatingATrafficCode() throws Exception {
		TrafficRedPackageActivity centre = centre("18900000308");
		centre.findViewById(R.id.code).performClick();
		View codes = page(centre, TrafficCodeFragment.class);
		codes.findViewById(R.id.active).performClick();
		// An empty code field is answered with an invalid-code dialog.
		waitFor("the empty code refused", () -> texts(dialog()).contains("流量码无效"));
		((EditText) codes.findViewById(R.id.code)).setText("LLM2001");
		// A valid code adds a 200MB row to the codes list.
		codes.findViewById(R.id.active).performClick();
		waitFor("activated", () -> texts(dialog()).contains("激活成功"));
		ListView list = (ListView) codes.findViewById(R.id.list);
		waitFor("the code listed", () -> list.getAdapter().getCount() == 1);
		assertTrue(texts(codes).contains("200MB"));
	}

	@Test
	public void parkEntriesOpenByType() throws Exception {
		String phone = "18900000310";
		main = login(phone);
		main.findViewById(R.id.tab_park).performClick();
		GridView grid = (GridView) main.findViewById(R.id.index_grid);
		// The adapter is null until the entries load, so it is checked before its count is read.
		waitFor("the park entries", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// Position 1 opens the web page, position 0 the centre, and position 2 only a coming-soon
		// dialog.
		grid.performItemClick(null, 1, 0);
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewHolderAcitvity.class.getName(), web.getComponent().getClassName());
		// The URL carries a 40-character lowercase hex access token, the channel and the user's
		// number.
		assertTrue(web.getStringExtra("url").matches(
				"http://.*/act/park/flowGive.html\\?accessToken=[0-9a-f]{40}&qudaohao=littleOneApp&phoneNum=" + phone));
		grid.performItemClick(null, 0, 0);
		assertTrue(next(main) instanceof TrafficRedPackageActivity);
		grid.performItemClick(null, 2, 0);
		idle();
		assertTrue(texts(dialog()).contains("敬请期待！"));
	}

	@Test
	public void requestsAnsweredByAPageOutsideTheApiSaySo() throws Exception {
		String phone = "18900002505";
		main = login(phone);
		// The base address leads to a page outside the API, so every request gets an answer that
		// is not the API's.
		serverAt("http://localhost/nothing");
		main.findViewById(R.id.traffic_red_package).performClick();
		// The centre's own lists fail here too, as they do with no network.
		next(main);
		waitFor("the centre's lists failed", () -> texts(dialog()).contains("数据加载失败，请稍后再试。"));
		// the actions on a packet or a code, as the centre's tabs send them
		List<Answer<?>> answers = new ArrayList<Answer<?>>();
		// Calls the provider directly with the arguments the tabs pass, and gives each call its
		// own Answer.
		TrafficRedPackageDataProvider packets = new TrafficRedPackageDataProvider(context());
		packets.orderTrafficProduct(phone, 1, answer(answers));
		packets.activiteWholeTrafficRedPackage(phone, 1, 1, answer(answers));
		packets.publishWholeTrafficRedPackage(phone, 1, answer(answers));
		packets.activiteSubTrafficRedPackage(phone, 1, 1, answer(answers));
		packets.presentSubTrafficRedPackage(phone, "18900002506", 1, answer(answers));
		packets.redeemSubTrafficRedPackage(phone, 1, answer(answers));
		packets.activeTrafficCode(phone, "LLM2001", answer(answers));
		for (Answer<?> answer : answers) {
			// Every action reports an error rather than a result.
			assertNotNull(await("the failure told", answer).error);
		}
	}

	// ---------------------------------------------------------------- helpers

	private static <T> Answer<T> answer(List<Answer<?>> answers) {
		// Creates the callback for one call and records it, so the loop can await every call's
		// outcome in order.
		Answer<T> answer = new Answer<T>();
		answers.add(answer);
		return answer;
	}

	/** The online parameters the Umeng agent answers, as fetched; a test that unsets one puts it back. */
	private Properties onlineParams() throws Exception {
		// Asks the agent for a parameter first. Reading the private params field by reflection
		// then returns the live Properties object, so a change made through it is seen by the app.
		OnlineConfigAgent.getInstance().getConfigParams(context(), "interface_key");
		Field params = OnlineConfigAgent.class.getDeclaredField("params");
		params.setAccessible(true);
		return (Properties) params.get(OnlineConfigAgent.getInstance());
	}

	/** Logs in and opens the red-packet centre from Main's tab, with the products loaded. */
	private TrafficRedPackageActivity centre(String phone) throws Exception {
		main = login(phone);
		main.findViewById(R.id.traffic_red_package).performClick();
		TrafficRedPackageActivity centre = next(main);
		// Waits for a product name in the pager, so the products are loaded before a test clicks
		// 购买.
		waitFor("the products", () -> texts(centre.findViewById(R.id.pager)).contains("100M流量红包"));
		return centre;
	}

	/** Buys the first product (the user is paid) and waits for the bought dialog. */
	private void buy(TrafficRedPackageActivity centre) throws Exception {
		click(page(centre, TrafficProductListFragment.class), "购买");
		// Confirms the purchase in the dialog. The bought dialog is recognised by its 激活自用 button.
		click(dialog(), "确认");
		waitFor("the bought dialog", () -> texts(dialog()).contains("激活自用"));
	}

	/** Opens "my" tab, bought sub-tab, and taps the first packet. */
	private View openBought(TrafficRedPackageActivity centre) throws Exception {
		centre.findViewById(R.id.my).performClick();
		View list = page(centre, TrafficRedPackageListFragment.class);
		list.findViewById(R.id.bought).performClick();
		// Waits for the list to load before tapping, since tapFirst clicks position 0 of whatever
		// the adapter holds.
		waitFor("a bought packet", () -> rows(list) > 0);
		tapFirst(list);
		return list;
	}

	private void tapFirst(View list) {
		((ListView) list.findViewById(R.id.list)).performItemClick(null, 0, 0);
		// idle lets the click's dialog or sub-list appear before the caller reads it.
		idle();
	}

	private static View page(FragmentActivity activity, Class<? extends Fragment> type) {
		// The first attached fragment of the type wins. When none is attached, an AssertionError
		// names the type.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** The packets the list shows now. */
	private static int rows(View list) {
		// A list whose scroll view is hidden counts as empty, even if its adapter still holds
		// rows.
		return list.findViewById(R.id.scroll_view).getVisibility() == View.VISIBLE
				? ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() : 0;
	}

	private boolean broadcast(String action) {
		// Searches every broadcast the application sent during the test, not only the most recent
		// ones.
		for (Intent intent : shadowOf((android.app.Application) context()).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}
}
