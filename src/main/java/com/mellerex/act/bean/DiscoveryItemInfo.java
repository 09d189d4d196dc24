/*
 * Plain item holding an icon resource, title, description, id, group and sort, all set by the one
 * constructor.
 */
package com.mellerex.act.bean;

public class DiscoveryItemInfo {
	public int icon;//图标
	public String title;//标题
	public String desc;//描述
	public int id;//ID
	public int group;
	public int sort;

	public DiscoveryItemInfo(int id, int group, int sort, int icon, String title, String desc) {
		this.id = id;
		this.group = group;
		this.sort = sort;
		this.icon = icon;
		this.title = title;
		this.desc = desc;
	}
}
