/*
 * Stand-in for the Umeng update SDK's UmengUpdateAgent (com.umeng.update), not the real one.
 * It asks no server: every check answers "no update" (status 1) to the listener.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	/** UmengUpdateListener status for "no update". */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener updateListener;

	/**
	 * Ignored, since this stub never shows a dialog; the SDK pops up its own update dialog unless
	 * this is set to false.
	 */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void forceUpdate(Context context) {
		if (updateListener != null) {
			updateListener.onUpdateReturned(STATUS_NO_UPDATE, null);
		}
	}

	/**
	 * Never reached while every check answers "no update"; shows nothing.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateResponse) {
	}
}
