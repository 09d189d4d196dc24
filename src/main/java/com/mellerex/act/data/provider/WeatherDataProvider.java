package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.bean.Weather;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class WeatherDataProvider extends BaseDataProvider {

	public static final String DATA_KEY_QUERY_TODAY_WEATHER = "queryTodayWeather";

	public WeatherDataProvider(Context context) {
		super(context);
	}
	
	/**
	 * If a Weather for this city was cached within the last hour, it is returned without a
	 * request. Otherwise it is fetched and cached. eventCallback is called without a null check,
	 * so it must be non-null.
	 */
	public void queryTodayWeather(final String cityName,final IDataListener<Weather> eventCallback)
	{
		String requstUrl = "http://api.map.baidu.com/telematics/v3/weather?" +
				"location="+cityName+"" +
				"&output=json" +
				"&ak=YOUR_BAIDU_AK" +
				"&mcode=YOUR_MCODE;com.mellerex.act";
		Log.d(TAG, "url="+requstUrl);
		// The cache key is the data key, "_" and the city name. The put after a successful fetch
		// must build the same key.
		if(aCache.getAsObject(DATA_KEY_QUERY_TODAY_WEATHER+"_"+cityName)!=null)
		{
			Weather weather = (Weather) aCache.getAsObject(DATA_KEY_QUERY_TODAY_WEATHER+"_"+cityName);
			eventCallback.onDataResponse(DATA_KEY_QUERY_TODAY_WEATHER, 1, weather);
		}
		else
		{
			asyncHttpClient.get(requstUrl, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					Log.d(TAG, "response="+response.toString());
					try {
						// When "error" is non-zero, neither callback is called. Only the first
						// result and its first weather_data entry are read.
						if(response.optInt("error") == 0)
						{
							JSONObject result = response.getJSONArray("results").getJSONObject(0);
							Weather weather = new Weather();
							JSONObject weatherObj = result.getJSONArray("weather_data").getJSONObject(0);
							weather.city = result.optString("currentCity");
							weather.temperature = weatherObj.optString("temperature");
							weather.weather = weatherObj.optString("weather");
							weather.publishTime = weatherObj.optString("date");
							// Cached for TIME_ONE_HOUR, which bounds how stale a returned Weather
							// can be.
							aCache.put(DATA_KEY_QUERY_TODAY_WEATHER+"_"+cityName, weather,TIME_ONE_HOUR);
							eventCallback.onDataResponse(DATA_KEY_QUERY_TODAY_WEATHER, 1, weather);
						}
					} catch (Exception e) {
						Log.e(TAG, e.getMessage(),e);
						eventCallback.onError(DATA_KEY_QUERY_TODAY_WEATHER, e);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					Log.e(TAG, responseString,throwable);
					eventCallback.onError(DATA_KEY_QUERY_TODAY_WEATHER, throwable);
				}
				
				// This overload handles failures whose body parsed as JSON. errorResponse may be
				// null, so an empty string is logged instead.
				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, errorResponse != null? errorResponse.toString():"",throwable);
					eventCallback.onError(DATA_KEY_QUERY_TODAY_WEATHER, throwable);
				}
			});
		}
		
	}

}
