/*
 * Validates Chinese ID numbers and bank card numbers. IDCardValidate checks in order: the format,
 * the province prefix, that the birth date exists and is in range, and for 18 digits the weighted
 * check character. checkBankCard runs a length check and then the Luhn sum.
 */
package com.pelsatec.cat.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号与银行卡号校验
 */
public class MatchingTools {
	// 18 位身份证前 17 位的加权因子与校验码
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/**
	 * Indexed by the weighted sum mod 11. A remainder of 0 expects '1', and a remainder of 2
	 * expects 'X'.
	 */
	private static final String CHECK_CODES = "10X98765432";
	// 省级行政区代码
	private static final String PROVINCES = ",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,"
			+ "50,51,52,53,54,61,62,63,64,65,71,81,82,91,";

	/**
	 * 身份证号校验：15 位或 18 位，省份代码、出生日期（不晚于今天，不早于 150 年前）和 18 位的校验码。
	 */
	public static boolean IDCardValidate(String idCard) throws ParseException {
		if (idCard == null) {
			return false;
		}
		String birth;
		if (idCard.matches("\\d{15}")) {
			// A 15-digit number has a six-digit birth date at index 6, so "19" is prepended to
			// make yyyyMMdd.
			birth = "19" + idCard.substring(6, 12);
		} else if (idCard.matches("\\d{17}[0-9Xx]")) {
			birth = idCard.substring(6, 14);
		} else {
			return false;
		}
		// The first two digits must appear as a whole entry between commas; the surrounding commas
		// stop "1" plus "1" from matching across two codes.
		if (!PROVINCES.contains("," + idCard.substring(0, 2) + ",")) {
			return false;
		}
		// 出生日期：解析后再格式化，与原文不同即为不存在的日期（如 0230）
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// The regex guarantees 8 digits here, so the ParseException the method declares comes from
		// SimpleDateFormat's signature rather than from bad input reaching this point.
		Date date = format.parse(birth);
		if (!birth.equals(format.format(date))) {
			return false;
		}
		Calendar oldest = Calendar.getInstance();
		oldest.add(Calendar.YEAR, -150);
		// Dates later than today or earlier than 150 years before now are rejected.
		if (date.after(new Date()) || date.before(oldest.getTime())) {
			return false;
		}
		if (idCard.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				// The first 17 characters are digits by the regex, so each char minus '0' is its
				// value times its weight.
				sum += (idCard.charAt(i) - '0') * WEIGHTS[i];
			}
			// The final character is upper-cased, so a lowercase 'x' check character is accepted.
			return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
		}
		return true;
	}

	/**
	 * 银行卡号校验：16-19 位数字，Luhn 校验
	 */
	public static boolean checkBankCard(String cardId) {
		// Only 16 to 19 digits pass; spaces, dashes or null are rejected before summing.
		if (cardId == null || !cardId.matches("\\d{16,19}")) {
			return false;
		}
		int sum = 0;
		boolean twice = false;
		for (int i = cardId.length() - 1; i >= 0; i--) {
			int n = cardId.charAt(i) - '0';
			if (twice) {
				n *= 2;
				// Equals the digit sum of the doubled value: 7 doubled is 14, which becomes 5.
				if (n > 9) {
					n -= 9;
				}
			}
			sum += n;
			twice = !twice;
		}
		// For example, "4111111111111111" sums to 30, which is divisible by 10, so it passes.
		return sum % 10 == 0;
	}
}
