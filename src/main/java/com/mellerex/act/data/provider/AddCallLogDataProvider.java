/*
 * Inserts one CallLog row through CallLogDao in doInBackground, then hands the outcome to the
 * optional listener in onPostExecute. Codes: 1 means a row was written, -3 means create reported
 * no rows, -1 means an exception, which goes to onError instead of onDataResponse.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.bean.CallLog;
import com.mellerex.act.data.db.CallLogDao;

/**
 * 添加通话广告记录DataProvider，写入本地CALL_LOG表
 * 
 * @see CallLog
 */
public class AddCallLogDataProvider extends BaseDataProvider<CallLog, Integer, Result<CallLog>> {

	public static final String DATA_KEY_ADD_CALL_LOG = "ADD_CALL_LOG";

	/**
	 * Overwritten by every addCallLog call, so it always belongs to the latest request.
	 */
	private IDataListener<Result<CallLog>> eventCallback;
	private CallLogDao callLogDao;

	public AddCallLogDataProvider(Context context) {
		super(context);
		callLogDao = new CallLogDao(context);
	}

	@Override
	protected Result<CallLog> doInBackground(CallLog... callLog) {
		Result<CallLog> result = new Result<CallLog>(DATA_KEY_ADD_CALL_LOG);
		try {
			// create返回写入的行数，1表示成功
			int count = callLogDao.getDao().create(callLog[0]);
			result.result = count > 0 ? 1 : -3;
			result.data = callLog[0];
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			result.result = -1;
			result.throwable = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result<CallLog> result) {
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
	 * 添加通话广告记录
	 * @param callLog 通话记录
	 * @param eventCallback 事件回调，可以为null
	 */
	public void addCallLog(CallLog callLog, IDataListener<Result<CallLog>> eventCallback) {
		this.eventCallback = eventCallback;
		execute(callLog);
	}
}
