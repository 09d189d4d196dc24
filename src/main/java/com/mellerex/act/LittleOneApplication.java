/*
 * Supplies the framework's configuration stream from assets and, at start-up, sets up the image
 * loader, push and the background service. It also holds a static map of new red-package counts,
 * which MainActivity sums for its tab badge.
 */
package com.mellerex.act;

import android.content.Intent;
import android.os.Environment;

import cn.jpush.android.api.JPushInterface;
import cn.mellerex.framework.android.MellerexApplication;

import com.mellerex.act.service.BackgroundService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 小壹应用
 */
public class LittleOneApplication extends MellerexApplication {

	/**
	 * 流量红包新消息数，key为红包列表的类型，value为新消息数
	 */
	public static Map<Integer, Integer> trafficRedPackageNewMap = new HashMap<Integer, Integer>();

	public static LittleOneApplication getInstance() {
		return (LittleOneApplication) MellerexApplication.getInstance();
	}

	/**
	 * 应用数据主目录（数据库、安装包、崩溃日志），不依赖应用实例，类加载时即可使用
	 */
	public static String getAppDataFolderPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/littleOne";
	}

	@Override
	protected InputStream getConfig() throws Exception {
		return getAssets().open("config.properties");
	}

	@Override
	public void onCreateApplication() {
		// 图片加载
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		// Memory and disk caching become the defaults for every image display call that does not
		// pass its own options.
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
		// 推送
		JPushInterface.init(this);
		// 后台服务：流量记录、悬浮窗、欢迎页更新
		startService(new Intent(this, BackgroundService.class));
	}
}
