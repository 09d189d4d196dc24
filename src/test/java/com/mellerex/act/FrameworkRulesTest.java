/*
 * Checks framework behaviour that the app depends on, always by driving the app's own screens and
 * providers rather than calling the framework directly. The tests confirm annotated view wiring
 * through clicks and switch changes, ACache expiry through WeatherDataProvider's cached weather,
 * and separate per-number databases through MyMessageDao. Each test logs in or launches through
 * AppTestSupport, then reads the effects back from preferences (spu), the services the shadow
 * records, or files in the app data folder.
 */
package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.ACache;

import com.mellerex.act.activity.SignActivity;
import com.mellerex.act.activity.TrafficSettingActivity;
import com.mellerex.act.bean.MyMessageInfo;
import com.mellerex.act.bean.Weather;
import com.mellerex.act.data.db.MyMessageDao;
import com.mellerex.act.data.provider.WeatherDataProvider;
import com.mellerex.act.service.TrafficPopWindowService;

/**
 * The framework rules the app rests on (cn.mellerex.framework.android), each reached through the app's own screens and
 * providers: @ViewItem injection and wiring, ACache lifetimes and the per-number database of the DAOs.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkRulesTest extends AppTestSupport {

	@Test
	public void viewItemInjectionAndWiring() throws Exception {
		Activity main = login("18900000701");
		// clickable with clickMethod: the red-packet tabs call switchTab(View)
		main.findViewById(R.id.traffic_red_package).performClick();
		Activity red = next(main);
		ViewPager pager = red.findViewById(R.id.pager);
		red.findViewById(R.id.code).performClick();
		// The code tab moves the pager to page 2 and becomes selected; the my tab then moves it to
		// page 1 and clears that selection.
		assertEquals(2, pager.getCurrentItem());
		assertTrue(red.findViewById(R.id.code).isSelected());
		red.findViewById(R.id.my).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertFalse(red.findViewById(R.id.code).isSelected());
		// itemClickable: the Discovery list's 每日签到 row opens SignActivity
		main.findViewById(R.id.tab_discovery).performClick();
		ListView list = main.findViewById(R.id.item_list);
		// Row 0 of the Discovery list is the 每日签到 entry.
		shadowOf(list).performItemClick(0);
		assertEquals(SignActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// checkChangeable: the floating-window SwitchButton (on by default) saves the choice and stops or starts the
		// service; clickable without clickMethod: the daily-limit row opens its dialog through onClick
		Activity setting = start(new Intent(context(), TrafficSettingActivity.class));
		// Services started earlier are cleared, so the next stopped or started service comes from
		// the switch alone.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// The first tap turns the default-on switch off, saves false and stops the floating-window
		// service; the second tap reverses all three.
		setting.findViewById(R.id.traffic_pop_window).performClick();
		assertFalse(spu().getIsTrafficPopWindowDisplay());
		assertEquals(TrafficPopWindowService.class.getName(), shadowOf(setting).getNextStoppedService().getComponent()
				.getClassName());
		setting.findViewById(R.id.traffic_pop_window).performClick();
		assertTrue(spu().getIsTrafficPopWindowDisplay());
		assertEquals(TrafficPopWindowService.class.getName(), shadowOf(setting).getNextStartedService().getComponent()
				.getClassName());
		setting.findViewById(R.id.one_day_traffic_bar).performClick();
		// Idling commits the dialog fragment, so it can be found by its tag.
		idle();
		assertNotNull(((android.support.v4.app.FragmentActivity) setting).getSupportFragmentManager()
				.findFragmentByTag("oneDayDataFlowDialog"));
	}

	@Test
	public void aCacheKeepsTheWeatherForItsLifetimeOnly() throws Exception {
		launch();
		WeatherDataProvider provider = new WeatherDataProvider(context());
		AtomicReference<Weather> answer = new AtomicReference<Weather>();
		IDataListener<Weather> listener = new IDataListener<Weather>() {
			public void onDataResponse(String dataKey, int result, Weather data) {
				answer.set(data);
			}

			public void onProgress(String dataKey, String url, int bytesWritten, int totalSize) {
			}

			public void onError(String dataKey, Throwable e) {
			}
		};
		// first query: fetched from the weather service and cached for an hour
		provider.queryTodayWeather("北京", listener);
		// The first answer arrives asynchronously, so nothing is set right after the call returns.
		assertNull(answer.get());
		waitFor("the weather", () -> answer.get() != null);
		assertEquals("北京", answer.get().city);
		// second query: answered at once from the cache
		answer.set(null);
		provider.queryTodayWeather("北京", listener);
		// A cached answer is delivered inside the call itself, so it is checked without waiting.
		assertEquals("北京", answer.get().city);
		// a value whose lifetime has passed reads as absent, so the provider asks the service again
		Weather stale = new Weather();
		stale.city = "过期";
		// The cache key is "queryTodayWeather_" followed by the city, and the value is given a
		// lifetime of 1. That the provider returns this planted value proves it reads that key.
		ACache.get(context()).put("queryTodayWeather_北京", stale, 1);
		answer.set(null);
		provider.queryTodayWeather("北京", listener);
		assertEquals("过期", answer.get().city);
		// Sleeping 1.1 s outlasts the 1 second lifetime, so the planted value now reads as absent.
		Thread.sleep(1100);
		answer.set(null);
		provider.queryTodayWeather("北京", listener);
		// After expiry the provider fetches again, so there is no immediate answer.
		assertNull(answer.get());
		waitFor("the weather again", () -> answer.get() != null);
		assertEquals("北京", answer.get().city);
	}

	@Test
	public void eachNumberHasItsOwnDatabase() throws Exception {
		login("18900000704");
		MyMessageInfo info = new MyMessageInfo();
		info.msgId = 704;
		info.title = "704";
		new MyMessageDao(context()).addMessage(info);
		// Databases sit in a db folder under the app data folder, one file per logged-in number.
		File folder = new File(LittleOneApplication.getAppDataFolderPath(), "db");
		assertTrue(new File(folder, "littleOne_18900000704.db").isFile());
		login("18900000705");
		// The second number opens its own file, which does not hold message 704.
		assertNull(new MyMessageDao(context()).getMyMessageById(704));
		assertTrue(new File(folder, "littleOne_18900000705.db").isFile());
		login("18900000704");
		// Logging back in reopens the first number's file, where the message is still stored.
		assertEquals("704", new MyMessageDao(context()).getMyMessageById(704).title);
	}
}
