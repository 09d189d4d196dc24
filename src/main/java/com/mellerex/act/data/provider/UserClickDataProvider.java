package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.Utils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

public class UserClickDataProvider extends BaseDataProvider{

	public static final String DATA_KEY_ADD_CLICK = "addClick";
	
	public UserClickDataProvider(Context context) {
		super(context);
	}

	public void addClick(int type)
	{
		addClick(type,null);
	}
	
	public void addClick(int type,IDataListener<Result<String>> eventCallback)
	{
		// A null contentId leaves the contentId parameter out of the request.
		addClick(type,null,eventCallback);
	}
	
	
	public void addClick(int type,int contentId,IDataListener<Result<String>> eventCallback)
	{
		addClick(type,String.valueOf(contentId),eventCallback);
	}
	
	
	/**
	 * Sends one click record as a GET request. contentId is added only when it is non-empty, so
	 * the null overloads and the int overload share this path. eventCallback may be null; results
	 * and errors are then only logged.
	 */
	public void addClick(int type,String contentId,final IDataListener<Result<String>> eventCallback)
	{	
		String requstUrl = serviceUrl+"/smallOne/user_click.do";
		Log.d(TAG, "url="+requstUrl);
		Map<String, String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum",spu.getMobile());
		paramsMap.put("type",String.valueOf(type));
		if(!Utils.isEmpty(contentId))
		{
			paramsMap.put("contentId",contentId);
		}
		RequestParams requestParams = new RequestParams(paramsMap);
		requstUrl = addMobile(requstUrl);
		asyncHttpClient.get(requstUrl, requestParams, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				Log.d(TAG, "response="+response);
				try {
					int resultCode = response.optInt("resultCode");
					String resultDesc = response.optString("msg");
					// resultDesc fills both the description and the data slot. A missing
					// "resultCode" reads as 0 and a missing "msg" as an empty string, because
					// optInt and optString return defaults.
					final Result<String> result = new Result<String>(DATA_KEY_ADD_CLICK,resultCode,resultDesc,resultDesc);
					if(eventCallback != null)
					{
						eventCallback.onDataResponse(DATA_KEY_ADD_CLICK, resultCode, result);
					}
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(),e);
					if(eventCallback != null)
					{
						eventCallback.onError(DATA_KEY_ADD_CLICK, e);
					}
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString,
					Throwable throwable) {
				Log.e(TAG, responseString, throwable);
				if(eventCallback != null)
				{
					eventCallback.onError(DATA_KEY_ADD_CLICK, throwable);
				}
			}
		});
		
	}
}
