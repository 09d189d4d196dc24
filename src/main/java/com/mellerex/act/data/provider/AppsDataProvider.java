/*
 * Fetches the small-app list and single app details from the service, and records app downloads.
 * Each request is a POST built from the base's signed parameter map, with mobile and imei added to
 * the query string. JSON replies are parsed on a new worker thread. The result is posted to a
 * main-looper handler, which stamps each app's download status from the APK folder before calling
 * the listener. HTTP failures skip the handler and go to the listener straight away. Detail
 * results are cached per app id, so a cache hit skips the network.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.MD5;

import com.mellerex.act.LittleOneApplication;
import com.mellerex.act.bean.AppInfo;
import com.mellerex.act.common.Consts;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小应用数据服务类
 * 
 */
public class AppsDataProvider extends BaseDataProvider {

	/**
	 * Each key tags the Result and every onDataResponse/onError call from the matching method, so
	 * one listener can tell the three requests apart.
	 */
	public static final String DATA_KEY_GET_APP_LIST = "getAppList";
	public static final String DATA_KEY_GET_APP_DETAIL = "getAppDetail";
	public static final String DATA_KEY_SUBMIT_DOWNLOAD_APP_RECORD = "submitDownloadAppRecord";

	/**
	 * A downloaded app is detected by a file in this folder named MD5.crypt(url) + ".apk"; its
	 * presence gives status 2, its absence status 0.
	 */
	private File apksFolder = new File(LittleOneApplication.getAppDataFolderPath(), Consts.APKS_FOLDER);

	public AppsDataProvider(Context context) {
		super(context);
	}

