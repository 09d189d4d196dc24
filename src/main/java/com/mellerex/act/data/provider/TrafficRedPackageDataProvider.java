/*
 * Wraps a set of traffic red-package server endpoints. Each public method posts a form request and
 * hands the parsed reply to an IDataListener, tagged with one of the DATA_KEY constants. Every
 * method follows the same path: it builds a main-looper Handler, fills the inherited
 * getParamsMap() with call-specific fields, passes the URL through addMobile and POSTs with
 * asyncHttpClient. Transport failures go straight to onError. A JSON success reply is parsed on a
 * new worker thread, which posts a Message back to the Handler so that data callbacks run on the
 * main thread. Message.what carries 1 for server success, -1 for any other resultCode, and -5 for
 * a parse exception whose Throwable sits in obj.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.bean.ParkIndex;
import com.mellerex.act.bean.TrafficCode;
import com.mellerex.act.bean.TrafficProduct;
import com.mellerex.act.bean.TrafficRedPackage;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Declares only string keys of its own. serviceUrl, spu, asyncHttpClient, TAG, getParamsMap and
 * addMobile are not declared here, so they are inherited from BaseDataProvider or a class above
 * it.
 */
public class TrafficRedPackageDataProvider extends BaseDataProvider {
	
	/** 获取首页(泊车)数据 */
	public static final String DATA_KEY_GET_TRAFFIC_PARK_INDEX = "getTrafficParkIndex";
	
	/** 获取产品列表 */
	public static final String DATA_KEY_GET_TRAFFIC_PRODUCT_LIST = "getTrafficProductList";
	
	/** 获取红包列表 */
	public static final String DATA_KEY_GET_TRAFFIC_RED_PACKAGE_LIST = "getTrafficRedPackageList";
	
	/** 订单流量产品 */
	public static final String DATA_KEY_ORDER_TRAFFIC_PRODUCT = "orderTrafficProduct";
	
	/** 激活单个流量红包 */
	public static final String DATA_KEY_ACTIVITE_SUB_TRAFFIC_RED_PACKAGE = "activiteSubTrafficRedPackage";
	
	/** 使用整体流量红包 */
	public static final String DATA_KEY_ACTIVITE_WHOLE_TRAFFIC_RED_PACKAGE = "activiteWholeTrafficRedPackage";
	
	/** 发布整体流量红包 */
	public static final String DATA_KEY_PUBLISH_WHOLE_TRAFFIC_RED_PACKAGE = "publishWholeTrafficRedPackage";
	
	/** 赠送单个流量红包 */
	public static final String DATA_KEY_PRESENT_SUB_TRAFFIC_RED_PACKAGE = "presentSubTrafficRedPackage";
	
	/** 兑换单个流量红包 */
	public static final String DATA_KEY_REDEEM_SUB_TRAFFIC_RED_PACKAGE = "redeemSubTrafficRedPackage";
	
	/** 获取流量红包消费码列表 */
	public static final String DATA_KEY_GET_TRAFFIC_CODE_LIST = "getTrafficCodeList";
	
	/** 激活流量包消费 */
	public static final String DATA_KEY_ACTIVE_TRAFFIC_CODE = "activeTrafficCode";
	

	/**
	 * Only forwards the context to BaseDataProvider; this class keeps no per-instance state of its
	 * own.
	 */
	public TrafficRedPackageDataProvider(Context context) {
		super(context);
	}
	
	/**
	 * Takes no phone number argument: the phoneNum field is filled from the stored mobile via
	 * spu.getMobile(). On a success reply the Result data is the ParkIndex list; on any other
	 * resultCode data is left unset.
	 */
	public void getTrafficParkIndex(final IDataListener<Result<List<ParkIndex>>> eventCallback) {
				
		try {
			// The Handler is bound to the main looper, so handleMessage and the listener calls it
			// makes run on the UI thread whichever thread posts the message.
			final Handler handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					// what is the code chosen by the worker below. -5 routes the Throwable in obj
					// to onError; 1 or -1 falls to the default branch and is forwarded with the
					// Result in obj to onDataResponse.
					switch (msg.what) {
						case -5 :
							eventCallback.onError(DATA_KEY_GET_TRAFFIC_PARK_INDEX, (Throwable) msg.obj);
							break;
						case 2 :
	
							break;
						default :
							eventCallback.onDataResponse(DATA_KEY_GET_TRAFFIC_PARK_INDEX, msg.what, (Result) msg.obj);
							break;
					}
				}
			};
			
			// The endpoint path is appended to the inherited serviceUrl, and the URL is logged
			// before addMobile rewrites it, so the logged URL and the posted one can differ.
			String url = serviceUrl + "/smallOne/index_getIndex.do";
			Log.d(TAG, "url=" + url);
			
			// getParamsMap supplies the common form fields and the call-specific ones are put on
			// top, so a call field with the same name as a shared one replaces it.
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", spu.getMobile());
			final RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

