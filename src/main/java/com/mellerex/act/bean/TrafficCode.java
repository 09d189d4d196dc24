/*
 * Plain record of one traffic code with its size text and userDate held as a long.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

/**
 * 流量券
 */
public class TrafficCode extends BaseDto {
	public String code;
	public String size;
	public long userDate;
}
