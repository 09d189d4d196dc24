/*
 * Refreshes the welcome page through AdsInfoDataProvider, at most once per hour based on the last
 * update time in SharedPreferencesUtil. The check and request happen in onCreate, and the service
 * stops itself on response, on error, or right away when an hour has not passed.
 */
package com.mellerex.act.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.data.provider.AdsInfoDataProvider;
import com.mellerex.act.utils.SharedPreferencesUtil;

public class WelcomePageUpdateService extends Service {
	private AdsInfoDataProvider adsInfoDataProvider;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		// 间隔一小时更新
		if(System.currentTimeMillis() - SharedPreferencesUtil.getInstance(this).getLastUpdateWelcomePageBgUrlTime() > 1000*60*60){
			adsInfoDataProvider = new AdsInfoDataProvider(this);
			adsInfoDataProvider.getWelcomePage(new IDataListener<Result<String>>() {
				
				@Override
				public void onProgress(String dataKey, String message, int current,
						int total) {
					
				}
				
				@Override
				public void onError(String dataKey, Throwable error) {
					stopSelf();
				}
				
				@Override
				public void onDataResponse(String dataKey, int result,
						Result<String> data) {
					stopSelf();
				}
			});
		}else{
			stopSelf();
		}
		super.onCreate();
	}
}
