package com.pelsatec.cat.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.pelsatec.cat.R;

/**
 * 全局的加载中对话框 (loading_process_dialog_icon, style Theme_dialog). One at a time: showing a
 * new one closes the previous; dismissDialog does nothing when none shows, also after its
 * activity has gone (replies may arrive later).
 */
public class LoadingDialog {

	private static Dialog sDialog;

	/**
	 * @param msg 提示文字，为空时用布局里默认的"加载中..."
	 */
	public static void showDialog(Context context, String msg) {
		dismissDialog();
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		Dialog dialog = new Dialog(context, R.style.Theme_dialog);
		dialog.setContentView(R.layout.loading_process_dialog_icon);
		if (!TextUtils.isEmpty(msg)) {
			((TextView) dialog.findViewById(R.id.loading_process_dialog_text)).setText(msg);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		sDialog = dialog;
	}

	public static void dismissDialog() {
		if (sDialog != null) {
			try {
				if (sDialog.isShowing()) {
					sDialog.dismiss();
				}
			} catch (IllegalArgumentException e) {
				// 所属Activity已销毁，窗口已随之移除
			}
			sDialog = null;
		}
	}
}
