/*
 * Looks up the call-log records that match a CallLog used as query input, through CallLogDao, and
 * delivers them to one listener. queryCallLog stores the listener and starts execute with the
 * query object. doInBackground turns the DAO outcome into a code: 1 when records are found, -3
 * when the list is null or empty, and -1 with the throwable when the DAO throws. onPostExecute
 * sends -1 to onError and every other code to onDataResponse.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.bean.CallLog;
import com.mellerex.act.data.db.CallLogDao;

import java.util.List;

public class QueryCallLogDataProvider extends BaseDataProvider<CallLog, Integer, Result<List<CallLog>>>{

	public static final String DATA_KEY_QUERY_CALL_LOG = "queryCallLog";

	/**
	 * There is one listener per instance, and each queryCallLog call overwrites it. onPostExecute
	 * reads whichever listener is stored when the work finishes.
	 */
	private IDataListener<List<CallLog>> eventCallback;		
	private CallLogDao callLogDao;

	public QueryCallLogDataProvider(Context context) {
		super(context);
		callLogDao = new CallLogDao(context);
	}

	@Override
	protected Result<List<CallLog>> doInBackground(CallLog... callLog) {
		Result<List<CallLog>> result = new Result<List<CallLog>>(DATA_KEY_QUERY_CALL_LOG);
		try {
			List<CallLog> log = callLogDao.query(callLog[0]);

			if(!Utils.collectionIsNullOrEmpty(log)) {
				result.result = 1;
			} else {
				result.result = -3;
			}

			result.data = log;
		} catch (Exception e) {
			// The exception is logged and turned into code -1 instead of being rethrown, so the
			// listener hears about it through onError.
			Log.e(TAG, e.getMessage(), e);
			result.result = -1;
			result.throwable = e;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Result<List<CallLog>> result) {

		if (eventCallback != null) {
			if(result.result == -1) {
				eventCallback.onError(result.dataKey, result.throwable);
			} else {
				// Unlike the other providers here, this passes the bare list and not the Result
				// wrapper. On code -3 that list may be null or empty.
				eventCallback.onDataResponse(result.dataKey, result.result, result.data);
			}
		}

	}

	/**
	 * 查询通话详单
	 * @param callLog 参数
	 * @param eventCallback 事件回调
	 */
	public void queryCallLog(CallLog callLog, IDataListener<List<CallLog>> eventCallback) {

		this.eventCallback = eventCallback;		

		execute(callLog);
	}


}
