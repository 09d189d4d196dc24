/*
 * Stand-in for the Umeng social share SDK's UMSsoHandler (com.umeng.socialize), not the real one.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
