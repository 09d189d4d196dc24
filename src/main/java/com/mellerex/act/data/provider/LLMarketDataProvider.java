/*
 * Loads the flow-market catalogue and places orders from it. getLLMarketItemList sends a GET to
 * serviceUrl and groups LLMarketItem objects under group names in an Object array. order sends a
 * GET to a fixed absolute address that does not use serviceUrl or addMobile. order passes the
 * response text through unparsed as a success. Parse errors in the catalogue call, and network
 * failures in both calls, go to onError under the method's key.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.bean.LLMarketItem;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LLMarketDataProvider extends BaseDataProvider {

	public static final String DATA_KEY_GET_LL_MARKET_ITEM_LIST = "getLLMarketItemList";
	public static final String DATA_KEY_GET_LL_MARKET_ORDER = "order";
	
	public LLMarketDataProvider(Context context) {
		super(context);
	}
	
	public void getLLMarketItemList(final IDataListener<Result<Object>> eventCallback) {
		String requstUrl = serviceUrl + "/smallOne/flowMarket.do";
		Log.d(TAG, "url=" + requstUrl);
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum", spu.getMobile());
		RequestParams requestParams = new RequestParams(paramsMap);
		requstUrl = addMobile(requstUrl);
		
		asyncHttpClient.get(requstUrl, requestParams, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, "response=" + response);
				List<String> llMarketItemGroupTitles = new ArrayList<String>();
				List<List<LLMarketItem>> llMarketItemGroupList = new ArrayList<List<LLMarketItem>>();
				// result.data is an Object[2] of group names and item lists, matched by index;
				// unlike the news groups there is no type list.
				Object[] data = new Object[] { llMarketItemGroupTitles, llMarketItemGroupList };
				try {
					String msg = "";
					int resultCode = response.optInt("resultCode");
					if (resultCode == 1) {
						// Groups are read from "msg", and each group's items from its "value"
						// array.
						JSONArray jsonArray = response.optJSONArray("msg");
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject json = jsonArray.optJSONObject(i);
								llMarketItemGroupTitles.add(json.optString("name"));
								JSONArray items = json.optJSONArray("value");
								List<LLMarketItem> llMarketItems = new ArrayList<LLMarketItem>();
								// A missing "value" array or item object makes the next call
								// throw; the catch below reports that as onError.
								for (int j = 0; j < items.length(); j++) {
									JSONObject jsonObject = items.optJSONObject(j);
									LLMarketItem llMarketItem = new LLMarketItem();
									llMarketItem.id = jsonObject.optInt("id");
									llMarketItem.code = jsonObject.optString("code");
									llMarketItem.name = jsonObject.optString("name");
									llMarketItem.describe = jsonObject.optString("describe");
									llMarketItem.bigSmall = jsonObject.optString("bigSmall");
									llMarketItem.tariff = jsonObject.optString("tariff");
									llMarketItem.flag = jsonObject.optInt("flag");
									llMarketItem.type = jsonObject.optInt("type");
									llMarketItem.integral = jsonObject.optInt("integral");
									llMarketItem.sort = jsonObject.optInt("sort");
									llMarketItem.img = jsonObject.optString("img");
									llMarketItems.add(llMarketItem);
								}
								llMarketItemGroupList.add(llMarketItems);
							}
						}
					} else if (resultCode == 0) {
						msg = "查询不到数据";
					}
					Result<Object> result = new Result<Object>(DATA_KEY_GET_LL_MARKET_ITEM_LIST, resultCode, msg);
					result.data = data;
					eventCallback.onDataResponse(DATA_KEY_GET_LL_MARKET_ITEM_LIST, resultCode, result);
				} catch (Exception e) {
					e.printStackTrace();
					eventCallback.onError(DATA_KEY_GET_LL_MARKET_ITEM_LIST, e);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_LL_MARKET_ITEM_LIST, throwable);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_LL_MARKET_ITEM_LIST, throwable);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
		});
	}
	
	/**
	 * The item's id is sent as "pro.id" and the caller's flag as "pro.flag"; llMarketItem must not
	 * be null.
	 */
	public void order(LLMarketItem llMarketItem, int flag, final IDataListener<Result<Object>> eventCallback) {
		// Not built from serviceUrl, and addMobile is not applied, so changes to the service host
		// or to addMobile do not reach this request.
		String requstUrl = "http://m.operator-portal.example/MasterSP-Wap/android/order.do";
		Log.d(TAG, "url=" + requstUrl);
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum", spu.getMobile());
		paramsMap.put("pro.id", llMarketItem.id + "");
		paramsMap.put("pro.flag", flag + "");
		RequestParams requestParams = new RequestParams(paramsMap);
		// The text handler leaves the body unparsed, so every success is reported with code 1 and
		// the raw body as the message; the caller has to read the body to learn how the order
		// went.
		asyncHttpClient.get(requstUrl, requestParams, new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				Log.d(TAG, "response=" + response);
				Result<Object> result = new Result<Object>(DATA_KEY_GET_LL_MARKET_ORDER, 1, response);
				eventCallback.onDataResponse(DATA_KEY_GET_LL_MARKET_ORDER, 1, result);
			}
			
			// Only the text failure overload is overridden, and super is not called here, unlike
			// the JSON handlers.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_LL_MARKET_ORDER, throwable);
			}
			
		});
	}
	
}
