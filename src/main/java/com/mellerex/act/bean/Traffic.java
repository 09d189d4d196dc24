/*
 * Maps one snapshot of byte counters to a row of the traffic table through ORMLite. The counts are
 * split into mobile, other and littleOne groups, each with received and sent bytes, plus total
 * columns. Nothing here checks that the totals equal the sum of the parts. ORMLite uses the empty
 * constructor when reading rows, and the other constructor fills every column except the generated
 * _id.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellerex.act.common.DBConsts;

import java.util.Date;

/**
 * 当前流量类
 */
@DatabaseTable(tableName = DBConsts.TABLE_TRAFFIC)
public class Traffic extends BaseDto {

	/** _ID. */
	@DatabaseField(columnName = "_id", generatedId = true)
	public long id;
	/** 时间. */
	@DatabaseField(columnName = DBConsts.COL_TIME)
	public Date time;
	/** 移动接收字节数. */
	@DatabaseField(columnName = DBConsts.COL_MOBILE_RX_BYTES)
	public long mobileRxBytes;
	/** 移动发送字节数. */
	@DatabaseField(columnName = DBConsts.COL_MOBILE_TX_BYTES)
	public long mobileTxBytes;
	/** 其他接收字节数. */
	@DatabaseField(columnName = DBConsts.COL_OTHER_RX_BYTES)
	public long otherRxBytes;
	/** 其他发送字节数. */
	@DatabaseField(columnName = DBConsts.COL_OTHER_TX_BYTES)
	public long otherTxBytes;

	/** 小能手接收字节数. */
	@DatabaseField(columnName = DBConsts.COL_LITTLE_ONE_RX_BYTES)
	public long littleOneRxBytes;
	/** 小能手发送字节数. */
	@DatabaseField(columnName = DBConsts.COL_LITTLE_ONE_TX_BYTES)
	public long littleOneTxBytes;

	/** 总接收字节数. */
	@DatabaseField(columnName = DBConsts.COL_TOTAL_RX_BYTES)
	public long totalRxBytes;
	/** 总发送字节数. */
	@DatabaseField(columnName = DBConsts.COL_TOTAL_TX_BYTES)
	public long totalTxBytes;

	public Traffic() {
	}

	/**
	 * The parameters follow the column order: time, then rx and tx pairs for mobile, other,
	 * littleOne and total. All of them are long, so swapping rx with tx still compiles.
	 */
	public Traffic(Date time, long mobileRxBytes, long mobileTxBytes, long otherRxBytes, long otherTxBytes, long littleOneRxBytes, long littleOneTxBytes,
			long totalRxBytes, long totalTxBytes) {
		this.time = time;
		this.mobileRxBytes = mobileRxBytes;
		this.mobileTxBytes = mobileTxBytes;
		this.otherRxBytes = otherRxBytes;
		this.otherTxBytes = otherTxBytes;
		this.littleOneRxBytes = littleOneRxBytes;
		this.littleOneTxBytes = littleOneTxBytes;
		this.totalRxBytes = totalRxBytes;
		this.totalTxBytes = totalTxBytes;
	}

}
