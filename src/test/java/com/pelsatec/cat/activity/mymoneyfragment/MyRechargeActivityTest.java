/*
 * Tests the recharge screen against the server's store: empty and zero amounts are refused, and a
 * valid amount creates an unpaid recharge order whose payment the service reports as cancelled, so
 * the balance stays put. A second tap within the click guard is refused, leaving one order. An
 * unauthenticated member is sent to AuthenticationActivity with the amount; once its result is
 * delivered back, recharging orders directly. Dialog messages are read through
 * MyBankBuyActivityTest.shown, which dismisses each dialog it reads.
 */
package com.pelsatec.cat.activity.mymoneyfragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.pay.AuthenticationActivity;
import com.pelsatec.cat.activity.pay.MyBankBuyActivityTest;
import com.pelsatec.cat.util.ClickUtil;

import backend.Store;

/** 充值：金额检查、未认证去认证、下单后交给支付服务 */
public class MyRechargeActivityTest extends AppCase {

	/**
	 * Polls until a showing dialog with this title appears; the one-element array carries the
	 * message out of the lambda.
	 */
	private String waitDialog(String title) throws Exception {
		String[] message = new String[1];
		waitUntil(() -> (message[0] = MyBankBuyActivityTest.shown(title)) != null);
		return message[0];
	}

	/** 点充值；ClickUtil 拦下 4 秒内的再点，这里像隔了 4 秒 */
	private static void tap(MyRechargeActivity activity) {
		// Setting the last click 4 seconds back lets ClickUtil accept this click even though the
		// test clock does not move.
		ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", -4000L);
		click(activity, R.id.id_recharge_btn);
	}

	@Test
	public void rechargeEndsInPaymentServiceAnswer() throws Exception {
		login("13900000001", "1");
		MyRechargeActivity activity = open(MyRechargeActivity.class);
		// Waits until the card number has arrived before the first tap.
		waitUntil(() -> ReflectionHelpers.getField(activity, "icNumber") != null);
		tap(activity);
		waitForToast("您输入的金额为空");
		type(activity, R.id.id_recharge_edit, "0");
		tap(activity);
		assertEquals("金额须大于0", waitDialog("提示"));
		type(activity, R.id.id_recharge_edit, "800");
		tap(activity);
		assertEquals("用户中途取消支付", waitDialog("重要信息"));
		// The newest order belongs to this recharge: 800, unpaid, and the balance still 50000.
		Store.Order order = server.store.orders.get(server.store.orders.size() - 1);
		assertEquals("recharge", order.kind);
		assertEquals(800, order.money, 0.001);
		assertEquals("unpaid", order.status);
		assertEquals(50000, server.store.memberByPhone("13900000001").balance, 0.001);

		// 连点两下只下一单
		int orders = server.store.orders.size();
		tap(activity);
		// This second click keeps the guard's time from tap, so it is refused with a toast and no
		// second order is made.
		click(activity, R.id.id_recharge_btn);
		waitForToast("请勿重复点击");
		assertEquals("用户中途取消支付", waitDialog("重要信息"));
		settle();
		assertEquals(orders + 1, server.store.orders.size());
	}

	@Test
	public void unauthenticatedMemberGoesToAuthentication() throws Exception {
		login("13900000005", "123456");
		MyRechargeActivity activity = open(MyRechargeActivity.class);
		type(activity, R.id.id_recharge_edit, "500");
		tap(activity);
		waitForToast("请先认证您的账号信息");
		Intent next = waitForStarted(activity);
		assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("500", next.getStringExtra("money"));

		// 认证（并充值）后回来：再点充值直接下单，不再去认证
		Activity auth = open(next);
		type(auth, R.id.my_id_authentic_name_text, "李四");
		type(auth, R.id.my_id_authentic_ID_text, "11010519491231002X");
		type(auth, R.id.my_id_authentic_bank_text, "6222020200112233446");
		click(auth, R.id.my_id_authentic_btn);
		assertEquals("用户中途取消支付", waitDialog("重要信息"));
		// Hands the authentication screen's result to the recharge screen as the system would on
		// return.
		shadowOf(activity).receiveResult(next, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		waitUntil(() -> ReflectionHelpers.getField(activity, "icNumber") != null);
		tap(activity);
		assertEquals("用户中途取消支付", waitDialog("重要信息"));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		String userID = server.store.memberByPhone("13900000005").userID;
		// One order from the authentication screen and one from this recharge.
		assertEquals(2, server.store.orders.stream().filter(o -> userID.equals(o.userID)).count());
	}
}
