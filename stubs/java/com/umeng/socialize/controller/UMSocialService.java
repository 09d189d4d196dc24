/*
 * Stand-in for the Umeng social share SDK's UMSocialService (com.umeng.socialize), not the real
 * one. It reaches no share platform: postShare logs what would be shared and reports success to
 * the listener at once.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.StatusCode;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private static final String TAG = "UMSocialService";

	private final String descriptor;

	private final SocializeConfig config = new SocializeConfig();

	private String shareContent;

	private UMImage shareMedia;

	private String appWebSite;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}

	public void setShareMedia(UMImage shareMedia) {
		this.shareMedia = shareMedia;
	}

	public void setAppWebSite(String appWebSite) {
		this.appWebSite = appWebSite;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		Log.i(TAG, descriptor + " share to " + platform + ": " + shareContent + " " + shareMedia + " " + appWebSite);
		if (listener != null) {
			listener.onStart();
			listener.onComplete(platform, StatusCode.ST_CODE_SUCCESSED);
		}
	}
}
