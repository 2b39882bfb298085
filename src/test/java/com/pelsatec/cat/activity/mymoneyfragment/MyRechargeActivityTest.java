package com.pelsatec.cat.activity.mymoneyfragment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.pay.AuthenticationActivity;
import com.pelsatec.cat.activity.pay.MyBankBuyActivityTest;

import backend.Store;

/** 充值：金额检查、未认证去认证、下单后交给支付服务 */
public class MyRechargeActivityTest extends AppCase {

	private String waitDialog(String title) throws Exception {
		String[] message = new String[1];
		waitUntil(() -> (message[0] = MyBankBuyActivityTest.shown(title)) != null);
		return message[0];
	}

	@Test
	public void rechargeEndsInPaymentServiceAnswer() throws Exception {
		login("13900000001", "1");
		MyRechargeActivity activity = open(MyRechargeActivity.class);
		waitUntil(() -> ReflectionHelpers.getField(activity, "icNumber") != null);
		click(activity, R.id.id_recharge_btn);
		waitForToast("您输入的金额为空");
		type(activity, R.id.id_recharge_edit, "0");
		click(activity, R.id.id_recharge_btn);
		assertEquals("金额须大于0", waitDialog("提示"));
		type(activity, R.id.id_recharge_edit, "800");
		click(activity, R.id.id_recharge_btn);
		assertEquals("用户中途取消支付", waitDialog("重要信息"));
		Store.Order order = server.store.orders.get(server.store.orders.size() - 1);
		assertEquals("recharge", order.kind);
		assertEquals(800, order.money, 0.001);
		assertEquals("unpaid", order.status);
		assertEquals(50000, server.store.memberByPhone("13900000001").balance, 0.001);
	}

	@Test
	public void unauthenticatedMemberGoesToAuthentication() throws Exception {
		login("13900000005", "123456");
		MyRechargeActivity activity = open(MyRechargeActivity.class);
		type(activity, R.id.id_recharge_edit, "500");
		click(activity, R.id.id_recharge_btn);
		waitForToast("请先认证您的账号信息");
		Intent next = waitForStarted(activity);
		assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("500", next.getStringExtra("money"));
	}
}
