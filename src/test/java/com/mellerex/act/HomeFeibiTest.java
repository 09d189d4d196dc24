/*
 * Drives the home screen and its feibi features, each test logging in its own phone number and
 * acting only through clicks on real views. Results are read back from visible texts, selection
 * states and adapter rows, with waitFor holding the test until data has arrived. Several tests
 * then point the app at a wrong or unreachable server address to check that each screen reports a
 * failure and drops its progress dialog. Some tests also call the data providers directly, so an
 * error can be checked on the callback as well as on screen.
 */
package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.framework.android.data.Result;

import com.mellerex.act.activity.DownloadFragment;
import com.mellerex.act.activity.FeibiDescriptionActivity;
import com.mellerex.act.activity.FeibiHistoryActivity;
import com.mellerex.act.activity.MainActivity;
import com.mellerex.act.activity.SignActivity;
import com.mellerex.act.activity.TrafficRedPackageActivity;
import com.mellerex.act.bean.MedalInfo;
import com.mellerex.act.data.provider.FeibiDataProvider;
import com.mellerex.act.data.provider.MedalDataProvider;
import com.mellerex.act.data.provider.SignDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Home, daily sign-in, feibi history, feibi description, feibi reload and honour medals. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeibiTest extends AppTestSupport {

	/**
	 * Reads the text of the view with this id; the view must be a TextView or the cast fails.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The texts of each row an adapter view would show. */
	private static List<String> rows(ListView list) {
		// Each row is built with a null convertView, so it is freshly inflated. Its visible texts
		// are joined with single spaces, so the whole row can be matched as one string.
		List<String> rows = new ArrayList<String>();
		Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(String.join(" ", texts(adapter.getView(i, null, list))));
		}
		return rows;
	}

	@Test
	public void homeShowsAccountDataAppsAndPackage() throws Exception {
		String phone = "18900000110";
		Activity main = login(phone);
		// Waits for the app cards, the package card and the total flow before reading anything, as
		// the home content fills in only as its requests answer.
		waitFor("the home data", () -> texts(main.findViewById(R.id.main_content)).containsAll(Arrays.asList("记账本",
				"天气通", "猜谜乐", "消消看", "30M流量包", "订购可获10飞币", "总流量：1024M")));
		List<String> home = texts(main.findViewById(R.id.main_content));
		// The used amount is derived from the phone number: 100 plus the absolute remainder of its
		// hash by 500. It therefore always lies between 100 and 599 M. The 100 is the starting
		// balance that a sign-in raises to 105.
		assertTrue(home.containsAll(Arrays.asList("189****0110", "100", "0",
				"已用：" + (100 + Math.abs(phone.hashCode() % 500)) + "M")));
		// Only top cards are shown, so the 手电筒 card must be absent.
		assertFalse("a card that is not top", home.contains("手电筒"));

		main.findViewById(R.id.activite_traffic_gift).performClick();
		String url = shadowOf(main).getNextStartedActivity().getStringExtra("url");
		// The gift URL must carry a 40-character lowercase hex accessToken right after the path
		// and end with the phone number as phoneNum.
		assertTrue(url, url.matches(".*/redbag/givetask/flowGiftPC\\.do\\?accessToken=[0-9a-f]{40}&.*phoneNum=" + phone));
		main.findViewById(R.id.app1).performClick();
		// The first app card passes app id 101 to the screen it opens.
		assertEquals(101, shadowOf(main).getNextStartedActivity().getIntExtra("appId", 0));

		// more games: the download tab, made on this first visit, shows the games page once its lists arrive
		click(main.findViewById(R.id.main_content), "更多游戏");
		// The download fragment is looked up among the main activity's fragments after this click;
		// get() fails if none was added.
		View download = ((MainActivity) main).getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof DownloadFragment).findFirst().get().getView();
		waitFor("the app lists", () -> ((ViewPager) download.findViewById(R.id.pager)).getAdapter() != null);
		// Lets the pager settle before its tab and page are read: 更多游戏 selects the games tab and
		// page index 1.
		idle();
		assertTrue(download.findViewById(R.id.games).isSelected());
		assertEquals(1, ((ViewPager) download.findViewById(R.id.pager)).getCurrentItem());
		// Returning home and choosing 更多应用 reuses the same download fragment, which switches to
		// the apps tab with no wait.
		main.findViewById(R.id.homepage).performClick();
		click(main.findViewById(R.id.main_content), "更多应用");
		assertTrue(download.findViewById(R.id.apps).isSelected());
	}

	@Test
	public void signsOnceADay() throws Exception {
		Activity main = login("18900000111");
		// the sign status home asks for lands first: a later "not signed" answer would undo the sign-in
		Thread.sleep(500);
		idle();
		// The first sign-in of the day happens straight from home: the balance goes from 100 to
		// 105, a reward of 5 feibi.
		main.findViewById(R.id.sign).performClick();
		waitFor("the balance reloaded", () -> "105".equals(text(main, R.id.feibi_count)));

		// Once signed, a second click opens the sign page instead of signing again.
		main.findViewById(R.id.sign).performClick();
		Activity sign = next(main);
		assertTrue("signed today: the sign page opens", sign instanceof SignActivity);
		// The sign page shows 1 in its second day field and 5 as that day's feibi.
		waitFor("the sign status", () -> "1".equals(text(sign, R.id.tv_sign_day_02)));
		assertEquals("5", text(sign, R.id.tv_sign_feibi_02));
		// Signing again from the sign page is refused with a toast, and the stored integral stays
		// 105.
		sign.findViewById(R.id.iv_sign).performClick();
		waitForToast("今日已签到");
		assertEquals(105, spu().getIntegral());

		// a status the server does not give is said to have failed, and the progress dialog goes
		serverAt("http://localhost/nothing");
		main.findViewById(R.id.sign).performClick();
		// The failing status request comes from this newly opened sign page.
		SignActivity failed = next(main);
		waitForToast("数据加载失败");
		waitFor("the progress dialog down",
				() -> failed.getSupportFragmentManager().findFragmentByTag("loadingDialogFragment") == null);
	}

	@Test
	public void historyListsEarningsByPeriod() throws Exception {
		Activity main = login("18900000112");
		idle();
		// Signs first, so today's history holds two entries: the sign-in and the new-user gift.
		main.findViewById(R.id.sign).performClick();
		waitFor("signed", () -> "105".equals(text(main, R.id.feibi_count)));
		main.findViewById(R.id.feibi_count).performClick();
		Activity history = next(main);
		assertTrue(history instanceof FeibiHistoryActivity);
		ListView list = (ListView) history.findViewById(R.id.feibi_history_list);
		waitFor("today's list", () -> list.getAdapter().getCount() == 2);
		// The sign-in row must hold 每日签到 and +5, in either order with its other text, and come
		// before the gift row.
		assertTrue(rows(list).get(0), rows(list).get(0).matches("每日签到 .* \\+5|每日签到 \\+5 .*"));
		assertTrue(rows(list).get(1), rows(list).get(1).startsWith("新用户赠送"));

		// Last month has no entries, so its tips text reads 暂无数据 and the list is hidden. The
		// chosen tab's colour must differ from today's.
		history.findViewById(R.id.last_month).performClick();
		waitFor("no data last month", () -> "暂无数据".equals(text(history, R.id.tips)));
		assertNotEquals("the chosen period looks apart", ((TextView) history.findViewById(R.id.today)).getCurrentTextColor(),
				((TextView) history.findViewById(R.id.last_month)).getCurrentTextColor());
		assertEquals(View.GONE, list.getVisibility());
		// This month covers today's two entries, so the list comes back with both.
		history.findViewById(R.id.this_month).performClick();
		waitFor("this month's list", () -> list.getVisibility() == View.VISIBLE);
		assertEquals(2, list.getAdapter().getCount());
		// the workers that read home's data use and the history end once they have answered
		for (String worker : new String[] { "DataFlowDataProvider$", "FeibiDataProvider$" }) {
			// Each provider's threads are looked up by class-name prefix; an empty list means none
			// is still looping.
			assertEquals(worker, Arrays.asList(), loopingThreads("com.mellerex.act.data.provider." + worker));
		}

		// a page that is not the server's answer: the balance and the history say they failed
		serverAt("http://localhost/nothing");
		// The provider is called directly, so its error can be checked on the callback.
		Answer<Result<Integer>> feibi = new Answer<Result<Integer>>();
		new FeibiDataProvider(context()).getFeibi("18900000112", feibi);
		assertNotNull(await("the balance", feibi).error);
		// The history page opened now loads from the wrong address and shows 数据加载失败 in its tips.
		main.findViewById(R.id.feibi_count).performClick();
		Activity failed = next(main);
		waitFor("the failure", () -> "数据加载失败".equals(text(failed, R.id.tips)));
	}

	@Test
	public void descriptionIsReachedFromMore() throws Exception {
		Activity main = login("18900000113");
		main.findViewById(R.id.more).performClick();
		// The 更多 list is an AlertDialog; item 4 must read 飞币说明 before it is clicked.
		AlertDialog more = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("飞币说明", shadowOf(more).getItems()[4].toString());
		shadowOf(more).clickOnItem(4);
		// idle lets the item click start the activity before next reads it.
		idle();
		Activity description = next(main);
		assertTrue(description instanceof FeibiDescriptionActivity);
		assertEquals("飞币是小壹的积分。每日签到、下载应用、阅读资讯、分享都可以获得飞币，飞币可以兑换礼品和流量红包。",
				text(description, R.id.content));
	}

	@Test
	public void medalsShowFromTheStartAndLightUpAfterABuy() throws Exception {
		String phone = "18900000115";
		server.setPaid(phone, true);
		Activity main = login(phone);
		// The medal bar is visible straight after login, before any medal data has been awaited.
		assertEquals(View.VISIBLE, main.findViewById(R.id.medal_bar).getVisibility());
		main.findViewById(R.id.traffic_red_package).performClick();
		TrafficRedPackageActivity centre = next(main);
		waitFor("the products", () -> texts(centre.findViewById(R.id.pager)).contains("100M流量红包"));
		// a medal not attained acts by its type: 继续买 opens the buy tab
		centre.findViewById(R.id.code).performClick();
		// The buy medal's button gets a tag once medal data is bound, which is taken as the sign
		// that the medals have loaded.
		waitFor("the medals", () -> centre.findViewById(R.id.medal_buy_function).getTag() != null);
		// Before any purchase, home's buy medal is unlit, meaning not selected.
		assertFalse(main.findViewById(R.id.medal_buy_status).isSelected());
		click(centre.findViewById(R.id.medal_bar), "继续买");
		assertTrue(centre.findViewById(R.id.buy).isSelected());

		// Keeps the unlit drawable state, so the lit one can be compared to it by identity after
		// the buy.
		Drawable unlit = ((ImageView) main.findViewById(R.id.medal_buy_status)).getDrawable().getCurrent();
		// Buying a product and confirming it must refresh both the centre's and home's medal bars.
		// Only the buy medal lights; the half medal stays unlit.
		click(centre.findViewById(R.id.pager), "购买");
		click(dialog(), "确认");
		waitFor("the medal bars refreshed", () -> centre.findViewById(R.id.medal_buy_status).isSelected()
				&& main.findViewById(R.id.medal_buy_status).isSelected());
		assertNotSame("a lit medal looks apart", unlit, ((ImageView) main.findViewById(R.id.medal_buy_status)).getDrawable()
				.getCurrent());
		assertFalse(main.findViewById(R.id.medal_half_status).isSelected());

		// with the app's cache cleared, a medal's button does nothing until the medals load again
		for (File cached : new File(context().getCacheDir(), "ACache").listFiles()) {
			// Deleting every file in the ACache directory drops the stored medal data.
			cached.delete();
		}
		main.findViewById(R.id.traffic_red_package).performClick();
		TrafficRedPackageActivity bare = next(main);
		bare.findViewById(R.id.code).performClick();
		click(bare.findViewById(R.id.medal_bar), "继续买");
		// The code tab stays selected, which shows that 继续买 did not switch to the buy tab.
		assertTrue(bare.findViewById(R.id.code).isSelected());
		// and the next start shows the attained medal at once
		Activity again = login(phone);
		waitFor("home's medals", () -> again.findViewById(R.id.medal_buy_status).isSelected());
		// No MedalDataProvider worker is left looping once the medals have been answered.
		assertEquals(new ArrayList<String>(), loopingThreads("com.mellerex.act.data.provider.MedalDataProvider$"));
	}

	@Test
	public void signStatusAndMedalsThatFailSaySo() throws Exception {
		String phone = "18900002502";
		login(phone);
		// Port 1 on localhost refuses connections, so both provider calls must end with an error
		// instead of a result.
		serverAt("http://localhost:1/MasterSP-Wap");
		Answer<Result<Object>> status = new Answer<Result<Object>>();
		new SignDataProvider(context()).signMsg(status);
		assertNotNull(await("the sign status", status).error);
		Answer<Result<ArrayList<MedalInfo>>> medals = new Answer<Result<ArrayList<MedalInfo>>>();
		new MedalDataProvider(context()).getMedalInfo(phone, medals);
		assertNotNull(await("the medals", medals).error);
	}
}
