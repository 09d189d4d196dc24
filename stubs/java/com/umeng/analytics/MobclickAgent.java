/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), not the real one.
 * It has only the calls the app makes, and records nothing: no statistics leave the device.
 */
package com.umeng.analytics;

import android.content.Context;

import com.umeng.onlineconfig.OnlineConfigAgent;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
		OnlineConfigAgent.getInstance().updateOnlineConfig(context);
	}

	public static void openActivityDurationTrack(boolean track) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
