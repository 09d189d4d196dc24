/*
 * Holds one advertisement's fields as public values with no logic; sort, type and action values
 * are stored here and not interpreted.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

public class AdInfo extends BaseDto {
	public int id;
	public String name;
	public int sort;
	public int actionType;
	public String description;
	public String action;
	public String fragment;
	public String detail;// 广告详情
	public int type;
	public String imgUrl;
	public String toUrl;

}