	/**
	 * 获取小应用列表
	 * 
	 * @param type
	 *            小应用分类ID，<=0表示全部应用
	 * @param eventCallback
	 */
	public void getAppList(int type, final IDataListener<Result<List<AppInfo>>> eventCallback) {
		try {
			// Bound to the main looper, so everything posted here reaches the listener on the main
			// thread; msg.what carries the result code and msg.obj the Result, or the Throwable
			// when what is -5.
			final Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Code 1 first stamps the download status of every app in the list, then falls
					// through into the default branch to deliver the same Result.
					case 1:
						Result<List<AppInfo>> result = (Result<List<AppInfo>>) msg.obj;
						List<AppInfo> appInfos = result.data;
						for (AppInfo appInfo : appInfos) {
							File appFile = new File(apksFolder, MD5.crypt(appInfo.url) + ".apk");
							if (appFile.exists()) {
								// 已下载
								appInfo.status = 2;
							} else {
								// 未下载
								appInfo.status = 0;
							}
						}
					case -2:
					case -1:
					case 0:
					default:
						eventCallback.onDataResponse(DATA_KEY_GET_APP_LIST, msg.what, (Result<List<AppInfo>>) msg.obj);
						break;
					// -5 is what the worker thread posts when parsing throws; msg.obj is then the
					// exception, not a Result.
					case -5:
						eventCallback.onError(DATA_KEY_GET_APP_LIST, (Throwable) msg.obj);
						break;
					// A code of 2 delivers nothing to the listener.
					case 2:
						break;
					}
				}
			};
			String url = serviceUrl + "/smallOne/getAndroidApp.do";
			Log.d(TAG, "url=" + url);
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", spu.getMobile());
			// Zero or a negative type leaves the parameter out of the request entirely.
			if (type > 0)
				paramsMap.put("type", String.valueOf(type));
			RequestParams requestParams = new RequestParams(paramsMap);
			// mobile and imei go into the query string, while the signed parameters travel in the
			// POST body.
			url = addMobile(url);
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_GET_APP_LIST, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_GET_APP_LIST, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					// Parsing runs off the callback thread; the only way results reach the
					// listener is through the handler above.
					Thread thread = new Thread() {
						public void run() {
							Looper.prepare();
							try {
								// optInt yields 0 when resultCode is absent, so such a reply is
								// delivered as code 0 with no data.
								int resultCode = response.optInt("resultCode");
								String resultDesc = "";
								Result<List<AppInfo>> result = new Result<List<AppInfo>>(DATA_KEY_GET_APP_LIST,
										resultCode, resultDesc);
								// Only code 1 fills data; any other code is sent on with the
								// Result's data left unset.
								if (resultCode == 1) {
									// getJSONArray throws if "msg" is missing or not an array; the
									// catch below turns that into a -5 message.
									JSONArray appArr = response.getJSONArray("msg");
									List<AppInfo> appInfoList = new ArrayList<AppInfo>();
									for (int i = 0; i < appArr.length(); i++) {
										JSONObject appInfoObj = appArr.getJSONObject(i);
										AppInfo appInfo = new AppInfo();
										appInfo.id = appInfoObj.optInt("appID");
										appInfo.name = appInfoObj.optString("appName");
										appInfo.icon = appInfoObj.optString("appIcon");
										appInfo.desc = appInfoObj.optString("shortDescript");
										appInfo.url = appInfoObj.optString("appURL");
										appInfo.shareUrl = appInfoObj.optString("appShare");
										appInfo.size = appInfoObj.optString("appSize");
										appInfo.feibi = appInfoObj.optInt("androidIntegral");
										appInfo.cateId = appInfoObj.optInt("appType");
										// Only the value 1 sets isTop; any other or missing value
										// leaves it false.
										appInfo.isTop = appInfoObj.optInt("top") == 1;
										appInfo.count = appInfoObj.optInt("downloadCount");
										appInfoList.add(appInfo);
									}
									result.data = appInfoList;
								}
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							// The looper is quit before loop() is called, so loop() returns at
							// once and the worker thread ends.
							Looper.myLooper().quit();
							Looper.loop();
						}
					};
					thread.start();
				}
			});
		} catch (Exception e) {
			// Catches exceptions raised while building or sending the request and reports them
			// without the handler.
			Log.e(TAG, e.getMessage(), e);
			eventCallback.onError(DATA_KEY_GET_APP_LIST, e);
		}
	}

	/**
	 * 获取小应用详情信息
	 * 
	 * @param appId
	 *            小应用ID
	 * @param eventCallback
	 */
	public void getAppDetail(int appId, final IDataListener<Result<AppInfo>> eventCallback) {
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					// Same status stamping as the list case, applied to the single app, then falls
					// through to delivery.
					case 1:
						Result<AppInfo> result = (Result<AppInfo>) msg.obj;
						AppInfo appInfo = result.data;
						File appFile = new File(apksFolder, MD5.crypt(appInfo.url) + ".apk");
						if (appFile.exists()) {
							// 已下载
							appInfo.status = 2;
						} else {
							// 未下载
							appInfo.status = 0;
						}
					case -2:
					case -1:
					case 0:
					default:
						eventCallback.onDataResponse(DATA_KEY_GET_APP_DETAIL, msg.what, (Result<AppInfo>) msg.obj);
						break;
					case -5:
						eventCallback.onError(DATA_KEY_GET_APP_DETAIL, (Throwable) msg.obj);
						break;
					case 2:
						break;
					}
				}
			};
			// The cache key joins the data key and the id, e.g. appId 42 gives "getAppDetail_42";
			// a hit skips the network but still goes through the handler.
			if (aCache.getAsObject(DATA_KEY_GET_APP_DETAIL + "_" + appId) != null) {
				Log.d(TAG, "load from cache");
				Result<AppInfo> result = (Result<AppInfo>) aCache.getAsObject(DATA_KEY_GET_APP_DETAIL + "_"
						+ appId);
				// The cache is written below only for code 1, so a hit is delivered as code 1 and
				// has its download status rechecked.
				handler.obtainMessage(result.result, result).sendToTarget();
			} else {
				String url = serviceUrl + "/android/appDetail.do";
				Log.d(TAG, "url=" + url);
				Map<String, String> paramsMap = getParamsMap();
				paramsMap.put("phoneNum", spu.getMobile());
				paramsMap.put("contentId", String.valueOf(appId));
				RequestParams requestParams = new RequestParams(paramsMap);
				url = addMobile(url);
				asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						Log.e(TAG, throwable.getMessage(), throwable);
						eventCallback.onError(DATA_KEY_GET_APP_DETAIL, throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						Log.e(TAG, throwable.getMessage(), throwable);
						eventCallback.onError(DATA_KEY_GET_APP_DETAIL, throwable);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
						Log.d(TAG, "response=" + response);
						Thread thread = new Thread() {
							public void run() {
								Looper.prepare();
								try {
									// This reply has no resultCode field: any non-empty JSON
									// object counts as 1, while a null or empty one gives -3 with
									// no data.
									int resultCode = -3;
									String resultDesc = "";
									if (response != null && response.length() > 0) {
										resultCode = 1;
									}
									Result<AppInfo> result = new Result<AppInfo>(DATA_KEY_GET_APP_DETAIL, resultCode,
											resultDesc);
									if (resultCode == 1) {
										AppInfo appInfo = new AppInfo();
										appInfo.id = response.optInt("id");
										appInfo.name = response.optString("title");
										appInfo.version = response.optString("shareMsg");
										appInfo.icon = response.optString("img");
										appInfo.url = response.optString("url");
										appInfo.size = response.optString("content");
										appInfo.feibi = response.optInt("androidIntegral");
										appInfo.desc = response.optString("description");
										appInfo.publishTime = response.optString("activityTime");
										appInfo.count = response.optInt("downloadCount");

										List<String> snapList = new ArrayList<String>();
										String snapBaseUrl = appInfo.icon.substring(0, appInfo.icon.lastIndexOf("/"));
										String snap1 = snapBaseUrl + "/" + response.optString("answerA");
										String snap2 = snapBaseUrl + "/" + response.optString("answerB");
										String snap3 = snapBaseUrl + "/" + response.optString("answerC");
										String snap4 = snapBaseUrl + "/" + response.optString("answerD");
										snapList.add(snap1);
										snapList.add(snap2);
										snapList.add(snap3);
										snapList.add(snap4);
										appInfo.snapList = snapList;

										result.data = appInfo;
										// Kept for TIME_ONE_HOUR / 4 = 900, a quarter of the
										// base's hour constant, so reopening the same app within
										// that span avoids the request.
										aCache.put(DATA_KEY_GET_APP_DETAIL + "_" + appId, result, TIME_ONE_HOUR / 4);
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
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			eventCallback.onError(DATA_KEY_GET_APP_DETAIL, e);
		}
	}

	/**
	 * 提交下载小应用操作记录
	 * 
	 * @param mobile
	 *            关联的移动电话号码
	 * @param appId
	 *            小应用ID
	 * @param eventCallback
	 */
	public void submitDownloadAppRecord(String mobile, int appId, final IDataListener<String> eventCallback) {
		try {
			String url = serviceUrl + "/android/go.do";
			Log.d(TAG, "url=" + url);
			Map<String, String> paramsMap = getParamsMap();
			// Unlike the other requests, the phone number comes from the caller rather than from
			// stored preferences.
			paramsMap.put("phoneNum", mobile);
			paramsMap.put("lId", String.valueOf(appId));
			RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			// The reply is handled as plain text and passed on unparsed.
			asyncHttpClient.post(url, requestParams, new TextHttpResponseHandler() {

				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_SUBMIT_DOWNLOAD_APP_RECORD, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final String response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread() {
						public void run() {
							Looper.prepare();
							// Any successful HTTP reply is reported as code 1, whatever its
							// content.
							int resultCode = 1;
							try {
								if (eventCallback != null)
									eventCallback.onDataResponse(DATA_KEY_SUBMIT_DOWNLOAD_APP_RECORD, resultCode,
											response);
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								eventCallback.onError(DATA_KEY_SUBMIT_DOWNLOAD_APP_RECORD, e);
							}
							Looper.loop();
						}
					};
					thread.start();
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			eventCallback.onError(DATA_KEY_SUBMIT_DOWNLOAD_APP_RECORD, e);
		}
	}
}