				// Called when the request fails with a JSON error body. The listener gets the
				// Throwable directly, without going through the Handler.
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_GET_TRAFFIC_PARK_INDEX, throwable);
				}

				// A JSON object reply is parsed off the callback thread. A new worker builds the
				// Result and posts it to the Handler, so the listener still hears from the main
				// thread.
				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread(){

						@Override
						public void run() {
							// Looper.prepare gives the worker a looper of its own, but the result
							// message goes to the main-looper Handler, not to this looper.
							Looper.prepare();
							try {
								// Any resultCode other than 1 becomes -1, including a missing
								// field that optInt reads as 0. For example, resultCode 3 is
								// delivered as -1 with the server's msg text and no data.
								int resultCode = response.optInt("resultCode") == 1 ? 1 : -1;
								String resultDesc = response.optString("msg");
								Result<List<ParkIndex>> result = new Result<List<ParkIndex>>(DATA_KEY_GET_TRAFFIC_PARK_INDEX, resultCode, resultDesc);
								if (resultCode == 1) {
									List<ParkIndex> parkIndexList = new ArrayList<ParkIndex>();
									// getJSONArray throws when data is missing or is not an array.
									// The catch below turns that into a -5 error rather than an
									// empty list.
									JSONArray jsonArray = response.getJSONArray("data");
									for (int i = 0; i < jsonArray.length(); i++) {
										ParkIndex parkIndex = new ParkIndex();
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										// Fields are read with opt getters, so a missing key gives
										// 0 or an empty string instead of failing; the JSON key
										// img fills imgUrl.
										parkIndex.id = jsonObject.optInt("id");
										parkIndex.redNum = jsonObject.optInt("redNum");
										parkIndex.sort = jsonObject.optInt("sort");
										parkIndex.isNew = jsonObject.optInt("isNew");
										parkIndex.name = jsonObject.optString("name");
										parkIndex.state = jsonObject.optInt("state");
										parkIndex.type = jsonObject.optInt("type");
										parkIndex.imgUrl = jsonObject.optString("img");
										parkIndex.url = jsonObject.optString("url");
										parkIndex.msg = jsonObject.optString("msg");
										parkIndexList.add(parkIndex);
									}
									result.data = parkIndexList;
									
								}
								// The code doubles as Message.what, which is how handleMessage
								// sends both 1 and -1 to onDataResponse with the same Result
								// object.
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								// Any exception thrown while parsing is posted as what -5 with the
								// exception in obj, which handleMessage passes to onError.
								handler.obtainMessage(-5, e).sendToTarget();
							}
							// The looper is quit before loop() is entered, so loop() returns at
							// once and the worker ends right after posting its message.
							Looper.myLooper().quit();
							Looper.loop();
						}
						
					};
					thread.start();
				}

				// The string-body failure overload is overridden as well, so an error reply that
				// is not JSON still reaches onError with the same key.
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_GET_TRAFFIC_PARK_INDEX, throwable);
				}
				
			});
		} catch (Exception e) {
			// Catches exceptions thrown while the request is set up on the caller's thread. In
			// that case the listener is called synchronously from inside this method.
			Log.e(TAG, e.getMessage(), e);
			
			eventCallback.onError(DATA_KEY_GET_TRAFFIC_PARK_INDEX, e);
		}		
	}
	
	/**
	 * Fetches the product list for a given phone number and product type. On success data holds
	 * one TrafficProduct per element of the data array, in server order.
	 */
	public void getTrafficProductList(String phoneNum, int productType, final IDataListener<Result<List<TrafficProduct>>> eventCallback) {
		
		try {
			// Same main-looper dispatch as the other methods, here tagged with the product-list
			// key.
			final Handler handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case -5 :
							eventCallback.onError(DATA_KEY_GET_TRAFFIC_PRODUCT_LIST, (Throwable) msg.obj);
							break;
						case 2 :
	
							break;
						default :
							eventCallback.onDataResponse(DATA_KEY_GET_TRAFFIC_PRODUCT_LIST, msg.what, (Result) msg.obj);
							break;
					}
				}
			};
			
			String url = serviceUrl + "/smallOne/productList.do";
			Log.d(TAG, "url=" + url);
			
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", phoneNum);
			// The product type is sent as its decimal string; for example, productType 2 posts
			// type=2.
			paramsMap.put("type", String.valueOf(productType));
			final RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					// Error-body failures skip the worker and the Handler, so this callback runs
					// on whatever thread the client uses for its callbacks.
					eventCallback.onError(DATA_KEY_GET_TRAFFIC_PRODUCT_LIST, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_GET_TRAFFIC_PRODUCT_LIST, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread(){

						@Override
						public void run() {
							Looper.prepare();
							try {
								// The same normalisation as elsewhere: only a resultCode of
								// exactly 1 leads to list parsing.
								int resultCode = response.optInt("resultCode") == 1 ? 1 : -1;
								String resultDesc = response.optString("msg");
								Result<List<TrafficProduct>> result = new Result<List<TrafficProduct>>(DATA_KEY_GET_TRAFFIC_PRODUCT_LIST, resultCode, resultDesc);
								if (resultCode == 1) {
									// optJSONArray returns null when data is absent, so
									// listArr.length() then throws and the reply is reported as -5
									// rather than as an empty list.
									JSONArray listArr = response.optJSONArray("data");
									List<TrafficProduct> trafficProductList = new ArrayList<TrafficProduct>();
									for (int i = 0; i < listArr.length(); i++) {
										JSONObject jsonObject = listArr.optJSONObject(i);
										TrafficProduct trafficProduct = new TrafficProduct();
										// Several JSON keys differ from the field names: describe
										// fills des, bigSmall fills size, tariff fills price,
										// mounthCount fills monthCount and img fills imageUrl.
										trafficProduct.id = jsonObject.optInt("id");
										trafficProduct.code = jsonObject.optString("code");
										trafficProduct.name = jsonObject.optString("name");
										trafficProduct.des = jsonObject.optString("describe");
										trafficProduct.size = jsonObject.optString("bigSmall");
										trafficProduct.price = jsonObject.optString("tariff");
										trafficProduct.flag = jsonObject.optInt("flag");
										trafficProduct.type = jsonObject.optInt("type");
										trafficProduct.integral = jsonObject.optInt("integral");
										trafficProduct.sort = jsonObject.optInt("sort");
										trafficProduct.monthCount = jsonObject.optInt("mounthCount");
										trafficProduct.imageUrl = jsonObject.optString("img");
										// Each product must carry a subProduct object holding a
										// detail array. If either one is missing, the null
										// dereference aborts the whole list with a -5 error.
										JSONArray subProductArr = jsonObject.optJSONObject("subProduct").optJSONArray("detail");
										for(int j = 0; j < subProductArr.length(); j++) {
											JSONObject subProductObj = subProductArr.optJSONObject(j);
											// Only detail entries with a positive count are kept,
											// each as an int pair of size then count. For example,
											// detail [{size:100,count:2},{size:500,count:0}] adds
											// just {100, 2}.
											if (subProductObj.optInt("count") > 0) {
												trafficProduct.subProduct.add(new int[]{subProductObj.optInt("size"), subProductObj.optInt("count")});
											}
										}
										trafficProductList.add(trafficProduct);
									}
									result.data = trafficProductList;
									
								}
								// Posted with what 1 or -1; on -1 the Result still carries the
								// server msg, but data is unset.
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
						
					};
					thread.start();
				}
				
			});
		} catch (Exception e) {
			// Setup exceptions such as a failure while building RequestParams are reported here
			// with the product-list key.
			Log.e(TAG, e.getMessage(), e);
			
			eventCallback.onError(DATA_KEY_GET_TRAFFIC_PRODUCT_LIST, e);
		}		
	}
	
	/**
	 * Fetches the user's red packages and returns them in a map keyed by type and state, each
	 * value list in the order the packages were read. Packages listed under a parent's subList are
	 * kept inside that parent and are not map entries of their own.
	 */
	public void getTrafficRedPackageList(String phoneNum, final IDataListener<Result<Map<String, List<TrafficRedPackage>>>> eventCallback) {
		
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case -5 :
							eventCallback.onError(DATA_KEY_GET_TRAFFIC_RED_PACKAGE_LIST, (Throwable) msg.obj);
							break;
						case 2 :
	
							break;
						default :
							eventCallback.onDataResponse(DATA_KEY_GET_TRAFFIC_RED_PACKAGE_LIST, msg.what, (Result) msg.obj);
							break;
					}
				}
			};
			
			// The list endpoint is queried for the given phone number, which need not be the
			// stored mobile.
			String url = serviceUrl + "/smallOne/myFrb.do";
			Log.d(TAG, "url=" + url);
			
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", phoneNum);
			final RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_GET_TRAFFIC_RED_PACKAGE_LIST, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_GET_TRAFFIC_RED_PACKAGE_LIST, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread(){

						@Override
						public void run() {
							Looper.prepare();
							try {
								// Only resultCode 1 triggers parsing; any other code delivers the
								// msg with a null map.
								int resultCode = response.optInt("resultCode") == 1 ? 1 : -1;
								String resultDesc = response.optString("msg");
								Result<Map<String, List<TrafficRedPackage>>> result = new Result<Map<String,List<TrafficRedPackage>>>(DATA_KEY_GET_TRAFFIC_RED_PACKAGE_LIST, resultCode, resultDesc);
								if (resultCode == 1) {
									// One formatter is created inside the worker for every date in
									// this reply, so it is not shared between calls. Its pattern
									// separates milliseconds with a colon, so a value whose
									// milliseconds follow a dot fails to parse.
									DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
									// data is an array of groups, each holding its packages under
									// list. Only the packages are kept; how the server grouped
									// them is not.
									JSONArray listArr = response.optJSONArray("data");
									Map<String, List<TrafficRedPackage>> trafficRedPackageListMap = new HashMap<String, List<TrafficRedPackage>>();
									for (int i = 0; i < listArr.length(); i++) {
										JSONObject jsonObject = listArr.optJSONObject(i);
										// jsonArray is taken before jsonObject is reused for the
										// list items, so reassigning jsonObject further down does
										// not disturb this loop or the outer one.
										JSONArray jsonArray = jsonObject.optJSONArray("list");
										for (int j = 0; j < jsonArray.length(); j++){
											jsonObject = jsonArray.optJSONObject(j);
											TrafficRedPackage trafficRedPackage = new TrafficRedPackage();
											trafficRedPackage.id = jsonObject.optInt("id");
											trafficRedPackage.type = jsonObject.optInt("type");
											trafficRedPackage.state = jsonObject.optInt("state");
											trafficRedPackage.imageUrl = jsonObject.optString("productImg");
											trafficRedPackage.name = jsonObject.optString("productName");
											trafficRedPackage.price = jsonObject.optString("productTariff");
											trafficRedPackage.size = jsonObject.optString("productSize");
											// exchangeIntegral fills feibi. The pub, rob, act and
											// beSend phone keys fill the publish, grab, activation
											// and receive numbers.
											trafficRedPackage.feibi = jsonObject.optInt("exchangeIntegral");
											trafficRedPackage.publishPhoneNum = jsonObject.optString("pubPhoneNum");
											trafficRedPackage.grabPhoneNum = jsonObject.optString("robPhoneNum");
											trafficRedPackage.activationPhoneNum = jsonObject.optString("actPhoneNum");
											trafficRedPackage.receivePhoneNum = jsonObject.optString("beSendPhoneNum");
											trafficRedPackage.actState = jsonObject.optInt("actState");
											// optString gives an empty string for a missing key,
											// so Utils.isEmpty skips absent dates and leaves those
											// fields unset. A date that is present but malformed
											// throws ParseException, and the whole parse ends with
											// -5.
											if (!Utils.isEmpty(jsonObject.optString("createDateStr")))
												trafficRedPackage.createTime = df.parse(jsonObject.optString("createDateStr"));
											if (!Utils.isEmpty(jsonObject.optString("pubDateStr")))
												trafficRedPackage.publishTime = df.parse(jsonObject.optString("pubDateStr"));
											if (!Utils.isEmpty(jsonObject.optString("robDateStr")))
												trafficRedPackage.grabTime = df.parse(jsonObject.optString("robDateStr"));
											if (!Utils.isEmpty(jsonObject.optString("actDateStr")))
												trafficRedPackage.activationTime = df.parse(jsonObject.optString("actDateStr"));
											if (!Utils.isEmpty(jsonObject.optString("sendDateStr")))
												trafficRedPackage.sendTime = df.parse(jsonObject.optString("sendDateStr"));
											if (!Utils.isEmpty(jsonObject.optString("validDateStr")))
												trafficRedPackage.validTime = df.parse(jsonObject.optString("validDateStr"));
											
											// A package gets a subList only when its JSON has that
											// key; otherwise the field is not assigned here. A
											// subList value that is not an array makes
											// optJSONArray return null, and the length call then
											// throws, reported as -5.
											if (jsonObject.has("subList")) {
												JSONArray subListArr = jsonObject.optJSONArray("subList");
												List<TrafficRedPackage> subList = new ArrayList<TrafficRedPackage>();
												for (int k = 0; k < subListArr.length(); k++) {
													// Children are read with the same field mapping as
													// their parent, but a subList inside a child is not
													// read, so nesting goes one level deep.
													jsonObject = subListArr.optJSONObject(k);
													TrafficRedPackage subTrafficRedPackage = new TrafficRedPackage();
													subTrafficRedPackage.id = jsonObject.optInt("id");
													subTrafficRedPackage.type = jsonObject.optInt("type");
													subTrafficRedPackage.state = jsonObject.optInt("state");
													subTrafficRedPackage.imageUrl = jsonObject.optString("productImg");
													subTrafficRedPackage.name = jsonObject.optString("productName");
													subTrafficRedPackage.price = jsonObject.optString("productTariff");
													subTrafficRedPackage.size = jsonObject.optString("productSize");
													subTrafficRedPackage.feibi = jsonObject.optInt("exchangeIntegral");
													subTrafficRedPackage.publishPhoneNum = jsonObject.optString("pubPhoneNum");
													subTrafficRedPackage.grabPhoneNum = jsonObject.optString("robPhoneNum");
													subTrafficRedPackage.activationPhoneNum = jsonObject.optString("actPhoneNum");
													subTrafficRedPackage.receivePhoneNum = jsonObject.optString("beSendPhoneNum");
													subTrafficRedPackage.actState = jsonObject.optInt("actState");
													if (!Utils.isEmpty(jsonObject.optString("createDateStr")))
														subTrafficRedPackage.createTime = df.parse(jsonObject.optString("createDateStr"));
													if (!Utils.isEmpty(jsonObject.optString("pubDateStr")))
														subTrafficRedPackage.publishTime = df.parse(jsonObject.optString("pubDateStr"));
													if (!Utils.isEmpty(jsonObject.optString("robDateStr")))
														subTrafficRedPackage.grabTime = df.parse(jsonObject.optString("robDateStr"));
													if (!Utils.isEmpty(jsonObject.optString("actDateStr")))
														subTrafficRedPackage.activationTime = df.parse(jsonObject.optString("actDateStr"));
													if (!Utils.isEmpty(jsonObject.optString("sendDateStr")))
														subTrafficRedPackage.sendTime = df.parse(jsonObject.optString("sendDateStr"));
													if (!Utils.isEmpty(jsonObject.optString("validDateStr")))
														subTrafficRedPackage.validTime = df.parse(jsonObject.optString("validDateStr"));
													
													subList.add(subTrafficRedPackage);
												}
												trafficRedPackage.subList = subList;
											}
											
											// Packages are grouped under the key type_state. For
											// example, type 2 with state 1 goes into the list
											// stored at "2_1", created the first time that key is
											// seen. Packages from different server groups merge
											// when their type and state match.
											List<TrafficRedPackage> trafficRedPackages = trafficRedPackageListMap.get(trafficRedPackage.type + "_" + trafficRedPackage.state);
											if (trafficRedPackages == null)
												trafficRedPackages = new ArrayList<TrafficRedPackage>();
											trafficRedPackages.add(trafficRedPackage);
											// Storing the list again is needed when it was just
											// created; for an existing list it puts back the same
											// reference.
											trafficRedPackageListMap.put(trafficRedPackage.type + "_" + trafficRedPackage.state, trafficRedPackages);
										}										
									}
									// An empty data array yields an empty map rather than null.
									result.data = trafficRedPackageListMap;
									
								}
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
						
					};
					thread.start();
				}
				
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			
			eventCallback.onError(DATA_KEY_GET_TRAFFIC_RED_PACKAGE_LIST, e);
		}
	}
	
	/**
	 * Orders a product for a phone number by its id and returns the red package the order created,
	 * read from a single data object.
	 */
	public void orderTrafficProduct(String phoneNum, int productId, final IDataListener<Result<TrafficRedPackage>> eventCallback) {
		
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case -5 :
							eventCallback.onError(DATA_KEY_ORDER_TRAFFIC_PRODUCT, (Throwable) msg.obj);
							break;
						case 2 :
	
							break;
						default :
							eventCallback.onDataResponse(DATA_KEY_ORDER_TRAFFIC_PRODUCT, msg.what, (Result) msg.obj);
							break;
					}
				}
			};
			
			String str = "/smallOne/frbOrder.do";
			String url = serviceUrl + str;
			Log.d(TAG, "url=" + url);
			
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", phoneNum);
			// productId is posted as its decimal string in the productId field.
			paramsMap.put("productId", String.valueOf(productId));
			final RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_ORDER_TRAFFIC_PRODUCT, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_ORDER_TRAFFIC_PRODUCT, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread(){

						@Override
						public void run() {
							Looper.prepare();
							try {
								int resultCode = response.optInt("resultCode") == 1 ? 1 : -1;
								String resultDesc = response.optString("msg");
								Result<TrafficRedPackage> result = new Result<TrafficRedPackage>(DATA_KEY_ORDER_TRAFFIC_PRODUCT, resultCode, resultDesc);
								if (resultCode == 1) {
									// The formatter uses the same colon-separated millisecond
									// pattern as the list parser, so both replies must use the
									// same date text layout.
									DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
									TrafficRedPackage trafficRedPackage = new TrafficRedPackage();
									// getJSONObject throws when data is missing or is not an
									// object, so a success reply without a package becomes a -5
									// error.
									JSONObject jsonObject = response.getJSONObject("data");
									// Only some of the package fields are filled here. actState,
									// the activation and receiver phone numbers, sendTime and
									// subList are not read from this reply.
									trafficRedPackage.id = jsonObject.optInt("id");
									trafficRedPackage.type = jsonObject.optInt("type");
									trafficRedPackage.state = jsonObject.optInt("state");
									trafficRedPackage.feibi = jsonObject.optInt("exchangeIntegral");
									trafficRedPackage.imageUrl = jsonObject.optString("productImg");
									trafficRedPackage.name = jsonObject.optString("productName");
									trafficRedPackage.price = jsonObject.optString("productTariff");
									trafficRedPackage.size = jsonObject.optString("productSize");
									trafficRedPackage.publishPhoneNum = jsonObject.optString("pubPhoneNum");
									trafficRedPackage.grabPhoneNum = jsonObject.optString("robPhoneNum");
									if (!Utils.isEmpty(jsonObject.optString("createDateStr")))
										trafficRedPackage.createTime = df.parse(jsonObject.optString("createDateStr"));
									if (!Utils.isEmpty(jsonObject.optString("pubDateStr")))
										trafficRedPackage.publishTime = df.parse(jsonObject.optString("pubDateStr"));
									if (!Utils.isEmpty(jsonObject.optString("robDateStr")))
										trafficRedPackage.grabTime = df.parse(jsonObject.optString("robDateStr"));
									if (!Utils.isEmpty(jsonObject.optString("actDateStr")))
										trafficRedPackage.activationTime = df.parse(jsonObject.optString("actDateStr"));
									if (!Utils.isEmpty(jsonObject.optString("validDateStr")))
										trafficRedPackage.validTime = df.parse(jsonObject.optString("validDateStr"));
									
									// data is set only on the success path; a -1 reply delivers
									// just the server msg.
									result.data = trafficRedPackage;
								}
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
						
					};
					thread.start();
				}
				
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			
			eventCallback.onError(DATA_KEY_ORDER_TRAFFIC_PRODUCT, e);
		}
	}
	
	/**
	 * Posts a whole-package use request, sending packageId as id and activiteTimeFlag as flag,
	 * both as decimal strings. No payload is parsed from the reply.
	 */
	public void activiteWholeTrafficRedPackage(String phoneNum, int packageId, int activiteTimeFlag, final IDataListener<Result<String>> eventCallback) {
		
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case -5 :
							eventCallback.onError(DATA_KEY_ACTIVITE_WHOLE_TRAFFIC_RED_PACKAGE, (Throwable) msg.obj);
							break;
						case 2 :
	
							break;
						default :
							eventCallback.onDataResponse(DATA_KEY_ACTIVITE_WHOLE_TRAFFIC_RED_PACKAGE, msg.what, (Result) msg.obj);
							break;
					}
				}
			};
			
			String url = serviceUrl + "/smallOne/frbUsePersonal.do";
			Log.d(TAG, "url=" + url);
			
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", phoneNum);
			paramsMap.put("id", String.valueOf(packageId));
			// The flag value is passed through unchanged; this method does not check its range.
			paramsMap.put("flag", String.valueOf(activiteTimeFlag));
			final RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_ACTIVITE_WHOLE_TRAFFIC_RED_PACKAGE, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_ACTIVITE_WHOLE_TRAFFIC_RED_PACKAGE, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread(){

						@Override
						public void run() {
							Looper.prepare();
							try {
								int resultCode = response.optInt("resultCode") == 1 ? 1 : -1;
								String resultDesc = response.optString("msg");
								// The four-argument constructor is given the msg twice, as the
								// description and as the data, so the listener receives the server
								// text as data on both 1 and -1.
								Result<String> result = new Result<String>(DATA_KEY_ACTIVITE_WHOLE_TRAFFIC_RED_PACKAGE, resultCode, resultDesc, resultDesc);
								
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
						
					};
					thread.start();
				}
				
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			
			eventCallback.onError(DATA_KEY_ACTIVITE_WHOLE_TRAFFIC_RED_PACKAGE, e);
		}
	}
	
	/**
	 * Publishes a package by id. The Result data is the string found in the reply's data field.
	 */
	public void publishWholeTrafficRedPackage(String phoneNum, int packageId, final IDataListener<Result<String>> eventCallback) {
		
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case -5 :
							eventCallback.onError(DATA_KEY_PUBLISH_WHOLE_TRAFFIC_RED_PACKAGE, (Throwable) msg.obj);
							break;
						case 2 :
	
							break;
						default :
							eventCallback.onDataResponse(DATA_KEY_PUBLISH_WHOLE_TRAFFIC_RED_PACKAGE, msg.what, (Result) msg.obj);
							break;
					}
				}
			};
			
			String url = serviceUrl + "/smallOne/frbPub.do";
			Log.d(TAG, "url=" + url);
			
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", phoneNum);
			paramsMap.put("id", String.valueOf(packageId));
			final RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_PUBLISH_WHOLE_TRAFFIC_RED_PACKAGE, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_PUBLISH_WHOLE_TRAFFIC_RED_PACKAGE, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread(){

						@Override
						public void run() {
							Looper.prepare();
							try {
								int resultCode = response.optInt("resultCode") == 1 ? 1 : -1;
								String resultDesc = response.optString("msg");
								// optString gives an empty string when data is missing, so a reply
								// without that field still delivers a Result, with empty data.
								// This local is separate from the request URL built above.
								String url = response.optString("data");
								Result<String> result = new Result<String>(DATA_KEY_PUBLISH_WHOLE_TRAFFIC_RED_PACKAGE, resultCode, resultDesc, url);
								
								// The data string is delivered even when resultCode is not 1,
								// because it is read before the code is checked.
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
						
					};
					thread.start();
				}
				
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			
			eventCallback.onError(DATA_KEY_PUBLISH_WHOLE_TRAFFIC_RED_PACKAGE, e);
		}
	}
	
	/**
	 * Uses the same request fields as activiteWholeTrafficRedPackage, id and flag, but posts to
	 * frbAct.do. Its Result data is likewise the server msg.
	 */
	public void activiteSubTrafficRedPackage(String phoneNum, int packageId, int activiteTimeFlag, final IDataListener<Result<String>> eventCallback) {
		
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case -5 :
							eventCallback.onError(DATA_KEY_ACTIVITE_SUB_TRAFFIC_RED_PACKAGE, (Throwable) msg.obj);
							break;
						case 2 :
	
							break;
						default :
							eventCallback.onDataResponse(DATA_KEY_ACTIVITE_SUB_TRAFFIC_RED_PACKAGE, msg.what, (Result) msg.obj);
							break;
					}
				}
			};
			
			String url = serviceUrl + "/smallOne/frbAct.do";
			Log.d(TAG, "url=" + url);
			
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", phoneNum);
			paramsMap.put("id", String.valueOf(packageId));
			paramsMap.put("flag", String.valueOf(activiteTimeFlag));
			final RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_ACTIVITE_SUB_TRAFFIC_RED_PACKAGE, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_ACTIVITE_SUB_TRAFFIC_RED_PACKAGE, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread(){

						@Override
						public void run() {
							Looper.prepare();
							try {
								int resultCode = response.optInt("resultCode") == 1 ? 1 : -1;
								String resultDesc = response.optString("msg");
								// No reply fields beyond resultCode and msg are read; the msg
								// doubles as data.
								Result<String> result = new Result<String>(DATA_KEY_ACTIVITE_SUB_TRAFFIC_RED_PACKAGE, resultCode, resultDesc, resultDesc);
								
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
						
					};
					thread.start();
				}
				
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			
			eventCallback.onError(DATA_KEY_ACTIVITE_SUB_TRAFFIC_RED_PACKAGE, e);
		}
	}
	
	/**
	 * Sends a package to another number: receivePhoneNum goes in the beSendPhoneNum field, the
	 * same key the list reply uses for a package's receiver.
	 */
	public void presentSubTrafficRedPackage(String phoneNum, String receivePhoneNum, int packageId, final IDataListener<Result<String>> eventCallback) {
		
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case -5 :
							eventCallback.onError(DATA_KEY_PRESENT_SUB_TRAFFIC_RED_PACKAGE, (Throwable) msg.obj);
							break;
						case 2 :
	
							break;
						default :
							eventCallback.onDataResponse(DATA_KEY_PRESENT_SUB_TRAFFIC_RED_PACKAGE, msg.what, (Result) msg.obj);
							break;
					}
				}
			};
			
			String url = serviceUrl + "/smallOne/frbSend.do";
			Log.d(TAG, "url=" + url);
			
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", phoneNum);
			paramsMap.put("beSendPhoneNum", receivePhoneNum);
			// The package is named by id, so the caller must pass an id taken from a package in
			// the list reply.
			paramsMap.put("id", String.valueOf(packageId));
			final RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_PRESENT_SUB_TRAFFIC_RED_PACKAGE, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_PRESENT_SUB_TRAFFIC_RED_PACKAGE, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread(){

						@Override
						public void run() {
							Looper.prepare();
							try {
								int resultCode = response.optInt("resultCode") == 1 ? 1 : -1;
								String resultDesc = response.optString("msg");
								// As with the activation calls, the Result data repeats the server
								// msg.
								Result<String> result = new Result<String>(DATA_KEY_PRESENT_SUB_TRAFFIC_RED_PACKAGE, resultCode, resultDesc, resultDesc);
								
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
						
					};
					thread.start();
				}
				
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			
			eventCallback.onError(DATA_KEY_PRESENT_SUB_TRAFFIC_RED_PACKAGE, e);
		}
	}
	
	/**
	 * Exchanges one package by id at frmExchange.do. The Result data repeats the server msg, and
	 * what is 1 only when resultCode is exactly 1.
	 */
	public void redeemSubTrafficRedPackage(String phoneNum, int packageId, final IDataListener<Result<String>> eventCallback) {
		
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case -5 :
							eventCallback.onError(DATA_KEY_REDEEM_SUB_TRAFFIC_RED_PACKAGE, (Throwable) msg.obj);
							break;
						case 2 :
	
							break;
						default :
							eventCallback.onDataResponse(DATA_KEY_REDEEM_SUB_TRAFFIC_RED_PACKAGE, msg.what, (Result) msg.obj);
							break;
					}
				}
			};
			
			String url = serviceUrl + "/smallOne/frmExchange.do";
			Log.d(TAG, "url=" + url);
			
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", phoneNum);
			paramsMap.put("id", String.valueOf(packageId));
			final RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_REDEEM_SUB_TRAFFIC_RED_PACKAGE, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_REDEEM_SUB_TRAFFIC_RED_PACKAGE, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread(){

						@Override
						public void run() {
							Looper.prepare();
							try {
								int resultCode = response.optInt("resultCode") == 1 ? 1 : -1;
								String resultDesc = response.optString("msg");
								// The reply's data field, if any, is not read here.
								Result<String> result = new Result<String>(DATA_KEY_REDEEM_SUB_TRAFFIC_RED_PACKAGE, resultCode, resultDesc, resultDesc);
								
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
						
					};
					thread.start();
				}
				
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			
			eventCallback.onError(DATA_KEY_REDEEM_SUB_TRAFFIC_RED_PACKAGE, e);
		}
	}
	
	/**
	 * Fetches consumption codes for a phone number. The worker builds a Result whose data is a
	 * List of TrafficCode, which reaches the listener through the raw Result cast in
	 * handleMessage.
	 */
	public void getTrafficCodeList(String phoneNum, final IDataListener<Result<String>> eventCallback) {
		
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case -5 :
							eventCallback.onError(DATA_KEY_GET_TRAFFIC_CODE_LIST, (Throwable) msg.obj);
							break;
						case 2 :
	
							break;
						default :
							eventCallback.onDataResponse(DATA_KEY_GET_TRAFFIC_CODE_LIST, msg.what, (Result) msg.obj);
							break;
					}
				}
			};
			
			String url = serviceUrl + "/smallOne/codeActList.do";
			Log.d(TAG, "url=" + url);
			
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", phoneNum);
			final RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_GET_TRAFFIC_CODE_LIST, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_GET_TRAFFIC_CODE_LIST, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread(){

						@Override
						public void run() {
							Looper.prepare();
							try {
								int resultCode = response.optInt("resultCode") == 1 ? 1 : -1;
								String resultDesc = response.optString("msg");
								// The Result is built for a list of codes, not a string; its data
								// stays unset when resultCode is not 1.
								Result<List<TrafficCode>> result = new Result<List<TrafficCode>>(DATA_KEY_GET_TRAFFIC_CODE_LIST, resultCode, resultDesc);
								if (resultCode == 1) {
									List<TrafficCode> trafficCodes = new ArrayList<TrafficCode>();
									// Unlike the other list parsers, this one uses strict getters
									// throughout. A missing data array, or any item lacking code,
									// size or userDate, throws, and the whole reply is reported as
									// -5.
									JSONArray jsonArray = response.getJSONArray("data");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray.getJSONObject(i);
										TrafficCode trafficCode = new TrafficCode();
										trafficCode.code = jsonObject.getString("code");
										trafficCode.size = jsonObject.getString("size");
										// userDate is kept as a raw long; it is not passed through
										// a date formatter as the red-package dates are.
										trafficCode.userDate = jsonObject.getLong("userDate");
										trafficCodes.add(trafficCode);
									}
									result.data = trafficCodes;
								}
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							Looper.myLooper().quit();
							Looper.loop();
						}
						
					};
					thread.start();
				}
				
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			
			eventCallback.onError(DATA_KEY_GET_TRAFFIC_CODE_LIST, e);
		}
	}
	
	/**
	 * Activates a single consumption code for a phone number. The code is posted unchanged in the
	 * code field, and the Result data is the server msg.
	 */
	public void activeTrafficCode(String phoneNum, String code, final IDataListener<Result<String>> eventCallback) {
		
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case -5 :
							eventCallback.onError(DATA_KEY_ACTIVE_TRAFFIC_CODE, (Throwable) msg.obj);
							break;
						case 2 :
	
							break;
						default :
							eventCallback.onDataResponse(DATA_KEY_ACTIVE_TRAFFIC_CODE, msg.what, (Result) msg.obj);
							break;
					}
				}
			};
			
			String url = serviceUrl + "/smallOne/codeAct.do";
			Log.d(TAG, "url=" + url);
			
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", phoneNum);
			paramsMap.put("code", code);
			final RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_ACTIVE_TRAFFIC_CODE, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString,
						Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					
					eventCallback.onError(DATA_KEY_ACTIVE_TRAFFIC_CODE, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread(){

						@Override
						public void run() {
							Looper.prepare();
							try {
								int resultCode = response.optInt("resultCode") == 1 ? 1 : -1;
								String resultDesc = response.optString("msg");
								Result<String> result = new Result<String>(DATA_KEY_ACTIVE_TRAFFIC_CODE, resultCode, resultDesc, resultDesc);
								
								// Unlike the failure callbacks, which call the listener directly,
								// this result reaches the listener through the main-looper
								// Handler.
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							// As in every worker here, quitting the looper before loop() lets the
							// thread finish right after the message is posted.
							Looper.myLooper().quit();
							Looper.loop();
						}
						
					};
					thread.start();
				}
				
			});
		} catch (Exception e) {
			// Exceptions during request setup for code activation are reported synchronously with
			// the activation key.
			Log.e(TAG, e.getMessage(), e);
			
			eventCallback.onError(DATA_KEY_ACTIVE_TRAFFIC_CODE, e);
		}
	}
}
