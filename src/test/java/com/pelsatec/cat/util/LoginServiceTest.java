/*
 * Writes a full session through LoginService.setSession and reads it back under the session and
 * userID keys. It then writes the logout form, where every value but the phone number is null.
 * Dialog.getFlag reports logged in only while a session is stored.
 */
package com.pelsatec.cat.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 登录保存会话；退出登录（其余项为 null）只留下手机号，getFlag 随之变为未登录 */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {

	@Test
	public void keepsAndClearsSession() {
		Context ctx = RuntimeEnvironment.getApplication();
		// With fresh preferences no session exists, so the flag reads as logged out.
		assertFalse(Dialog.getFlag(ctx));

		LoginService.setSession(ctx, "13900000001", "1001", "小猫", "S-123", "110105194912310021", "",
				"pwd", "0", "小猫", "3", "1", "13900000001");
		// The same stored values can be read through both getString and getSession.
		assertEquals("S-123", LoginService.getString(ctx, "session", null));
		assertEquals("1001", LoginService.getSession(ctx, "userID", null));
		assertTrue(Dialog.getFlag(ctx));

		// Logout calls setSession with only the phone number set; afterwards session and userID
		// read as null, while the number survives under the phonelNumber key.
		LoginService.setSession(ctx, "13900000001", null, null, null, null, null, null, null, null,
				null, null, null);
		assertNull(LoginService.getString(ctx, "session", null));
		assertNull(LoginService.getSession(ctx, "userID", null));
		assertEquals("13900000001", LoginService.getString(ctx, "phonelNumber", null));
		assertFalse(Dialog.getFlag(ctx));
	}
}
