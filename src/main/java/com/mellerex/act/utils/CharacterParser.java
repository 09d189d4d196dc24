/*
 * Converts text to lowercase toneless pinyin with pinyin4j, one shared instance created on first
 * use. getSelling appends the first reading of each Chinese character and the lowercased character
 * itself for everything else. The result feeds the index letters of ContactHelpUtil.
 */
package com.mellerex.act.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/**
 * 汉字转拼音，用于联系人按拼音排序和过滤
 * 
 */
public class CharacterParser {
	private static CharacterParser self = null;
	private HanyuPinyinOutputFormat format;

	private CharacterParser() {
		format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü is written as v, so the output stays within plain Latin letters.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		if (self == null) {
			self = new CharacterParser();
		}
		return self;
	}

	/**
	 * 获取字符串的小写拼音，如"张三"得到"zhangsan"；非汉字原样保留（转小写），null得到""
	 * 
	 * @param chs
	 * @return
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder buffer = new StringBuilder();
		for (char c : chs.toCharArray()) {
			String[] pinyins = null;
			try {
				// 多音字取第一个读音
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				pinyins = null;
			}
			if (pinyins != null && pinyins.length > 0) {
				buffer.append(pinyins[0]);
			} else {
				// Example: "A张" gives "a" then "zhang", so "azhang".
				buffer.append(Character.toLowerCase(c));
			}
		}
		return buffer.toString();
	}
}
