/*
 * Drives the gift shop reached from Discovery's 礼品兑换 row. enterShop taps that row and builds the
 * started GiftExchangeActivity through a Robolectric controller kept in shopScreen, so a test can
 * later rotate it; openShop also waits until the gift grids exist. tapGift and gifts walk every
 * grid that grids() finds, which is the single grid of MyGiftActivity or the grid of each fragment
 * page of the shop. A finished exchange closes the shop and opens My gifts, and the failure test
 * calls the data providers directly through Answer and await.
 */
package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.mellerex.act.activity.DiscoveryFragment;
import com.mellerex.act.activity.GiftExchangeActivity;
import com.mellerex.act.activity.MyGiftActivity;
import com.mellerex.act.bean.DiscoveryItemInfo;
import com.mellerex.act.bean.GiftInfo;
import com.mellerex.act.data.provider.MyGiftDataProvider;
import com.mellerex.act.data.provider.YzmDataProvider;
import com.loopj.android.http.RequestParams;

import cn.mellerex.framework.android.data.Result;

import java.util.HashMap;

/** Exchanging gifts for feibi, then activating a gift or giving it away. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest extends AppTestSupport {

	@Test
	public void exchangingAGiftThatAsksForTheImageCheckCode() throws Exception {
		String phone = "18900000401";
		Activity main = login(phone);
		openShop(main);
		// the screen turns: the tabs come back with their gifts
		GiftExchangeActivity shop = shopScreen.recreate().get();
		waitFor("the gifts again", () -> ((ViewPager) shop.findViewById(R.id.pager)).getAdapter() != null);
		tapGift(shop, "10元话费卡");
		// This gift asks for the image check code before it can be exchanged.
		assertTrue(texts(dialog()).contains("兑换10元话费卡需要输入验证码，确定兑换吗？"));
		click(dialog(), "继续");
		waitFor("the check code image", () -> dialog().findViewById(R.id.et_yzm) != null);
		((EditText) dialog().findViewById(R.id.et_yzm)).setText(server.captchaAnswer(phone));
		click(dialog(), "确定");
		// A successful exchange closes the shop, leaves a balance of 0 and opens My gifts, which
		// lists the new gift.
		waitFor("the exchange", () -> shop.isFinishing());
		assertEquals(0, spu().getIntegral());
		MyGiftActivity mine = next(shop);
		waitFor("my gift listed", () -> gifts(mine).contains("10元话费卡"));

		// the code's check: a balance below the cost is refused before anything is sent
		GiftExchangeActivity again = openShop(main);
		tapGift(again, "5元话费卡");
		// With a balance of 0, the app refuses in its own dialog before any request is sent.
		assertTrue(texts(dialog()).contains("您的飞币不足"));
	}

	@Test
	public void activatingAGiftAndGivingOneAway() throws Exception {
		String phone = "18900000402";
		String friend = "18900000403";
		Activity main = login(phone);
		exchange(openShop(main), "30M流量包");
		exchange(openShop(main), "5元话费卡");
		// Both exchanges together leave 20 feibi.
		assertEquals(20, spu().getIntegral());

		main.findViewById(R.id.gift_count).performClick();
		MyGiftActivity mine = next(main);
		waitFor("both gifts", () -> gifts(mine).size() == 2);
		tapGift(mine, "30M流量包");
		// A data gift's dialog offers activation but has no way to give it away.
		assertTrue("a data gift can only be activated", texts(dialog()).contains("激活")
				&& !texts(dialog()).contains("赠送"));
		click(dialog(), "激活");
		waitFor("activation sent", () -> texts(dialog()).contains("激活指令已发出，结果请查阅短信通知"));

		tapGift(mine, "5元话费卡");
		click(dialog(), "赠送");
		((EditText) dialog().findViewById(R.id.editText)).setText("12345");
		click(dialog(), "确定");
		waitForToast("请输入正确的手机号");
		((EditText) dialog().findViewById(R.id.editText)).setText(friend);
		click(dialog(), "确定");
		waitForToast("赠送成功");

		// the friend finds it among their gifts
		Activity friendMain = login(friend);
		friendMain.findViewById(R.id.gift_count).performClick();
		MyGiftActivity friendGifts = next(friendMain);
		waitFor("the given gift", () -> gifts(friendGifts).contains("5元话费卡"));
	}

	@Test
	public void giftRequestsThatFailSaySo() throws Exception {
		String phone = "18900002501";
		Activity main = login(phone);
		serverAt("http://localhost:1/MasterSP-Wap");
		main.findViewById(R.id.gift_count).performClick();
		next(main);
		waitForToast("请求出错，请联系管理员");
		// activating and giving, as My gifts sends them
		MyGiftDataProvider gifts = new MyGiftDataProvider(context());
		Answer<Result<Integer>> activated = new Answer<Result<Integer>>();
		// An empty parameter map is enough here, because the request fails before the server can
		// judge it.
		gifts.activitonGift(MyGiftDataProvider.DATA_KEY_ACTIVITON_FLOW, new HashMap<String, String>(), activated);
		assertNotNull(await("the activation", activated).error);
		Answer<Result<Object>> given = new Answer<Result<Object>>();
		gifts.giveGiftTo(new RequestParams(), given);
		assertNotNull(await("the gift given", given).error);

		// answered by a page that is not the API: the image check code fails, and the gift shop says so and
		// frees the screen
		serverAt("http://localhost/nothing");
		Answer<Result<String>> captcha = new Answer<Result<String>>();
		new YzmDataProvider(context()).getVerifyCode(captcha);
		assertNotNull(await("the image check code", captcha).error);
		GiftExchangeActivity shop = enterShop(main);
		waitForToast("数据加载失败");
		// After the failure, the loading dialog has been removed, so the screen is usable again.
		assertNull(shop.getSupportFragmentManager().findFragmentByTag("loadingDialogFragment"));
	}

	/** The gift shop opened last, kept to turn its screen. */
	private ActivityController<GiftExchangeActivity> shopScreen;

	/** Discovery's 礼品兑换 entry, with its gift tabs loaded. */
	private GiftExchangeActivity openShop(Activity main) throws Exception {
		GiftExchangeActivity shop = enterShop(main);
		waitFor("the gift tabs", () -> grids(shop).size() > 0);
		return shop;
	}

	/** Taps Discovery's 礼品兑换 entry and starts the shop it opens. */
	private GiftExchangeActivity enterShop(Activity main) throws Exception {
		main.findViewById(R.id.tab_discovery).performClick();
		ListView list = (ListView) fragment((FragmentActivity) main, DiscoveryFragment.class).getView()
				.findViewById(R.id.item_list);
		// Every row titled 礼品兑换 is clicked; if none matches, no activity is started and building
		// the shop fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("礼品兑换".equals(((DiscoveryItemInfo) list.getAdapter().getItem(i)).title)) {
				list.performItemClick(null, i, i);
			}
		}
		// The started intent is used to build the shop, and setup runs it through create, start
		// and resume.
		shopScreen = Robolectric.buildActivity(GiftExchangeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		return shopScreen.get();
	}

	private void exchange(GiftExchangeActivity shop, String gift) throws Exception {
		tapGift(shop, gift);
		click(dialog(), "继续");
		waitFor("the exchange of " + gift, () -> shop.isFinishing());
	}

	/** Taps a gift in whichever grid of the screen holds it. */
	private void tapGift(Activity screen, String name) {
		// Idling after the tap lets the gift's dialog show. An AssertionError is thrown if no grid
		// holds the gift.
		for (GridView grid : grids(screen)) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (name.equals(((GiftInfo) grid.getAdapter().getItem(i)).giftName)) {
					grid.performItemClick(null, i, i);
					idle();
					return;
				}
			}
		}
		throw new AssertionError("no gift " + name);
	}

	private static java.util.List<String> gifts(Activity screen) {
		java.util.List<String> names = new java.util.ArrayList<String>();
		for (GridView grid : grids(screen)) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				names.add(((GiftInfo) grid.getAdapter().getItem(i)).giftName);
			}
		}
		return names;
	}

	private static java.util.List<GridView> grids(Activity screen) {
		java.util.List<GridView> grids = new java.util.ArrayList<GridView>();
		// My gifts has one grid; the shop has one per fragment page, and pages that are null or
		// have no view yet are skipped.
		if (screen instanceof MyGiftActivity) {
			grids.add((GridView) screen.findViewById(R.id.main_gridview));
		} else {
			for (Fragment page : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
				if (page != null && page.getView() != null && page.getView().findViewById(R.id.main_gridview) != null) {
					grids.add((GridView) page.getView().findViewById(R.id.main_gridview));
				}
			}
		}
		return grids;
	}

	static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> type) {
		// Returns the first fragment of the given type and fails the test if there is none.
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}
}
