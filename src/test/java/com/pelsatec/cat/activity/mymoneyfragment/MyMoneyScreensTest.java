/*
 * Drives the "my money" tab and the asset screens it opens (balance, withdrawal, transaction
 * records, investment details, transfer through coupons, coupons and reservations) under
 * Robolectric. Each test logs in through the server and works on the data in server.store,
 * changing members, records, coupons and reservations there directly to set up a case and reading
 * them back to check it. Small helpers host the fragment, unwrap list adapters, run the screens'
 * one-second delayed work and wait for a new dialog's message. Paging tests go through
 * loadMoreFails, which makes one load-more fail on an expired session before the real load-more is
 * checked.
 */
package com.pelsatec.cat.activity.mymoneyfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.hotfragment.H5WebViewActivity;
import com.pelsatec.cat.activity.login.LoginActivity;

import backend.Store;

/** "我的"页与它打开的资产界面，对着后台替身 */
public class MyMoneyScreensTest extends AppCase {

	/**
	 * Hosts a MyMoneyFragment in a bare FragmentActivity's content view;
	 * executePendingTransactions makes the fragment's view exist before the looper is idled, so
	 * the work it posted while being created runs before the test reads any text.
	 */
	private FragmentActivity moneyTab() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyMoneyFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	/**
	 * Looked up in the store on every call, so changes to its session or balance are seen by the
	 * server's next answer.
	 */
	private Store.Member member() {
		return server.store.memberByPhone("13900000001");
	}

	/** 列表里的数据行（去掉下拉头和加载更多的尾） */
	private static Adapter rows(ListView list) {
		// A ListView with a header or footer wraps its adapter in HeaderViewListAdapter; the
		// wrapped adapter holds only the data rows. A null adapter means no answer has filled the
		// list yet.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static int count(ListView list) {
		Adapter rows = rows(list);
		// -1 keeps "no adapter yet" apart from an empty list, so a wait for count 0 passes only
		// once the screen has set an adapter with no rows.
		return rows == null ? -1 : rows.getCount();
	}

