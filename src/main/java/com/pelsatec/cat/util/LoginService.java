/*
 * Stores login fields in the private preferences file "saveuser". setSession writes a whole set of
 * fields at once, and getString and getSession read single keys from the same file. A null
 * argument deletes its key, so a caller can clear a field by passing null.
 */
package com.pelsatec.cat.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 登录信息的本地保存（SharedPreferences "saveuser"）。
 * getString 与 getSession 读同一份数据；session 为空即视为未登录。
 */
public class LoginService {
	private static final String FILE = "saveuser";

	/**
	 * 保存登录信息。值为 null 的项被删除，退出登录时只留下手机号。
	 */
	public static void setSession(Context context, String phonelNumber, String userID, String uName,
			String session, String identity, String comments, String userPassword, String isVip,
			String userNames, String signDays, String isTodaySign, String myCode) {
		// keys and values are parallel arrays: the value at index i is stored under the key at
		// index i, so both arrays must keep the same order.
		String[] keys = { "phonelNumber", "userID", "uName", "session", "identity", "comments",
				"userPassword", "isVip", "userNames", "signDays", "isTodaySign", "myCode" };
		String[] values = { phonelNumber, userID, uName, session, identity, comments,
				userPassword, isVip, userNames, signDays, isTodaySign, myCode };
		SharedPreferences.Editor editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
		for (int i = 0; i < keys.length; i++) {
			// Null removes the key rather than storing it. For example, passing only phonelNumber
			// clears every other field.
			if (values[i] == null) {
				editor.remove(keys[i]);
			} else {
				editor.putString(keys[i], values[i]);
			}
		}
		// commit writes synchronously and all changes land together, so a read right after sees
		// the new values.
		editor.commit();
	}

	public static String getString(Context context, String key, String defValue) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, defValue);
	}

	/**
	 * Identical to getString; both names read the same file.
	 */
	public static String getSession(Context context, String key, String defValue) {
		return getString(context, key, defValue);
	}
}
