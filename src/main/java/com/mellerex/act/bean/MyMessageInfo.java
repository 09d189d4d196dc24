/*
 * Stores one message as an ORMLite row. msgId is the primary key, assigned by the code rather than
 * generated, and sendTime is indexed.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellerex.act.common.DBConsts;

@DatabaseTable(tableName = DBConsts.TABLE_MY_MESSAGE)
public class MyMessageInfo extends BaseDto {
	private static final long serialVersionUID = 1L;

	/**
	 * As the id column, msgId cannot be stored twice as separate rows.
	 */
	@DatabaseField(id = true)
	public long msgId;
	@DatabaseField
	public String title;
	@DatabaseField
	public int type;
	@DatabaseField
	public String alert;
	@DatabaseField
	public String phone;
	@DatabaseField
	public String content;
	@DatabaseField
	public int state;
	@DatabaseField(index = true)
	public long sendTime;
	@DatabaseField
	public String exter; 
}
