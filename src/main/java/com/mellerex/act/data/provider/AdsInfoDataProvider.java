/*
 * Fetches three kinds of ad data by POST. Each request carries the common parameters from
 * getParamsMap, the saved phone number, and a URL passed through addMobile. A JSON reply carries
 * resultCode, msg and data. Only code 1 is parsed, and the parsed value is stored where other
 * screens read it: aCache for ads, preferences for the welcome image. Any other code still reaches
 * onDataResponse, with null data and the server's msg. Parse and HTTP failures reach onError. The
 * listener is called without a null check, so every caller must pass one.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.bean.AdInfo;
import com.mellerex.act.bean.CallingAdInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告DataProvider：广告条、来电广告和欢迎页背景
 * 
 */
public class AdsInfoDataProvider extends BaseDataProvider {
	/** 获取广告列表，缓存key为"getAdInfos_"+类型 */
	public static final String DATA_KEY_GET_AD_INFOS = "getAdInfos";
	/** 获取来电广告，缓存key同dataKey */
	public static final String DATA_KEY_GET_CALLING_AD_INFO = "getCallingAdInfo";
	/** 获取欢迎页背景图片地址 */
	public static final String DATA_KEY_GET_WELCOME_PAGE = "getWelcomePage";

	public AdsInfoDataProvider(Context context) {
		super(context);
	}

	/**
	 * 获取各类型的广告列表，每个类型的列表缓存到aCache
	 * 
	 * @param types
	 *            广告类型
	 * @param eventCallback
	 *            回调接口
	 */
	public void getAdInfos(int[] types, final IDataListener<Result<Map<Integer, ArrayList<AdInfo>>>> eventCallback) {
		String url = serviceUrl + "/smallOne/getAdInfos.do";
		Log.d(TAG, "url=" + url);
		// 类型以逗号隔开，如"1001,1002"
		StringBuilder typesStr = new StringBuilder();
		for (int i = 0; i < types.length; i++) {
			if (i > 0) {
				typesStr.append(",");
			}
			typesStr.append(types[i]);
		}
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum", spu.getMobile());
		paramsMap.put("types", typesStr.toString());
		RequestParams requestParams = new RequestParams(paramsMap);
		url = addMobile(url);
		asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
				// A reply without resultCode gives -1. That skips parsing and is delivered as a
				// normal response, not as an error.
				int resultCode = response.optInt("resultCode", -1);
				String resultDesc = response.optString("msg");
				// The result is built before parsing so that a non-1 code still carries its msg to
				// the listener.
				Result<Map<Integer, ArrayList<AdInfo>>> result = new Result<Map<Integer, ArrayList<AdInfo>>>(DATA_KEY_GET_AD_INFOS, resultCode, resultDesc);
				try {
					if (resultCode == 1) {
						Map<Integer, ArrayList<AdInfo>> adInfosMap = new HashMap<Integer, ArrayList<AdInfo>>();
						// data must be an array of objects, each with type and list; a missing one
						// throws and is reported through onError.
						JSONArray typeArr = response.getJSONArray("data");
						for (int i = 0; i < typeArr.length(); i++) {
							JSONObject typeObj = typeArr.getJSONObject(i);
							int type = typeObj.optInt("type");
							JSONArray adArr = typeObj.getJSONArray("list");
							ArrayList<AdInfo> adInfos = new ArrayList<AdInfo>();
							for (int j = 0; j < adArr.length(); j++) {
								JSONObject adObj = adArr.getJSONObject(j);
								AdInfo adInfo = new AdInfo();
								adInfo.id = adObj.optInt("id");
								adInfo.name = adObj.optString("name");
								adInfo.sort = adObj.optInt("sort");
								adInfo.actionType = adObj.optInt("actionType");
								adInfo.description = adObj.optString("description");
								adInfo.action = adObj.optString("action");
								adInfo.fragment = adObj.optString("fragment");
								adInfo.detail = adObj.optString("detail");
								// An ad without its own type takes the type of the group it is
								// listed under.
								adInfo.type = adObj.optInt("type", type);
								adInfo.imgUrl = adObj.optString("imgUrl");
								adInfo.toUrl = adObj.optString("toUrl");
								adInfos.add(adInfo);
							}
							// AdsBar和EventActivity从缓存读取
							aCache.put(DATA_KEY_GET_AD_INFOS + "_" + type, adInfos);
							// If the reply repeats a type, the later group replaces the earlier
							// one in both the map and the cache.
							adInfosMap.put(type, adInfos);
						}
						result.data = adInfosMap;
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					eventCallback.onError(DATA_KEY_GET_AD_INFOS, e);
					// Returning here keeps a failed parse from also being reported as a response.
					return;
				}
				eventCallback.onDataResponse(DATA_KEY_GET_AD_INFOS, resultCode, result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(TAG, responseString, throwable);
				eventCallback.onError(DATA_KEY_GET_AD_INFOS, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				// errorResponse can be null, so an empty string is logged in its place.
				Log.e(TAG, errorResponse != null ? errorResponse.toString() : "", throwable);
				eventCallback.onError(DATA_KEY_GET_AD_INFOS, throwable);
			}
		});
	}

