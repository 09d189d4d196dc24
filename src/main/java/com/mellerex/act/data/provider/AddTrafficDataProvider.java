/*
 * Inserts one Traffic row through TrafficDao in doInBackground, then hands the outcome to the
 * optional listener in onPostExecute. Codes: 1 means a row was written, -3 means create reported
 * no rows, -1 means an exception, which goes to onError instead of onDataResponse.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.bean.Traffic;
import com.mellerex.act.data.db.TrafficDao;

/**
 * 添加流量记录DataProvider，写入本地TRAFFIC表
 * 
 * @see Traffic
 */
public class AddTrafficDataProvider extends BaseDataProvider<Traffic, Integer, Result<Traffic>> {

	public static final String DATA_KEY_ADD_TRAFFIC = "ADD_TRAFFIC";

	/**
	 * Overwritten by every addTraffic call, so it always belongs to the latest request.
	 */
	private IDataListener<Result<Traffic>> eventCallback;
	private TrafficDao trafficDao;

	public AddTrafficDataProvider(Context context) {
		super(context);
		trafficDao = new TrafficDao(context);
	}

	@Override
	protected Result<Traffic> doInBackground(Traffic... traffic) {
		Result<Traffic> result = new Result<Traffic>(DATA_KEY_ADD_TRAFFIC);
		try {
			// create返回写入的行数，1表示成功
			int count = trafficDao.getDao().create(traffic[0]);
			result.result = count > 0 ? 1 : -3;
			result.data = traffic[0];
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			result.result = -1;
			result.throwable = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result<Traffic> result) {
		// With no listener the result is dropped without notice.
		if (eventCallback != null) {
			if (result.result == -1) {
				eventCallback.onError(result.dataKey, result.throwable);
			} else {
				eventCallback.onDataResponse(result.dataKey, result.result, result);
			}
		}
	}

	/**
	 * 添加流量记录
	 * @param traffic 流量记录
	 * @param eventCallback 事件回调，可以为null
	 */
	public void addTraffic(Traffic traffic, IDataListener<Result<Traffic>> eventCallback) {
		this.eventCallback = eventCallback;
		execute(traffic);
	}
}
