/*
 * Lists the seven activity lifecycle events, each given the activity concerned, with the same
 * names and parameters as the platform's callbacks so one class can implement both.
 */
package cn.mellerex.framework.android.interfaces;

import android.app.Activity;
import android.os.Bundle;

/**
 * Activity lifecycle callbacks that the base activities forward by hand below API 14, where
 * Application.ActivityLifecycleCallbacks does not exist. So this does not extend it.
 */
public interface MellerexActivityLifeCycleCallbacks {

	public void onActivityCreated(Activity activity, Bundle savedInstanceState);

	public void onActivityStarted(Activity activity);

	public void onActivityResumed(Activity activity);

	public void onActivityPaused(Activity activity);

	public void onActivityStopped(Activity activity);

	public void onActivitySaveInstanceState(Activity activity, Bundle outState);

	public void onActivityDestroyed(Activity activity);
}
