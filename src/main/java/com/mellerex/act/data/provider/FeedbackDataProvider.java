/*
 * Sends a user feedback entry (type, email, content) to the service and reports the server's
 * result code to a listener. The request is a GET built from getParamsMap plus the stored mobile
 * number from spu, with addMobile applied to the URL. The loopj callbacks call the listener
 * directly, with no handler or worker thread in between.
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
import org.json.JSONObject;

/**
 * 问题反馈
 */
public class FeedbackDataProvider extends BaseDataProvider {

    public static final String DATA_KEY_FEEDBACK = "feedback";
    
    public FeedbackDataProvider(Context context) {
        super(context);
    }

    /**
     * 问题反馈
     * @param type 问题分类
     * @param email 邮箱地址
     * @param content 反馈内容
     * @param eventCallback 事件回调
     */
    public void feedback(String type, String email, String content, final IDataListener<Result<Object>> eventCallback) {
        // Relative to serviceUrl from the base class.
        String requstUrl = serviceUrl + "/smallOne/feedback.do";
        Log.d(TAG, "url=" + requstUrl);
        Map<String, String> paramsMap = getParamsMap(); 
        // The phone number comes from spu rather than from the caller.
        paramsMap.put("phoneNum", spu.getMobile());
        paramsMap.put("content", content);
        paramsMap.put("email", email);
        paramsMap.put("type", type);
        RequestParams requestParams = new RequestParams(paramsMap);
        requstUrl = addMobile(requstUrl);
        asyncHttpClient.get(requstUrl, requestParams, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                Log.d(TAG, "response=" + response);
                try {
                    // Only resultCode is read, and a missing key gives 0. The Result carries an
                    // empty description and no data.
                    int resultCode = response.optInt("resultCode");
                    String resultDesc = "";
                    Result<Object> result = new Result<Object>(DATA_KEY_FEEDBACK, resultCode, resultDesc);
                    
                    // The raw code is passed through, so the listener decides what counts as
                    // success.
                    eventCallback.onDataResponse(DATA_KEY_FEEDBACK, resultCode, result);
                } catch (Exception e) {
                    // Reached if response is null or the listener itself throws from
                    // onDataResponse.
                    e.printStackTrace();
                    eventCallback.onError(DATA_KEY_FEEDBACK, e);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Both failure overloads report the same way, whether the error body came as text
                // or as JSON.
                throwable.printStackTrace();
                eventCallback.onError(DATA_KEY_FEEDBACK, throwable);
                super.onFailure(statusCode, headers, responseString, throwable);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                throwable.printStackTrace();
                eventCallback.onError(DATA_KEY_FEEDBACK, throwable);
                super.onFailure(statusCode, headers, throwable, errorResponse);
            }
        });
    }
}
