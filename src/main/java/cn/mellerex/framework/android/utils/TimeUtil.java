/*
 * Formats a date with a new SimpleDateFormat per call, in the default locale and time zone.
 */
package cn.mellerex.framework.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/**
	 * Formats date with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm".
	 */
	public static String formatDate(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}
}
