/*
 * Checks that a string is exactly 11 digits, starting with 1 and then 3 to 9; null gives false.
 */
package com.pelsatec.cat.util;

import java.util.regex.Pattern;

/**
 * 手机号码格式判断
 */
public class isMobileNO {
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 11 位，以 1 开头，第二位 3-9
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE.matcher(mobiles).matches();
	}
}
