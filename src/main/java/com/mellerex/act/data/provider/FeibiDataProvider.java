/*
 * Fetches a user's feibi points: a paged history of point changes within a date range, and the
 * current point balance. Both methods post to serviceUrl with getParamsMap values and addMobile
 * applied. Results are routed through a Handler on the main looper, with msg.what as the result
 * code and -5 marking an exception. The history JSON is parsed on a separate worker thread. The
 * balance is a plain-text integer parsed in the response callback, which also broadcasts
 * REFRESH_FEIBI before notifying the listener.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.mellerex.framework.android.data.PageResult;
import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.bean.FeibiHistoryInfo;
import com.mellerex.act.common.Consts;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 飞币数据提供者
 */
public class FeibiDataProvider extends BaseDataProvider {
	/**获取飞币历史列表*/
	public static final String DATA_KEY_GET_FEIBI_HISTORY_LIST = "getFeibiHistoryList";
	
	/**获取飞币*/
	public static final String DATA_KEY_GET_FEIBI = "getFeibi";

	public FeibiDataProvider(Context context) {
		super(context);
	}

	/**
	 * 获取飞币历史列表
	 * 
	 * @param mobile 手机号码
	 * @param startTime 开始日期
	 * @param endTime 结束日期
	 * @param page 页数
	 * @param pageSize 每页返回多少个条目
	 * @param eventCallback 事件回调
	 */
	public void getFeibiHistoryList(final String mobile, final Date startTime, final Date endTime, final int page, final int pageSize, final IDataListener<PageResult<List<FeibiHistoryInfo>>> eventCallback) {
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					// -5 gives onError, 2 ends without a callback, and every other code, including
					// -3 for an empty page, reaches onDataResponse.
					switch(msg.what) {
					case -5:
						eventCallback.onError(DATA_KEY_GET_FEIBI_HISTORY_LIST, (Throwable)msg.obj);
						break;
					case 2:
						break;
					default:
						eventCallback.onDataResponse(DATA_KEY_GET_FEIBI_HISTORY_LIST, msg.what, (PageResult<List<FeibiHistoryInfo>>)msg.obj);
						break;
					}
				}
			};

			String url = serviceUrl + "/smallOne/integralQuery.do";
			Log.d(TAG, "startDate=" + Utils.SHORT_DATE_FORMATER.format(startTime));
			Log.d(TAG, "endTime=" + Utils.SHORT_DATE_FORMATER.format(endTime));
			Log.d(TAG, "url=" + url);
			
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", mobile);
			paramsMap.put("startDate", Utils.SHORT_DATE_FORMATER.format(startTime));
			paramsMap.put("endDate", Utils.SHORT_DATE_FORMATER.format(endTime));
			paramsMap.put("pageSize", String.valueOf(pageSize));
			paramsMap.put("currentPage", String.valueOf(page));
			
			RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_GET_FEIBI_HISTORY_LIST, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_GET_FEIBI_HISTORY_LIST, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					Thread thread = new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							try {
								int resultCode = response.optInt("resultCode");
								String resultDesc = "";
								PageResult<List<FeibiHistoryInfo>> result = new PageResult<List<FeibiHistoryInfo>>(DATA_KEY_GET_FEIBI_HISTORY_LIST, resultCode, resultDesc);
								if (resultCode == 1) {
									// optJSONObject returns null when "msg" is absent, so the next
									// line throws and the catch reports a -5 error.
									JSONObject data = response.optJSONObject("msg");

									// These locals shadow the method's page and pageSize, so the
									// result reports the paging the server returned, not the
									// paging requested.
									int page = data.optInt("currentPage");
									int pageSize = data.optInt("pageSize");
									int totalNum = data.optInt("totalSize");
									int totalPage = data.optInt("totalPage");
									
									JSONArray itemArr = data.getJSONArray("list");
									result.page = page;
									result.pageSize = pageSize;
									result.totalNum = totalNum;
									result.totalPage = totalPage;
									
									// A success with totalNum 0 or an empty list is rewritten to
									// -3 in both the local code and result.result, so the listener
									// sees -3 with no data instead of 1 with an empty list.
									if (totalNum > 0 && itemArr.length() > 0) {
										List<FeibiHistoryInfo> feibiHistoryList = new ArrayList<FeibiHistoryInfo>();
										for (int i = 0; i < itemArr.length(); i++) {
											JSONObject obj = itemArr.getJSONObject(i);
											FeibiHistoryInfo feibiHistory = new FeibiHistoryInfo();
											feibiHistory.id = obj.optInt("id");
											feibiHistory.desc = obj.optString("result");
											feibiHistory.feibi = obj.optInt("addIntegral");
											// If parsing the time string throws, the whole page
											// fails as a -5 error instead of skipping that item.
											feibiHistory.time = Utils.LONG_DATE_FORMATER.parse(obj.optString("time"));
											feibiHistory.type = obj.optInt("type");
											feibiHistoryList.add(feibiHistory);
										}

										result.data = feibiHistoryList;
									} else {
										resultCode = -3;
										result.result = -3;
									}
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
			eventCallback.onError(DATA_KEY_GET_FEIBI_HISTORY_LIST, e);
		}
	}
	
	/**
	 * 获取飞币
	 */
	public void getFeibi(final String mobile, final IDataListener<Result<Integer>> eventCallback) {
		try {
			final Handler handler = new Handler(Looper.getMainLooper()) {
				// Same routing as the history handler. getFeibi only ever posts code 1, so the -5
				// and 2 branches are not reached from this method.
				@SuppressWarnings("unchecked")
                @Override
				public void handleMessage(Message msg) {
					switch(msg.what) {
					case -5:
						eventCallback.onError(DATA_KEY_GET_FEIBI, (Throwable)msg.obj);
						break;
					case 2:
						break;
					default:
						eventCallback.onDataResponse(DATA_KEY_GET_FEIBI, msg.what, (Result<Integer>)msg.obj);
						break;
					}
				}
			};

			String url = serviceUrl + "/android/androidGetIntegal.do";
			Log.d(TAG, "url=" + url);
			
			Map<String, String> paramsMap = getParamsMap();
			paramsMap.put("phoneNum", mobile);
			
			RequestParams requestParams = new RequestParams(paramsMap);
			url = addMobile(url);
			asyncHttpClient.post(url, requestParams, new TextHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_GET_FEIBI, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					// An empty body, as judged by Utils.isEmpty, yields code -3 with no parsed
					// value; any other body gets 1 if it parses.
					int resultCode = Utils.isEmpty(responseString) ? -3 : 1;
					String resultDesc = "";
					// 空响应时不解析，飞币值为null
					Integer feibi;
					try {
						// The body is trimmed before parsing, so " 120\n" gives 120, while "12.5"
						// or any text throws and goes to onError with no broadcast.
						feibi = Utils.isEmpty(responseString) ? null : Integer.valueOf(responseString.trim());
					} catch (NumberFormatException e) {
						// 不是整数的响应按失败回调
						Log.e(TAG, e.getMessage(), e);
						eventCallback.onError(DATA_KEY_GET_FEIBI, e);
						return;
					}
					Result<Integer> result = new Result<Integer>(DATA_KEY_GET_FEIBI, resultCode, resultDesc, feibi);

					// This broadcast is also sent for an empty body, before the listener hears of
					// the result.
					Intent intent = new Intent(Consts.Action.REFRESH_FEIBI);
					intent.putExtra(Consts.ParamKey.FEIBI, result.data);
					context.sendBroadcast(intent);
					
					// The message code is always 1, so the listener gets onDataResponse with 1
					// even for an empty body, where the Result was built with -3.
					handler.obtainMessage(1, result).sendToTarget();
				}

			});
		} catch (Exception e) {
			// Covers errors while building the handler or the request; errors at response time are
			// handled in the callbacks above.
			Log.e(TAG, e.getMessage(), e);
			eventCallback.onError(DATA_KEY_GET_FEIBI, e);
		}
	}
}
