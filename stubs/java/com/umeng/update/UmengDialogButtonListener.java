/*
 * Stand-in for the Umeng update SDK's UmengDialogButtonListener (com.umeng.update), not the real
 * one. The app only passes null to UmengUpdateAgent.setDialogListener.
 */
package com.umeng.update;

public interface UmengDialogButtonListener {

	void onClick(int status);
}
