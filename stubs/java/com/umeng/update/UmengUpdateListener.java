/*
 * Stand-in for the Umeng update SDK's UmengUpdateListener (com.umeng.update), not the real one.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	/**
	 * @param updateStatus 0 有更新, 1 无更新
	 * @param updateInfo null when there is no update
	 */
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
