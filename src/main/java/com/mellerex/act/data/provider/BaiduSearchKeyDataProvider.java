/*
 * Fetches a keyword list from the service and hands it to the listener as a Result wrapping a
 * JSONArray. No handler or worker thread is involved. Both success and failure reach the listener
 * directly from the HTTP library's callbacks.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduSearchKeyDataProvider extends BaseDataProvider {

	public BaiduSearchKeyDataProvider(Context context) {
		super(context);
	}

	public static final String DATA_KEY_GET_BAIDU_KEY = "getBaiduKey";

	/**
	 * 获取百度关键字
	 * 
	 * @param eventCallback
	 */
	public void getBaiDuKey(final IDataListener<Result<JSONArray>> eventCallback) {
		String requstUrl = serviceUrl + "/smallOne/keyWord.do";
		Log.d(TAG, "loginByAccountUrl=" + requstUrl);
		Map<String, String> map = getParamsMap();
		map.put("phoneNum", spu.getMobile());

		RequestParams requestParams = new RequestParams(map);
		requstUrl = addMobile(requstUrl);
		asyncHttpClient.post(requstUrl, requestParams, new JsonHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_BAIDU_KEY, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_BAIDU_KEY, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.i(TAG, "responseString===" + response.toString());
				// resultCode defaults to 0 when absent, and the msg text becomes the description;
				// data is read only for code 1.
				int resultCode = response.optInt("resultCode");
				String resultDesc = response.optString("msg");
				JSONArray data = null;
				if (resultCode == 1) {
					try {
						data = response.getJSONArray("data");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				Result<JSONArray> result = new Result<JSONArray>(DATA_KEY_GET_BAIDU_KEY, resultCode, resultDesc, data);
				eventCallback.onDataResponse(DATA_KEY_GET_BAIDU_KEY, resultCode, result);
			}
		});
	}

}
