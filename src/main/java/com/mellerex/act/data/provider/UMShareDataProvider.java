/*
 * Reports share actions to the server over HTTP and passes the reply to a listener. smsShare POSTs
 * the caller's phone number, friend numbers, content ID, share type and extra data on top of
 * getParamsMap. On HTTP 200 it stores the integer reply as the user's integral in spu.
 * platformShare GETs with a parameter map supplied entirely by the caller. Both send their URL
 * through addMobile. Both report a 200 reply as code 1, any other success status as code 0 with an
 * error title, and a transport failure through onError.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;

/**
 * 分享
 */
public class UMShareDataProvider extends BaseDataProvider {
	public static final String DATA_KEY_SMS_SHARE = "smsShare";//积分分享
	public static final String DATA_KEY_UMSHARE = "platformShare";//平台分享

	public UMShareDataProvider(Context context) {
		super(context);
	}

	/**
	 * 短信分享
	 * @param phoneNum 本机号码
	 * @param friendNums 好友号码
	 * @param contentId 内容id
	 * @param shareType 分享类型
	 * @param data 附加数据
	 * @param eventCallback 事件回调
	 */
	public void smsShare(String phoneNum,String friendNums,String contentId,String shareType,String data,
			final IDataListener<Result<Object>> eventCallback) {
		final String requstUrl = serviceUrl + "/android/smsesShare.do";
		// The base parameters from getParamsMap are extended, so the share fields are sent
		// together with them.
		Map<String, String> paramMap = getParamsMap();
		paramMap.put("phoneNum", phoneNum);
		paramMap.put("contentId", contentId);
		paramMap.put("friendNums", friendNums);
		paramMap.put("type", shareType);
		paramMap.put("data", data);
		
		Log.d(TAG, "loginByAccountUrl=" + requstUrl);
		Log.d(TAG, "paramsMap=" + paramMap);

		RequestParams requestParams = new RequestParams(paramMap);

		String requstUrlWithPhoneNum = addMobile(requstUrl);
		
		// Unlike platformShare, this request is sent as a POST.
		asyncHttpClient.post(requstUrlWithPhoneNum, requestParams, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				throwable.printStackTrace();
				// 错误
				eventCallback.onError(DATA_KEY_SMS_SHARE, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.i(TAG, "responseString===" + responseString);
				// Only status 200 counts as success. Another status that still reaches onSuccess
				// falls through to the code-0 branch.
				if(statusCode==200){
					Result<Object> result = new Result<Object>(DATA_KEY_SMS_SHARE,
							1, "");
					// The reply body must be a plain integer string, because it is parsed and
					// stored as the new integral before the listener is called.
					spu.setIntegral(Integer.parseInt(responseString));
					result.data = responseString;
					eventCallback.onDataResponse(DATA_KEY_SMS_SHARE,
							1, result);
					
				}else{//服务端错误
					// The status is appended to the title; for example, a 204 reply gives the
					// title "服务端错误204", with the raw body in data.
					Result<Object> result = new Result<Object>(DATA_KEY_SMS_SHARE,
							0, "服务端错误"
							+ statusCode);
					result.data = responseString;
					eventCallback.onDataResponse(DATA_KEY_SMS_SHARE,
							0, result);
				}
			}
		});

	}
	
	/**
	 * 平台分享
	 * @param paramsMap 请求参数
	 * @param eventCallback 事件回调
	 */
	public void platformShare(Map<String, String> paramsMap,
			final IDataListener<Result<Object>> eventCallback) {
		final String requstUrl = serviceUrl + "/android/appShare.do";
		Log.d(TAG, "loginByAccountUrl=" + requstUrl);
		Log.d(TAG, "paramsMap=" + paramsMap);

		// The caller's map is sent as given, without the entries from getParamsMap.
		RequestParams requestParams = new RequestParams(paramsMap);

		String requstUrlWithPhoneNum = addMobile(requstUrl);

		asyncHttpClient.get(requstUrlWithPhoneNum, requestParams, new TextHttpResponseHandler() {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				throwable.printStackTrace();
				// 错误
				eventCallback.onError(DATA_KEY_UMSHARE, throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				Log.i(TAG, "responseString===" + responseString);
				// A 200 reply gives code 1 with the raw body in data. Nothing is written to spu
				// here.
				if(statusCode==200){
					Result<Object> result = new Result<Object>(DATA_KEY_UMSHARE,
							1, "");
					result.data = responseString;
					eventCallback.onDataResponse(DATA_KEY_UMSHARE,
							1, result);
					
				}else{//服务端错误
					Result<Object> result = new Result<Object>(DATA_KEY_UMSHARE,
							0, "服务端错误"
							+ statusCode);
					result.data = responseString;
					eventCallback.onDataResponse(DATA_KEY_UMSHARE,
							0, result);
				}
			}
		});

	}
}
