/*
 * Static helpers called from screens. The two dialog methods forward to the single shared
 * LoadingDialog. isConnect asks the system connectivity service, through the application context
 * kept in MyApplication.mContext, whether the active network is connected.
 */
package com.pelsatec.cat.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelsatec.cat.activity.MyApplication;
import com.pelsatec.cat.view.LoadingDialog;

/**
 * 全局加载框与网络状态
 */
public class Utils {

	/**
	 * 显示加载框（同一时间只有一个）
	 */
	public static void showDialog(Activity activity) {
		// An empty message keeps the layout's own default text.
		LoadingDialog.showDialog(activity, "");
	}

	/**
	 * 关闭加载框，没有显示时什么也不做
	 */
	public static void closeDialog() {
		LoadingDialog.dismissDialog();
	}

	/**
	 * 当前是否有可用网络
	 */
	public static boolean isConnect() {
		ConnectivityManager cm = (ConnectivityManager) MyApplication.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both end in false below.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
