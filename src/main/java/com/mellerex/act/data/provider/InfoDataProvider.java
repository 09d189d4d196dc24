/*
 * Fetches two news lists with GET requests that carry the common parameters, the phone number from
 * spu and a fixed type value. The parsed result goes to the IDataListener on the HTTP library's
 * callback thread. getNewsList builds groups of InfoInfo items packed as parallel lists in an
 * Object array. getNewsHeadline builds one flat list. Any exception thrown while parsing is
 * reported through onError under the method's key instead of reaching the library.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.bean.InfoInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class InfoDataProvider extends BaseDataProvider {

	public static final String DATA_KEY_GET_NEWS_HEADLINE = "getNewsHeadline";						//获取头条新闻
	public static final String DATA_KEY_GET_NEWS_LIST = "getNewsList";										//获取推荐新闻列表
	
	public InfoDataProvider(Context context) {
		super(context);
	}
	
	/**
	 * result.data is an Object[3] of titles, type codes and item lists; index i in all three
	 * describes the same group, so callers must cast each slot by its position.
	 */
	public void getNewsList(final IDataListener<Result<Object>> eventCallback) {
		String requstUrl = serviceUrl + "/smallOne/newsList2.do";
		Log.d(TAG, "url=" + requstUrl);
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum", spu.getMobile());
		// The type value is sent as given; getNewsHeadline sends "601" to a different endpoint.
		paramsMap.put("type", "602");
		RequestParams requestParams = new RequestParams(paramsMap);
		requstUrl = addMobile(requstUrl);
		asyncHttpClient.get(requstUrl, requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, "response=" + response);
				List<String> infoGroupTitles = new ArrayList<String>();
				List<Integer> infoGroupTypes = new ArrayList<Integer>();
				List<List<InfoInfo>> infoGroupList = new ArrayList<List<InfoInfo>>();
				// The array is built before parsing, so a non-1 resultCode still delivers it with
				// three empty lists.
				Object[] data = new Object[] { infoGroupTitles, infoGroupTypes, infoGroupList };
				try {
					String msg = "";
					int resultCode = response.optInt("resultCode");
					if (resultCode == 1) {
						// Groups come under "data" here, but under "msg" in getNewsHeadline and in
						// the other providers.
						JSONArray jsonArray = response.optJSONArray("data");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.optJSONObject(i);
								infoGroupTitles.add(json.optString("name"));
								infoGroupTypes.add(json.optInt("type"));
								JSONArray items = json.optJSONArray("value");
								List<InfoInfo> infoList = new ArrayList<InfoInfo>();
								// Each group's "value" array becomes one InfoInfo list. A missing
								// "value" or item makes the optX call return null, and the next
								// call throws; the catch below turns that into onError.
								for (int j = 0; j < items.length(); j++) {
									JSONObject jsonObject = items.optJSONObject(j);
									InfoInfo info = new InfoInfo();
									info.id = jsonObject.optInt("id");
									info.url = jsonObject.optString("url");
									info.title = jsonObject.optString("title");
									info.content = jsonObject.optString("content");
									info.img = jsonObject.optString("img");
									info.type = jsonObject.optInt("type");
									info.integral = jsonObject.optInt("integral");
									info.isOnClick = jsonObject.optBoolean("isOnClick");
									infoList.add(info);
								}
								infoGroupList.add(infoList);
							}
						}
					} else if (resultCode == 0) {
						msg = "查询不到数据";
					}
					Result<Object> result = new Result<Object>(DATA_KEY_GET_NEWS_LIST, resultCode, msg);
					result.data = data;
					eventCallback.onDataResponse(DATA_KEY_GET_NEWS_LIST, resultCode, result);
				} catch (Exception e) {
					e.printStackTrace();
					eventCallback.onError(DATA_KEY_GET_NEWS_LIST, e);
				}
				
			}

			// Both failure overloads report the same key, so the listener sees one error whichever
			// form the failure body takes.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_NEWS_LIST, throwable);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_NEWS_LIST, throwable);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
		});
	}
	
	/**
	 * Same flow as getNewsList but flat: result.data is a List<InfoInfo> read from "msg", and it
	 * is empty when the code is not 1.
	 */
	public void getNewsHeadline(final IDataListener<Result<Object>> eventCallback) {
		String requstUrl = serviceUrl + "/smallOne/newsList.do";
		Log.d(TAG, "url=" + requstUrl);
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum", spu.getMobile());
		paramsMap.put("type", "601");
		RequestParams requestParams = new RequestParams(paramsMap);
		requstUrl = addMobile(requstUrl);
		asyncHttpClient.get(requstUrl, requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, "response=" + response);
				List<InfoInfo> infoList = new ArrayList<InfoInfo>();
				try {
					String msg = "";
					int resultCode = response.optInt("resultCode");
					if (resultCode == 1) {
						JSONArray jsonInfoList = response.optJSONArray("msg");
						// Items are read from the same fields as the grouped list, so InfoInfo
						// objects from both requests can be shown by the same code.
						if (jsonInfoList.length() > 0) {
							for (int i = 0; i < jsonInfoList.length(); i++) {
								JSONObject json = jsonInfoList.optJSONObject(i);
								InfoInfo info = new InfoInfo();
								info.id = json.optInt("id");
								info.url = json.optString("url");
								info.title = json.optString("title");
								info.content = json.optString("content");
								info.img = json.optString("img");
								info.type = json.optInt("type");
								info.integral = json.optInt("integral");
								info.isOnClick = json.optBoolean("isOnClick");
								infoList.add(info);
							}
						}
					} else if (resultCode == 0) {
						msg = "查询不到数据";
					}
					Result<Object> result = new Result<Object>(DATA_KEY_GET_NEWS_HEADLINE, resultCode, msg);
					result.data = infoList;
					eventCallback.onDataResponse(DATA_KEY_GET_NEWS_HEADLINE, resultCode, result);
				} catch (Exception e) {
					e.printStackTrace();
					// This also catches exceptions thrown by the listener's onDataResponse above,
					// because that call is inside the try.
					eventCallback.onError(DATA_KEY_GET_NEWS_HEADLINE, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_NEWS_HEADLINE, throwable);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_NEWS_HEADLINE, throwable);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
		});
	}
	
}