	private static String rowText(ListView list, int position, int id) {
		// Builds a fresh row with no convertView, so the text comes straight from the adapter's
		// getView for that position and not from a row already on screen.
		View row = rows(list).getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** 跑完界面延后 1 秒的刷新、加载 */
	private static void later() {
		// Advances the paused main looper's clock by one second so runnables posted with that
		// delay become due and run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** 等到出现一个新的对话框，返回它的提示文字 */
	private String waitForDialog(Dialog before) throws InterruptedException {
		// Compares with the dialog that was latest before the action, so an older dialog carrying
		// the same text cannot satisfy the wait; a dialog without messageTextView keeps it
		// waiting. Passing null accepts the first dialog with a message view.
		waitUntil(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView)).getText().toString();
	}

	/** 会话过期时加载更多，等失败的回答到了再恢复会话：之后的加载更多仍取这一页 */
	private void loadMoreFails(Runnable loadMore) throws InterruptedException {
		// Keeps the real session so it can be put back; while it reads "expired" the server
		// answers the request with the login-timeout message.
		String session = member().session;
		member().session = "expired";
		Dialog before = ShadowDialog.getLatestDialog();
		loadMore.run();
		// The load-more is among the work delayed by one second, so without later() no request is
		// sent and the wait for the dialog never ends.
		later();
		assertEquals("登录超时，请重新登录", waitForDialog(before));
		// Restored only after the failure dialog shows, so the failed request could not have used
		// the real session; callers then check that the next load-more brings the rows that
		// failed.
		member().session = session;
	}

	@Test
	public void overviewFiguresLoggedOutAndIn() throws Exception {
		// Logged out, both figures stay at 0.00 and the balance button sends the user to log in.
		FragmentActivity out = moneyTab();
		assertEquals("0.00", text(out, R.id.mymoney_text_top_total));
		assertEquals("0.00", text(out, R.id.mymoney_text_income));
		click(out, R.id.mymoney_btn_balance);
		assertEquals(LoginActivity.class.getName(), waitForStarted(out).getComponent().getClassName());

		login("13900000001", "1");
		FragmentActivity in = moneyTab();
		// 余额 50000 + 持有中本金 10000 与其收益 61.64；三笔投资的收益合计
		waitUntil(() -> "60061.64".equals(text(in, R.id.mymoney_text_top_total)));
		assertEquals("0.00", text(in, R.id.mymoney_text_today));
		assertEquals("292.93", text(in, R.id.mymoney_text_income));
		settle();	// onCreateView 和 onResume 各发了一次请求，两个回答都到了再改余额
		// With the balance lowered by 10000 a refresh must bring the total from 60061.64 down to
		// 50061.64.
		member().balance = 40000;
		MyMoneyFragment tab = (MyMoneyFragment) in.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// onRefresh is called directly with a null view; the refresh it starts is delayed, which
		// later() then runs.
		tab.onRefresh(null);
		later();
		waitUntil(() -> "50061.64".equals(text(in, R.id.mymoney_text_top_total)));
		click(in, R.id.mymoney_btn_record);
		assertEquals(TransactionRecordActivity.class.getName(), waitForStarted(in).getComponent().getClassName());
	}

	@Test
	public void balanceOpensRechargeAndWithdrawOnlyAboveZero() throws Exception {
		login("13900000001", "1");
		MyBalanceActivity balance = open(MyBalanceActivity.class);
		waitUntil(() -> "50000.00".equals(text(balance, R.id.id_my_money_user_balance)));
		click(balance, R.id.id_my_money_add_balance);
		assertEquals(MyRechargeActivity.class.getName(), waitForStarted(balance).getComponent().getClassName());
		click(balance, R.id.id_my_money_out_balance);
		assertEquals(MyCashActivity.class.getName(), waitForStarted(balance).getComponent().getClassName());

		// With the balance at 0 the withdraw button refuses with a toast and starts nothing.
		member().balance = 0;
		MyBalanceActivity empty = open(MyBalanceActivity.class);
		settle();	// 布局里本就是 0.00：等余额的回答到了再点
		click(empty, R.id.id_my_money_out_balance);
		waitForToast("你的余额小于0.00哦！");
		assertEquals(null, shadowOf(empty).getNextStartedActivity());
	}

	/** 打开提现页，等到卡号尾号、次数和省市都到了 */
	private MyCashActivity cash() throws InterruptedException {
		// The left-count text and the city view both come from answers; waiting for both means
		// card, count and provinces have arrived.
		MyCashActivity cash = open(MyCashActivity.class);
		waitUntil(() -> text(cash, R.id.my_cash_left_num).length() > 0
				&& cash.findViewById(R.id.id_cash_city).getVisibility() == View.VISIBLE);
		return cash;
	}

	@Test
	public void withdrawPicksBranchAndLowersBalance() throws Exception {
		login("13900000001", "1");
		MyCashActivity cash = cash();
		assertEquals("尾号(4567)", text(cash, R.id.id_cash_card));
		// Card tail 4567 and three withdrawals left today, the same three that withdrawRefusals
		// uses up.
		assertEquals("每笔提现金额100元起，本日还可转出3次", text(cash, R.id.my_cash_left_num));
		// 建设银行要查支行：北京（第一个省、市）里名字含"西城"的
		assertEquals(View.VISIBLE, cash.findViewById(R.id.id_cash_hang).getVisibility());
		// Typing part of a branch name brings up the result picker (id_cash_pcb); the sure button
		// then writes the full branch name back into the input.
		type(cash, R.id.id_cahsh_hang_name_input, "西城");
		waitUntil(() -> cash.findViewById(R.id.id_cash_pcb).getVisibility() == View.VISIBLE);
		click(cash, R.id.id_cash_sureb);
		assertEquals("中国建设银行北京西城支行", text(cash, R.id.id_cahsh_hang_name_input));

		// Withdrawing 1000 lowers the balance from 50000 to 49000 and puts the withdrawal first in
		// the records with today's date.
		type(cash, R.id.id_cash_input, "1000");
		click(cash, R.id.id_cash_next);
		assertEquals("提现成功，资金将转入尾号4567的银行卡", waitForDialog(null));

		MyBalanceActivity balance = open(MyBalanceActivity.class);
		waitUntil(() -> "49000.00".equals(text(balance, R.id.id_my_money_user_balance)));
		TransactionRecordActivity records = open(TransactionRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.id_trans_record_list);
		waitUntil(() -> count(list) == 7);
		assertEquals("提现成功", rowText(list, 0, R.id.id_tran_records_state));
		assertEquals("1000.00", rowText(list, 0, R.id.id_tran_records_money));
		assertEquals(Store.today(), rowText(list, 0, R.id.id_tran_records_time));

		// 卡上没有支行名：提现带上用户选的支行
		String[] branch = new String[1];
		// The handler keeps the brabankName parameter of the next withdrawal request; the second
		// click reuses the 1000 already typed.
		server.on("api_member_withdrawals", c -> {
			branch[0] = c.params.get("brabankName");
			return null;
		});
		click(cash, R.id.id_cash_next);
		waitUntil(() -> branch[0] != null);
		assertEquals("中国建设银行北京西城支行", branch[0]);
	}

	@Test
	public void withdrawRefusals() throws Exception {
		login("13900000001", "1");
		MyCashActivity cash = cash();
		click(cash, R.id.id_cash_next);
		waitForToast("请输入提现金额");

		// Each pair is the amount typed and the dialog expected: 99 is under the 100 minimum,
		// 50000.01 is over the balance, three 100s succeed and use up the three daily withdrawals,
		// so the fourth 100 is refused.
		String[][] cases = { { "99", "每笔提现金额100元起" }, { "50000.01", "账户余额不足" },
				{ "100", "提现成功，资金将转入尾号4567的银行卡" }, { "100", "提现成功，资金将转入尾号4567的银行卡" },
				{ "100", "提现成功，资金将转入尾号4567的银行卡" }, { "100", "本日提现次数已用完，请明天再来" } };
		for (String[] c : cases) {
			Dialog before = ShadowDialog.getLatestDialog();
			type(cash, R.id.id_cash_input, c[0]);
			click(cash, R.id.id_cash_next);
			// The amount is the assertion message, so a failure names the case.
			assertEquals(c[0], c[1], waitForDialog(before));
		}
		// Only the three successful withdrawals count: 50000 - 3 × 100 = 49700.
		assertEquals(49700, member().balance, 0.001);
		assertEquals("每笔提现金额100元起，本日还可转出0次", text(cash(), R.id.my_cash_left_num));
	}

	@Test
	public void recordsNewestFirstAndPagedToTheEnd() throws Exception {
		login("13900000001", "1");
		// Adds records of 100 to 900; shown newest first, 900.00 heads the first page of 10.
		for (int i = 1; i <= 9; i++) {
			server.store.addRecord(member(), i * 100, "充值成功", "");
		}
		TransactionRecordActivity records = open(TransactionRecordActivity.class);
		ListView list = (ListView) records.findViewById(R.id.id_trans_record_list);
		waitUntil(() -> count(list) == 10);
		assertEquals("900.00", rowText(list, 0, R.id.id_tran_records_money));
		// After one failed load-more, the real one adds five rows for 15 in all.
		loadMoreFails(records::onLoadMore);
		records.onLoadMore();
		waitUntil(() -> count(list) == 15);
		// 第二页的最后一条是最早的种子记录
		assertEquals("70000.00", rowText(list, 14, R.id.id_tran_records_money));
		// A third load-more finds nothing: a toast and the count stays at 15.
		records.onLoadMore();
		waitForToast("没有更多了");
		assertEquals(15, count(list));
	}

	/** 打开一笔投资的详情，等到数据到了 */
	private InvestDetailSingleActivity single(String mrID) throws InterruptedException {
		// The investment id goes in the "accountIncome" extra; the state text is filled only once
		// the detail answer has arrived.
		InvestDetailSingleActivity single = open(new Intent(context(), InvestDetailSingleActivity.class)
				.putExtra("accountIncome", mrID).putExtra("isNew", "0"));
		waitUntil(() -> text(single, R.id.my_invest_text_state).length() > 0);
		return single;
	}

	private void confirmTransfer(InvestDetailSingleActivity single) {
		// The confirmation dialog is read straight after the click, so it must be shown
		// synchronously; performClick returns true only when the button has a click listener.
		click(single, R.id.my_invest_text_tansfer);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定转让该项目吗？", ((TextView) confirm.findViewById(R.id.messageTextView)).getText().toString());
		assertTrue(confirm.findViewById(R.id.dialog_btn).performClick());
	}

	@Test
	public void investmentsTransferThroughCoupon() throws Exception {
		login("13900000001", "1");
		InvestDetailActivity detail = open(InvestDetailActivity.class);
		ListView held = (ListView) detail.findViewById(R.id.item_detail_listview);
		waitUntil(() -> count(held) == 1);
		// 回答到之前接连切到已回款、已转让：每页是自己那类投资
		click(detail, R.id.my_balance_back);
		click(detail, R.id.my_balance_tansfer);
		// The repaid and transferred tabs keep their lists in private fields, read here by
		// reflection.
		ListView repaid = ReflectionHelpers.getField(detail, "listview2");
		ListView sold = ReflectionHelpers.getField(detail, "listview3");
		waitUntil(() -> count(repaid) == 1 && count(sold) == 1);
		settle();
		assertEquals("小猫稳赢4号", rowText(repaid, 0, R.id.id_item_button_title));
		assertEquals("小猫稳赢6号", rowText(sold, 0, R.id.id_item_button_title));
		assertEquals("小猫稳赢1号", rowText(held, 0, R.id.id_item_button_title));
		// The row's button starts the single detail for that investment, id 30010.
		View row = rows(held).getView(0, null, held);
		assertTrue(row.findViewById(R.id.id_item_button).performClick());
		Intent next = waitForStarted(detail);
		assertEquals("30010", next.getStringExtra("accountIncome"));

		InvestDetailSingleActivity single = single("30010");
		assertEquals("小猫稳赢1号", text(single, R.id.id_action_bar_center));
		assertEquals("10000.00元", text(single, R.id.my_invest_text_principal));
		assertEquals("10061.64元", text(single, R.id.my_invest_text_current));
		assertEquals("未转让", text(single, R.id.my_invest_text_state));
		click(single, R.id.my_invest_text_deal);
		assertEquals(H5WebViewActivity.class.getName(), waitForStarted(single).getComponent().getClassName());

		// With a usable coupon the confirmed transfer goes to CouponsActivity instead of applying
		// at once.
		confirmTransfer(single);
		Intent coupons = waitForStarted(single);
		assertEquals(CouponsActivity.class.getName(), coupons.getComponent().getClassName());
		CouponsActivity choose = open(coupons);
		ListView list = (ListView) choose.findViewById(R.id.id_trans_record_list);
		waitUntil(() -> count(list) == 1);
		// 点选后再点一下取消：不能带着它申请；第三下又选上
		View coupon = rows(list).getView(0, null, list);
		// Position 1 is the first coupon because the list's positions count its header row;
		// clicking twice selects then deselects it.
		list.performItemClick(coupon, 1, 0);
		list.performItemClick(coupon, 1, 0);
		click(choose, R.id.id_coupons_btn);
		// Applying with nothing selected is refused with this toast.
		waitForToast("参数传错了");
		list.performItemClick(coupon, 1, 0);
		// The third click selects it again, shown by the selected background.
		assertEquals(R.drawable.tj_select, shadowOf(coupon.getBackground()).getCreatedFromResId());
		Dialog before = ShadowDialog.getLatestDialog();
		click(choose, R.id.id_coupons_btn);
		assertEquals("转让申请已提交，请等待审核", waitForDialog(before));
		// 同一笔再申请，后台拒绝
		before = ShadowDialog.getLatestDialog();
		click(choose, R.id.id_coupons_btn);
		assertEquals("该投资已申请过转让", waitForDialog(before));

		// Reopening shows the investment under review, and coupon 50003 now has status "1", the
		// value the next test gives every coupon to leave none to choose.
		assertEquals("申请(审核中)", text(single("30010"), R.id.my_invest_text_state));
		assertEquals("1", server.store.coupons.stream().filter(k -> k.id.equals("50003")).findFirst().get().status);
	}

	@Test
	public void transferWithoutCouponAndRefusedForRepaid() throws Exception {
		login("13900000001", "1");
		// Investment 30011 is repaid, so transfer is refused with a toast and no dialog.
		InvestDetailSingleActivity repaid = single("30011");
		click(repaid, R.id.my_invest_text_tansfer);
		waitForToast("该项目暂时不支持转让");

		// With every coupon at status "1" the confirmed transfer applies directly: the screen
		// finishes and a success dialog shows.
		for (Store.Coupon k : server.store.coupons) {
			k.status = "1";
		}
		InvestDetailSingleActivity single = single("30010");
		confirmTransfer(single);
		waitUntil(() -> single.isFinishing());
		assertEquals("转让成功!", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.titleTextView)).getText()
				.toString());
		assertEquals("申请(审核中)", text(single("30010"), R.id.my_invest_text_state));
	}

	@Test
	public void couponsListAndTheirProducts() throws Exception {
		login("13900000001", "1");
		MyTicketActivity tickets = open(MyTicketActivity.class);
		ListView list = (ListView) tickets.findViewById(R.id.myticket_listview);
		// Five coupons: the empty-state layout stays hidden and the first row shows the 50 cash
		// coupon.
		waitUntil(() -> count(list) == 5);
		assertEquals(View.GONE, tickets.findViewById(R.id.item_cat_null_layout).getVisibility());
		assertEquals("50元现金券", rowText(list, 0, R.id.item_ticket_value));
		// Clicking a coupon opens its product list with menuId "1"; the intent is reused below.
		list.performItemClick(rows(list).getView(0, null, list), 1, 0);
		Intent next = waitForStarted(tickets);
		assertEquals("1", next.getStringExtra("menuId"));

		// 21 张券分两页
		for (int i = 0; i < 16; i++) {
			// Five coupons plus these 16 make 21, so the first page holds 20 and load-more brings
			// the last one.
			Store.Coupon k = new Store.Coupon();
			k.id = "8" + i;
			k.userID = member().userID;
			k.couponsName = k.title = k.value = "券" + i;
			k.overTime = "2099-01-01";
			server.store.coupons.add(k);
		}
		MyTicketActivity more = open(MyTicketActivity.class);
		ListView all = (ListView) more.findViewById(R.id.myticket_listview);
		waitUntil(() -> count(all) == 20);
		loadMoreFails(more::onLoadMore);
		more.onLoadMore();
		waitUntil(() -> count(all) == 21);

		TicketListActivity products = open(next);
		ListView shop = (ListView) products.findViewById(R.id.myticket_list);
		waitUntil(() -> count(shop) > 0);

		// data 不是对象：列表空着
		server.on("api_public_project", c -> c.data(""));
		ListView none = (ListView) open(next).findViewById(R.id.myticket_list);
		settle();
		assertEquals(0, count(none));
	}

	/** 关掉的界面结束它的请求线程 */
	@Test
	public void closedScreensEndTheirRequestThreads() throws Exception {
		login("13900000001", "1");
		for (Class<? extends Activity> screen : Arrays.asList(MyBalanceActivity.class, MyCashActivity.class,
				TransactionRecordActivity.class, CouponsActivity.class)) {
			// settle lets the first requests run before mThread is read and the screen is torn
			// down.
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			settle();
			HandlerThread thread = ReflectionHelpers.getField(controller.get(), "mThread");
			controller.pause().stop().destroy();
			// Waits up to 5 seconds for the request thread to end after destroy; the screen's name
			// labels a failure.
			thread.join(5000);
			assertFalse(screen.getSimpleName(), thread.isAlive());
		}
	}

	@Test
	public void reservationsPagedAndEmpty() throws Exception {
		login("13900000001", "1");
		// Twenty reservations named 预约0 to 预约19 fill the first page; the newest, 预约19, is shown
		// first.
		for (int i = 0; i < 20; i++) {
			Store.Reservation r = new Store.Reservation();
			r.intmentRecordId = "9" + i;
			r.userID = member().userID;
			r.title = "预约" + i;
			server.store.reservations.add(r);
		}
		ReservationListActivity reservations = open(ReservationListActivity.class);
		ListView list = (ListView) reservations.findViewById(R.id.home_reservation_list);
		waitUntil(() -> count(list) == 20);
		assertEquals("预约19", rowText(list, 0, R.id.reservation_list_title));
		// After one failed load-more the real one adds one more reservation from the store, so the
		// count reaches 21.
		loadMoreFails(reservations::onLoadMore);
		reservations.onLoadMore();
		later();
		waitUntil(() -> count(list) == 21);
		assertEquals("小猫优选180天", rowText(list, 20, R.id.reservation_list_title));
		reservations.onLoadMore();
		later();
		waitForToast("已经没有更多了");

		// This member has no reservations: the list gets an empty adapter and its empty view
		// shows.
		login("13900000006", "888888");
		ReservationListActivity none = open(ReservationListActivity.class);
		ListView empty = (ListView) none.findViewById(R.id.home_reservation_list);
		waitUntil(() -> count(empty) == 0);
		assertEquals(View.VISIBLE, empty.getEmptyView().getVisibility());
	}
}
