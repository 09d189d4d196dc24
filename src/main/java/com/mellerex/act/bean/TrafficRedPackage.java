package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import java.util.Date;
import java.util.List;

/**
 * One red-package record, which may also carry a list of child records of the same type.
 */
public class TrafficRedPackage extends BaseDto {
	public int id;
	public String name;
	public String size;	// 流量大小
	public String price;	// 流量价格
	public int feibi; //所需飞币数
	public int state; //流量红包状态
	public int actState; //流量红包激活状态
	public int type;	// 流量红包类型
	public Date validTime; // 有效期
	public Date createTime; // 创建时间
	public Date sendTime; // 发放时间
	public Date activationTime; // 激活时间
	public Date publishTime; //发布时间
	public Date grabTime; //领取时间
	public String imageUrl; //流量红包图片

	public String activationPhoneNum; //激活的流量红包的手机号
	public String publishPhoneNum; //发布的流量红包的手机号
	public String grabPhoneNum; //抢到的流量红包的手机号
	public String receivePhoneNum; //领用的流量红包的手机号
	
	/**
	 * Not initialised here, so it stays null until assigned; check it before iterating.
	 */
	public List<TrafficRedPackage> subList; //流量红包列表
}
