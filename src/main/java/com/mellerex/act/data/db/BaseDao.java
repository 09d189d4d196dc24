/*
 * Base for every DAO that works on the per-mobile database. It places the file in a folder from
 * DBConsts and creates four tables plus two aggregate views on first creation. On upgrade it adds
 * the tables introduced after older versions. createView drops and rebuilds a per-day and a
 * per-month view. Each view sums the byte columns of the traffic table, and the stats DAOs read
 * them by date or month string.
 */
package com.mellerex.act.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.mellerex.framework.android.data.db.dao.MellerexBaseDao;

import com.mellerex.act.bean.AppTraffic;
import com.mellerex.act.bean.CallLog;
import com.mellerex.act.bean.MyMessageInfo;
import com.mellerex.act.bean.Traffic;
import com.mellerex.act.common.DBConsts;
import com.mellerex.act.utils.SharedPreferencesUtil;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.Serializable;
import java.sql.SQLException;

public abstract class BaseDao<T, PK extends Serializable> extends MellerexBaseDao<T, PK> {

	/**
	 * Kept so onUpgrade can rebuild the expected per-mobile file name.
	 */
	private SharedPreferencesUtil spu;
	public BaseDao(Context context, String dbName, int version) {
		super(context, dbName, version);
		spu = SharedPreferencesUtil.getInstance(context);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
		// One try covers all steps, so a failure on one table skips the remaining tables and the
		// views.
		try {
			TableUtils.createTableIfNotExists(connectionSource, Traffic.class); // 创建流量统计表
			TableUtils.createTableIfNotExists(connectionSource, AppTraffic.class); // 创建app流量表
			TableUtils.createTableIfNotExists(connectionSource, MyMessageInfo.class); // 创建消息表
			TableUtils.createTableIfNotExists(connectionSource, CallLog.class); // 创建通话记录表
			// The views select from the traffic table, so they are built after it.
			createView();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(),e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade "+curDbName+" oldVersion:"+oldVersion +" newVersion:" +newVersion);

		// Upgrades run only when the open file matches the name built from the mobile number
		// stored now. If the stored number changed after this DAO was built, nothing is added.
		if((DBConsts.DB_NAME_LITTLE_ONE_PRE_FIX + "_" + spu.getMobile() + ".db").equals(curDbName)){
			// Steps are cumulative: a version 3 database runs both blocks, version 4 runs only the
			// second, and higher versions run neither.
			if (oldVersion <= 3) {
				try {
					TableUtils.createTableIfNotExists(connectionSource, AppTraffic.class);
					TableUtils.createTableIfNotExists(connectionSource, MyMessageInfo.class);
					// Views are rebuilt here because version 3 or older may lack them.
					createView();
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(),e);
				}
			}
			if (oldVersion <= 4) {
				try {
					TableUtils.createTableIfNotExists(connectionSource, CallLog.class);
				} catch (Exception e) {
					Log.e(TAG, e.getMessage(),e);
				}
			}
		}
	}

	@Override
	public File getDatabasePath(String dbName) {
		// The folder is created on demand. A failed mkdirs is only logged, and the path is still
		// returned.
		File path = new File(DBConsts.getInstance().getDbFolder(dbName));
		if(!path.exists()){
			boolean result = path.mkdirs();
			Log.d(TAG, "create "+path.getPath()+" result:"+result);
		}
		File dbFile =  new File(DBConsts.getInstance().getDbFolder(dbName), dbName);
		Log.i(TAG, "db path is " + dbFile.getPath());
		return dbFile;
	}

