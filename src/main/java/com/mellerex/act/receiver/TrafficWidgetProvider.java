/*
 * Drives a home-screen widget that shows data-flow totals, the masked login mobile, the points
 * balance and the weather. Values are read from SharedPreferencesUtil and from an ACache weather
 * entry. Both onUpdate and the app's login, logout and refresh broadcasts go through initData.
 * initData fills one static RemoteViews shared by all widget instances, sets the click targets
 * according to whether a mobile is stored, and pushes the view to the given widget id. It then
 * asks WeatherDataProvider for today's weather in a fixed city and repaints the weather fields
 * from the cache when the data arrives.
 */
package com.mellerex.act.receiver;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.RemoteViews;

import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.ACache;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.R;
import com.mellerex.act.activity.HomepageFragment;
import com.mellerex.act.activity.LLMarketActivity;
import com.mellerex.act.activity.MainActivity;
import com.mellerex.act.activity.TrafficRedPackageActivity;
import com.mellerex.act.activity.TrafficStatsActivity;
import com.mellerex.act.activity.WelcomeActivity;
import com.mellerex.act.bean.Weather;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.WeatherDataProvider;
import com.mellerex.act.utils.SharedPreferencesUtil;

/***
 * 流量超市AppWidgetProvider
 */
public class TrafficWidgetProvider extends AppWidgetProvider {

	private final String TAG = "TrafficWidgetProvider";

	/**
	 * Static, so it is shared across widget ids and broadcasts. initData creates it if an app
	 * broadcast arrives before any onUpdate, and onUpdate replaces it.
	 */
	private static RemoteViews remoteViews;// 声明远程视图对象

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive action:" + intent.getAction());

