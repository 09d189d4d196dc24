/*
 * Plain record of an id, description, feibi amount, type and time, with no behavior.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import java.util.Date;

/**
 * 飞币历史信息
 */
public class FeibiHistoryInfo extends BaseDto {
	public int id;
	public String desc;
	public int feibi;
	public int type;
	public Date time;
}
