/*
 * Answers whether a service is running by scanning the running services the ActivityManager
 * reports.
 */
package cn.mellerex.framework.android.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;

public class AppUtil {

	/**
	 * Whether a service of this app or another with the given class name is running.
	 */
	public static boolean isServiceRunning(Context ctx, String serviceClassName) {
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			// The name must be fully qualified, as Class.getName gives, since it is compared with
			// the component's class name.
			if (serviceClassName.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
