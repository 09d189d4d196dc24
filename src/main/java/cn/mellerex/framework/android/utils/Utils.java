/*
 * Small static helpers for strings, numbers, collections, dip-to-pixel conversion and shared date
 * formats.
 */
package cn.mellerex.framework.android.utils;

import android.content.Context;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;

public class Utils {

	/**
	 * The form of SQLite's date(): "2015-06-30".
	 */
	public static final SimpleDateFormat SHORT_DATE_FORMATER = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Like SHORT_DATE_FORMATER with the time of day added; both are single shared instances.
	 */
	public static final SimpleDateFormat LONG_DATE_FORMATER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static String returnNotNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * Replaces the characters from start to end, both included, with '*': (n, 3, 6) turns
	 * "13812345678" into "138****5678". Null gives "".
	 */
	public static String maskNumber(String number, int start, int end) {
		if (number == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(number);
		// Indices past the end are skipped, so ("12345", 3, 6) gives "123**".
		for (int i = start; i <= end && i < sb.length(); i++) {
			sb.setCharAt(i, '*');
		}
		return sb.toString();
	}

	public static int formatDipToPx(Context context, float dip) {
		// Adding 0.5 before truncating rounds to nearest: 3 dip at density 1.5 gives 4.5 + 0.5 = 5
		// px.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static boolean collectionIsNullOrEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * Formats value with a DecimalFormat pattern, e.g. "0".
	 */
	public static String formatNumber(double value, String pattern) {
		// DecimalFormat rounds half-even by default, so 2.5 with "0" gives "2" and 3.5 gives "4".
		return new DecimalFormat(pattern).format(value);
	}

	/**
	 * True when str is made of digits only, so a part of a number also counts.
	 */
	public static boolean isPhoneNumber(String str) {
		// The + needs at least one digit, so "" is false.
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * The elements joined with separator between them.
	 */
	public static String array2String(Object[] array, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			// A null element is appended as "null"; an empty array gives "".
			sb.append(array[i]);
		}
		return sb.toString();
	}
}
