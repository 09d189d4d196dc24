/*
 * Fetches per-day traffic statistics for a date range from TrafficStatsByDayDao and delivers them
 * to a listener. queryTrafficStats passes the start and end dates to execute, and doInBackground
 * reads them as the first two varargs. It sets code 1 for a non-empty list, -3 for a null or empty
 * one, and -1 with the throwable when the DAO throws. onPostExecute sends -1 to onError and every
 * other code, with the full Result, to onDataResponse.
 */
package com.mellerex.act.data.provider;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.data.Result;
import cn.mellerex.framework.android.interfaces.IDataListener;
import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.bean.TrafficStatsByDay;
import com.mellerex.act.data.db.TrafficStatsByDayDao;

import java.util.List;

public class QueryTrafficStatsBetweenDaysDataProvider extends BaseDataProvider<String, Integer, Result<List<TrafficStatsByDay>>>{

	public static final String DATA_KEY_QUERY_TRAFFIC_STATS_BETWEEN_DAYS = "QUERY_TRAFFIC_STATS_BETWEEN_DAYS";

	private IDataListener<Result<List<TrafficStatsByDay>>> eventCallback;		
	private TrafficStatsByDayDao trafficStatsByDayDao;

	public QueryTrafficStatsBetweenDaysDataProvider(Context context) {
		super(context);
		trafficStatsByDayDao = new TrafficStatsByDayDao(context);
	}

	@Override
	protected Result<List<TrafficStatsByDay>> doInBackground(String... startDateAndEndDate) {
		// The Result starts with only the data key set; the branches below fill in the code, data
		// and throwable.
		Result<List<TrafficStatsByDay>> result = new Result<List<TrafficStatsByDay>>(DATA_KEY_QUERY_TRAFFIC_STATS_BETWEEN_DAYS);
		try {
			// At least two arguments are needed. They go to the DAO in the same start-then-end
			// order given to queryTrafficStats.
			List<TrafficStatsByDay> trafficStatsByDays = trafficStatsByDayDao.query(startDateAndEndDate[0], startDateAndEndDate[1]);

			if(!Utils.collectionIsNullOrEmpty(trafficStatsByDays)) {
				result.result = 1;
			} else {
				result.result = -3;
			}

			result.data = trafficStatsByDays;
		} catch (Exception e) {
			// The failure is logged and becomes code -1 instead of being thrown, so the listener
			// learns of it through onError.
			Log.e(TAG, e.getMessage(), e);
			result.result = -1;
			result.throwable = e;
		}

		return result;
	}

	@Override
	protected void onPostExecute(Result<List<TrafficStatsByDay>> result) {

		if (eventCallback != null) {
			if(result.result == -1) {
				eventCallback.onError(result.dataKey, result.throwable);
			} else {
				eventCallback.onDataResponse(result.dataKey, result.result, result);
			}
		}

	}

	/**
	 * 查询日期之间的流量
	 * @param startDate 开始日期 如 2014-12-02
	 * @param endDate 结束日期 如 2014-12-02
	 * @param eventCallback 事件回调
	 */
	public void queryTrafficStats(String startDate, String endDate, IDataListener<Result<List<TrafficStatsByDay>>> eventCallback) {

		this.eventCallback = eventCallback;		

		// The listener is stored before execute, because onPostExecute reads the field when the
		// query completes.
		execute(startDate, endDate);
	}


}
