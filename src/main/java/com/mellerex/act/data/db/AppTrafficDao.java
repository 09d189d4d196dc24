package com.mellerex.act.data.db;

import android.content.Context;
import android.util.Log;

import com.mellerex.act.bean.AppTraffic;
import com.mellerex.act.common.DBConsts;
import com.mellerex.act.utils.SharedPreferencesUtil;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import java.sql.SQLException;
import java.util.Collection;

public class AppTrafficDao extends BaseDao<AppTraffic,Long>{
	
	public AppTrafficDao(Context context) {
		// The file is named after the stored mobile number, so each number gets its own database.
		// Every DAO here passes this name and DB_VERSION_LITTLE_ONE.
		super(context, DBConsts.DB_NAME_LITTLE_ONE_PRE_FIX + "_" + SharedPreferencesUtil.getInstance(context).getMobile() + ".db", DBConsts.DB_VERSION_LITTLE_ONE);
	}

	/**
	 * Inserts every row inside one transaction and returns how many create() calls finished. On
	 * SQLException the transaction is rolled back, the connection released, and it returns 0.
	 */
	public long addAll(Collection<AppTraffic> list){
		long success = 0;
		ConnectionSource conn = null;
		DatabaseConnection dc = null;
		//开启事务,批量添加
		try {
			conn = getDao().getConnectionSource();
			dc = conn.getReadWriteConnection();
			getDao().setAutoCommit(dc, false);
			for(AppTraffic data:list){
				getDao().create(data);
				success++;
			}
			getDao().commit(dc);//提交事务
			getDao().setAutoCommit(dc, true);
			conn.releaseConnection(dc);
		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(),e);
			//回滚事务,一条也没有添加
			success = 0;
			if (dc != null) {
				try {
					if (!getDao().isAutoCommit(dc)) {
						getDao().rollBack(dc);
						getDao().setAutoCommit(dc, true);
					}
					conn.releaseConnection(dc);
				} catch (SQLException e1) {
					Log.e(TAG, e1.getMessage(), e1);
				}
			}
		}
		
		return success;
	}

}
