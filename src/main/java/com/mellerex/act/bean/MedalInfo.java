/*
 * Plain record of one medal: icon, page image, share title, message and URL, and whether it is
 * attained.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

public class MedalInfo extends BaseDto{
	public int medalType;
	public int icon;
	public String pageImage;
	public int actionType;
	public String shareTitle;
	public String shareMessage;
	public String shareUrl;
	public boolean isAttain;
}
