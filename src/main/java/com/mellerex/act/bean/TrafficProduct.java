package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import java.util.ArrayList;
import java.util.List;

public class TrafficProduct extends BaseDto {
	public int id;
	public String name;
	public String size;	// 流量值
	public int integral; // 所需积分
	public int type; //流量类型 1全国，2省内
	public String price; //价格，以元为单位
	public String imageUrl; //流量图片
	public String des; //说明
	public int flag; //积分兑流量1为关闭，2为开启
	public String code; //流量编号
	public int sort; //排序值
	public int monthCount; //支持包月数量
	/**
	 * Starts as an empty list rather than null, so callers can iterate it before any monthly dates
	 * are added.
	 */
	public List<int[]> subProduct = new ArrayList<int[]>(); //包月日期
}
