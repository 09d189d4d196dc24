/*
 * Walks the content screens from a logged-in MainActivity: the discovery list, the news tab and
 * its in-app web page, the news ad banner, the events list from the more menu, the search screen,
 * and a web page opened without a url. Screens are laid out by hand so list rows and pager pages
 * exist. Taps go through list item clicks, or through the views with click listeners that hold a
 * given visible text. Each opened screen is followed with next and checked by its class, its
 * extras or the url its WebView loaded. The server's logged clicks and the app's cache entries
 * show when background calls have finished.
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
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.utils.ACache;

import com.mellerex.act.activity.AppDetailActivity;
import com.mellerex.act.activity.MainActivity;
import com.mellerex.act.activity.SignActivity;
import com.mellerex.act.activity.WebViewHolderAcitvity;
import com.mellerex.act.data.provider.InfoDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** Discovery, news, ad banners, events, search and the in-app web page. */
@RunWith(RobolectricTestRunner.class)
public class ContentTest extends AppTestSupport {

	/** The first laid-out view under root whose visible texts hold text and that takes clicks. */
	private static View clickable(View root, String text) {
		// A subtree with the text nowhere in its visible texts is skipped whole.
		if (root.getVisibility() != View.VISIBLE || !texts(root).contains(text)) {
			return null;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = clickable(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		// Children are searched first, so the deepest view with a click listener whose subtree
		// shows the text wins. A parent returns itself only when no child qualified.
		return root.hasOnClickListeners() ? root : null;
	}

	/** Taps the laid-out row of a list that shows text. */
	private static void tap(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				// The child index counts from the first visible row: with the list scrolled to
				// position 3, child 1 is position 4.
				int position = list.getFirstVisiblePosition() + i;
				list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The web page a screen opened: its title (null: none given) and the url its WebView loads. */
	private Activity webPage(Activity from, String title, String url) throws Exception {
		Activity web = next(from);
		assertTrue(web instanceof WebViewHolderAcitvity);
		if (title != null) {
			assertEquals(title, ((TextView) web.findViewById(R.id.title)).getText().toString());
		}
		// Only the prefix is checked, since parameters such as the access token may follow it.
		String loaded = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(url));
		return web;
	}

	/** Opens the named entry of the "more" menu. */
	private Activity more(Activity main, String entry) throws Exception {
		main.findViewById(R.id.more).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		for (int i = 0; i < dialog.getListView().getCount(); i++) {
			// Items are compared with equals against the adapter's items, and every match is
			// clicked.
			if (entry.equals(dialog.getListView().getItemAtPosition(i))) {
				shadowOf(dialog).clickOnItem(i);
			}
		}
		return next(main);
	}

	/** The discovery tab lists its entries; a tap opens the entry's screen and logs the click. */
	@Test
	public void discoveryHub() throws Exception {
		Activity main = login("18900000521");
		main.findViewById(R.id.tab_discovery).performClick();
		layOut(main);
		View tab = main.findViewById(R.id.main_content);
		assertTrue(texts(tab).containsAll(Arrays.asList("每日签到", "壹圆区", "礼品兑换", "流量超市", "流量红包")));
		ListView list = (ListView) tab.findViewById(R.id.item_list);
		tap(list, "壹圆区");
		// This entry shows a toast and opens no screen.
		assertEquals(context().getString(R.string.wait_next), ShadowToast.getTextOfLatestToast());
		tap(list, "每日签到");
		assertTrue(next(main) instanceof SignActivity);
		// containsAll ignores order, so the two logged clicks may reach the server in either
		// order.
		waitFor("the logged clicks", () -> server.clicks("18900000521").containsAll(Arrays.asList("170", "169")));
	}

	/**
	 * A news item opens its page in the in-app web view, which shows its loading and answers a dismissed
	 * confirm; only the first read adds its feibi; the news pages outlive a turned screen.
	 */
	@Test
	public void readNews() throws Exception {
		login("18900000522");
		spu().setLastVersion(LittleOneApplication.getInstance().getVersionCode()); // the guide was seen
		Activity welcome = launch();
		// The launcher screen finishes and starts MainActivity. That intent is built as a
		// controller so recreate can turn it later.
		waitFor("home again", () -> welcome.isFinishing());
		ActivityController<MainActivity> turning = Robolectric
				.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
		Activity main = turning.get();
		main.findViewById(R.id.tab_info).performClick();
		// Layout runs inside the condition, so rows appear as the answers arrive.
		waitFor("the news", () -> {
			layOut(main);
			View tab = main.findViewById(R.id.main_content);
			return texts(tab).containsAll(Arrays.asList("热点", "生活", "流量红包上线啦"));
		});
		ListView news = (ListView) main.findViewById(R.id.lv_info);
		int before = spu().getIntegral();
		tap(news, "流量红包上线啦");
		// The first read adds 2 to the stored integral at once.
		assertEquals(before + 2, spu().getIntegral());
		Activity web = webPage(main, "资讯详情", "http://localhost/MasterSP-Wap/smallOne/newsDetail.do?id=701");
		// the page's loading shows in the bar; a confirm closed with back still answers the page
		WebView page = (WebView) web.findViewById(R.id.webview);
		WebChromeClient chrome = shadowOf(page).getWebChromeClient();
		chrome.onProgressChanged(page, 60);
		assertEquals(60, ((ProgressBar) web.findViewById(R.id.progress)).getProgress());
		// A JsResult with no receiver: cancelling the dialog must cancel it, and the shadow
		// records that.
		JsResult confirm = new JsResult(null);
		chrome.onJsConfirm(page, page.getUrl(), "分享给好友？", confirm);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertTrue(shadowOf(confirm).wasCancelled());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(intent -> "com.mellerex.act.action.reloadFeibi".equals(intent.getAction())));
		idle();
		int again = spu().getIntegral();
		tap(news, "流量红包上线啦");
		// A second read of the same item leaves the integral unchanged.
		assertEquals(again, spu().getIntegral());

		// the screen turns: the news pages come back with their news
		Activity turned = turning.recreate().get();
		waitFor("the news pages back", () -> {
			layOut(turned);
			return texts(turned.findViewById(R.id.main_content)).contains("流量红包上线啦");
		});

		// without a network the news list says it failed
		serverAt("http://localhost:1/MasterSP-Wap");
		Answer<Result<Object>> list = new Answer<Result<Object>>();
		new InfoDataProvider(context()).getNewsList(list);
		assertNotNull(await("the news list", list).error);
	}

	/** An ad of the news banner opens an app, a web page or a screen of the app, by its type. */
	@Test
	public void tapAdBanners() throws Exception {
		Activity main = login("18900000523");
		main.findViewById(R.id.tab_info).performClick();
		waitFor("the ad banner", () -> {
			layOut(main);
			// the news ads (type 11) have come: the bar no longer shows the home's cached ones
			return ACache.get(context()).getAsObject("getAdInfos_11") != null
					&& main.findViewById(R.id.pager) instanceof ViewPager
					&& texts(main.findViewById(R.id.main_content)).contains("本期活动");
		});
		View banner = main.findViewById(R.id.main_content);
		// The bar sits inside the news list, so it is looked up under lv_info. One child means one
		// banner.
		ViewGroup bar = (ViewGroup) main.findViewById(R.id.lv_info).findViewById(R.id.ads_bar);
		assertEquals("one banner in the bar", 1, bar.getChildCount());
		// Each banner does something different: the first opens an app's detail with appId 101,
		// the second a web page with an access token, the third a screen with a fragment extra.
		clickable(banner, "下载应用送飞币").performClick();
		Intent app = shadowOf(main).getNextStartedActivity();
		assertEquals(AppDetailActivity.class.getName(), app.getComponent().getClassName());
		assertEquals(101, app.getIntExtra("appId", 0));
		clickable(banner, "本期活动").performClick();
		webPage(main, null, "http://localhost/MasterSP-Wap/act/ad/113.html?accessToken=");
		clickable(banner, "买流量红包，和好友一起抢").performClick();
		Activity screen = next(main);
		assertEquals("com.mellerex.act.activity.TrafficRedPackageActivity", screen.getClass().getName());
		assertEquals("TrafficProductListFragment", screen.getIntent().getStringExtra("fragment"));
		// Three banner taps, three clicks logged under the same id.
		waitFor("the logged ad clicks", () -> Collections.frequency(server.clicks("18900000523"), "161") == 3);

		// the screen closes: its banner stops turning
		ViewPager pager = (ViewPager) bar.findViewById(R.id.pager);
		// Removing the decor view detaches the pager. 20 s of looper time then leaves its page
		// where it was.
		main.getWindowManager().removeViewImmediate(main.getWindow().getDecorView());
		int shown = pager.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(shown, pager.getCurrentItem());
	}

	/** The events list; a live event opens its page, an expired one says so. */
	@Test
	public void browseEvents() throws Exception {
		Activity main = login("18900000524");
		// Login sets off the events call. The cache entry shows its answer has come, so the list
		// fills on layout.
		waitFor("the events", () -> ACache.get(context()).getAsObject("getAdInfos_1001") != null);
		Activity events = more(main, "缤纷活动");
		layOut(events);
		ListView list = (ListView) events.findViewById(R.id.lv_event);
		assertTrue(texts(list).containsAll(Arrays.asList("签到送飞币", "新春抢红包")));
		tap(list, "新春抢红包");
		assertEquals("活动已过期", ShadowToast.getTextOfLatestToast());
		// The expired event shows a toast and starts nothing.
		assertNull(shadowOf(events).getNextStartedActivity());
		tap(list, "签到送飞币");
		webPage(events, "缤纷活动", "http://localhost/MasterSP-Wap/act/event/10011.html");
	}

	/** Hot keywords; an empty keyword is ignored, a typed or tapped one opens the search page. */
	@Test
	public void searchWithHotKeywords() throws Exception {
		Activity main = login("18900000525");
		Activity search = more(main, "百度搜索");
		waitFor("the hot keywords", () -> {
			layOut(search);
			return texts(search.getWindow().getDecorView()).containsAll(Arrays.asList("流量红包", "美食"));
		});
		search.findViewById(R.id.search).performClick();
		// An empty keyword starts nothing.
		assertNull(shadowOf(search).getNextStartedActivity());
		((EditText) search.findViewById(R.id.editText)).setText("天气 预报");
		search.findViewById(R.id.search).performClick();
		Activity web = webPage(search, "百度搜索", "http://m.baidu.com/s?from=1010483d&ua=bd_");
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		// The typed text is form-encoded: the space becomes + and each character becomes its UTF-8
		// percent escapes.
		assertTrue(url, url.endsWith("&word=%E5%A4%A9%E6%B0%94+%E9%A2%84%E6%8A%A5"));
		clickable(search.getWindow().getDecorView(), "美食").performClick();
		// A tapped hot keyword is searched with the same url form as a typed one.
		url = shadowOf((WebView) next(search).findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("&word=%E7%BE%8E%E9%A3%9F"));
	}

	/** A web page opened with no url says so and closes. */
	@Test
	public void webPageWithoutUrl() throws Exception {
		Intent intent = new Intent(context(), WebViewHolderAcitvity.class).putExtra("title", "帮助");
		Activity web = start(intent);
		// The toast and the finish both happen during the setup that start runs.
		assertEquals("缺少参数【url】", ShadowToast.getTextOfLatestToast());
		assertTrue(web.isFinishing());
	}
}
