/*
 * Pairs a contact with its index letter; ContactHelpUtil fills both fields and PinyinComparator
 * orders lists by the letter.
 */
package com.mellerex.act.bean;

/**
 * 联系人排序模型，sortLetters为姓名拼音首字母（A-Z，其他为"#"）
 */
public class SortModel {
	private FriendsInfo friend;
	private String sortLetters;

	public FriendsInfo getFriend() {
		return friend;
	}

	public void setFriend(FriendsInfo friend) {
		this.friend = friend;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
