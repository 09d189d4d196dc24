/*
 * Stand-in for the Umeng online-config SDK's OnlineConfigAgent (com.umeng.onlineconfig), not the
 * real one. The "online" parameters come from the class path resource /online-config.properties
 * (stubs/online-config.properties, UTF-8), loaded once; an unknown key answers "".
 */
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class OnlineConfigAgent {

	private static final String TAG = "OnlineConfigAgent";

	private static final String RESOURCE = "/online-config.properties";

	private static OnlineConfigAgent instance;

	private Properties params;

	public static synchronized OnlineConfigAgent getInstance() {
		if (instance == null) {
			instance = new OnlineConfigAgent();
		}
		return instance;
	}

	/**
	 * Loads the parameters the first time; later calls keep them.
	 */
	public synchronized void updateOnlineConfig(Context context) {
		if (params != null) {
			return;
		}
		params = new Properties();
		InputStream in = OnlineConfigAgent.class.getResourceAsStream(RESOURCE);
		if (in == null) {
			Log.w(TAG, RESOURCE + " not found, every parameter is empty");
			return;
		}
		try {
			params.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	public String getConfigParams(Context context, String key) {
		updateOnlineConfig(context);
		return params.getProperty(key, "");
	}
}
