/*
 * Queries mobile data traffic for a phone number and passes the parsed totals to a listener.
 * getDataFlowInfo posts the number to a fixed endpoint. On success the JSON is parsed on a new
 * worker thread, and the outcome goes as a Message to a Handler bound to the main looper, which
 * calls the listener there. A successful parse also stores the total and used values through spu
 * and broadcasts REFRESH_DATA_FLOW, both before the listener is called. HTTP failures skip the
 * worker thread and call onError directly from the response handler.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.bean.DataFlowInfo;
import com.mellerex.act.common.Consts;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 流量数据提供者
 */
public class DataFlowDataProvider extends BaseDataProvider {
	/** 获取数据流量 */
	public static final String DATA_KEY_GET_DATA_FLOW_INFO = "getDataFlowInfo";
	
	public DataFlowDataProvider(Context context) {
		super(context);
	}

	/**
	 * from is an optional caller tag used only for the debug log; its first element is logged when
	 * present.
	 */
	public void getDataFlowInfo(final String mobile, final IDataListener<Result<DataFlowInfo>> eventCallback, String... from) {
		if (from != null && from.length > 0) {
			Log.d(TAG, "getDataFlowInfo from " + from[0]);
		}
		try {
			// Runs on the main thread whichever thread posted the message. msg.what carries the
			// result code, with -5 reserved for exceptions whose Throwable is in msg.obj. A code
			// of 2 ends with no callback, and every other code, including 0 when resultCode is
			// absent, reaches onDataResponse.
			final Handler handler = new Handler(Looper.getMainLooper()) {

				@Override
				public void handleMessage(Message msg) {
					switch(msg.what) {
					case -5:
						eventCallback.onError(DATA_KEY_GET_DATA_FLOW_INFO, (Throwable)msg.obj);
						break;
					case 2:
						break;
					default:
						eventCallback.onDataResponse(DATA_KEY_GET_DATA_FLOW_INFO, msg.what, (Result<DataFlowInfo>)msg.obj);
						break;
					}
				}
			};

			String url = "http://m.carrier.example/MasterSP-Wap/externalInterface/trafficQuery.do";
			Log.d(TAG, "url=" + url);
			
			Map<String, String> paramsMap = new LinkedHashMap<String, String>();
			paramsMap.put("phoneNum", mobile);
			
			RequestParams requestParams = new RequestParams(paramsMap);
			asyncHttpClient.post(url, requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_GET_DATA_FLOW_INFO, throwable);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					Log.e(TAG, throwable.getMessage(), throwable);
					eventCallback.onError(DATA_KEY_GET_DATA_FLOW_INFO, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
					Log.d(TAG, "response=" + response);
					// Parsing runs on a throwaway thread instead of in the response callback, and
					// its outcome reaches the listener only through handler.
					Thread thread = new Thread() {
						@Override
						public void run() {
							Looper.prepare();
							try {
								int resultCode = response.optInt("resultCode");
								String resultDesc = response.optString("resultMessage");
								Result<DataFlowInfo> result = new Result<DataFlowInfo>(DATA_KEY_GET_DATA_FLOW_INFO, resultCode, resultDesc);
								// Only code 1 fills result.data, saves the values and broadcasts;
								// any other code is delivered with data left unset.
								if (resultCode == 1) {
									DataFlowInfo dataFlowInfo = new DataFlowInfo();
									// optDouble yields NaN for a missing key, and NaN stays NaN
									// after narrowing to float.
									dataFlowInfo.totalFlow = Double.valueOf(response.optDouble("totalFlow")).floatValue();
									dataFlowInfo.useFlow = Double.valueOf(response.optDouble("useFlow")).floatValue();
									dataFlowInfo.paymentMode = response.optInt("paymentMode");
									
									List<DataFlowInfo> subDataFlowInfoList = new ArrayList<DataFlowInfo>();
									
									// getJSONArray throws when "data" is missing, and the catch
									// below turns that into a -5 message, so a code-1 response
									// without a sub-package list reaches the listener as onError.
									JSONArray data = response.getJSONArray("data");
									for (int i=0; i<data.length(); i++) {
										JSONObject subDataFlowObj = data.getJSONObject(i);
										DataFlowInfo subDataFlowInfo = new DataFlowInfo();
										subDataFlowInfo.name = subDataFlowObj.optString("offerName");
										subDataFlowInfo.totalFlow = Double.valueOf(subDataFlowObj.optDouble("total")).floatValue();
										subDataFlowInfo.useFlow = Double.valueOf(subDataFlowObj.optDouble("already")).floatValue();
										
										subDataFlowInfoList.add(subDataFlowInfo);
									}
									dataFlowInfo.subPackageList = subDataFlowInfoList;
									result.data = dataFlowInfo;
									
									//保存流量值到本地
									spu.setTotalDataFlow(dataFlowInfo.totalFlow);
									spu.setUsedDataFlow(dataFlowInfo.useFlow);
									
									// 发送广播，通知流量值已刷新
									Intent intent = new Intent(Consts.Action.REFRESH_DATA_FLOW);
									context.sendBroadcast(intent);
								}
								
								handler.obtainMessage(resultCode, result).sendToTarget();
							} catch (Exception e) {
								Log.e(TAG, e.getMessage(), e);
								// Exceptions from parsing, from spu or from the broadcast all end
								// here as a -5 message.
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
			// Catches failures while building the handler or the request; errors at response time
			// are handled in the callbacks above.
			Log.e(TAG, e.getMessage(), e);
			eventCallback.onError(DATA_KEY_GET_DATA_FLOW_INFO, e);
		}
	}
}
