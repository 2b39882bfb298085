/*
 * Writes a fixed session value and user ID 1001 into the private saveuser preferences file,
 * reached through the static context held by MyApplication.
 */
package com.pelsatec.cat.test;

import android.content.Context;
import android.content.SharedPreferences;
import android.test.AndroidTestCase;

import com.pelsatec.cat.activity.MyApplication;

public class TestSaveUser extends AndroidTestCase {
	public void saveUserData() {
		// commit() writes synchronously, so the values are stored when it
		// returns.
		SharedPreferences mShared = MyApplication.mContext
				.getSharedPreferences("saveuser", Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mShared.edit();
		mEditor.putString("session", "SESSION_PLACEHOLDER");
		mEditor.putString("userID", "1001");
		mEditor.commit();

	}
}
