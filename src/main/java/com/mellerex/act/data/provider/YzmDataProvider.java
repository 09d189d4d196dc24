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

/**
 * 获取手机验证码
 */
public class YzmDataProvider extends BaseDataProvider {

	public static final String DATA_KEY_GET_VERIFY_CODE = "getVerifyCode";

	public YzmDataProvider(Context context) {
		super(context);
	}
	
	/**
	 * Requests a verification code by POST for the mobile number held in preferences.
	 * eventCallback must be non-null.
	 */
	public void getVerifyCode(final IDataListener<Result<String>> eventCallback)
	{
		String url = serviceUrl+"/smallOne/getVerifyCode.do";
		Log.d(TAG, "url="+url);
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum", spu.getMobile());
		
		RequestParams requestParams = new RequestParams(paramsMap);
		url = addMobile(url);
		
		asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response="+response);
				try {
					int resultCode = response.optInt("resultCode");
					String resultDesc = "";
					// The description is always empty; the server's "msg" is not read. data is
					// filled only when resultCode is 1 and otherwise keeps the Result's default.
					Result<String> result = new Result<String>(DATA_KEY_GET_VERIFY_CODE ,resultCode,resultDesc);
					if(resultCode == 1)
					{
						result.data = response.optString("data");
					}
					eventCallback.onDataResponse(DATA_KEY_GET_VERIFY_CODE, resultCode, result);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(),e);
					eventCallback.onError(DATA_KEY_GET_VERIFY_CODE, e);
				}

			}

			// A failure with no body or a JSON body, and one whose body is not JSON, both reach
			// the listener.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				Log.e(TAG, throwable.getMessage(),throwable);
				eventCallback.onError(DATA_KEY_GET_VERIFY_CODE, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				Log.e(TAG, throwable.getMessage(),throwable);
				eventCallback.onError(DATA_KEY_GET_VERIFY_CODE, throwable);
			}
		});
	}

}
