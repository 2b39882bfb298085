/*
 * Tests the two buy screens, MyBankBuyActivity and the older MybankBuy, against the server's
 * store: balance buys with and without a coupon, card buys ending in the payment service's answer,
 * offline booking from 10000 up, and refusals for amount, balance, remaining quota and reused
 * coupons. Helpers open a buy screen and wait for balance and card, read and dismiss a titled
 * dialog, push past ClickUtil's guard, and feed raw answers straight into a screen's mHandler. The
 * last test checks that answers with no Header or a non-object data leave both screens open.
 */
package com.pelsatec.cat.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.product.ProductDatailActivity;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.llpay.MobileSecurePayer;

import backend.Store;

/** 申购（新旧两个界面）：余额、银行卡、线下预约，金额、余额、剩余额度和优惠券的拒绝，连点和坏回答 */
public class MyBankBuyActivityTest extends AppCase {

	/**
	 * Opens a buy screen for a project and its minimum amount, then waits until both balance and
	 * card text have arrived.
	 */
	private MyBankBuyActivity buy(String projectId, String min) throws Exception {
		MyBankBuyActivity activity = open(new Intent(context(), MyBankBuyActivity.class)
				.putExtra("projectId", projectId).putExtra("qgje", min).putExtra("earningsTime", "购买次日计息")
				.putExtra("buyMoney", "").putExtra("transferId", ""));
		waitUntil(() -> !text(activity, R.id.id_buy_money).isEmpty() && !text(activity, R.id.id_buy_banknum).isEmpty());
		return activity;
	}

