/*
 * Formats the current moment as year-month-day hours:minutes:seconds on a 24-hour clock, using the
 * device's default locale.
 */
package com.pelsatec.cat.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * 当前时间，用作列表的"最后更新"时间
	 */
	public static String getTime() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
	}
}
