/*
 * Stand-in for the Umeng social share SDK's SocializeListeners (com.umeng.socialize), not the real
 * one.
 */
package com.umeng.socialize.controller.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SocializeListeners {

	public interface SnsPostListener {

		void onStart();

		/**
		 * @param eCode StatusCode.ST_CODE_SUCCESSED when the share succeeded
		 */
		void onComplete(SHARE_MEDIA platform, int eCode);
	}
}
