/*
 * Requests an SMS verification code for a phone number. The JSON reply is parsed on a worker
 * thread, and the outcome is posted through a main-looper handler, so replies reach the listener
 * on the main thread. HTTP failures go to the listener directly from the library callback.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class CheckCodeDataProvider extends BaseDataProvider {

	public static final String DATA_KEY_GET_CHECK_CODE = "getCheckCode";

	public CheckCodeDataProvider(Context context) {
		super(context);
	}

	public void getCheckCode(String mobile, final IDataListener<Result<String>> eventCallback) {
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Every code except -5 and 2 is delivered as a data response, including 0, -1
					// and -2; a code of 2 is dropped without notifying the listener.
					switch (msg.what) {
					case 1:
					case -2:
					case -1:
					case 0:
					default:
						// 返回请求结果
						eventCallback.onDataResponse(DATA_KEY_GET_CHECK_CODE, msg.what, (Result<String>) msg.obj);
						break;
					case -5:
						eventCallback.onError(DATA_KEY_GET_CHECK_CODE, (Throwable) msg.obj);
						break;
					case 2:
						break;
					}
				}
			};
			String url = serviceUrl + "/smallOne/getSmsCode.do";
			Log.d(TAG, "url=" + url);
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", mobile);
			// The request always sends type 1.
			paramsMap.put("type", String.valueOf(1));
			RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_GET_CHECK_CODE, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_GET_CHECK_CODE, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							try {
								// A reply without resultCode is delivered with -1 rather than 0.
								int resultCode = response.optInt("resultCode", -1);
								String resultDesc = response.optString("msg");
								Result<String> result = new Result<String>(DATA_KEY_GET_CHECK_CODE, resultCode,
										resultDesc);
								// The server's msg text is both the description and the data, so
								// the listener can read it from either.
								result.data = resultDesc;
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							// The looper is quit before loop() is called, so loop() returns
							// immediately and the worker thread finishes.
							Looper.myLooper().quit();
							Looper.loop();
						}
					};
					thread.start();
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			eventCallback.onError(DATA_KEY_GET_CHECK_CODE, e);
		}
	}
}
