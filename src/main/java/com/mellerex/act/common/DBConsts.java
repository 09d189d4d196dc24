/*
 * Names the littleOne database and its schema version, plus the table, view and column names used
 * by ORMLite-mapped classes such as TrafficStatsByDay. It also provides one lazily created
 * instance that tells the framework base class where database files are kept. Mapped classes read
 * these constants in their annotations, so the names here are what actually reach the database.
 */
package com.mellerex.act.common;

import android.content.Context;

import cn.mellerex.framework.android.data.db.BaseDBConsts;

import com.mellerex.act.LittleOneApplication;

/**
 * 如果表字段发生变更, 则数据库版本号需要做相应变更
 * 如果要重新建表, 则表名要相应变更
 */

public class DBConsts extends BaseDBConsts {
	public static final String DB_NAME_LITTLE_ONE_PRE_FIX = "littleOne";
	public static final int DB_VERSION_LITTLE_ONE = 5;
	
	public static final String TABLE_TRAFFIC = "TRAFFIC"; //流量表  
	
	public static final String TABLE_APP_TRAFFIC = "APP_TRAFFIC"; //各应用流量数据表
	public static final String COL_PACKAGE_NAME = "PACKAGE_NAME"; //应用包名  
	public static final String COL_RX_BYTES = "RX_BYTES"; //数据流量接收字节数  
	public static final String COL_TX_BYTES = "TX_BYTES"; //数据流量发送字节数	
	
	public static final String TABLE_CALL_LOG = "CALL_LOG"; //通话记录表  
	public static final String COL_PHONE_NUMBER = "PHONE_NUMBER"; //电话号码  
	public static final String COL_TYPE = "TYPE"; //通讯录类型 （1：已接来电，2：已拨电话）  
	/**
	 * Besides the call log, TrafficStatsByDay maps its date field to this column.
	 */
	public static final String COL_DATE = "DATE"; //通话时间
	
	public static final String TABLE_MY_MESSAGE = "MY_MESSAGE"; //我的消息表  
	public static final String COL_STATE = "STATE"; //消息状态
	public static final String COL_TIME = "TIME"; //消息时间
	public static final String COL_AD_URL = "AD_URL"; //图片广告url
	public static final String COL_IS_CLICK = "IS_CLICK"; //广告是否已点击
	public static final String COL_IS_HAS_SHOW = "IS_HAS_SHOW"; //广告是否已展示
	
	public static final String COL_ACCOUNT = "ACCOUNT"; //登录账号
	
	/**
	 * The byte columns below are shared by both traffic stats classes, so renaming one changes it
	 * in the day and month views alike.
	 */
	public static final String COL_MONTH = "MONTH"; //月份
	public static final String COL_OTHER_RX_BYTES = "OTHER_RX_BYTES"; //非数据流量接收字节数，包括wifi  
	public static final String COL_OTHER_TX_BYTES = "OTHER_TX_BYTES"; //非数据流量发送字节数，包括wifi	
	public static final String COL_MOBILE_RX_BYTES = "MOBILE_RX_BYTES"; //数据流量接收字节数  
	public static final String COL_MOBILE_TX_BYTES = "MOBILE_TX_BYTES"; //数据流量发送字节数	
	public static final String COL_LITTLE_ONE_RX_BYTES = "LITTLE_ONE_RX_BYTES"; //小翼管家数据流量接收字节数  
	public static final String COL_LITTLE_ONE_TX_BYTES = "LITTLE_ONE_TX_BYTES"; //小翼管家数据流量发送字节数
	public static final String COL_TOTAL_RX_BYTES = "TOTAL_RX_BYTES"; //总流量接收字节数  
	public static final String COL_TOTAL_TX_BYTES = "TOTAL_TX_BYTES"; //总流量发送字节数
	
	public static final String VIEW_TRAFFIC_STATS_BY_DAY = "TRAFFIC_STATS_BY_DAY"; //每天的流量统计视图
	public static final String VIEW_TRAFFIC_STATS_BY_MONTH = "TRAFFIC_STATS_BY_MONTY"; //每月的流量统计视图
	
	/**
	 * One instance for the process, created on the first call to either getInstance overload and
	 * returned by both afterwards.
	 */
	private static DBConsts dbConsts;

	public static DBConsts getInstance() {
		if (dbConsts == null) {
			dbConsts = new DBConsts();
		}
		return dbConsts;
	}
	
	/**
	 * Works exactly like the no-argument overload; the context argument is not read.
	 */
	public static DBConsts getInstance(Context context) {
		if (dbConsts == null) {
			dbConsts = new DBConsts();
		}
		
		return dbConsts;
	}

	/**
	 * 获取数据库主目录
	 */
	@Override
	public String getDbFolder(String dbName) {
		// dbName is ignored, so every database name resolves to the same db subfolder under the
		// app data folder.
		return LittleOneApplication.getAppDataFolderPath() + "/db";
	}
}
