/*
 * Loads the traffic statistics for a single month from TrafficStatsByMonthDao and passes them to a
 * listener. queryTrafficStats keeps the listener in a field and runs execute with the month
 * string. doInBackground sets code 1 when a record comes back, -3 when the DAO returns null, and
 * -1 with the throwable when the DAO throws. onPostExecute sends -1 to onError and any other code,
 * with the full Result, to onDataResponse.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.bean.TrafficStatsByMonth;
import com.mellerex.act.data.db.TrafficStatsByMonthDao;

public class QueryTrafficStatsByMonthDataProvider extends BaseDataProvider<String, Integer, Result<TrafficStatsByMonth>>{

	public static final String DATA_KEY_QUERY_TRAFFIC_STATS_BY_MONTH = "QUERY_TRAFFIC_STATS_BY_MONTH";

	private IDataListener<Result<TrafficStatsByMonth>> eventCallback;		
	private TrafficStatsByMonthDao trafficStatsByMonthDao;

	public QueryTrafficStatsByMonthDataProvider(Context context) {
		super(context);
		trafficStatsByMonthDao = new TrafficStatsByMonthDao(context);
	}

	@Override
	protected Result<TrafficStatsByMonth> doInBackground(String... month) {
		Result<TrafficStatsByMonth> result = new Result<TrafficStatsByMonth>(DATA_KEY_QUERY_TRAFFIC_STATS_BY_MONTH);
		try {
			// Only the first argument is read, and it goes to the DAO unchanged.
			TrafficStatsByMonth trafficStatsByMonth = trafficStatsByMonthDao.query(month[0]);

			// A null record gives -3 with null data. This is reported as a normal response, not as
			// an error.
			if(trafficStatsByMonth != null) {
				result.result = 1;
			} else {
				result.result = -3;
			}

			result.data = trafficStatsByMonth;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			result.result = -1;
			result.throwable = e;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Result<TrafficStatsByMonth> result) {

		if (eventCallback != null) {
			if(result.result == -1) {
				eventCallback.onError(result.dataKey, result.throwable);
			} else {
				// The listener gets the whole Result, so the record is in result.data.
				eventCallback.onDataResponse(result.dataKey, result.result, result);
			}
		}

	}

	/**
	 * 查询月份的流量
	 * @param month 月份 如 2014-12
	 * @param eventCallback 事件回调
	 */
	public void queryTrafficStats(String month, IDataListener<Result<TrafficStatsByMonth>> eventCallback) {

		this.eventCallback = eventCallback;		

		// Each call replaces the stored listener before starting the query.
		execute(month);
	}


}
