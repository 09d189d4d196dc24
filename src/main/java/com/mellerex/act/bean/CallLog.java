/*
 * Stores one call record as a row of the call log table through ORMLite and can turn itself into a
 * JSONObject. toJson copies account, phoneNumber under the key adPhoneNum, type, state, time and
 * isClick; adUrl, isHasShow and id are left out.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.mellerex.act.common.DBConsts;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通话记录类
 */
@DatabaseTable(tableName = DBConsts.TABLE_CALL_LOG)
public class CallLog extends BaseDto {

	/** _ID. */
	@DatabaseField(columnName = "_id", generatedId = true)
	public long id;
	/** 号码. */
	@DatabaseField(columnName = DBConsts.COL_PHONE_NUMBER)
	public String phoneNumber;
	/** 时间. */
	@DatabaseField(columnName = DBConsts.COL_TIME)
	public Date time;
	/** 所匹配的模式. */
	@DatabaseField(columnName = DBConsts.COL_TYPE)
	public int type;
	/** 广告地址. */
	@DatabaseField(columnName = DBConsts.COL_AD_URL)
	public String adUrl;
	/** 用户帐号. */
	@DatabaseField(columnName = DBConsts.COL_ACCOUNT)
	public String account;

	/**
	 * Defaults to -1, as do isClick and isHasShow, until a value is assigned or read from the
	 * column.
	 */
	@DatabaseField(columnName = DBConsts.COL_STATE)
	public int state = -1;

	/** 是否已点击 */
	@DatabaseField(columnName = DBConsts.COL_IS_CLICK)
	public int isClick = -1;

	/** 是否已显示 */
	@DatabaseField(columnName = DBConsts.COL_IS_HAS_SHOW)
	public int isHasShow = -1;

	/**
	 * Has no DatabaseField annotation, so ORMLite leaves it out of the table; each CallLog creates
	 * its own formatter.
	 */
	private DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * 将数据转成Json格式数据
	 */
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("account", account);
			json.put("adPhoneNum", phoneNumber);
			json.put("type", type);
			json.put("state", state);
			// time must be non-null here: a NullPointerException from the formatter is not a
			// JSONException, so the catch below would not handle it.
			json.put("time", df.format(time));
			json.put("isClick", isClick);
		} catch (JSONException e) {
			// A failed put is only printed, and the object built so far is still returned.
			e.printStackTrace();
		}
		return json;
	}

}
