/*
 * Checks the mobile number, ID card and bank card validators, each with a valid example and near
 * misses.
 */
package com.pelsatec.cat.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** 手机号、身份证号、银行卡号的校验 */
public class ValidationTest {

	@Test
	public void mobileNumbers() {
		// Only 11-digit numbers pass: a 12 prefix fails, and so does one digit too few or too
		// many.
		assertTrue(isMobileNO.isMobileNO("13900000001"));
		assertFalse(isMobileNO.isMobileNO("12900000001"));
		assertFalse(isMobileNO.isMobileNO("1390000000"));
		assertFalse(isMobileNO.isMobileNO("139000000012"));
	}

	@Test
	public void idCards() throws Exception {
		// The final check character X is accepted in either case.
		assertTrue(MatchingTools.IDCardValidate("11010519491231002X"));
		assertTrue(MatchingTools.IDCardValidate("11010519491231002x"));
		// 校验码错误
		assertFalse(MatchingTools.IDCardValidate("110105194912310021"));
		// 2 月 30 日不存在（校验码按前 17 位算对）
		assertFalse(MatchingTools.IDCardValidate("110105194902300020"));
		// A 16-character number has the wrong length and fails.
		assertFalse(MatchingTools.IDCardValidate("1101051949123100"));
	}

	@Test
	public void bankCardsLuhn() {
		// The two card numbers differ only in the last digit, so at most one of them can satisfy
		// the Luhn checksum.
		assertTrue(MatchingTools.checkBankCard("6222020200112233446"));
		assertFalse(MatchingTools.checkBankCard("6222020200112233445"));
	}
}
