/*
 * Reads every stored AppTraffic row from the local database in the background and hands the list
 * to a listener. queryAppTraffic stores the listener in a field before calling execute().
 * doInBackground encodes the outcome in result.result: 1 when rows were found, -3 for a null or
 * empty list, -1 for an exception. onPostExecute sends -1 to onError and the other codes to
 * onDataResponse with the list.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.bean.AppTraffic;
import com.mellerex.act.data.db.AppTrafficDao;

import java.util.List;

/**
 * 查询应用流量列表数据提供者
 * 
 * @see AppTraffic
 *
 */
public class QueryAppTrafficDataProvider extends BaseDataProvider<AppTraffic, Integer, Result<List<AppTraffic>>> {

	public static final String DATA_KEY_QUERY_APP_TRAFFIC = "QUERY_APP_TRAFFIC";
	
	/**
	 * Set only by queryAppTraffic; while it is null, onPostExecute drops the result.
	 */
	private IDataListener<List<AppTraffic>> eventCallback;
	private AppTrafficDao appTrafficDao;
	
	public QueryAppTrafficDataProvider(Context context) {
		super(context);
		appTrafficDao = new AppTrafficDao(context);
	}

	/**
	 * Worker线程
	 */
	@Override
	protected Result<List<AppTraffic>> doInBackground(AppTraffic... appTraffic) {
		Result<List<AppTraffic>> result = new Result<List<AppTraffic>>(DATA_KEY_QUERY_APP_TRAFFIC);
		try {
			List<AppTraffic> appTraffics = appTrafficDao.getDao().queryForAll();
			//非空则表示查询到数据
			result.result = Utils.collectionIsNullOrEmpty(appTraffics) ? -3 : 1;
			result.data = appTraffics;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			result.result = -1;
			result.throwable = e;
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(Result<List<AppTraffic>> result) {
		if(eventCallback != null) {
			if(result.result == -1) {
				eventCallback.onError(result.dataKey, result.throwable);
			} else {
				eventCallback.onDataResponse(result.dataKey, result.result, result.data);
			}
		}
	}
	
	/**
	 * 查询应用流量查询事件
	 */
	public void queryAppTraffic(IDataListener<List<AppTraffic>> eventCallback) {
		this.eventCallback = eventCallback;
		this.execute();
	}
	
}
