/*
 * Wraps the server's gift endpoints. Each public method builds a GET request from getParamsMap()
 * plus its own fields, passes the URL through addMobile, and sends it with the shared
 * asyncHttpClient. The JSON reply becomes GiftInfo objects, or is passed on raw, inside a Result
 * that goes to the caller's IDataListener through onDataResponse. Transport failures and caught
 * parse exceptions go to onError instead. Every reply is reported under a data key so one listener
 * can tell the calls apart, and some replies also store values such as integral in spu.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.bean.GiftInfo;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyGiftDataProvider extends BaseDataProvider{

	/**
	 * Data keys tag each Result and callback; the plain-word ones are only labels, while the
	 * path-like ones are also endpoint paths.
	 */
	public static final String DATA_KEY_GET_MY_GIFT = "getMyGift";
	/**
	 * Same string as the path giveGiftTo requests, and the key its replies are reported under.
	 */
	public static final String DATA_KEY_GIVE_GIFT_TO = "/android/presentation2.do";
	public static final String DATA_KEY_GET_GIFT = "getAllTypeGift";
	public static final String DATA_KEY_ECAHANGE_GIFT = "/smallOne/exchange.do";
	/**
	 * When passed as operkey to activitonGift, each of these values is both appended to serviceUrl
	 * and reported back as the data key.
	 */
	public static final String DATA_KEY_ACTIVITON_FLOW = "/android/ToMsgGiftChange2.do";
	public static final String DATA_KEY_ACTIVITON_CARD = "/android/VCBill2.do";

	public MyGiftDataProvider(Context context) {
		super(context);
	}

	/**
	 * Loads the gifts held by the given phone number. On success result.data is an
	 * ArrayList<GiftInfo> built from msg.list; on any other resultCode it is an empty list, the
	 * code is reported as 0 and the server's msg becomes the description.
	 */
	public void getMyGift(String phone,final IDataListener<Result<Object>> eventCallback){
		String requstUrl = serviceUrl + "/smallOne/getGiftChange.do";
		Map<String,String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum", phone);

		Log.d(TAG, "getMyGift=" + requstUrl);
		Log.d(TAG, "paramsMap="+paramsMap);

		RequestParams requestParams = new RequestParams(paramsMap);
		requstUrl = addMobile(requstUrl);
		asyncHttpClient.get(requstUrl, requestParams, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
				
				ArrayList<GiftInfo> giftList = new ArrayList<GiftInfo>();
				
				try {					
					// optInt gives 0 when resultCode is missing, which lands in the error branch.
					int resultCode = response.optInt("resultCode"); 
					String resultDesc = ""; 
					if(resultCode==1){
						// If msg is not an object or has no list, this throws a
						// NullPointerException, which the catch below reports through onError
						// instead of a Result.
						JSONArray jsonArray = response.optJSONObject("msg").optJSONArray("list");// 返回数据集合
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject json = jsonArray.optJSONObject(i);
							GiftInfo info = new GiftInfo();
							info.giftId = json.optInt("giftID"); //礼品ID
							info.giftImage =json.optString("giftImage");//礼品图片链接地址
							info.giftName =json.optString("giftName");//礼品名称
							info.giftType=json.optInt("giftType");//礼品类型
							info.giftLogId=json.optInt("giftlogID");//礼品日志ID
							info.isActivation=json.optInt("state");// 礼品状态
							info.tabType=json.optInt("tabType");
							info.tips = json.optString("tipMsg");
							info.descriptionPageUrl = json.optString("pageUrl");
							giftList.add(info);
						}
						
					} else {//返回错误信息
						// Every code other than 1 is flattened to 0, so listeners of this method
						// only see 1 or 0.
						resultCode = 0; 
						resultDesc = response.optString("msg");
					}
					
					Result<Object> result = new Result<Object>(DATA_KEY_GET_MY_GIFT, resultCode, resultDesc);
					// data is the list even on failure, where it is empty, so it is never null.
					result.data = giftList;
					eventCallback.onDataResponse(DATA_KEY_GET_MY_GIFT, resultCode, result);
					
				} catch (Exception e) {
					e.printStackTrace();
					eventCallback.onError(DATA_KEY_GET_MY_GIFT, e);
				}
			}
			
			// The handler picks this overload or the next one depending on whether the error body
			// parsed as a JSON object; both report the throwable under the same key.
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_MY_GIFT, throwable);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_MY_GIFT, throwable);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}

		});

	}
	
	public void exchangeGift(){
		
	}
	
	/**
	 * Activates a gift through the endpoint path operkey, which is also the key the reply is
	 * reported under. The caller's params are merged over getParamsMap() with putAll, so a caller
	 * key replaces a base entry of the same name. The Result's extra value is data.type, or 0 when
	 * the call failed or data is absent.
	 */
	public void activitonGift(final String operkey,Map<String,String> params,final IDataListener<Result<Integer>> eventCallback){
		String requstUrl = serviceUrl + operkey;
		Log.d(TAG, "activitonGiftUrl=" +requstUrl);
		Log.d(TAG, "RequestParams="+params);
		Map<String, String> map = getParamsMap();
		map.putAll(params);
		RequestParams requestParams = new RequestParams(map);
		requstUrl = addMobile(requstUrl);
		asyncHttpClient.get(requstUrl, requestParams, new JsonHttpResponseHandler(){

			
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
				int resultCode = response.optInt("resultCode");
				String resultDesc = response.optString("msg");
				int type = 0;
				if(resultCode==1){
					JSONObject obj=response.optJSONObject("data");
					if(obj!=null){
						type = obj.optInt("type");
						// integral is read from the top level of the response, not from data, and
						// is saved to spu only when data is present.
						int integral = response.optInt("integral");
						spu.setIntegral(integral);
						// Only type 7 carries times, a numeric string parsed with Integer.parseInt
						// before it is stored.
						if(type == 7){
							String leftTime = obj.optString("times");
							spu.setWifiLeftTime(Integer.parseInt(leftTime));
						}
					}
				}
				// Unlike getMyGift, resultCode is passed through unchanged and the server's msg is
				// the description even on success.
				Result<Integer> result = new Result<Integer>(operkey, resultCode, resultDesc,type);
				eventCallback.onDataResponse(operkey, resultCode, result);
			}
			
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(operkey, throwable);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				eventCallback.onError(operkey, throwable);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
		});
	}
	
	/**
	 * 赠送礼物
	 * @param params
	 * @param eventCallback
	 */
	public void giveGiftTo(RequestParams params,final IDataListener<Result<Object>> eventCallback){
		// The caller supplies the whole RequestParams; unlike the other methods, getParamsMap() is
		// not merged in here.
		String requstUrl = serviceUrl +"/android/presentation2.do";
		Log.d(TAG, "loginByAccountUrl=" + requstUrl);
		requstUrl = addMobile(requstUrl);
		asyncHttpClient.get(requstUrl, params, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
		
				int resultCode = response.optInt("resultCode");
				String resultDesc = "";
				// Only a failing code takes the server's msg as description, and the code itself
				// is not flattened to 0.
				if (resultCode != 1) {
					resultDesc = response.optString("msg");
				}
		
				Result<Object> result = new Result<Object>(DATA_KEY_GIVE_GIFT_TO, resultCode, resultDesc);
				// The raw response JSONObject is handed back as data, so the listener parses it.
				result.data = response;
				eventCallback.onDataResponse(DATA_KEY_GIVE_GIFT_TO, resultCode, result);
			}
		
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GIVE_GIFT_TO, throwable);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GIVE_GIFT_TO, throwable);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		
		});
		
	}
	
	/**
	 * 获取礼物列表
	 * @param eventCallback
	 */
	public void getAllTypeGift(final IDataListener<Result<Object>> eventCallback) {

		// Fetches the gift catalogue for the phone number stored in spu, grouped into named
		// sections.
		String requstUrl = serviceUrl + "/smallOne/androidGetGift.do";
		Map<String,String> paramsMap = getParamsMap();
		paramsMap.put("phoneNum", spu.getMobile());
		RequestParams requestParams = new RequestParams(paramsMap);
		Log.d(TAG, "loginByAccountUrl=" + requstUrl);
		Log.d(TAG, "requestParams=" + requestParams);
		requstUrl = addMobile(requstUrl);
		asyncHttpClient.get(requstUrl, requestParams, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				Log.d(TAG, "response=" + response);
				
				// titleList and groupList are parallel. Entry i of each comes from msg[i]: for msg
				// = [{name:A, value:[g1,g2]}, {name:B, value:[g3]}], the titles are [A, B] and the
				// groups are [[g1, g2], [g3]].
				List<String> titleList = new ArrayList<String>();
				List<List<GiftInfo>> groupList = new ArrayList<List<GiftInfo>>();
				
				try {					
					int resultCode = response.optInt("resultCode");
					String resultDesc = ""; 
					if (resultCode == 1) {
						JSONArray resultArray = response.optJSONArray("msg");
						for (int i = 0; i < resultArray.length(); i++) {
							ArrayList<GiftInfo> giftList = new ArrayList<GiftInfo>();
							JSONObject json = resultArray.optJSONObject(i);
							titleList.add(json.optString("name"));
							
							JSONArray giftJsonArray = json.optJSONArray("value");
							for (int j = 0; j < giftJsonArray.length(); j++) {
								GiftInfo info = new GiftInfo();
								JSONObject jsonObj = giftJsonArray.optJSONObject(j);
								info.giftId = jsonObj.optInt("giftID");
								info.giftImage =jsonObj.optString("giftImage");
								info.giftName =jsonObj.optString("giftName");
								info.giftIntegral =jsonObj.optInt("integral");
								info.giftType=jsonObj.optInt("giftType");
								info.tabType=jsonObj.optInt("tabType");
								// Only checkCodeType 1 sets isNeedCheckCode; a missing key reads
								// as 0 and leaves it false.
								info.isNeedCheckCode = (jsonObj.optInt("checkCodeType")==1);
								// The null fallback makes a missing toExchangeMsg give null tips
								// rather than an empty string.
								info.tips = jsonObj.optString("toExchangeMsg",null);
								giftList.add(info);
							}
							
							groupList.add(giftList);
						}
						
					} else {//返回错误信息
						// On failure the server's msg is ignored in favour of a fixed no-data
						// description, and both lists stay empty.
						resultCode = 0; 
						resultDesc = "查询不到数据";
					}
					
					Result<Object> result = new Result<Object>(DATA_KEY_GET_GIFT, resultCode, resultDesc);
					// data is an Object[] of two lists, so listeners index and cast it: [0] holds
					// the titles and [1] the groups.
					result.data = new Object[]{titleList,groupList};
					eventCallback.onDataResponse(DATA_KEY_GET_GIFT, resultCode, result);
					
				} catch (Exception e) {
					e.printStackTrace();
					eventCallback.onError(DATA_KEY_GET_GIFT, e);
				}
			}
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_GIFT, throwable);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_GIFT, throwable);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		});
	}
	
	/**
	 * 获取礼物列表
	 * @param type
	 * @param eventCallback
	 */
	public void getGift(int type,final IDataListener<Result<Object>> eventCallback) {

		// Fetches one tab's gifts. Unlike getAllTypeGift, the reply is a bare JSON array, so only
		// the JSONArray onSuccess overload is overridden.
		String requstUrl = serviceUrl + "/android/androidGetGift.do";
		Log.d(TAG, "loginByAccountUrl=" + requstUrl);
		Map<String,String> paramsMap = getParamsMap();
		paramsMap.put("tabType", String.valueOf(type));
		RequestParams requestParams = new RequestParams(paramsMap);
		requstUrl = addMobile(requstUrl);
		asyncHttpClient.get(requstUrl, requestParams, new JsonHttpResponseHandler() {
			
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				Log.d(TAG, "response=" + response);
				
				ArrayList<GiftInfo> giftList = new ArrayList<GiftInfo>();
				
				try {					
					
					int resultCode; 
					String resultDesc = ""; 
					// Success is judged by a non-empty array rather than a resultCode, so an empty
					// array is reported as 0 with the fixed no-data description.
					if (response.length() > 0) {
						resultCode = 1;
						for (int i = 0; i < response.length(); i++) {
							JSONObject json = response.optJSONObject(i);
							GiftInfo info = new GiftInfo();
							info.giftId = json.optInt("giftID");
							info.giftImage =json.optString("giftImage");
							info.giftName =json.optString("giftName");
							// Points are read from giftIntegral here but from integral in
							// getAllTypeGift.
							info.giftIntegral =json.optInt("giftIntegral");
							info.giftType=json.optInt("giftType");
							info.tabType=json.optInt("tabType");
							info.isNeedCheckCode = (json.optInt("checkCodeType")==1);
							info.tips = json.optString("toExchangeMsg",null);
							giftList.add(info);
						}
						
					} else {
						resultCode = 0; 
						resultDesc = "查询不到数据";
					}
					
					// Reported under the same key as getAllTypeGift, but data here is a flat
					// ArrayList<GiftInfo>, so a listener handling both must tell them apart by the
					// shape of data.
					Result<Object> result = new Result<Object>(DATA_KEY_GET_GIFT, resultCode, resultDesc);
					result.data = giftList;
					eventCallback.onDataResponse(DATA_KEY_GET_GIFT, resultCode, result);
					
				} catch (Exception e) {
					e.printStackTrace();
					eventCallback.onError(DATA_KEY_GET_GIFT, e);
				}
			}
			
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_GIFT, throwable);
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
			
			
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				throwable.printStackTrace();
				eventCallback.onError(DATA_KEY_GET_GIFT, throwable);
				super.onFailure(statusCode, headers, responseString, throwable);
			}
		
		});

	}

}
