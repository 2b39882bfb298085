/*
 * Drives the project and transfer detail screens against the test server held by AppCase. Each
 * screen is opened with the extras it reads, and the helpers wait until the server's answer has
 * filled the rate field. The calculate helper works the calculator dialog that both screens share.
 * The background helper reads which drawable a buy button was built from, which is how buyable and
 * sold-out states are told apart. The tests cover displayed data, the countdown thread's lifetime,
 * buying while logged out and in, sold-out items, and stepping a transfer purchase amount between
 * zero and the transfer total.
 */
package com.pelsatec.cat.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.login.LoginActivity;
import com.pelsatec.cat.activity.pay.MyBankBuyActivity;

/** 项目详情与转让详情：数据、计算器、买入、售罄，转让金额的增减与上下限 */
public class ProductDetailTest extends AppCase {

	/**
	 * Opens a project detail screen for the given id with isNew "0". It returns only once the rate
	 * field is non-empty, the sign that the detail request has come back; asserting earlier would
	 * read the layout's blank defaults.
	 */
	private ProductDatailActivity project(String projectId) throws Exception {
		ProductDatailActivity activity = open(new Intent(context(), ProductDatailActivity.class)
				.putExtra("projectId", projectId).putExtra("isNew", "0"));
		waitUntil(() -> !text(activity, R.id.id_all_detail_pre).isEmpty());
		return activity;
	}

	/**
	 * Same pattern as project, for a transfer: the transfer id and isState "0" go in as extras,
	 * and the transfer layout's rate field is the readiness signal.
	 */
	private ProductTransferDetail transfer(String transferId) throws Exception {
		ProductTransferDetail activity = open(new Intent(context(), ProductTransferDetail.class)
				.putExtra("transferId", transferId).putExtra("isState", "0"));
		waitUntil(() -> !text(activity, R.id.id_vip_zrxq_pre).isEmpty());
		return activity;
	}