	/** 正显示着的、标题为 title 的 MyDialog 的内容（随即关掉它）；没有时为 null */
	public static String shown(String title) {
		// Returns null unless the latest dialog is showing with this title; dismissing it means a
		// later wait for the same title needs a new dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		if (d == null || !d.isShowing() || !title.equals(text(d, R.id.titleTextView))) {
			return null;
		}
		d.dismiss();
		return text(d, R.id.messageTextView);
	}

	/** 点 ClickUtil.isFastClick 把守的按钮：测试里的钟不走，先把上次点击挪到 4 秒以前 */
	static void tap(Activity activity, int id) {
		// The test clock does not move, so without this reset a second tap would land inside the
		// guard's 4 seconds.
		ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", -4000L);
		click(activity, id);
	}

	/** 把一个回答交给界面的 mHandler 处理 */
	private static void reply(Activity activity, int what, String body) {
		// Posts the body under the given what code and idles the looper, so the screen has handled
		// it before reply returns.
		Handler handler = ReflectionHelpers.getField(activity, "mHandler");
		handler.obtainMessage(what, body).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String waitDialog(String title) throws Exception {
		String[] message = new String[1];
		waitUntil(() -> (message[0] = shown(title)) != null);
		return message[0];
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** 输入金额（焦点在输入框上）后选"来小猫家里购买" */
	private void offline(MyBankBuyActivity activity, String amount) {
		// The screen gets focus on the input before typing; at 12000 the offline choice shows,
		// while at 9000 it stays hidden.
		shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.id_buy_edit));
		type(activity, R.id.id_buy_edit, amount);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.mybank_buy_choice).getVisibility());
		click(activity, R.id.mybank_buy_choice);
		// Picks the popup's btn_pick_photo button; after that the balance option is hidden.
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo)
				.performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.id_buy_balance_layout).getVisibility());
	}

	@Test
	public void balanceBuyWithCouponLowersBalanceAndRaisesProject() throws Exception {
		login("13900000001", "1");
		Store store = server.store;
		// Counts member 1001's investments before the buy so the new one can be seen.
		int held = store.investmentsOf("1001").size();
		MyBankBuyActivity activity = buy("101", "1000元");
		assertEquals("50000.00", text(activity, R.id.id_buy_money));
		assertEquals("建设银行(4567)", text(activity, R.id.id_buy_banknum));
		type(activity, R.id.id_buy_edit, "2000");
		click(activity, R.id.id_buy_ticket_layout);
		// The coupon picker is started for a result; its intent is kept to deliver results back,
		// including a forged one below.
		Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
		MyCouponsActivity coupons = open(next);
		ListView list = coupons.findViewById(R.id.myticket_listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		// Position 1 selects a coupon, whose result is handed back to the buy screen.
		list.performItemClick(null, 1, 0);
		shadowOf(activity).receiveResult(next, Activity.RESULT_OK, shadowOf(coupons).getResultIntent());
		assertEquals("现金券", text(activity, R.id.id_buy_ticket_text));
		click(activity, R.id.id_buy_balance_layout);
		tap(activity, R.id.id_buy_button);
		assertEquals("支付成功", waitDialog("恭喜您!"));
		// 50000 - 2000 = 48000, and the project's raised amount goes from 120000 to 122000.
		assertEquals(48000, store.memberByPhone("13900000001").balance, 0.001);
		assertEquals(122000, store.project("101").raised, 0.001);
		assertEquals(held + 1, store.investmentsOf("1001").size());

		// 同一张券再用一次：服务器拒绝
		MyBankBuyActivity again = buy("101", "1000元");
		type(again, R.id.id_buy_edit, "1000");
		// Hands back coupon 50001 again as if it had been picked; the server refuses, and the
		// balance stays 48000.
		shadowOf(again).receiveResult(next, Activity.RESULT_OK,
				new Intent().putExtra("couponsId", "50001").putExtra("typeName", "现金券"));
		click(again, R.id.id_buy_balance_layout);
		tap(again, R.id.id_buy_button);
		assertEquals("优惠券已使用或不可用", waitDialog("提示"));
		assertEquals(48000, store.memberByPhone("13900000001").balance, 0.001);
	}

	@Test
	public void cardBuyEndsInPaymentServiceAnswer() throws Exception {
		login("13900000001", "1");
		MyBankBuyActivity activity = buy("101", "1000元");
		type(activity, R.id.id_buy_edit, "1000");
		int orders = server.store.orders.size();
		tap(activity, R.id.id_buy_button);
		// The second click keeps the guard's time from tap, so only one order is made.
		click(activity, R.id.id_buy_button);// 连点：只下一单
		assertEquals("用户中途取消支付", waitDialog("重要信息"));
		settle();
		assertEquals(orders + 1, server.store.orders.size());
		Store.Order order = server.store.orders.get(server.store.orders.size() - 1);
		assertEquals("buy", order.kind);
		assertEquals("unpaid", order.status);
		// The card payment was cancelled: the order stays unpaid and neither balance nor raised
		// amount changes.
		assertEquals(50000, server.store.memberByPhone("13900000001").balance, 0.001);
		assertEquals(120000, server.store.project("101").raised, 0.001);

		MobileSecurePayer.sTestPaid = true;
		// With sTestPaid set, a new card buy ends in the success dialog.
		tap(buy("101", "1000元"), R.id.id_buy_button);
		assertEquals("支付成功", waitDialog("恭喜您!"));
	}

	@Test
	public void offlineBookingFromTenThousand() throws Exception {
		login("13900000001", "1");
		MyBankBuyActivity activity = buy("101", "1000元");
		type(activity, R.id.id_buy_edit, "9000");
		assertEquals(View.GONE, activity.findViewById(R.id.mybank_buy_choice).getVisibility());
		offline(activity, "12000");
		tap(activity, R.id.id_buy_button);
		assertEquals("恭喜线下预约成功", waitDialog("重要信息"));
		Store.Order order = server.store.orders.get(server.store.orders.size() - 1);
		// A booking makes a "homeBuy" order for the amount typed.
		assertEquals("homeBuy", order.kind);
		assertEquals(12000, order.money, 0.001);

		// 选了线下再把金额改到一万以下：服务器拒绝
		MyBankBuyActivity low = buy("101", "1000元");
		offline(low, "12000");
		// The offline choice stays after the amount drops to 5000, and the server refuses it.
		type(low, R.id.id_buy_edit, "5000");
		tap(low, R.id.id_buy_button);
		assertEquals("线下购买不得低于一万元", waitDialog("重要信息"));
	}

	@Test
	public void amountBalanceAndRemainingRefusals() throws Exception {
		login("13900000001", "1");
		MyBankBuyActivity activity = buy("105", "100元");
		// 150 is not a multiple of 100, refused with a toast; 0 is under the minimum, refused with
		// a dialog.
		type(activity, R.id.id_buy_edit, "150");
		tap(activity, R.id.id_buy_button);
		waitForToast("购买金额须是100的整数倍");
		type(activity, R.id.id_buy_edit, "0");
		tap(activity, R.id.id_buy_button);
		assertEquals("不能低于起购金额", waitDialog("重要信息"));
		// 超过余额：提示并去充值
		click(activity, R.id.id_buy_balance_layout);
		// 50100 is over the 50000 balance, so the screen shows a toast and opens
		// BuyRechargeActivity.
		type(activity, R.id.id_buy_edit, "50100");
		tap(activity, R.id.id_buy_button);
		waitForToast("余额不足");
		assertEquals(BuyRechargeActivity.class.getName(), waitForStarted(activity).getComponent().getClassName());
		// 超过项目剩余额度（50000）：服务器拒绝
		click(activity, R.id.id_buy_bank_layout);
		// Paying by card lifts the balance limit; 60000 is over the project's 50000 left, the
		// server refuses, and raised stays 450000.
		type(activity, R.id.id_buy_edit, "60000");
		tap(activity, R.id.id_buy_button);
		assertEquals("购买金额超过剩余可投金额50000.00元", waitDialog("提示"));
		assertEquals(450000, server.store.project("105").raised, 0.001);
	}

	private Intent older(String name) {
		// Intent for the older screen on project 102 with a 100 minimum; name, identity and card
		// number are passed by the caller.
		return new Intent(context(), MybankBuy.class).putExtra("projectId", "102").putExtra("qgje", "100元")
				.putExtra("name", name).putExtra("identity", "").putExtra("icNumber", "")
				.putExtra("earningsTime", "购买次日计息");
	}

	@Test
	public void olderBuyScreenBuysWithBalance() throws Exception {
		login("13900000001", "1");
		MybankBuy activity = open(older(""));
		waitUntil(() -> !text(activity, R.id.id_buy_money).isEmpty() && !text(activity, R.id.id_buy_banknum).isEmpty());
		click(activity, R.id.id_buy_balance_layout);
		// 50 is under the 100 minimum.
		type(activity, R.id.id_buy_edit, "50");
		tap(activity, R.id.id_buy_button);
		waitForToast("不能低于起购金额");
		type(activity, R.id.id_buy_edit, "1000");
		tap(activity, R.id.id_buy_button);
		// The second click keeps the guard's time, so only one buy happens.
		click(activity, R.id.id_buy_button);// 连点：只买一次
		Intent next = waitForStarted(activity);
		assertEquals(ProductDatailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("102", next.getStringExtra("projectId"));
		assertTrue(activity.isFinishing());
		settle();
		// 50000 - 1000 = 49000; project 102's raised amount reaches 81000.
		assertEquals(49000, server.store.memberByPhone("13900000001").balance, 0.001);
		assertEquals(81000, server.store.project("102").raised, 0.001);

		// 调用方给了姓名：不取银行卡，余额照样取
		MybankBuy named = open(older("张三"));
		// With a name passed only the balance is awaited, since the card text is not filled.
		waitUntil(() -> !text(named, R.id.id_buy_money).isEmpty());
		click(named, R.id.id_buy_balance_layout);
		type(named, R.id.id_buy_edit, "1000");
		tap(named, R.id.id_buy_button);
		assertEquals(ProductDatailActivity.class.getName(), waitForStarted(named).getComponent().getClassName());
		assertEquals(48000, server.store.memberByPhone("13900000001").balance, 0.001);
	}

	/** 回答里没有 Header（不是 JSON）、或 data 不是对象：两个申购界面都不崩 */
	@Test
	public void repliesWithoutHeaderOrDataObjectLeaveBuyScreensOpen() throws Exception {
		// An answer whose Header is present but whose data is an empty string instead of an
		// object.
		String noData = "{\"Header\":{\"operTag\":\"0\"},\"data\":\"\"}";
		Activity buy = open(new Intent(context(), MyBankBuyActivity.class).putExtra("projectId", "101")
				.putExtra("qgje", "1000元").putExtra("earningsTime", "").putExtra("buyMoney", "")
				.putExtra("transferId", ""));
		// An empty body for each code the test feeds; the buy screen is never logged into, so only
		// these replies drive it.
		for (int what : new int[] { 102, 105, 120, 111 }) {
			reply(buy, what, "");
		}
		reply(buy, 102, noData);
		reply(buy, 105, noData);
		Activity older = open(older(""));
		reply(older, 105, "");
		reply(older, 120, "");
		reply(older, 105, noData);
		// Neither screen may finish after these replies.
		assertFalse(buy.isFinishing() || older.isFinishing());
	}
}
