/*
 * Serializable record of one info item; isOnClick starts false, and nothing here sets it.
 */
package com.mellerex.act.bean;

import java.io.Serializable;

public class InfoInfo implements Serializable {
	private static final long serialVersionUID = 6819406260686294755L;
	public int id;
	public String title;
	public String img;
	public String content;
	public int integral;
	public int type;
	public String url;
	public boolean isOnClick;// 是否点击过
}
