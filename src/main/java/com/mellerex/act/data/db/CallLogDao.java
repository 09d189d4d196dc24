package com.mellerex.act.data.db;

import android.content.Context;
import android.util.Log;

import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.bean.CallLog;
import com.mellerex.act.utils.SharedPreferencesUtil;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class CallLogDao extends BaseDao<CallLog,Long>{

	public CallLogDao(Context context) {
		super(context, "littleOne_"+ SharedPreferencesUtil.getInstance(context).getMobile()+".db" , 5);
	}

	/**
	 * A field is left out of the filter when the phone number is empty, when state, isClick or
	 * isHasShow is negative, or when time is null. Rows with a null ACCOUNT are always excluded.
	 * Results are newest first, or null on SQLException.
	 */
	public List<CallLog> query(CallLog callLog) {
		List<CallLog> list = null;
		try {
			QueryBuilder<CallLog, Long> builder = getDao().queryBuilder().orderBy("TIME",false);
			Where<CallLog,Long> where = builder.where();
			where.isNotNull("ACCOUNT");
			if(!Utils.isEmpty(callLog.phoneNumber)){
				where.and().eq("PHONE_NUMBER", callLog.phoneNumber);
			}
			if(callLog.state >= 0){
				where.and().eq("STATE", callLog.state);
			}
			if(callLog.isClick >= 0){
				where.and().eq("IS_CLICK", callLog.isClick);
			}
			if(callLog.isHasShow >= 0){
				where.and().eq("IS_HAS_SHOW", callLog.isHasShow);
			}
			if(callLog.time != null)
				where.and().raw("date(TIME)=" +"'"+Utils.SHORT_DATE_FORMATER.format(callLog.time)+"'");
			Log.d(TAG,"sql="+where.getStatement());
			list = where.query();
		} catch (SQLException e) {
			Log.e(TAG,e.getMessage(),e);
		}
		return list;
	}

	/**
	 * 更新通话记录状态,将状态1改为2(已上传)
	 */
	public int modifyStateToSent(){
		int count = 0;
		try {
			UpdateBuilder<CallLog, Long> builder = getDao().updateBuilder();
			builder.updateColumnValue("STATE",2);
			Where<CallLog,Long> where = builder.where();
			where.eq("STATE", 1);
			Log.d(TAG, "sql=" + builder.prepareStatementString());
			// Returns how many rows moved from state 1 to 2. It returns 0 if nothing matched or
			// the update failed.
			count = builder.update();
		} catch (SQLException e) {
			Log.e(TAG,e.getMessage(),e);
		}
		return count;
	}

}
