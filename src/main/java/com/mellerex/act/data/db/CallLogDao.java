/*
 * Reads and updates call-log rows in the per-mobile database. query builds its filter from a
 * CallLog template in which a negative int, an empty phone number or a null time means no filter.
 * It always requires a non-null account and returns rows newest first. modifyStateToSent moves
 * every row in state 1 to state 2.
 */
package com.mellerex.act.data.db;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.bean.CallLog;
import com.mellerex.act.common.DBConsts;
import com.mellerex.act.utils.SharedPreferencesUtil;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class CallLogDao extends BaseDao<CallLog,Long>{

	public CallLogDao(Context context) {
		super(context, DBConsts.DB_NAME_LITTLE_ONE_PRE_FIX + "_" + SharedPreferencesUtil.getInstance(context).getMobile() + ".db", DBConsts.DB_VERSION_LITTLE_ONE);
	}

	public List<CallLog> query(CallLog callLog) {
		List<CallLog> list = null;
		try {
			// false makes the order descending, newest first.
			QueryBuilder<CallLog, Long> builder = getDao().queryBuilder().orderBy(DBConsts.COL_TIME,false);
			Where<CallLog,Long> where = builder.where();
			where.isNotNull(DBConsts.COL_ACCOUNT);
			if(!Utils.isEmpty(callLog.phoneNumber)){
				where.and().eq(DBConsts.COL_PHONE_NUMBER, callLog.phoneNumber);
			}
			// A negative value disables this filter, as for isClick and isHasShow.
			if(callLog.state >= 0){
				where.and().eq(DBConsts.COL_STATE, callLog.state);
			}
			if(callLog.isClick >= 0){
				where.and().eq(DBConsts.COL_IS_CLICK, callLog.isClick);
			}
			if(callLog.isHasShow >= 0){
				where.and().eq(DBConsts.COL_IS_HAS_SHOW, callLog.isHasShow);
			}
			// Matches rows whose TIME falls on the same day as callLog.time, formatted with
			// SHORT_DATE_FORMATER.
			if(callLog.time != null)
				where.and().raw("date(TIME)=" +"'"+Utils.SHORT_DATE_FORMATER.format(callLog.time)+"'");
			Log.d(TAG,"sql="+where.getStatement());
			list = where.query();
		} catch (SQLException e) {
			Log.e(TAG,e.getMessage(),e);
		}
		// Returns null, not an empty list, when the query throws.
		return list;
	}

	/**
	 * 更新通话记录状态,将状态1改为2(已上传)
	 */
	public int modifyStateToSent(){
		int count = 0;
		try {
			UpdateBuilder<CallLog, Long> builder = getDao().updateBuilder();
			builder.updateColumnValue(DBConsts.COL_STATE,2);
			Where<CallLog,Long> where = builder.where();
			where.eq(DBConsts.COL_STATE, 1);
			Log.d(TAG, "sql=" + builder.prepareStatementString());
			count = builder.update();
		} catch (SQLException e) {
			Log.e(TAG,e.getMessage(),e);
		}
		// 0 means either no state-1 rows or a failed update.
		return count;
	}

}
