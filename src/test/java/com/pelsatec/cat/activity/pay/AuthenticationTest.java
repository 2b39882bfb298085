/*
 * Tests the authentication screens: a card buy by an unauthenticated member goes to
 * BuyAuthenticationActivity, which binds the card and places the buy order. AuthenticationActivity
 * refuses a bad ID number and a bad card number without saving a card, then places a recharge for
 * the amount passed in. BuyRechargeActivity recharges the investment amount once despite a double
 * tap. Results are checked through the store's members and its newest order.
 */
package com.pelsatec.cat.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.util.llpay.MobileSecurePayer;

import backend.PayMethods;
import backend.Store;

/** 实名认证后购买、实名认证后充值、为购买充值 */
public class AuthenticationTest extends AppCase {

	/**
	 * Polls MyBankBuyActivityTest.shown until a dialog with this title shows, keeping its message
	 * in the array.
	 */
	private String waitDialog(String title) throws Exception {
		String[] message = new String[1];
		waitUntil(() -> (message[0] = MyBankBuyActivityTest.shown(title)) != null);
		return message[0];
	}

	/**
	 * Fills name, ID number and card number, then submits.
	 */
	private void fill(Activity activity, String name, String id, String card) {
		type(activity, R.id.my_id_authentic_name_text, name);
		type(activity, R.id.my_id_authentic_ID_text, id);
		type(activity, R.id.my_id_authentic_bank_text, card);
		click(activity, R.id.my_id_authentic_btn);
	}

	private Store.Order lastOrder() {
		return server.store.orders.get(server.store.orders.size() - 1);
	}

	@Test
	public void unauthenticatedCardBuyAuthenticatesAndPays() throws Exception {
		login("13900000005", "123456");
		MyBankBuyActivity buy = open(new Intent(context(), MyBankBuyActivity.class).putExtra("projectId", "201")
				.putExtra("qgje", "100元").putExtra("earningsTime", "").putExtra("buyMoney", "1000")
				.putExtra("transferId", ""));
		// Waits for the balance of 2000 before buying.
		waitUntil(() -> "2000.00".equals(text(buy, R.id.id_buy_money)));
		MyBankBuyActivityTest.tap(buy, R.id.id_buy_button);
		waitForToast("请先认证您的账号信息");
		Activity auth = open(waitForStarted(buy));
		assertTrue(auth instanceof BuyAuthenticationActivity);
		fill(auth, "李四", "11010519491231002X", "6222020200112233446");
		assertEquals("用户中途取消支付", waitDialog("重要信息"));
		Store.Member m = server.store.memberByPhone("13900000005");
		// After authenticating the member has a card with its bank name and a buy order of 1000,
		// but the payment was cancelled so the balance stays 2000.
		assertTrue(PayMethods.isAuth(m));
		assertEquals("工商银行", m.card.icBlankName);
		assertEquals("buy", lastOrder().kind);
		assertEquals(1000, lastOrder().money, 0.001);
		assertEquals(2000, m.balance, 0.001);
	}

	@Test
	public void authenticationRefusesBadIdAndCardThenRecharges() throws Exception {
		login("13900000005", "123456");
		Activity auth = open(new Intent(context(), AuthenticationActivity.class).putExtra("money", "500"));
		fill(auth, "李四", "110105194912310021", "6222020200112233446");
		waitForToast("身份证号输入错误");
		fill(auth, "李四", "11010519491231002X", "6222020200112233445");
		waitForToast("银行卡号输入错误");
		// Both refusals leave the member without a card.
		assertEquals(null, server.store.memberByPhone("13900000005").card);
		fill(auth, "李四", "11010519491231002X", "6222020200112233446");
		assertEquals("用户中途取消支付", waitDialog("重要信息"));
		assertEquals("recharge", lastOrder().kind);
		assertEquals(500, lastOrder().money, 0.001);
		assertTrue(PayMethods.isAuth(server.store.memberByPhone("13900000005")));
	}

	@Test
	public void rechargeToBuyPaysTheInvestmentAmount() throws Exception {
		login("13900000001", "1");
		BuyRechargeActivity activity = open(new Intent(context(), BuyRechargeActivity.class)
				.putExtra("investmentAmount", "3000").putExtra("projectId", "101"));
		waitUntil(() -> ReflectionHelpers.getField(activity, "icNumber") != null);
		// Makes the payer report a successful payment, which shows the "支付成功" dialog.
		MobileSecurePayer.sTestPaid = true;
		int orders = server.store.orders.size();
		MyBankBuyActivityTest.tap(activity, R.id.id_recharge_btn);
		click(activity, R.id.id_recharge_btn);// 连点：只下一单
		assertEquals("支付成功", waitDialog("恭喜您!"));
		// settle lets any request from the blocked second click finish before orders are counted.
		settle();
		assertEquals(orders + 1, server.store.orders.size());
		assertEquals("recharge", lastOrder().kind);
		assertEquals(3000, lastOrder().money, 0.001);
	}
}
