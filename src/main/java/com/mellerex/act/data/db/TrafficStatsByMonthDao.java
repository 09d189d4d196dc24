/*
 * Reads one row of the per-month traffic view built in BaseDao.
 */
package com.mellerex.act.data.db;

import android.content.Context;
import android.util.Log;

import com.mellerex.act.bean.TrafficStatsByMonth;
import com.mellerex.act.common.DBConsts;
import com.mellerex.act.utils.SharedPreferencesUtil;

import java.sql.SQLException;

public class TrafficStatsByMonthDao extends BaseDao<TrafficStatsByMonth,Long>{

	public TrafficStatsByMonthDao(Context context) {
		super(context, DBConsts.DB_NAME_LITTLE_ONE_PRE_FIX + "_" + SharedPreferencesUtil.getInstance(context).getMobile() + ".db", DBConsts.DB_VERSION_LITTLE_ONE);
	}

	public TrafficStatsByMonth query(String month){
		TrafficStatsByMonth data = null;
		try {
			// month must be in YYYY-MM form to match the view's grouping key. The result is null
			// when no row matches or the query fails.
			data = getDao().queryBuilder().where().eq(DBConsts.COL_MONTH, month).queryForFirst();
		} catch (SQLException e) {
			Log.e(TAG,e.getMessage(),e);
		}

		return data;
	}

}
