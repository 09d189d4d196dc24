/*
 * Sets up the app-wide Application object: it registers itself for activity lifecycle callbacks on
 * API 14+, stores itself as a static singleton, and reads the app's label, version and manifest
 * metadata. It then copies properties from a stream supplied by the subclass into a shared map,
 * configures Umeng analytics and hands over to the subclass hook onCreateApplication. The base
 * activities cast the application to the lifecycle-callback interface on older APIs, so the empty
 * callbacks here are reached either from the framework or from those activities. The getters
 * return defaults until onCreate has run, or when reading fails.
 */
package cn.mellerex.framework.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.mellerex.framework.android.interfaces.MellerexActivityLifeCycleCallbacks;

import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

@TargetApi(14)
public abstract class MellerexApplication extends Application implements ActivityLifecycleCallbacks,MellerexActivityLifeCycleCallbacks{
	
	/**
	 * Built from the runtime class, so log lines carry the concrete subclass's name.
	 */
	protected String TAG = getClass().getSimpleName();
	/**
	 * Stays null until onCreate assigns it, so getInstance() called earlier returns null.
	 */
	private static MellerexApplication instance;
	
	protected int appNameRes = 0;
	
	protected String appName = "";
	
	protected String version = "0.0.0";
	
	protected int versionCode = 0;
	
	/**
	 * Bundle.getString yields null when the UMENG_CHANNEL key is absent, so null also means the
	 * key was not declared.
	 */
	protected String channel = null;
	
	/**
	 * Bundle.getInt yields 0 when ENVIRONMENT is absent, which matches this default.
	 */
	protected int environment = 0;
	
	/**
	 * Filled from the Properties keys, so every key and value read from getConfig is a String;
	 * getConfigMap hands out this same map, not a copy.
	 */
	protected Map<Object, Object> configMap = new HashMap<Object, Object>();
	
	public static MellerexApplication getInstance(){
		return instance;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// On API 14+ the framework drives the callbacks below; on older APIs the base activities
		// call them directly instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
  	      registerActivityLifecycleCallbacks(this);
  	    }
		
		// Assigned before any reading and before onCreateApplication, so subclass setup can
		// already use getInstance().
		instance = this;
        
    	// One try block covers every read, so the first exception skips the remaining assignments;
    	// fields set before it keep their new values and the rest keep their defaults.
    	try {
    		PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// A second query with GET_META_DATA is needed because the first passed flags 0, which
			// leaves the metadata bundle unloaded.
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			appNameRes = packageInfo.applicationInfo.labelRes;
			appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
			version = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
			environment = appInfo.metaData.getInt("ENVIRONMENT");
			
			Log.d(TAG, "appName=" + appName + " channel=" + channel);
			
			// Load optional key/value configuration supplied by the subclass
			InputStream is = getConfig();
			if (is != null) {
				Properties prop = new Properties();
				prop.load(is);
				// put overwrites, so a key listed twice in the stream keeps only the value
				// Properties ended up with.
				for (Object key : prop.keySet()) {
					Log.d(TAG, key + "=" + prop.get(key));
					configMap.put(key, prop.get(key));
				}
				is.close();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
		
		// Placed outside the try, so analytics setup runs even when reading package info or the
		// config failed.
		MobclickAgent.updateOnlineConfig(this);
		// Automatic activity timing is switched off; the base activities report pages themselves
		// with onPageStart and onPageEnd.
		MobclickAgent.openActivityDurationTrack(false);

		// Runs last, after every field and the config map are populated.
		onCreateApplication();
	}
	
	public String getVersion(){
		return version;
	}
	
	public int getVersionCode(){
		return versionCode;
	}
	
	public String getAppName() {
		return appName;
	}

	public int getAppNameRes() {
		return appNameRes;
	}

	public String getChannel() {
		return channel;
	}
	
	public int getEnvironment() {
		return environment;
	}
	
	public Map<Object, Object> getConfigMap(){
		return configMap;
	}
	
	/**
	 * Default no-op lifecycle callbacks; subclasses override the ones they need.
	 */
	@Override
	public void onActivityCreated(Activity activity,
			Bundle savedInstanceState) {
		
	}

	@Override
	public void onActivityStarted(Activity activity) {
			
	}

	@Override
	public void onActivityResumed(Activity activity) {
		
	}

	@Override
	public void onActivityPaused(Activity activity) {
		
	}

	@Override
	public void onActivityStopped(Activity activity) {
		
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity,
			Bundle outState) {
		
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		
	}
	
	/**
	 * Returning null skips config loading; a thrown exception is caught and logged by onCreate,
	 * and a returned stream is closed there after loading.
	 */
	protected abstract InputStream getConfig() throws Exception;
	
	/**
	 * Called once, at the end of onCreate.
	 */
	public abstract void onCreateApplication();
}
