/*
 * Reads rows from the per-day traffic view built in BaseDao, keyed by its date string.
 */
package com.mellerex.act.data.db;

import android.content.Context;
import android.util.Log;

import com.mellerex.act.bean.TrafficStatsByDay;
import com.mellerex.act.common.DBConsts;
import com.mellerex.act.utils.SharedPreferencesUtil;

import java.sql.SQLException;
import java.util.List;

public class TrafficStatsByDayDao extends BaseDao<TrafficStatsByDay,Long>{

	public TrafficStatsByDayDao(Context context) {
		super(context, DBConsts.DB_NAME_LITTLE_ONE_PRE_FIX + "_" + SharedPreferencesUtil.getInstance(context).getMobile() + ".db", DBConsts.DB_VERSION_LITTLE_ONE);
	}

	public List<TrafficStatsByDay> query(String startDate,String endDate){
		List<TrafficStatsByDay> list = null;
		try {
			// between is inclusive at both ends. The YYYY-MM-DD strings compare as text, and text
			// order matches date order.
			list = getDao().queryBuilder().where().between(DBConsts.COL_DATE, startDate, endDate).query();

		} catch (SQLException e) {
			Log.e(TAG,e.getMessage(),e);
		}

		// Null when the query throws.
		return list;
	}

	public TrafficStatsByDay query(String date){
		TrafficStatsByDay data = null;
		try {
			// The view groups by date, so at most one row matches a given day.
			data = getDao().queryBuilder().where().eq(DBConsts.COL_DATE, date).queryForFirst();
		} catch (SQLException e) {
			Log.e(TAG,e.getMessage(),e);
		}

		return data;
	}
}
