/*
 * Holds one month's traffic counts as a row of the ORMLite-mapped view named by
 * DBConsts.VIEW_TRAFFIC_STATS_BY_MONTH. It has the same byte columns as TrafficStatsByDay and
 * differs only in keying rows by a month string instead of a date. Column names all come from
 * DBConsts, so renaming one there changes it for both classes.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellerex.act.common.DBConsts;

@DatabaseTable(tableName = DBConsts.VIEW_TRAFFIC_STATS_BY_MONTH)
public class TrafficStatsByMonth extends BaseDto {

	/**
	 * ORMLite needs this no-argument constructor to create instances from query results.
	 */
	public TrafficStatsByMonth() {
	}

	public TrafficStatsByMonth(String month, long mobileRxBytes, long mobileTxBytes,
			long otherRxBytes, long otherTxBytes, long littleOneRxBytes, long littleOneTxBytes,
			long totalRxBytes, long totalTxBytes) {
		super();
		this.month = month;
		this.mobileRxBytes = mobileRxBytes;
		this.mobileTxBytes = mobileTxBytes;
		this.otherRxBytes = otherRxBytes;
		this.otherTxBytes = otherTxBytes;
		this.littleOneRxBytes = littleOneRxBytes;
		this.littleOneTxBytes = littleOneTxBytes;
		this.totalRxBytes = totalRxBytes;
		this.totalTxBytes = totalTxBytes;
	}

	/**
	 * With generatedId the database supplies this value on insert; objects made with the full
	 * constructor keep 0 until then.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	public long id; // 自增主键
	
	/**
	 * The month is stored as text, so ordering by it follows string order rather than calendar
	 * order.
	 */
	@DatabaseField(columnName = DBConsts.COL_MONTH)
	public String month; // 月份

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
