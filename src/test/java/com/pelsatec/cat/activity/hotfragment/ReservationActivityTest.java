/*
 * Checks the reservation list and the recharge screen it leads to. Row countdowns are computed
 * from each subscription's end time, and the reserve button starts the recharge screen with the
 * subscription id. Amounts are checked before any request, and a recharge must add exactly one
 * order and carry the reservation's record id. Tests set end times in the server store before
 * opening the screen, wait for the adapter to show the items plus two extra rows, and drive the
 * main looper by hand to advance the per-row timers.
 */
package com.pelsatec.cat.activity.hotfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.util.llpay.MobileSecurePayer;

import backend.BackendServer;
import backend.Store;

public class ReservationActivityTest extends AppCase {

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void reserveAndPayThroughThePaymentStandIn() throws Exception {
		login("13900000001", "1");
		// The end time is 3 days, 5 hours and 30 minutes ahead. The row must read 03 days and 05
		// hours whatever second it renders in.
		server.store.subscriptions.get(1).endTime = Store.nowSeconds() + 3 * 86400 + 5 * 3600 + 1800;
		ReservationActivity res = open(ReservationActivity.class);
		ListView list = (ListView) res.findViewById(R.id.home_reservation_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 2);
		// Position 0 is a header, so position 2 is the second subscription, whose id is 702.
		View row = list.getAdapter().getView(2, null, list);	// 小猫尊享360天
		assertEquals("5000元", rowText(row, R.id.id_item_reservation_start));
		assertEquals("03", rowText(row, R.id.reservation_tv_day));
		assertEquals("05", rowText(row, R.id.reservation_tv_hour));
		row.findViewById(R.id.id_item_reservation_btn).performClick();
		Intent next = waitForStarted(res);
		assertEquals("702", next.getStringExtra("subscribeID"));
		ReservationRechargeActivity pay = open(next);
		waitUntil(() -> ReflectionHelpers.getField(pay, "icNumber") != null);	// 已认证，卡已读到
		// Opening the recharge screen leaves a reservation in the store. The latest one must
		// belong to this subscription and member, and its record id must equal the one the screen
		// keeps.
		Store.Reservation r = server.store.reservations.get(server.store.reservations.size() - 1);
		assertEquals("702", r.subscribeID);
		assertEquals("1001", r.userID);
		assertEquals(r.intmentRecordId, ReflectionHelpers.getField(pay, "intmentRecordId"));
		MobileSecurePayer.sTestPaid = true;
		// The order count is taken before paying so the later check proves that exactly one
		// recharge order was added despite the double click.
		int orders = server.store.orders.size();
		type(pay, R.id.reservation_recharge_edit, "15000");
		click(pay, R.id.reservation_recharge_btn);
		click(pay, R.id.reservation_recharge_btn);	// 连点第二下不再充值
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && "支付成功".equals(((TextView) ShadowDialog
				.getLatestDialog().findViewById(R.id.messageTextView)).getText().toString()));
		// settle lets any request from the second click finish before orders are counted.
		settle();
		assertEquals(orders + 1, server.store.orders.size());
		Store.Order o = server.store.orders.get(server.store.orders.size() - 1);
		assertEquals("recharge", o.kind);
		assertEquals(15000, o.money, 0.001);
	}

	/** 复用的行写进自己的控件，每行按自己的结束时间倒计时和判断按钮；关掉界面后不再刷新 */
	@Test
	public void rowsKeepTheirOwnCountdown() throws Exception {
		login("13900000001", "1");
		// Four seconds ahead, so the first subscription ends during the test while the second
		// keeps running.
		long soon = Store.nowSeconds() + 4;
		server.store.subscriptions.get(0).endTime = soon;
		server.store.subscriptions.get(1).endTime = Store.nowSeconds() + 3 * 86400 + 5 * 3600 + 1800;
		ReservationActivity res = open(ReservationActivity.class);
		ListView list = (ListView) res.findViewById(R.id.home_reservation_list);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + 2);
		View a = list.getAdapter().getView(1, null, list), b = list.getAdapter().getView(2, null, list);
		// Swapping the two convertViews checks that each view is rebound to its new position. a
		// now shows the second subscription and b the first.
		list.getAdapter().getView(2, a, list);	// 滚动时两行对调
		list.getAdapter().getView(1, b, list);
		assertEquals("5000元", rowText(a, R.id.id_item_reservation_start));
		assertEquals("03", rowText(a, R.id.reservation_tv_day));
		String second = rowText(a, R.id.reservation_tv_second);
		// The deadline is in wall-clock seconds, which idling the looper does not advance, so the
		// test sleeps in real time. The extra idle second then lets the row timers tick past it.
		while (Store.nowSeconds() <= soon) {
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00", rowText(b, R.id.reservation_tv_second));	// 701 已截止
		assertNotEquals(second, rowText(a, R.id.reservation_tv_second));	// 702 也在走
		b.findViewById(R.id.id_item_reservation_btn).performClick();
		assertEquals("活动结束了！", ShadowToast.getTextOfLatestToast());
		// Once a row's time is up, its button reports the end with a toast and is no longer
		// clickable. The running row still starts the recharge screen.
		assertFalse(b.findViewById(R.id.id_item_reservation_btn).isClickable());
		a.findViewById(R.id.id_item_reservation_btn).performClick();
		assertEquals("702", waitForStarted(res).getStringExtra("subscribeID"));

		// After finish and one idle second the text is blanked. If it stays blank through two more
		// idle seconds, the row timers stopped with the screen.
		res.finish();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		((TextView) a.findViewById(R.id.reservation_tv_second)).setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", rowText(a, R.id.reservation_tv_second));
	}

	@Test
	public void amountRefusals() throws Exception {
		login("13900000001", "1");
		int orders = server.store.orders.size();
		ReservationRechargeActivity pay = open(new Intent(context(), ReservationRechargeActivity.class)
				.putExtra("subscribeID", "701").putExtra("startmoney", "1000元"));
		// Each pair is an input and the toast it must raise. With a start amount of 1000, 500 is
		// below it and 1500 is not a whole multiple.
		String[][] cases = { { "", "输入不能为空！" }, { "99999999999", "金额格式不正确！" }, { "0", "金额不能为零！" },
				{ "500", "不能低于起购金额！" }, { "1500", "必须是起购金额的整数倍！" } };
		for (String[] c : cases) {
			type(pay, R.id.reservation_recharge_edit, c[0]);
			click(pay, R.id.reservation_recharge_btn);
			waitForToast(c[1]);
		}
		// None of the refused amounts reached the server, so the order count is unchanged.
		assertEquals(orders, server.store.orders.size());
		// 有效金额：充值带着认购预约的记录号
		String[] sent = new String[1];
		// The handler records the record id it receives and then fails the call, so the request
		// can be inspected without creating an order.
		server.on("api_member_recharge", c -> {
			sent[0] = c.get("intmentRecordId");
			throw new BackendServer.Fail("已收到");
		});
		// The test waits for the card data, as in the paying test, before a valid amount is
		// submitted.
		waitUntil(() -> ReflectionHelpers.getField(pay, "icNumber") != null);
		type(pay, R.id.reservation_recharge_edit, "2000");
		click(pay, R.id.reservation_recharge_btn);
		settle();
		assertEquals("80001", sent[0]);
	}
}
