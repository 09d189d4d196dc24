/*
 * Stand-in for the Umeng social share SDK's UMImage (com.umeng.socialize), not the real one: the
 * drawable resource a share carries.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	private final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	@Override
	public String toString() {
		return "UMImage[" + resId + "]";
	}
}
