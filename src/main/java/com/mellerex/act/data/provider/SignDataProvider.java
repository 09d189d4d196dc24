/*
 * Sends two HTTP GET requests for the current user's daily sign-in and reports the outcome to the
 * listener passed in. Both requests start from getParamsMap, add the stored mobile number as
 * "phoneNum", and send it to a URL built from serviceUrl and passed through addMobile. daySign2
 * reads a plain-text reply and reduces it to a Boolean success flag. signMsg reads a JSON reply
 * and unpacks the sign-in state into a three-element array. Transport failures, and exceptions
 * raised while building a result, are passed to onError with the matching data key.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class SignDataProvider extends BaseDataProvider {
	
	public static final String DATA_KEY_DAY_SIGN2 = "daySign2";//每日签到
	public static final String DATA_KEY_SIGN_MSG = "signMsg";//签到信息查询

	public SignDataProvider(Context context) {
		super(context);
	}

	/**
	 * 每日签到
	 * @param eventCallback 事件回调 resultCode 固定为 0, data 为 true 表示签到成功
	 */
	public void daySign2(final IDataListener<Result<Object>> eventCallback) {
		final String requstUrl = serviceUrl + "/android/daySign2.do";
		Log.d(TAG, "url=" + requstUrl);
		
		Map<String, String> paramsMap = getParamsMap();
		// The mobile number from spu is sent as a request parameter, in addition to whatever
		// addMobile does to the URL.
		paramsMap.put("phoneNum", spu.getMobile());
		final RequestParams requestParams = new RequestParams(paramsMap);
		
		String requstUrlWithPhoneNum = addMobile(requstUrl);

		asyncHttpClient.get(requstUrlWithPhoneNum, requestParams,
				new TextHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						Log.d(TAG, "response=" + responseString);
						try {
							boolean isSuccess = false;
							// Success is decided only by the whole reply equalling this fixed
							// text. Any other text, including the same text with extra whitespace,
							// gives false.
							if ("每日签到成功".equals(responseString)) {
								isSuccess = true;
							}
							// The code is always 0 here, whether or not the sign-in succeeded. The
							// raw reply is kept in the message slot and the Boolean flag goes into
							// data.
							Result<Object> result = new Result<Object>(DATA_KEY_DAY_SIGN2, 0, responseString);
							result.data = isSuccess;
							
							//正常返回参数
							eventCallback.onDataResponse(DATA_KEY_DAY_SIGN2, 0, result);
						} catch (Exception e) {
							e.printStackTrace();
							// 错误
							eventCallback.onError(DATA_KEY_DAY_SIGN2, e);
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						// Network or HTTP errors skip Result building and go straight to onError.
						throwable.printStackTrace();
						// 错误
						eventCallback.onError(DATA_KEY_DAY_SIGN2, throwable);

					}
				});

	}
	
	/**
	 * 签到信息查询
	 * @param eventCallback 事件回调 resultCode 0 查询不到数据 resultCode 1 查询到数据成功
	 */
	public void signMsg(final IDataListener<Result<Object>> eventCallback) {

		final String url = serviceUrl + "/smallOne/signMsg.do";
		Log.d(TAG, "url=" + url);
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum", spu.getMobile());
		final RequestParams requestParams = new RequestParams(paramsMap);

		String urlWithPhoneNum = addMobile(url);

		asyncHttpClient.get(urlWithPhoneNum, requestParams,
				new JsonHttpResponseHandler() {
					// This is held on the handler instance, so the value read in onSuccess belongs
					// to this single request.
					int resultCode = 0;
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						Log.d(TAG, "response=" + response);
						Object[] objects = new Object[3];
						try {
							String errorTitle = "";
							// optInt returns 0 when "resultCode" is absent or not numeric, so such
							// a reply is treated as "no data".
							resultCode = response.optInt("resultCode");
							// On code 1, index 0 is the isSignToday Boolean, index 1 is the
							// daycounts string and index 2 is the signIntegral string.
							if (resultCode == 1) {
								// If "msg" is absent, optJSONObject returns null. The
								// NullPointerException on the next line is caught below and
								// reported through onError.
								JSONObject msgJSONObject = response.optJSONObject("msg");
								objects[0] = msgJSONObject.optBoolean("isSignToday");//true已签到，false未签到
								objects[1] = msgJSONObject.optString("daycounts");//签到天数
								objects[2] = msgJSONObject.optString("signIntegral");//积分
							}else if (resultCode == 0) {
								errorTitle = "查询不到数据";
							}
							// The listener receives the server's code both as the argument and
							// inside the Result, with the array in data.
							Result<Object> result = new Result<Object>(DATA_KEY_SIGN_MSG, resultCode, errorTitle);
							result.data = objects;
							
							//正常返回参数
							eventCallback.onDataResponse(DATA_KEY_SIGN_MSG, resultCode, result);
						} catch (Exception e) {
							e.printStackTrace();
							// 错误
							eventCallback.onError(DATA_KEY_SIGN_MSG, e);
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						throwable.printStackTrace();
						// 错误
						eventCallback.onError(DATA_KEY_SIGN_MSG, throwable);
						
						// The listener is told before the superclass handler runs.
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						throwable.printStackTrace();
						// 错误
						eventCallback.onError(DATA_KEY_SIGN_MSG, throwable);
						// This overload handles failures that carry a JSON error body. It is
						// handled the same way as the text variant above.
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}

				});
	}	

}
