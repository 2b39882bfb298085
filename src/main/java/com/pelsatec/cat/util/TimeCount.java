/*
 * A CountDownTimer that drives a "get code" TextView. While counting, each tick disables the view
 * and shows the remaining whole seconds. onFinish re-enables it and sets the text to "重新获取".
 */
package com.pelsatec.cat.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 获取验证码的倒计时：计时期间按钮不可点，显示剩余秒数；结束后恢复为"重新获取"。
 */
public class TimeCount extends CountDownTimer {
	private final TextView view;

	public TimeCount(long millisInFuture, long countDownInterval, TextView view) {
		super(millisInFuture, countDownInterval);
		this.view = view;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Disabled again on every tick, so the view stays locked even if something re-enabled it
		// mid-count.
		view.setEnabled(false);
		view.setClickable(false);
		// Integer division drops the fraction, so 4999 ms left shows "4秒".
		view.setText(millisUntilFinished / 1000 + "秒");
	}

	@Override
	public void onFinish() {
		view.setText("重新获取");
		view.setEnabled(true);
		view.setClickable(true);
	}
}
