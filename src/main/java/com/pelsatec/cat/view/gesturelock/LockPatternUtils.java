/*
 * Static helpers that keep the gesture pattern and a login flag in the app's default
 * SharedPreferences. Each write uses commit, which writes synchronously. The gesture activities
 * remove a pattern by storing an empty string, which getLockPattern then returns as empty rather
 * than null.
 */
package com.pelsatec.cat.view.gesturelock;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 
 * @Description 保存手势密码和登录状态工具类
 * 
 */
public class LockPatternUtils {

	public static String loginKey = "login_key";
	/**
	 * 保存手势密码工具方法
	 */
	public static void saveLockPattern(Context context ,String key ,String locks){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(key, locks);
		edit.commit();
	}
	
	/**
	 * 得到手势密码
	 */
	public static String getLockPattern(Context context,String key){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns null when the key was never saved, so callers use TextUtils.isEmpty to catch
		// both null and empty.
		return prefs.getString(key, null);
	}
	
	/**
	 * 对登录状态的保存
	 */
	public static void setLogin(Context context , boolean isLogin){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(loginKey, isLogin);
		edit.commit();
	}
	
	/**
	 * 获取登录状态
	 */
	public static boolean isLogin(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns false when no login state was ever stored.
		return prefs.getBoolean(loginKey, false);
	}
	
}
