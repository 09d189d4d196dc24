/*
 * Serializable market item; the fixed serialVersionUID lets serialized copies be read back while
 * the fields stay compatible.
 */
package com.mellerex.act.bean;

import java.io.Serializable;

public class LLMarketItem implements Serializable {
	private static final long serialVersionUID = -5877627781931404725L;
	public int id;
	public int type;
	public String name;
	public String code;
	public String describe;
	public String tariff;
	public String bigSmall;
	public String img;
	public int integral;
	public int sort;
	public int flag;
}
