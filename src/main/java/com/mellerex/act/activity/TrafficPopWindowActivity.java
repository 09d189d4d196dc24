/*
 * Shows a pop-up screen with the masked mobile number, points, stored data-flow usage and today's
 * weather for one city, and its clicks open other screens. initUI fills the traffic figures from
 * spu and shows any cached weather at once. It then queries fresh weather, and the callback
 * re-reads the cache instead of using the delivered value. Most click targets finish this activity
 * before starting the next one.
 */
package com.mellerex.act.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.framework.android.annotation.ViewItem;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.R;
import com.mellerex.act.bean.Weather;
import com.mellerex.act.common.Consts;
import com.mellerex.act.data.provider.WeatherDataProvider;
import com.mellerex.act.view.DataFlowProgressBar;

public class TrafficPopWindowActivity extends BaseActivity implements View.OnClickListener {

	@ViewItem(id = R.id.mobile)
	private TextView vMobile;

	@ViewItem(id = R.id.feibi)
	private TextView vFeibi;

	@ViewItem(id = R.id.city)
	private TextView vCity;

	@ViewItem(id = R.id.temperature)
	private TextView vTemperature;

	@ViewItem(id = R.id.weather)
	private TextView vWeather;

	@ViewItem(id = R.id.data_flow_progress, clickable = true)
	private DataFlowProgressBar vDataFlowProgress;

	@ViewItem(id = R.id.data_flow_total)
	private TextView vDataFlowTotal;

	@ViewItem(id = R.id.data_flow_used)
	private TextView vDataFlowUsed;

	@ViewItem(id = R.id.enter, clickable = true)
	private View vEnter;

	@ViewItem(id = R.id.background, clickable = true)
	private View vBackground;

	@ViewItem(id = R.id.gas_station, clickable = true)
	private View vGasStation;

	@ViewItem(id = R.id.traffic_red_package, clickable = true)
	private View vTrafficRedPackage;

	@ViewItem(id = R.id.window, clickable = true)
	private View vWindow;

	private WeatherDataProvider weatherDataProvider;

	/**
	 * Used both as the weather query argument and as part of the cache key, so the two must stay
	 * in step.
	 */
	private String cityName = "北京";

	private Weather weather;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_traffic_pop_window_large);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void initUI() {
		reloadTrafficData();

		weatherDataProvider = new WeatherDataProvider(this);

		vMobile.setText(Utils.maskNumber(spu.getMobile(), 3, 6));
		vFeibi.setText(spu.getIntegral() + "飞币");

		refreshWeather();

		weatherDataProvider.queryTodayWeather(cityName, new IDataListener<Weather>() {
			@Override
			public void onProgress(String dataKey, String message, int progress, int total) {}

			@Override
			public void onDataResponse(String dataKey, int result, Weather weather) {
				refreshWeather();
			}

			@Override
			public void onError(String dataKey, Throwable e) {}
		});
	}

	@Override
	public void onDataResponse(String dataKey, int result, Object value) {
		switch (dataKey) {

		}
	}

	private void refreshWeather() {
		// The key is the provider's data key, "_" and the city, for example "<key>_北京". It yields
		// null when nothing is cached yet.
		weather = (Weather) aCache.getAsObject(WeatherDataProvider.DATA_KEY_QUERY_TODAY_WEATHER + "_" + cityName);
		if (weather != null) {
			vCity.setText(weather.city);
			vTemperature.setText(weather.temperature);
			vWeather.setText(weather.weather);
		}
		else {
			vCity.setText(cityName);
			vTemperature.setText("0~0℃");
			vWeather.setText("未知");
		}
	}

	private void reloadTrafficData() {
		vDataFlowTotal.setText(
				getString(
						R.string.data_flow_total,
						Utils.formatNumber(spu.getTotalDataFlow(), "0")));
		vDataFlowUsed.setText(
				getString(
						R.string.data_flow_used,
						Utils.formatNumber(spu.getUsedDataFlow(), "0")));

		int progress = 0;
		// The guard avoids dividing by zero and leaves the bar at 0 when no total is stored.
		if (spu.getTotalDataFlow() > 0) {
			// The used/total ratio is scaled to a percentage and truncated by the int cast.
			progress = (int) (spu.getUsedDataFlow() / spu.getTotalDataFlow() * 100);
		}
		vDataFlowProgress.setProgress(progress);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.data_flow_progress:
				intent = new Intent(TrafficPopWindowActivity.this,
						TrafficStatsActivity.class);
				startActivity(intent);
				break;

			case R.id.enter:
				intent = new Intent(TrafficPopWindowActivity.this, MainActivity.class);
				// The action and the SELECTED_ITEM extra carry the homepage identifiers to
				// MainActivity.
				intent.setAction(HomepageFragment.class.getName());
				intent.putExtra(Consts.ParamKey.SELECTED_ITEM, R.id.homepage);
				finish();
				startActivity(intent);
				break;

			// Tapping the window or the gas station opens the same market screen.
			case R.id.window:
            case R.id.gas_station:
				intent = new Intent(TrafficPopWindowActivity.this, LLMarketActivity.class);
				finish();
				startActivity(intent);
				break;

			// Tapping the background only closes the pop-up.
			case R.id.background:
				finish();
				break;

			case R.id.traffic_red_package:
				// An implicit intent whose action is the class name, so it starts only an activity
				// that declares that action.
				intent = new Intent(TrafficRedPackageActivity.class.getName());
				finish();
				startActivity(intent);
				break;
		}
	}

}
