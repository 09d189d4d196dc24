/*
 * Reads every phone row of the system contacts, sorted by display name. Numbers are cleaned of
 * spaces, dashes and a leading +86 or 0086. Each number becomes a FriendsInfo inside a SortModel
 * whose letter comes from the name's pinyin through CharacterParser. A contact with several
 * numbers yields one entry per number.
 */
package com.mellerex.act.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import cn.mellerex.framework.android.utils.Utils;

import com.mellerex.act.bean.FriendsInfo;
import com.mellerex.act.bean.SortModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 读取手机通讯录，生成按拼音分组的联系人列表
 * 
 */
public class ContactHelpUtil {
	private static ContactHelpUtil self = null;
	private Context context;
	private CharacterParser characterParser;

	private static final String[] PHONES_PROJECTION = new String[] {
		Phone.DISPLAY_NAME, // 0
		Phone.NUMBER // 1
	};

	private ContactHelpUtil(Context context) {
		// Only the application context is kept, so the shared instance holds no activity.
		this.context = context.getApplicationContext();
		characterParser = CharacterParser.getInstance();
	}

	public static ContactHelpUtil getInstance(Context context) {
		// The context of the first caller is used for every later call.
		if (self == null) {
			self = new ContactHelpUtil(context);
		}
		return self;
	}

	/**
	 * 查询通讯录中的电话号码，每个号码一条；没有号码的联系人不返回
	 * 
	 * @return 联系人列表，不会为null
	 */
	public List<SortModel> queryContatcs() {
		List<SortModel> list = new ArrayList<SortModel>();
		ContentResolver cr = context.getContentResolver();
		// The cursor can be null when the contacts provider is unavailable; an empty list is
		// returned then.
		Cursor cursor = cr.query(Phone.CONTENT_URI, PHONES_PROJECTION, null, null, Phone.DISPLAY_NAME);
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				String phone = cursor.getString(1);
				if (Utils.isEmpty(phone)) {
					continue;
				}
				// 去掉空格、横线和国家码
				phone = phone.replaceAll(" ", "").replaceAll("-", "");
				if (phone.startsWith("+86")) {
					// + is a regex metacharacter in replaceFirst, hence the escape.
					phone = phone.replaceFirst("\\+86", "");
				} else if (phone.startsWith("0086")) {
					phone = phone.replaceFirst("0086", "");
				}
				String name = cursor.getString(0);
				// 没有姓名时以号码作为姓名
				if (Utils.isEmpty(name)) {
					name = phone;
				}

				FriendsInfo friend = new FriendsInfo();
				friend.name = name;
				friend.phone = phone;
				// First character of the shown name, which is the number when no name was stored.
				friend.lastName = name.substring(0, 1);

				SortModel sortModel = new SortModel();
				sortModel.setFriend(friend);
				// 拼音首字母，非A-Z的归入"#"
				String pinyin = characterParser.getSelling(name);
				// Example: "张三" gives "zhangsan", so "Z". A name starting with "1" gives "1",
				// which fails the A-Z test and becomes "#".
				String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
				if (sortString.matches("[A-Z]")) {
					sortModel.setSortLetters(sortString);
				} else {
					sortModel.setSortLetters("#");
				}
				list.add(sortModel);
			}
		} finally {
			// The cursor is closed even when a row throws.
			cursor.close();
		}
		return list;
	}
}
