/*
 * Stand-in for the Umeng social share SDK's SHARE_MEDIA (com.umeng.socialize), not the real one:
 * the share platforms the app's keys name (Sina Weibo, WeChat, Yixin).
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	/**
	 * Only four constants; the SDK's enum lists many more share platforms.
	 */
	SINA, WEIXIN, WEIXIN_CIRCLE, YIXIN
}
