/*
 * Stand-in for the Umeng social share SDK's SocializeConfig (com.umeng.socialize), not the real
 * one. The stand-in signs in to no platform, so it has no SSO handler for any request code.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

	public UMSsoHandler getSsoHandler(int requestCode) {
		return null;
	}
}
