/*
 * Marks stored call logs that were not yet submitted as submitted, through CallLogDao, and reports
 * how many rows changed. modifyToSent keeps the listener and calls execute(). doInBackground does
 * the update, and onPostExecute turns the Result into either onError or onDataResponse.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.bean.CallLog;
import com.mellerex.act.data.db.CallLogDao;

/**
 * 修改呼叫记录DataProvider，用于将未提交的呼叫记录标记为已提交
 * 
 */
public class ModifyCallLogDataProvider extends BaseDataProvider<CallLog, Integer, Result<Integer>> {
	/** 修改呼叫记录-未提交到已提交 */
	public static final String DATA_KEY_MODIFY_CALL_LOG_TO_SENT = "modifyCallLogToSent";
	private CallLogDao callLogDao;
	/**
	 * Replaced on every modifyToSent call; when it is null the outcome is never reported.
	 */
	private IDataListener<Integer> eventCallback;

	/**
	 * 初始化ModifyCallLogDataProvider
	 * 
	 * @param context
	 */
	public ModifyCallLogDataProvider(Context context) {
		super(context);
		callLogDao = new CallLogDao(context);
	}

	@Override
	protected Result<Integer> doInBackground(CallLog... callLog) {
		Result<Integer> result = new Result<Integer>(DATA_KEY_MODIFY_CALL_LOG_TO_SENT);
		try {
			int affectedCount = 0;
			// The update runs only when no CallLog arguments are passed, as modifyToSent does.
			// With arguments nothing changes and the result is -3.
			if (callLog == null || callLog.length == 0) {
				affectedCount = callLogDao.modifyStateToSent();
			}
			// For example 3 updated rows give result 1 with data 3, and 0 rows give -3 with data
			// 0.
			result.result = affectedCount > 0 ? 1 : -3;
			result.data = affectedCount;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			result.result = -1;
			result.throwable = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result<Integer> result) {
		if (this.eventCallback != null) {
			// Only -1, set by the catch, counts as an error; -3 still reaches onDataResponse.
			if (result.result == -1) {
				this.eventCallback.onError(result.dataKey, result.throwable);
			} else {
				this.eventCallback.onDataResponse(result.dataKey, result.result, result.data);
			}
		}
	}

	/**
	 * 修改呼叫记录-未提交到已提交
	 * 
	 * @param eventCallback
	 *            回调接口
	 */
	public void modifyToSent(IDataListener<Integer> eventCallback) {
		this.eventCallback = eventCallback;
		execute();
	}
}
