/*
 * Groups one contact's ids, name and phone numbers, with optional sets of sort keys. The shorter
 * constructor leaves sortKey and easySortKey null, so code that reads them must handle that case.
 */
package com.mellerex.act.bean;

import cn.mellerex.framework.android.dto.BaseDto;

import java.util.List;
import java.util.Set;

public class Contact extends BaseDto {
	/** id. */
	public int contactId;
	public int rawContactId;
	/** 姓名. */
	public String name;
	/** 姓名字符串集合. */
	public Set<String> sortKey, easySortKey;
	/** 电话号码. */
	public List<PhoneNumber> numbers;

	public Contact(int contactId, int rawContactId, String name, Set<String> sortKey, Set<String> easySortKey,
			List<PhoneNumber> numbers) {
		this.contactId = contactId;
		this.rawContactId = rawContactId;
		this.name = name;
		this.sortKey = sortKey;
		this.easySortKey = easySortKey;
		this.numbers = numbers;
	}

	public Contact(int contactId, int rawContactId, String name, List<PhoneNumber> numbers) {
		this.contactId = contactId;
		this.rawContactId = rawContactId;
		this.name = name;
		this.numbers = numbers;
	}
}
