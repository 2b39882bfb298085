/*
 * Static helpers for payment replies: one parses a reply string leniently into a JSONObject, the
 * other shows a simple one-button alert.
 */
package com.pelsatec.cat.util.llpay;

import android.app.Activity;
import android.app.AlertDialog;

import org.json.JSONObject;

/**
 * 连连支付结果的解析与提示
 */
public class BaseHelper {

	/**
	 * 字符串转 JSONObject；不是 JSON 时返回空对象，不返回 null
	 */
	public static JSONObject string2JSON(String str) {
		try {
			return new JSONObject(str);
		} catch (Exception e) {
			// This covers null and malformed input, so callers can read fields without a null
			// check.
			return new JSONObject();
		}
	}

	/**
	 * 带图标、标题、内容和"确定"按钮的提示框
	 */
	public static void showDialog(Activity context, String title, String msg, int iconResId) {
		new AlertDialog.Builder(context).setIcon(iconResId).setTitle(title).setMessage(msg)
				.setPositiveButton("确定", null).show();
	}
}