		String action = intent.getAction(); // 获取当前广播的action
		// Only the four app actions refresh here. Every other action, including the system widget
		// actions, goes only to super.onReceive, which dispatches onUpdate and the other
		// callbacks.
		switch (action) {
		case Consts.Action.LOGIN:
		case Consts.Action.LOGOUT:
		case Consts.Action.REFRESH_DATA_FLOW:
		case Consts.Action.REFRESH_FEIBI:
			// 刷新所有已添加的小部件
			int[] appWidgetIds = AppWidgetManager.getInstance(context)
					.getAppWidgetIds(new ComponentName(context, TrafficWidgetProvider.class));
			// Each widget id of this provider is refreshed with the same shared RemoteViews.
			if (appWidgetIds != null) {
				for (int i = 0; i < appWidgetIds.length; i++) {
					initData(context, appWidgetIds[i]);
				}
			}
			break;
		}
		// Called after the refresh for every action, so the lifecycle callbacks still fire.
		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Log.d(TAG, "onUpdate");
		// A fresh layout drops the texts and click handlers that had built up on the old
		// RemoteViews, and initData then sets them again.
		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_traffic_large);
		for (int i = 0; i < appWidgetIds.length; i++) {
			initData(context, appWidgetIds[i]);
		}

		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		Log.d(TAG, "onEnabled");
		super.onEnabled(context);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Log.d(TAG, "onDeleted");
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		Log.d(TAG, "onDisabled");
		super.onDisabled(context);
	}

	/**
	 * refreshWeather overwrites aCache and weather on each call. cityName fixes the city for both
	 * the query and the cache key.
	 */
	private ACache aCache;
	private Weather weather;
	private String cityName = "北京";

	private void initData(Context context, int appWidgetId) {
		Log.d(TAG, "initData");
		SharedPreferencesUtil sharedPreferencesUtil = SharedPreferencesUtil.getInstance(context);

		if (remoteViews == null) {
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_traffic_large);
		}

		remoteViews.setTextViewText(R.id.data_flow_total,
				context.getString(R.string.data_flow_total, Utils.formatNumber(sharedPreferencesUtil.getTotalDataFlow(), "0")));
		remoteViews.setTextViewText(R.id.data_flow_used,
				context.getString(R.string.data_flow_used, Utils.formatNumber(sharedPreferencesUtil.getUsedDataFlow(), "0")));
		// When no mobile is stored the text reads 未登录; otherwise the result of
		// Utils.maskNumber(mobile, 3, 6) is shown.
		remoteViews.setTextViewText(R.id.mobile,
				(Utils.isEmpty(sharedPreferencesUtil.getMobile())) ? "未登录" : Utils.maskNumber(sharedPreferencesUtil.getMobile(), 3, 6));
		remoteViews.setTextViewText(R.id.feibi, sharedPreferencesUtil.getIntegral() + "飞币");

		// All four views use request code 0, so their PendingIntents are told apart only by their
		// intents.
		int[] items = new int[] { R.id.gas_station, R.id.traffic_red_package, R.id.data_flow, R.id.enter };
		Intent intent = null;
		PendingIntent pending = null;
		// A stored mobile counts as logged in, and each view gets its own target. Otherwise all
		// four views open WelcomeActivity.
		if (!Utils.isEmpty(sharedPreferencesUtil.getMobile())) {
			for (int item : items) {
				switch (item) {
				case R.id.enter:// 进入主页
					intent = new Intent(context, MainActivity.class);
					// The action set to HomepageFragment's class name makes this intent differ
					// from other MainActivity intents when PendingIntents are matched.
					intent.setAction(HomepageFragment.class.getName());
					intent.putExtra(Consts.ParamKey.SELECTED_ITEM, R.id.homepage);
					// FLAG_UPDATE_CURRENT keeps the earlier PendingIntent for an equal intent, so
					// every widget copy holding it keeps working.
					pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					break;
				case R.id.gas_station:
					intent = new Intent(context, LLMarketActivity.class);
					pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					break;
				case R.id.traffic_red_package:
					// Targets TrafficRedPackageActivity through an action equal to its class name,
					// resolved only within this package.
					intent = new Intent(TrafficRedPackageActivity.class.getName());
					intent.setPackage(context.getPackageName());
					pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					break;
				case R.id.data_flow:
					intent = new Intent(context, TrafficStatsActivity.class);
					pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					break;
				default:
					break;
				}
				if (intent != null && pending != null) {
					remoteViews.setOnClickPendingIntent(item, pending);
				}
			}
		} else {// 进入登录界面
			intent = new Intent(context, WelcomeActivity.class);
			pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			for (int item : items) {
				remoteViews.setOnClickPendingIntent(item, pending);
			}
		}
		// 设置天气
		refreshWeather(context, appWidgetId, remoteViews);
		// 更新小部件
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);

		WeatherDataProvider weatherDataProvider = new WeatherDataProvider(context);
		// The callback ignores dataFrom and rereads the cache through refreshWeather, so fresh
		// weather shows only once it has been stored under the key refreshWeather reads. Errors
		// leave the cached or placeholder text in place.
		weatherDataProvider.queryTodayWeather(cityName, new IDataListener<Weather>() {

			@Override
			public void onProgress(String id, String tag, int sofar, int total) {
			}

			@Override
			public void onError(String id, Throwable error) {
			}

			@Override
			public void onDataResponse(String id, int ret_code, Weather dataFrom) {
				refreshWeather(context, appWidgetId, remoteViews);
			}
		});
	}

	/**
	 * Pushes the whole shared RemoteViews, so the texts and click handlers set by initData are
	 * sent again together with the weather.
	 */
	private void refreshWeather(Context context, int appWidgetId, RemoteViews remoteViews) {
		aCache = ACache.get(context);
		// For cityName 北京 the key is DATA_KEY_QUERY_TODAY_WEATHER followed by "_北京".
		weather = (Weather) aCache.getAsObject(WeatherDataProvider.DATA_KEY_QUERY_TODAY_WEATHER + "_" + cityName);
		if (weather != null) {
			remoteViews.setTextViewText(R.id.city, weather.city);
			remoteViews.setTextViewText(R.id.temperature, weather.temperature);
			remoteViews.setTextViewText(R.id.weather, weather.weather);
		} else {
			// With nothing cached, the fixed city name and placeholder temperature and weather are
			// shown.
			remoteViews.setTextViewText(R.id.city, cityName);
			remoteViews.setTextViewText(R.id.temperature, "0~0℃");
			remoteViews.setTextViewText(R.id.weather, "未知");
		}
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, remoteViews);
	}
}
