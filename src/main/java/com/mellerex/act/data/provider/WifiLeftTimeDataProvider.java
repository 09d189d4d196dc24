package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class WifiLeftTimeDataProvider extends BaseDataProvider {

	public static final String DATA_KEY_QUERY_LEFT_TIME = "getLeftTime";

	public WifiLeftTimeDataProvider(Context context) {
		super(context);
	}

	/**
	 * Queries the remaining Wi-Fi time for the given phone number. eventCallback is called without
	 * a null check.
	 */
	public void getLeftTime(String phone,final IDataListener<Result<Object>> eventCallback)
	{
		String url = serviceUrl+"/smallOne/getWifi.do";
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum", phone);
		Log.d(TAG, "loginByAccountUrl="+url);
		Log.d(TAG, "paramsMap="+paramsMap);
		RequestParams requestParams = new RequestParams(paramsMap);
		url = addMobile(url);
		asyncHttpClient.get(url, requestParams, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response="+response);
				int resultCode = response.optInt("resultCode");
				String resultDesc = "";
				// data defaults to "0", so callers always get a string even when resultCode is not
				// 1. "msg" is read only when resultCode is not 1.
				String data = "0";
				if(resultCode == 1)
				{
					data = response.optString("data");
				}
				else
				{
					resultDesc = response.optString("msg");
				}
				Result<Object> result = new Result<Object>(DATA_KEY_QUERY_LEFT_TIME ,resultCode,resultDesc);
				result.data = data;
				eventCallback.onDataResponse(DATA_KEY_QUERY_LEFT_TIME, resultCode, result);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// The listener is notified before the superclass failure handling runs.
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_QUERY_LEFT_TIME, throwable);
				super.onFailure(statusCode, headers, responseString, throwable);
			}

		});

	}
}
