/*
 * Provides two static helpers. show displays a server header's operDesc in a MyDialog on a given
 * Activity, and can close that Activity from the dialog's callback. getFlag reports whether
 * LoginService has both a session and a userID stored.
 */
package com.pelsatec.cat.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.view.MyDialog;

/**
 * 接口返回信息的提示框，以及是否已登录的判断
 */
public class Dialog {

	/**
	 * 用 MyDialog 显示 header 的 operDesc；header 为 null 时什么也不做。
	 * finishOnClick 为 true 时，点击按钮后关闭当前 Activity。
	 */
	public static void show(Header header, final Activity activity, String buttonText, final boolean finishOnClick) {
		// Returns without showing anything when there is no header, no Activity, or the Activity
		// is already finishing.
		if (header == null || activity == null || activity.isFinishing()) {
			return;
		}
		MyDialog dialog = new MyDialog(activity);
		dialog.setTitle("提示");
		dialog.setMessage(header.getOperDesc());
		dialog.setButtons(buttonText);
		dialog.setBottonsCancel("取消", false);
		if (finishOnClick) {
			// The listener is set only when asked for, so otherwise the dialog closes and leaves
			// the Activity open.
			dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
				@Override
				public void cancel() {
					activity.finish();
				}
			});
		}
		dialog.show();
	}

	/**
	 * 是否已登录：本地保存了 session 和 userID。不弹界面，可在子线程调用。
	 */
	public static boolean getFlag(Context context) {
		// Both values must be non-empty; an absent key reads as null and counts as logged out.
		return !TextUtils.isEmpty(LoginService.getString(context, "session", null))
				&& !TextUtils.isEmpty(LoginService.getString(context, "userID", null));
	}
}
