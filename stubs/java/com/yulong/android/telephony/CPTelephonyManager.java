/*
 * Stand-in for the device vendor's dual-SIM telephony API CPTelephonyManager
 * (com.yulong.android.telephony), not the real one. It answers from the standard
 * TelephonyManager of the running application, the same for either SIM slot.
 */
package com.yulong.android.telephony;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.TelephonyManager;

public class CPTelephonyManager {

	private static CPTelephonyManager instance;

	public static synchronized CPTelephonyManager getDefault() {
		if (instance == null) {
			instance = new CPTelephonyManager();
		}
		return instance;
	}

	/**
	 * @param phoneId the SIM slot; the standard TelephonyManager has one call state for both
	 * @return a TelephonyManager.CALL_STATE_* value
	 */
	public int getDualCallState(int phoneId) {
		Context context = ActivityThread.currentApplication();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getCallState();
	}
}
