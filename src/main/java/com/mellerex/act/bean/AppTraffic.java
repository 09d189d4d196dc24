/*
 * Maps one row of the app traffic table through ORMLite: the annotated fields become columns named
 * by DBConsts, and the database generates _id on insert. ORMLite uses the empty constructor when
 * reading rows, and the other constructor fills every column except id.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellerex.act.common.DBConsts;

import java.util.Date;

/**
 * 应用流量类
 */
@DatabaseTable(tableName = DBConsts.TABLE_APP_TRAFFIC)
public class AppTraffic extends BaseDto {

	/** _ID. */
	@DatabaseField(columnName = "_id", generatedId = true)
	public long id;
	/** 包名. */
	@DatabaseField(columnName = DBConsts.COL_PACKAGE_NAME)
	public String packageName;
	/** 时间. */
	@DatabaseField(columnName = DBConsts.COL_TIME)
	public Date time;
	/** 接收字节数. */
	@DatabaseField(columnName = DBConsts.COL_RX_BYTES)
	public long rxBytes;
	/** 发送字节数. */
	@DatabaseField(columnName = DBConsts.COL_TX_BYTES)
	public long txBytes;
	
	public AppTraffic() {
	}

	public AppTraffic(String packageName, Date time, long rxBytes, long txBytes) {
		this.packageName = packageName;
		this.time = time;
		this.rxBytes = rxBytes;
		this.txBytes = txBytes;
	}

}
