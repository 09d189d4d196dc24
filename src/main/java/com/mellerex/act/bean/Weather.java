package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

/**
 * Holds city, publish time, temperature and weather text, all as strings.
 */
public class Weather extends BaseDto {
	public String city;
	public String publishTime;
	public String temperature;
	public String weather;
}