	/** 打开计算器，填入金额和期限，点计算，返回第一种收益 */
	private static String calculate(Activity activity, int button, String money, String days) {
		// The calculator button shows a dialog, and ShadowDialog.getLatestDialog picks it up so
		// its fields can be filled directly; the result is read back from the same dialog after
		// the compute button's click has run.
		activity.findViewById(button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.id_dialig_gm)).setText(money);
		((TextView) dialog.findViewById(R.id.id_dialig_qx)).setText(days);
		dialog.findViewById(R.id.id_dialig_js).performClick();
		return ((TextView) dialog.findViewById(R.id.id_dialig_sy)).getText().toString();
	}

	/**
	 * Returns the resource id the view's background drawable was created from, so a test can tell
	 * the purchase image from purchase_out without comparing bitmaps.
	 */
	private static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void projectDetailCalculatorAndBuy() throws Exception {
		// The remaining amount asserted below already reflects these extra 2000 on the server's
		// record.
		server.store.project("101").raised += 2000;	// 别人刚买的也算进剩余金额
		ProductDatailActivity activity = project("101");
		assertEquals("30天", text(activity, R.id.id_all_detail_xyqx_num));
		assertEquals("1000元", text(activity, R.id.id_all_detail_je_num));
		assertEquals("378000.00元", text(activity, R.id.shop_money_detail_surplusamount));
		assertEquals("购买次日计息", text(activity, R.id.id_all_qxr_r));
		// activity is reassigned further down, so the lambda needs this effectively final copy to
		// compile.
		ProductDatailActivity shown = activity;
		waitUntil(() -> text(shown, R.id.id_detail_time).startsWith("距离结束时间"));	// 计时器线程每秒刷新
		// The purchase drawable marks the button as buyable; soldOutProjectsCannotBeBought checks
		// purchase_out for the opposite case.
		assertEquals(R.drawable.purchase, background(activity, R.id.shop_money_detail_nowBuy));
		// The guarantee tab is a WebView filled through loadData, so its content is checked
		// through the shadow's last loaded data.
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.tab_web3)).getLastLoadData().data.contains("第三方担保"));

		assertEquals("61.64", calculate(activity, R.id.shop_money_detail_calculator, "10000", "30"));
		// With an empty amount nothing is computed, and the screen answers with a toast instead.
		calculate(activity, R.id.shop_money_detail_calculator, "", "30");
		assertEquals("金额或期限不能为空", ShadowToast.getTextOfLatestToast());

		// The right-hand action bar text starts another screen carrying the same projectId.
		activity.findViewById(R.id.id_action_bar_right_txt).performClick();
		assertEquals("101", shadowOf(activity).getNextStartedActivity().getStringExtra("projectId"));
		// Buying while logged out shows a toast, starts LoginActivity and finishes the detail
		// screen, so a fresh screen has to be opened after logging in.
		click(activity, R.id.shop_money_detail_nowBuy);
		assertEquals("请先登录您的账号", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		login("13900000001", "1");
		activity = project("101");
		click(activity, R.id.shop_money_detail_nowBuy);
		// A project purchase hands MyBankBuyActivity the minimum amount shown in the detail,
		// 1000元, and an empty transferId; a transfer purchase sets transferId, as
		// transferDetailAndBuy checks.
		Intent buy = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyBankBuyActivity.class.getName(), buy.getComponent().getClassName());
		assertEquals("1000元", buy.getCharSequenceExtra("qgje").toString());
		assertEquals("", buy.getStringExtra("transferId"));
	}

	/** 倒计时走起来后关掉界面，计时器不再刷新它 */
	private void closingStopsTheCountdown(ActivityController<? extends Activity> screen, int time) throws Exception {
		// setup runs create, start and resume, which starts the countdown; waiting for a seconds
		// figure proves the timer ticks before the screen is torn down.
		Activity activity = screen.setup().get();
		waitUntil(() -> text(activity, time).contains("秒"));
		screen.pause().stop().destroy();
		// Blanking the field after destroy means any later tick that still writes to it would show
		// up as text again.
		type(activity, time, "");
		// Waits longer than the one-second refresh period, then drains the main looper so any
		// update the timer thread posted has run before the check.
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(activity, time));
	}

	@Test
	public void countdownsStopWhenClosed() throws Exception {
		// Built with Robolectric.buildActivity rather than open, so the helper holds the
		// controller and can drive pause, stop and destroy; each screen is checked on its own
		// countdown field.
		closingStopsTheCountdown(Robolectric.buildActivity(ProductDatailActivity.class, new Intent(context(),
				ProductDatailActivity.class).putExtra("projectId", "101").putExtra("isNew", "0")), R.id.id_detail_time);
		closingStopsTheCountdown(Robolectric.buildActivity(ProductTransferDetail.class, new Intent(context(),
				ProductTransferDetail.class).putExtra("transferId", "501").putExtra("isState", "0")), R.id.id_vip_zrxq_jljssj_num);
	}

	@Test
	public void soldOutProjectsCannotBeBought() throws Exception {
		login("13900000001", "1");
		// Both the fully raised project and the expired one must show nothing left, a
		// non-clickable button and the purchase_out image.
		for (String id : new String[] { "111", "112" }) {	// 已募满、已截止
			ProductDatailActivity activity = project(id);
			assertEquals("0元", text(activity, R.id.shop_money_detail_surplusamount));
			assertFalse(activity.findViewById(R.id.shop_money_detail_nowBuy).isClickable());
			assertEquals(R.drawable.purchase_out, background(activity, R.id.shop_money_detail_nowBuy));
		}
		// An expired project shows the expired text in place of a remaining time.
		assertEquals("已过期", text(project("112"), R.id.id_detail_time));
		// Transfer 503 has been fully dealt, so its buy button is disabled the same way as a
		// sold-out project's.
		ProductTransferDetail dealt = transfer("503");
		assertFalse(dealt.findViewById(R.id.id_ljyy).isClickable());
		assertEquals(R.drawable.purchase_out, background(dealt, R.id.id_ljyy));
	}

	@Test
	public void transferDetailAndBuy() throws Exception {
		login("13900000001", "1");
		ProductTransferDetail activity = transfer("501");
		assertEquals("8.0%", text(activity, R.id.id_vip_zrxq_pre));
		assertEquals("10000.00元", text(activity, R.id.id_vip_zrxq_je_num));
		assertEquals("20份", text(activity, R.id.id_vip_zrxq_zfs));
		assertEquals("2025-01-10", text(activity, R.id.id_vip_zrxq_qxr));
		// The starting amount matches one share's worth: 10000.00 over 20 shares is 500.
		assertEquals("500", text(activity, R.id.id_show));
		// 19.73 equals 2000 × 8.0% × 45 / 365 = 19.726, rounded to two places, using the rate
		// shown above.
		assertEquals("19.73", calculate(activity, R.id.id_jssy, "2000", "45"));

		// One add raises the amount by one share, from 500 to 1000, and the display gains the 元
		// unit.
		click(activity, R.id.id_add);
		assertEquals("1000元", text(activity, R.id.id_show));
		click(activity, R.id.id_ljyy);
		Intent buy = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyBankBuyActivity.class.getName(), buy.getComponent().getClassName());
		// A transfer purchase names the underlying project, 103, as well as the transfer itself,
		// and passes the chosen amount as qgje.
		assertEquals("103", buy.getStringExtra("projectId"));
		assertEquals("501", buy.getStringExtra("transferId"));
		assertEquals("1000元", buy.getStringExtra("qgje"));

		// The right action layout leads to the detail of the project the transfer comes from.
		click(activity, R.id.id_action_right_layout);
		Intent origin = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDatailActivity.class.getName(), origin.getComponent().getClassName());
		assertEquals("103", origin.getStringExtra("projectId"));
	}

	@Test
	public void transferAmountStaysWithinZeroAndTheAmount() throws Exception {
		ProductTransferDetail activity = transfer("502");	// 10 份 × 1000 元
		// A single del already reaches the floor of 0, and the minimum toast appears.
		click(activity, R.id.id_del);
		assertEquals("0元", text(activity, R.id.id_show));
		assertEquals("最低不能低于：0元", ShadowToast.getTextOfLatestToast());
		// Steps here are 1000: nine adds from 0 give 9000. The tenth lands on the 10000 total and
		// shows the maximum toast, and del still works from that ceiling.
		for (int i = 0; i < 9; i++) {
			click(activity, R.id.id_add);
		}
		assertEquals("9000元", text(activity, R.id.id_show));
		click(activity, R.id.id_add);
		assertEquals("10000元", text(activity, R.id.id_show));
		assertEquals("最高不能超过：10000元", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.id_del);
		assertEquals("9000元", text(activity, R.id.id_show));

		// Buying a transfer while logged out shows the same toast as a project and leads to
		// LoginActivity.
		click(activity, R.id.id_ljyy);
		assertEquals("请先登录您的账号", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
