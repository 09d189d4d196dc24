package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

/**
 * 园地页内容实体类
 */
public class ParkIndex extends BaseDto{
	public int id;// 主键
	public String name;// 名称
	public String msg;// 描述信息
	public String imgUrl;// 图片路径
	public String url;// 网址
	public int sort;// 序号
	public int type;// 园地模块类型
	/**
	 * isNew and state are int codes, not booleans.
	 */
	public int isNew;// 是否最新
	public int state;// 在线状态
	public int redNum;// 园地页图标上的红点上的数字
}
