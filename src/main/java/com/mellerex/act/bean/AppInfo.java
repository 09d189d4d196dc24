/*
 * Plain record of one app entry with public fields and no behavior.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import java.util.List;

public class AppInfo extends BaseDto{
	public int id;
	public String name;
	public String icon;
	public String desc;
	public int	count;
	public String url;
	public String size;
	public String version;
	public List<String> snapList;
	public boolean isTop;
	public int cateId;
	public String publishTime;
	public String shareUrl;
	public int feibi;

	/**
	 * downloadProgress starts at -1 and status at 0; nothing in this class changes either.
	 */
	public int downloadProgress = -1;
	public int status = 0;
}
