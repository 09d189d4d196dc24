/*
 * Holds one day's traffic counts as a row of the ORMLite-mapped view named by
 * DBConsts.VIEW_TRAFFIC_STATS_BY_DAY. Received and sent bytes are split into mobile, other,
 * littleOne and total columns. Every column name comes from DBConsts, so this class,
 * TrafficStatsByMonth and the schema share one set of names.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellerex.act.common.DBConsts;

@DatabaseTable(tableName = DBConsts.VIEW_TRAFFIC_STATS_BY_DAY)
public class TrafficStatsByDay extends BaseDto {

	/**
	 * ORMLite needs this no-argument constructor to create instances when it maps query results
	 * back into objects.
	 */
	public TrafficStatsByDay() {
	}

	/**
	 * Fills every mapped field except id, so objects built here carry id 0 until the database
	 * assigns one.
	 */
	public TrafficStatsByDay(String date, long mobileRxBytes, long mobileTxBytes,
			long otherRxBytes, long otherTxBytes, long littleOneRxBytes, long littleOneTxBytes,
			long totalRxBytes, long totalTxBytes) {
		super();
		this.date = date;
		this.mobileRxBytes = mobileRxBytes;
		this.mobileTxBytes = mobileTxBytes;
		this.otherRxBytes = otherRxBytes;
		this.otherTxBytes = otherTxBytes;
		this.littleOneRxBytes = littleOneRxBytes;
		this.littleOneTxBytes = littleOneTxBytes;
		this.totalRxBytes = totalRxBytes;
		this.totalTxBytes = totalTxBytes;
	}

	@DatabaseField(columnName = "_id", generatedId = true)
	public long id; // 自增主键
	
	/**
	 * The date column name is shared with the call log table, which also uses COL_DATE.
	 */
	@DatabaseField(columnName = DBConsts.COL_DATE)
	public String date; // 日期

	@DatabaseField(columnName = DBConsts.COL_MOBILE_RX_BYTES)
	public long mobileRxBytes; // 数据流量接收字节数
	
	@DatabaseField(columnName = DBConsts.COL_MOBILE_TX_BYTES)
	public long mobileTxBytes; // 数据流量发送字节数
	
	@DatabaseField(columnName = DBConsts.COL_OTHER_RX_BYTES)
	public long otherRxBytes; // 非数据流量接收字节数，包括WIFI
	
	@DatabaseField(columnName = DBConsts.COL_OTHER_TX_BYTES)
	public long otherTxBytes; // 非数据流量发送字节数，包括WIFI
	
	@DatabaseField(columnName = DBConsts.COL_LITTLE_ONE_RX_BYTES)
	public long littleOneRxBytes; // 小翼管家数据流量接收字节数
	
	@DatabaseField(columnName = DBConsts.COL_LITTLE_ONE_TX_BYTES)
	public long littleOneTxBytes; // 小翼管家数据流量发送字节数
	
	@DatabaseField(columnName = DBConsts.COL_TOTAL_RX_BYTES)
	public long totalRxBytes; // 总流量接收字节数
	
	@DatabaseField(columnName = DBConsts.COL_TOTAL_TX_BYTES)
	public long totalTxBytes; // 总流量发送字节数
}
