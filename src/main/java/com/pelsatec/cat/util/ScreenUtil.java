/*
 * Reads simple screen and device facts: whether the current display width reaches 720 pixels, and
 * a manufacturer-plus-model string.
 */
package com.pelsatec.cat.util;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 屏幕与设备信息
 */
public class ScreenUtil {
	/**
	 * 屏幕宽度不小于 720 像素时用大图
	 */
	public static boolean isBig(Activity activity) {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// widthPixels follows the current orientation, so the same device can return a different
		// answer in landscape.
		return dm.widthPixels >= 720;
	}

	/**
	 * 设备型号（厂商 + 型号），登录时作为 devicesNumber 上送
	 */
	public static String initAndriod(Activity activity) {
		// Built only from Build constants; the activity argument is not read.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}
}
