/*
 * Calls the server's message endpoints for the current user: updating a message's state, sending a
 * red packet, and fetching message lists in three ways. The three fetch methods only fill in a
 * URL, a data key and parameters, then share loadMessage. loadMessage sends the GET, parses each
 * entry into a MyMessageInfo and reports an ArrayList under that key through IDataListener. The
 * key also decides how loadMessage reads the reply, so each fetch method must pass its own
 * constant. The state-update and red-packet calls instead store the returned integral in spu and
 * report a Result without data.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.bean.MyMessageInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyMessageDataProvider extends BaseDataProvider {

	public static final String DATA_KEY_LOAD_MSG_FROM_SERVER ="loadMesssageFromServer" ;

	public static final String DATA_KEY_LOAD_MORE_MSG = "loadMoreMesssage";

	public static final String DATA_KEY_LOAD_LAST_MSG = "loadLastMesssage";

	public static final String DATA_KEY_UPDATE_MSG_STATE = "updateMyMessageState";

	public static final String DATA_KEY_PUSH_RED_MESSAGE = "pushRedMessage";

	public MyMessageDataProvider(Context context) {
		super(context);
	}
	
	/**
	 * 更新消息状态
	 * @param phoneNum
	 * @param pushMsgId
	 * @param eventCallback
	 */
	public void updateMyMessageState(String phoneNum,String pushMsgId,final IDataListener<Result<Object>> eventCallback){
		String requstUrl = serviceUrl + "/smallOne/srollMsg.do";
		Map<String,String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum",phoneNum);
		paramsMap.put("pushMsgId", pushMsgId);
		Log.d(TAG, "loginByAccountUrl=" + requstUrl);
		Log.d(TAG, "paramsMap="+paramsMap);
		
		RequestParams requestParams = new RequestParams(paramsMap);
		requstUrl = addMobile(requstUrl);
		asyncHttpClient.get(requstUrl, requestParams, new JsonHttpResponseHandler() {
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_UPDATE_MSG_STATE, throwable);
			}

			
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// On resultCode 1 the response's integral is written to spu; otherwise the
				// server's msg becomes the description. The code is passed on unchanged, not
				// flattened to 0.
				int resultCode = response.optInt("resultCode");
				String resultDesc="";
				if(resultCode==1){
					int integral = response.optInt("integral");
					spu.setIntegral(integral);
				}
				else{
					//返回错误信息
					resultDesc = response.optString("msg");
				}
				Result<Object> result = new Result<Object>(DATA_KEY_UPDATE_MSG_STATE, resultCode, resultDesc);
				eventCallback.onDataResponse(DATA_KEY_UPDATE_MSG_STATE, resultCode, result);
			}
			
			
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_UPDATE_MSG_STATE, throwable);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
		});
	}

	/**
	 * 推送红包
	 * @param phoneNum
	 * @param friendNums
	 * @param redValue
	 * @param eventCallback
	 */
	public void pushRedMessage(String phoneNum,String friendNums,int redValue,final IDataListener<Result<Object>> eventCallback){
		// friendNums is sent as a single receiverPhone string, redValue is turned into a string,
		// and type is always sent as 2.
		String requstUrl = serviceUrl +"/smallOne/sendRedBag.do";
		Map<String,String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum",phoneNum);
		paramsMap.put("receiverPhone", friendNums);
		paramsMap.put("redValue", String.valueOf(redValue));
		paramsMap.put("type", "2");
		Log.d(TAG, "loginByAccountUrl=" + requstUrl);
		Log.d(TAG, "paramsMap="+paramsMap);
		
		RequestParams requestParams = new RequestParams(paramsMap);
		requstUrl = addMobile(requstUrl);
		asyncHttpClient.get(requstUrl, requestParams, new JsonHttpResponseHandler() {
			
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_PUSH_RED_MESSAGE, throwable);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_PUSH_RED_MESSAGE, throwable);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

			
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				// Same handling as updateMyMessageState: integral is saved on code 1, the server's
				// msg is the description otherwise, and the code is passed through.
				int resultCode = response.optInt("resultCode");
				String resultDesc="";
				if(resultCode==1){
					int integral = response.optInt("integral");
					spu.setIntegral(integral);
				}
				else{
					//返回错误信息
					resultDesc = response.optString("msg");
				}
				
				Result<Object> result = new Result<Object>(DATA_KEY_PUSH_RED_MESSAGE, resultCode, resultDesc);
				eventCallback.onDataResponse(DATA_KEY_PUSH_RED_MESSAGE, resultCode, result);
			}
		});
	}
	
	/**
	 * 加载最新消息
	 * @param dateLong
	 * @param eventCallback
	 */
	public void loadLastMessage(long dateLong,final IDataListener<Result<Object>> eventCallback){
		// Fetches messages newer than dateLong; its key makes loadMessage read msg as a bare
		// array.
		String requstUrl = serviceUrl + "/smallOne/myNewMsg.do";
		Map<String,String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum",spu.getMobile());
		paramsMap.put("dateLong", String.valueOf(dateLong));
		loadMessage(requstUrl,DATA_KEY_LOAD_LAST_MSG, paramsMap, eventCallback);
	}
	
	/**
	 * 加载更多消息
	 * @param dateLong
	 * @param pageSize
	 * @param eventCallback
	 */
	public void loadMoreMessage(long dateLong, int pageSize, final IDataListener<Result<Object>> eventCallback){
		// currentPage is fixed at 1 and endDateLong carries dateLong, so paging moves by the date
		// bound rather than by page number.
		String requstUrl = serviceUrl + "/smallOne/myMsg.do";
		Map<String,String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum",spu.getMobile());
		paramsMap.put("currentPage", "1");
		paramsMap.put("pageSize",  String.valueOf(pageSize));
		paramsMap.put("endDateLong", String.valueOf(dateLong));
		loadMessage(requstUrl,DATA_KEY_LOAD_MORE_MSG, paramsMap, eventCallback);
	}
	
	/**
	 * 从服务器加载我的消息
	 * @param currentPage
	 * @param pageSize
	 * @param eventCallback
	 */
	public void loadMesssageFromServer(int currentPage, int pageSize,final IDataListener<Result<Object>> eventCallback){
		// Pages by number with no date bound; this key makes loadMessage read the list from
		// msg.list.
		String requstUrl = serviceUrl + "/smallOne/myMsg.do";
		Map<String,String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum",spu.getMobile());
		paramsMap.put("currentPage", String.valueOf(currentPage));
		paramsMap.put("pageSize", String.valueOf(pageSize));
		loadMessage(requstUrl,DATA_KEY_LOAD_MSG_FROM_SERVER, paramsMap, eventCallback);
	}

	/**
	 * 加载消息
	 * @param requstUrl
	 * @param returnKey 
	 * @param paramsMap
	 * @param eventCallback
	 */
	protected void loadMessage(String requstUrl,final String returnKey, Map<String, String> paramsMap,
			final IDataListener<Result<Object>> eventCallback) {
		// Shared by the three fetch methods. paramsMap is sent as given, and returnKey is both the
		// key reported back and the switch that picks the reply shape.
		Log.d(TAG, "loginByAccountUrl=" + requstUrl);
		Log.d(TAG, "paramsMap="+paramsMap);
		
		RequestParams requestParams = new RequestParams(paramsMap);
		requstUrl = addMobile(requstUrl);
		asyncHttpClient.get(requstUrl, requestParams, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
				
				ArrayList<MyMessageInfo> messageList = new ArrayList<MyMessageInfo>();
				
				try {					
					int resultCode = response.optInt("resultCode"); 
					String resultDesc = ""; 
					// Codes other than 1 become 0, with the server's msg as description and an
					// empty list as data.
					if(resultCode==1){
						JSONArray jsonArray ;
						//直接返回的集合
						if(returnKey.equals(DATA_KEY_LOAD_LAST_MSG)){
							jsonArray = response.optJSONArray("msg");
						}
						//返回的包含集合的 JSON对象
						else{
							// For the other two keys the list sits under msg.list; a missing msg
							// object throws here, and the catch reports it through onError.
							jsonArray  = response.optJSONObject("msg").optJSONArray("list");
						}
						
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.optJSONObject(i);
							MyMessageInfo info = new MyMessageInfo();
							info.msgId  = json.optLong("pushMsgId");
							info.title = json.optString("title");
							info.content = json.optString("content");
							info.alert = json.optString("alert");
							info.state = json.optInt("state");
							info.sendTime = json.optLong("dateLong");
							// extra is kept whole as a JSON string in exter, and its type field is
							// copied to type. A message without an extra object throws here, so
							// the whole reply goes to onError instead of a partial list.
							JSONObject extraJson = json.optJSONObject("extra");
							info.exter = extraJson.toString();
							info.type = extraJson.optInt("type");
							messageList.add(info);
						}
						
					} else {//返回错误信息
						resultCode = 0; 
						resultDesc = response.optString("msg");
					}
					
					Result<Object> result = new Result<Object>(returnKey, resultCode, resultDesc);
					result.data = messageList;
					eventCallback.onDataResponse(returnKey, resultCode, result);
					
				} catch (Exception e) {
					e.printStackTrace();
					eventCallback.onError(returnKey, e);
				}
			}
			
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				eventCallback.onError(returnKey, throwable);
			}
			
			
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(returnKey, throwable);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
		});
	}

}
