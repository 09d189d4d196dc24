/*
 * Plain record for one gift with its cost, type, tips and description page URL.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

public class GiftInfo extends BaseDto{
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to 10 unless assigned.
	 */
	public int activateIntegral=10;
	public String giftImage;
	public String tips;
	public int tabType;
	public int giftId;// 礼品id
	public String giftName;// 礼品名称
	public int giftIntegral;// 所需飞币
	public String descriptionPageUrl;// 兑换说明页url
	public int giftType;
	public boolean isNeedCheckCode;
	public int isActivation;
	public int giftLogId;// 兑换Id
}
