/*
 * Fetches the user's medals from the server, turns each entry into a MedalInfo, caches the list
 * and returns it to an IDataListener on the main thread. The POST goes through the shared
 * asyncHttpClient. onSuccess parses on a new worker thread and sends a Result holding the list to
 * a main-looper Handler. The message code then picks the callback: -5 means onError with the
 * exception, 2 is dropped, and anything else goes to onDataResponse.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.R;
import com.mellerex.act.bean.MedalInfo;
import com.mellerex.act.common.Consts;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 奖牌DataProvider
 * 
 */
public class MedalDataProvider extends BaseDataProvider {
	/** 获取奖牌信息 */
	public static final String DATA_KEY_GET_MEDAL_INFO = "getMedalInfo";

	/**
	 * 初始化MedalDataProvider
	 * 
	 * @param context
	 */
	public MedalDataProvider(Context context) {
		super(context);
	}

	/**
	 * 获取奖牌信息
	 * 
	 * @param mobile
	 *            手机号码
	 * @param eventCallback
	 *            回调接口
	 */
	public void getMedalInfo(String mobile, final IDataListener<Result<ArrayList<MedalInfo>>> eventCallback) {
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case -5:
						eventCallback.onError(DATA_KEY_GET_MEDAL_INFO, (Throwable) msg.obj);
						break;
					case 2:
						break;
					default:
						eventCallback.onDataResponse(DATA_KEY_GET_MEDAL_INFO, msg.what, (Result<ArrayList<MedalInfo>>) msg.obj);
						break;
					}
				}
			};
			String url = serviceUrl + "/smallOne/user_medal.do";
			Log.d(TAG, "url=" + url);
			// 创建参数
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", mobile);
			RequestParams requestParams = new RequestParams(paramsMap);
			// addMobile changes the URL after the body parameters are built; the phone number also
			// travels in the body as phoneNum.
			url = addMobile(url);
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {
				// Both onFailure overloads, for a text or a JSON error body, pass the throwable on
				// to onError unchanged.
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_GET_MEDAL_INFO, throwable);
				}

				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_GET_MEDAL_INFO, throwable);
				}

				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							try {
								// The -1 default means a body without resultCode is delivered as
								// code -1 through onDataResponse, with no data, instead of
								// failing.
								int resultCode = response.optInt("resultCode", -1);
								String resultDesc = response.optString("msg");
								Result<ArrayList<MedalInfo>> result = new Result<ArrayList<MedalInfo>>(DATA_KEY_GET_MEDAL_INFO, resultCode, resultDesc);
								if (resultCode == 1) {
									// getJSONArray throws when data is missing or not an array, so
									// resultCode 1 without a medal list is reported as -5 through
									// onError.
									JSONArray medalArr = response.getJSONArray("data");
									JSONObject medalObj;
									MedalInfo medalInfo;
									ArrayList<MedalInfo> medalInfoList = new ArrayList<MedalInfo>();
									for (int i = 0; i < medalArr.length(); i++) {
										medalObj = medalArr.getJSONObject(i);
										medalInfo = new MedalInfo();
										String name = medalObj.optString("medalName");
										// Maps the server's medal name to a medal type and large
										// icon: 真土豪 to 11, 半程冠军 to 12, 抢光光 to 13. Any other name
										// leaves both fields as the MedalInfo constructor set
										// them. This includes the empty string that optString
										// returns for a missing field.
										switch (name) {
										case "真土豪":
											medalInfo.medalType = 11;
											medalInfo.icon = R.drawable.ic_medal_buy_large;
											break;
										case "半程冠军":
											medalInfo.medalType = 12;
											medalInfo.icon = R.drawable.ic_medal_half_large;
											break;
										case "抢光光":
											medalInfo.medalType = 13;
											medalInfo.icon = R.drawable.ic_medal_all_large;
											break;
										}
										medalInfo.actionType = medalObj.optInt("type");
										medalInfo.isAttain = medalObj.optBoolean("isAttain");
										medalInfo.shareTitle = medalObj.optString("title");
										medalInfo.shareMessage = medalObj.optString("shareMsg");
										medalInfo.shareUrl = medalObj.optString("shareUrl");
										medalInfo.pageImage = medalObj.optString("pageImg");
										medalInfoList.add(medalInfo);
									}
									// The cache is written only for resultCode 1, and before the
									// listener receives the same list.
									aCache.put(Consts.ParamKey.MEDAL_INFO_LIST, medalInfoList);
									result.data = medalInfoList;
								}
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								handler.obtainMessage(-5, e).sendToTarget();
							}
							// quit() before loop() makes loop() return at once, so the thread ends
							// after this pass.
							Looper.myLooper().quit();
							Looper.loop();
						}
					};
					thread.start();
				}
			});
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			eventCallback.onError(DATA_KEY_GET_MEDAL_INFO, e);
		}
	}
}
