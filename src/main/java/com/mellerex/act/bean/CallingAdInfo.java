/*
 * Plain holder for an id, image URL, link URL and state, with only an empty constructor.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

public class CallingAdInfo extends BaseDto{
	public int id;
	public String imgUrl;
	public String url;
	public int state;
	
	public CallingAdInfo(){}
}
