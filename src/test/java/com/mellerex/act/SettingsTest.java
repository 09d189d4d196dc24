/*
 * Walks from the 更多 list to the system settings, about and feedback screens, checking which screen
 * each row opens and what reaches the server. settings does the navigation by logging in and
 * picking item 5 of the 更多 dialog. clicked returns the intent a click started. Later steps point
 * the app at an unreachable port to check how a failure is handled.
 */
package com.mellerex.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.framework.android.utils.ACache;

import com.mellerex.act.activity.AboutActivity;
import com.mellerex.act.activity.FeedbackActivity;
import com.mellerex.act.activity.SystemSettingActivity;
import com.mellerex.act.activity.TrafficSettingActivity;
import com.mellerex.act.activity.WebViewHolderAcitvity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** System settings, about and update, and feedback: reached from MainActivity's 更多 list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

	/** Logs in and opens 更多 → 系统设置. */
	private Activity settings(String phone) throws Exception {
		Activity main = login(phone);
		main.findViewById(R.id.more).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
		Activity settings = next(main);
		assertEquals(SystemSettingActivity.class, settings.getClass());
		return settings;
	}

	/**
	 * Returns the next activity intent recorded for this activity, or null if the click started
	 * none.
	 */
	private Intent clicked(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void systemSettingsSwitchTheCallingAdAndOpenTheirPages() throws Exception {
		Activity settings = settings("18900000602");
		// The calling ad info is cached under getCallingAdInfo, and the switch is read only after
		// it arrives.
		waitFor("the calling ad info", () -> ACache.get(context()).getAsObject("getCallingAdInfo") != null);
		CompoundButton callingAd = (CompoundButton) settings.findViewById(R.id.calling_ad);
		assertTrue("on by online config calling_ad_switch", callingAd.isChecked());
		// Turning the switch off stores false in the preferences at once.
		callingAd.performClick();
		assertFalse(spu().getIsShowCallingAd());

		// With the switch off an incoming call shows no pop-up.
		shadowOf((TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING, "13800138000");
		// Clears services started earlier, so only a service started for this call would be seen.
		shadowOf(settings.getApplication()).clearStartedServices();
		context().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("incoming_number",
				"13800138000"));
		// For 3 seconds of real time, each step runs 50 ms of the main looper's scheduled work.
		// This gives delayed or posted reactions to the call time to start a service.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertEquals(null, shadowOf(settings.getApplication()).getNextStartedService());

		assertEquals(TrafficSettingActivity.class.getName(), clicked(settings, R.id.traffic_setting).getComponent().getClassName());
		assertEquals(AboutActivity.class.getName(), clicked(settings, R.id.tv_about).getComponent().getClassName());
		Intent help = clicked(settings, R.id.tv_help);
		assertEquals(WebViewHolderAcitvity.class.getName(), help.getComponent().getClassName());
		assertEquals("新手帮助", help.getStringExtra("title"));
		assertTrue(help.getStringExtra("url").endsWith("/act/newhelp/index.html"));
	}

	@Test
	public void aboutShowsVersionChangelogAndNoUpdate() throws Exception {
		Activity settings = settings("18900000603");
		settings.findViewById(R.id.tv_about).performClick();
		Activity about = next(settings);
		// The version name shown is 1.0, and the update check then reports that no newer version
		// exists.
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		about.findViewById(R.id.layout_update).performClick();
		waitForToast("当前已是最新版本");
		about.findViewById(R.id.tv_introduction).performClick();
		idle();
		// The changelog dialog must show the 版本介绍 heading and the changelog string resource.
		List<String> dialog = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		assertTrue(dialog.toString(), dialog.contains("版本介绍") && dialog.contains(about.getString(R.string.changelog)));
		assertEquals(FeedbackActivity.class.getName(), clicked(about, R.id.tv_feedback).getComponent().getClassName());
	}

	@Test
	public void feedbackOfTwoTypesIsSent() throws Exception {
		String phone = "18900000604";
		Activity settings = settings(phone);
		settings.findViewById(R.id.tv_about).performClick();
		Activity about = next(settings);
		String[] types = { "建议", "投诉" };
		for (String type : types) {
			about.findViewById(R.id.tv_feedback).performClick();
			Activity feedback = next(about);
			// The email field is prefilled from the logged-in phone number.
			assertEquals(phone + "@189.cn", ((EditText) feedback.findViewById(R.id.et_email)).getText().toString());
			feedback.findViewById(R.id.layout_type).performClick();
			// 建议 is dialog item 0 and 投诉 is item 3; the server records them as types 1 and 4.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(type.equals("建议") ? 0 : 3);
			assertEquals(type, ((TextView) feedback.findViewById(R.id.tv_type)).getText().toString());
			((EditText) feedback.findViewById(R.id.et_content)).setText(type + "：流量查询很好用");
			// Clears earlier toasts, so the wait sees this submission's toast and not the previous
			// round's.
			ShadowToast.reset();
			feedback.findViewById(R.id.btn_submint).performClick();
			waitForToast("您的意见已提交");
			assertTrue("feedback screen closes", feedback.isFinishing());
		}
		// Both submissions reach the server, in order.
		List<Map<String, Object>> sent = server.feedbacks(phone);
		assertEquals(2, sent.size());
		assertEquals("1", sent.get(0).get("type"));
		assertEquals("4", sent.get(1).get("type"));
		assertEquals("投诉：流量查询很好用", sent.get(1).get("content"));
		assertEquals(phone + "@189.cn", sent.get(1).get("email"));

		// a submission without a network says it failed and frees the screen
		serverAt("http://localhost:1/MasterSP-Wap");
		about.findViewById(R.id.tv_feedback).performClick();
		FeedbackActivity feedback = next(about);
		// The submit fails against the closed port: a failure toast appears, no loading dialog is
		// left, and the screen stays open.
		feedback.findViewById(R.id.btn_submint).performClick();
		waitForToast("您的意见提交失败");
		assertNull(feedback.getSupportFragmentManager().findFragmentByTag("loadingDialogFragment"));
		assertFalse(feedback.isFinishing());
	}
}