	/**
	 * Each view is dropped before creation, so a changed definition replaces the old one instead
	 * of being skipped by IF NOT EXISTS.
	 */
	private void createView(){
		try {
			//日汇总统计视图
			{
				//视图没有创建索引。如果数据量很大，频繁查询视图，
				// 需要将视图的数据导入到表中并创建索引，但是要注意视图的数据必须更新
				getDao().executeRawNoArgs("DROP VIEW IF EXISTS " + DBConsts.VIEW_TRAFFIC_STATS_BY_DAY);

				StringBuilder sb = new StringBuilder();
				sb.append("CREATE VIEW IF NOT EXISTS ");
				sb.append(DBConsts.VIEW_TRAFFIC_STATS_BY_DAY);
				sb.append(" AS ");

				sb.append("SELECT ");
				// _id is not aggregated, so SQLite takes it from one row of each group.
				sb.append("_id").append(",");
				// date(time,'start of day') yields a YYYY-MM-DD string, so rows are summed per
				// calendar day.
				sb.append("date(").append(DBConsts.COL_TIME).append(",'start of day')");
				sb.append(" as ").append(DBConsts.COL_DATE).append(",");
				sb.append("sum(").append(DBConsts.COL_MOBILE_RX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_MOBILE_RX_BYTES).append(",");
				sb.append("sum(").append(DBConsts.COL_MOBILE_TX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_MOBILE_TX_BYTES).append(",");
				sb.append("sum(").append(DBConsts.COL_OTHER_RX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_OTHER_RX_BYTES).append(",");
				sb.append("sum(").append(DBConsts.COL_OTHER_TX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_OTHER_TX_BYTES).append(",");
				sb.append("sum(").append(DBConsts.COL_LITTLE_ONE_RX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_LITTLE_ONE_RX_BYTES).append(",");
				sb.append("sum(").append(DBConsts.COL_LITTLE_ONE_TX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_LITTLE_ONE_TX_BYTES).append(",");
				sb.append("sum(").append(DBConsts.COL_TOTAL_RX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_TOTAL_RX_BYTES).append(",");
				sb.append("sum(").append(DBConsts.COL_TOTAL_TX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_TOTAL_TX_BYTES);
				sb.append(" from ").append(DBConsts.TABLE_TRAFFIC);
				sb.append(" group by ").append(DBConsts.COL_DATE);

				Log.d(TAG, "sql="+sb.toString());
				getDao().executeRawNoArgs(sb.toString());
			}

			//月汇总统计视图
			{
				//视图没有创建索引。如果数据量很大，频繁查询视图，
				// 需要将视图的数据导入到表中并创建索引，但是要注意视图的数据必须更新
				getDao().executeRawNoArgs("DROP VIEW IF EXISTS " + DBConsts.VIEW_TRAFFIC_STATS_BY_MONTH);

				StringBuilder sb = new StringBuilder();
				sb.append("CREATE VIEW IF NOT EXISTS ");
				sb.append(DBConsts.VIEW_TRAFFIC_STATS_BY_MONTH);
				sb.append(" AS ");

				sb.append("SELECT ");
				sb.append("_id").append(",");
				// strftime('%Y-%m') yields YYYY-MM, the form TrafficStatsByMonthDao.query compares
				// against.
				sb.append("strftime('%Y-%m',").append(DBConsts.COL_TIME).append(") as ").append(DBConsts.COL_MONTH).append(",");
				sb.append("sum(").append(DBConsts.COL_MOBILE_RX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_MOBILE_RX_BYTES).append(",");
				sb.append("sum(").append(DBConsts.COL_MOBILE_TX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_MOBILE_TX_BYTES).append(",");
				sb.append("sum(").append(DBConsts.COL_OTHER_RX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_OTHER_RX_BYTES).append(",");
				sb.append("sum(").append(DBConsts.COL_OTHER_TX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_OTHER_TX_BYTES).append(",");
				sb.append("sum(").append(DBConsts.COL_LITTLE_ONE_RX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_LITTLE_ONE_RX_BYTES).append(",");
				sb.append("sum(").append(DBConsts.COL_LITTLE_ONE_TX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_LITTLE_ONE_TX_BYTES).append(",");
				sb.append("sum(").append(DBConsts.COL_TOTAL_RX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_TOTAL_RX_BYTES).append(",");
				sb.append("sum(").append(DBConsts.COL_TOTAL_TX_BYTES).append(")");
				sb.append(" as ").append(DBConsts.COL_TOTAL_TX_BYTES);
				sb.append(" from ").append(DBConsts.TABLE_TRAFFIC);
				sb.append(" group by ").append(DBConsts.COL_MONTH);

				Log.d(TAG, "sql="+sb.toString());
				getDao().executeRawNoArgs(sb.toString());
			}

		} catch (SQLException e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

}