	/**
	 * 获取来电广告，缓存到aCache供来电时显示
	 * 
	 * @param eventCallback
	 *            回调接口
	 */
	public void getCallingAdInfo(final IDataListener<Result<CallingAdInfo>> eventCallback) {
		String url = serviceUrl + "/smallOne/getCallingAd.do";
		Log.d(TAG, "url=" + url);
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum", spu.getMobile());
		RequestParams requestParams = new RequestParams(paramsMap);
		url = addMobile(url);
		asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
				int resultCode = response.optInt("resultCode", -1);
				String resultDesc = response.optString("msg");
				Result<CallingAdInfo> result = new Result<CallingAdInfo>(DATA_KEY_GET_CALLING_AD_INFO, resultCode, resultDesc);
				try {
					if (resultCode == 1) {
						// data must be an object here; its absence throws and goes to onError.
						JSONObject adObj = response.getJSONObject("data");
						CallingAdInfo callingAdInfo = new CallingAdInfo();
						callingAdInfo.id = adObj.optInt("id");
						callingAdInfo.imgUrl = adObj.optString("imgUrl");
						callingAdInfo.url = adObj.optString("url");
						callingAdInfo.state = adObj.optInt("state");
						// CallingReceiver从缓存读取
						aCache.put(DATA_KEY_GET_CALLING_AD_INFO, callingAdInfo);
						result.data = callingAdInfo;
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(), e);
					eventCallback.onError(DATA_KEY_GET_CALLING_AD_INFO, e);
					return;
				}
				eventCallback.onDataResponse(DATA_KEY_GET_CALLING_AD_INFO, resultCode, result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(TAG, responseString, throwable);
				eventCallback.onError(DATA_KEY_GET_CALLING_AD_INFO, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, errorResponse != null ? errorResponse.toString() : "", throwable);
				eventCallback.onError(DATA_KEY_GET_CALLING_AD_INFO, throwable);
			}
		});
	}

	/**
	 * 获取欢迎页背景图片地址，成功后保存地址和更新时间
	 * 
	 * @param eventCallback
	 *            回调接口
	 */
	public void getWelcomePage(final IDataListener<Result<String>> eventCallback) {
		String url = serviceUrl + "/smallOne/getWelcomePage.do";
		Log.d(TAG, "url=" + url);
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum", spu.getMobile());
		RequestParams requestParams = new RequestParams(paramsMap);
		url = addMobile(url);
		asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
				int resultCode = response.optInt("resultCode", -1);
				String resultDesc = response.optString("msg");
				Result<String> result = new Result<String>(DATA_KEY_GET_WELCOME_PAGE, resultCode, resultDesc);
				// No try is needed: optString never throws. A missing data field stores an empty
				// string, which WelcomeActivity skips.
				if (resultCode == 1) {
					result.data = response.optString("data");
					// WelcomeActivity显示该图片，WelcomePageUpdateService据更新时间间隔一小时更新
					spu.setWelcomePageBgUrl(result.data);
					// The stored time is the moment of this reply, not the moment the request was
					// sent.
					spu.setLastUpdateWelcomePageBgUrlTime(System.currentTimeMillis());
				}
				eventCallback.onDataResponse(DATA_KEY_GET_WELCOME_PAGE, resultCode, result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Log.e(TAG, responseString, throwable);
				eventCallback.onError(DATA_KEY_GET_WELCOME_PAGE, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, errorResponse != null ? errorResponse.toString() : "", throwable);
				eventCallback.onError(DATA_KEY_GET_WELCOME_PAGE, throwable);
			}
		});
	}
}
