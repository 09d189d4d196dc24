package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

/**
 * Carries a mobile number with its integral and gift counts, set field by field or through the
 * three-argument constructor.
 */
public class UserInfo extends BaseDto {
	public String mobile;
	public int integral;
	public int giftCount;

	public UserInfo() {
	}

	public UserInfo(String mobile, int integral, int giftCount) {
		this.mobile = mobile;
		this.integral = integral;
		this.giftCount = giftCount;
	}
}
