package com.pelsatec.cat.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.MyApplication;

/**
 * 全局加载框与网络状态
 */
public class Utils {
	private static android.app.Dialog sLoading;

	/**
	 * 显示加载框（同一时间只有一个）
	 */
	public static void showDialog(Activity activity) {
		closeDialog();
		if (activity == null || activity.isFinishing()) {
			return;
		}
		sLoading = new android.app.Dialog(activity, R.style.Theme_dialog);
		sLoading.setContentView(R.layout.loading_process_dialog_icon);
		sLoading.setCanceledOnTouchOutside(false);
		sLoading.show();
	}

	/**
	 * 关闭加载框，没有显示时什么也不做
	 */
	public static void closeDialog() {
		if (sLoading != null) {
			try {
				if (sLoading.isShowing()) {
					sLoading.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// 所属 Activity 已销毁
			}
			sLoading = null;
		}
	}

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isConnect() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
