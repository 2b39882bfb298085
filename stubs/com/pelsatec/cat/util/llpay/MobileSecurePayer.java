// 替身：连连支付 SDK 的支付服务（com.pelsatec.cat.util.llpay.MobileSecurePayer）。
// 不调起支付界面，总是回答"未支付"（用户中途取消）；只有测试代码可以把 sTestPaid 置为 true，
// 让它回答"支付成功"。
package com.pelsatec.cat.util.llpay;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurePayer {
	/** 仅供测试代码设置：true 时回答支付成功 */
	public static boolean sTestPaid = false;

	/**
	 * 支付：向 callback 发送 what 消息，obj 为含 ret_code、ret_msg、result_pay 的 JSON 文本。
	 */
	public boolean pay(String content, Handler callback, int what, Activity activity,
			boolean isTestMode) {
		JSONObject result = new JSONObject();
		try {
			if (sTestPaid) {
				result.put("ret_code", "0000");
				result.put("ret_msg", "交易成功");
				result.put("result_pay", "SUCCESS");
			} else {
				result.put("ret_code", "1006");
				result.put("ret_msg", "用户中途取消支付");
				result.put("result_pay", "FAILURE");
			}
		} catch (JSONException e) {
			return false;
		}
		// callback 是页面在主线程上建的 Handler，消息在主线程处理
		return callback.sendMessage(callback.obtainMessage(what, result.toString()));
	}
}
