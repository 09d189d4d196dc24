/*
 * Loads the traffic statistics for a single day from TrafficStatsByDayDao and reports them to a
 * listener. queryTrafficStats stores the listener and runs execute with the day string.
 * doInBackground sets code 1 when the DAO returns an object, -3 when it returns null, and -1 with
 * the throwable when it throws. onPostExecute routes -1 to onError and hands every other code,
 * with the full Result, to onDataResponse.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;

import com.mellerex.act.bean.TrafficStatsByDay;
import com.mellerex.act.data.db.TrafficStatsByDayDao;

public class QueryTrafficStatsByDayDataProvider extends BaseDataProvider<String, Integer, Result<TrafficStatsByDay>>{

	public static final String DATA_KEY_QUERY_TRAFFIC_STATS_BY_DAY = "QUERY_TRAFFIC_STATS_BY_DAY";

	private IDataListener<Result<TrafficStatsByDay>> eventCallback;		
	private TrafficStatsByDayDao trafficStatsByDayDao;

	public QueryTrafficStatsByDayDataProvider(Context context) {
		super(context);
		trafficStatsByDayDao = new TrafficStatsByDayDao(context);
	}

	@Override
	protected Result<TrafficStatsByDay> doInBackground(String... day) {
		Result<TrafficStatsByDay> result = new Result<TrafficStatsByDay>(DATA_KEY_QUERY_TRAFFIC_STATS_BY_DAY);
		try {
			// Only the first argument is used; any further values passed to execute are ignored.
			TrafficStatsByDay trafficStatsByDay = trafficStatsByDayDao.query(day[0]);

			// A missing record is not an error. It gives code -3 with null data, which still
			// reaches onDataResponse.
			if(trafficStatsByDay != null) {
				result.result = 1;
			} else {
				result.result = -3;
			}

			result.data = trafficStatsByDay;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			result.result = -1;
			result.throwable = e;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Result<TrafficStatsByDay> result) {

		if (eventCallback != null) {
			if(result.result == -1) {
				eventCallback.onError(result.dataKey, result.throwable);
			} else {
				// The listener receives the Result itself, so it reads the record from
				// result.data.
				eventCallback.onDataResponse(result.dataKey, result.result, result);
			}
		}

	}

	/**
	 * 查询日期的流量
	 * @param day 日期 如 2014-12-02
	 * @param eventCallback 事件回调
	 */
	public void queryTrafficStats(String day, IDataListener<Result<TrafficStatsByDay>> eventCallback) {

		this.eventCallback = eventCallback;		

		execute(day);
	}


}
