/*
 * Serializable entry with name, phone and flags; indb starts true and isSelect starts false.
 */
package com.mellerex.act.bean;

import java.io.Serializable;

public class FriendsInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String name;
	public String phone;
	public String lastName;
	public boolean indb = true;
	public boolean isSelect;
}
