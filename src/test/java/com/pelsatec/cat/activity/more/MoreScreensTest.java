/*
 * Checks the More tab and the account screens it opens. The tab tests cover login state, the
 * hotline and rating intents, logout and stale-session handling. The screen tests cover the bank
 * card list and unbinding, password change, feedback, paged questions, the about page and sharing
 * the invite code. moreTab hosts a new MoreFragment in a bare FragmentActivity and idles the main
 * looper so the fragment's startup work has run before assertions. canLogin posts straight to the
 * login method through HttpUtil, without any screen, to learn whether a password is accepted.
 */
package com.pelsatec.cat.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.MainActivity;
import com.pelsatec.cat.activity.login.LoginActivity;
import com.pelsatec.cat.bean.MemberLogin;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;

import backend.BackendServer;
import backend.Store;

public class MoreScreensTest extends AppCase {

	/** “更多”页放在一个 FragmentActivity 里 */
	private FragmentActivity moreTab() {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// executePendingTransactions attaches the fragment at once, and idling runs its queued
		// main-thread work. Without both steps the tab's views would not be in place yet.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MoreFragment()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		shadowOf(Looper.getMainLooper()).idle();
		return host;
	}

	private static String dialogMessage() {
		// Throws if no dialog has been shown yet, so callers wait for one first.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTextView)).getText().toString();
	}

	private boolean canLogin(String phone, String pwd) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobileNumber", phone);
		map.put("userPassword", pwd);
		// An operTag of "0" in the reply Header counts as accepted. Any other tag counts as
		// refused.
		return "0".equals(AnalysisUtil.getHeader(HttpUtil.post("api_public_login", map)).getOperTag());
	}

	@Test
	public void moreTabLoginHotlineRateAndLogout() throws Exception {
		FragmentActivity out = moreTab();
		// Logged out, the label reads the login text and tapping it starts LoginActivity.
		assertEquals("登录", text(out, R.id.id_tv_register));
		click(out, R.id.id_login);
		assertEquals(LoginActivity.class.getName(), waitForStarted(out).getComponent().getClassName());

		login("13900000001", "1");
		// Gesture-lock values are seeded here so the logout checks below can see them cleared.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("gesture_key", "0124").commit();
		context().getSharedPreferences("my_gesure", Context.MODE_PRIVATE).edit().putString("key", "k")
				.putBoolean("Myapplication", true).commit();
		FragmentActivity in = moreTab();
		assertEquals("139****0001", text(in, R.id.id_tv_register));
		assertEquals(View.VISIBLE, in.findViewById(R.id.id_imb_actor).getVisibility());

		click(in, R.id.id_img_call);
		// The hotline asks for confirmation first. Confirming starts a dial intent, not a direct
		// call.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent dial = waitForStarted(in);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000000", dial.getDataString());
		click(in, R.id.id_btn_encourage);
		assertEquals("http://a.app.qq.com/o/simple.jsp?pkgname=com.pelsatec.cat", waitForStarted(in).getDataString());

		click(in, R.id.id_imb_actor);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForToast("退出成功");
		assertEquals(MainActivity.class.getName(), waitForStarted(in).getComponent().getClassName());
		assertEquals("登录", text(in, R.id.id_tv_register));
		// Logout drops the session and the sessionfile entry but keeps the phone number. The
		// gesture key is set to an empty string rather than removed, while both my_gesure entries
		// are removed.
		assertNull(LoginService.getString(context(), "session", null));
		assertEquals("13900000001", LoginService.getString(context(), "phonelNumber", null));
		assertNull(context().getSharedPreferences("sessionfile", 0).getString("phoneid", null));
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(context()).getString("gesture_key", null));
		assertFalse(context().getSharedPreferences("my_gesure", 0).contains("key"));
		assertFalse(context().getSharedPreferences("my_gesure", 0).contains("Myapplication"));
	}

	@Test
	public void staleSessionLogsTheMoreTabOut() throws Exception {
		login("13900000001", "1");
		// Replacing the member's session on the server makes the client's copy stale, so the tab's
		// first request is refused.
		server.store.memberByPhone("13900000001").session = "logged-in-elsewhere";
		FragmentActivity host = moreTab();
		// The test waits for the session to be cleared. Then the timeout dialog, the login label
		// and the hidden logout button together show the logged-out state.
		waitUntil(() -> LoginService.getString(context(), "session", null) == null);
		assertEquals("登录超时，请重新登录", dialogMessage());
		assertEquals("登录", text(host, R.id.id_tv_register));
		assertEquals(View.GONE, host.findViewById(R.id.id_imb_actor).getVisibility());
		// 读不出 Header 的应答不说明会话失效
		login("13900000001", "1");
		server.on("api_mybank_vip_apply", c -> BackendServer.map("Header", null));
		FragmentActivity kept = moreTab();
		settle();
		// After settle the tab still shows the masked logged-in number.
		assertEquals("139****0001", text(kept, R.id.id_tv_register));
	}

	/** 读不出 Header 的应答：账户、银行卡、改密码各页不崩，留在原处 */
	@Test
	public void accountScreensStayOpenOnRepliesWithoutHeader() throws Exception {
		login("13900000001", "1");
		// Each of these methods replies without a Header, covering bind, card list, password
		// change and unbind.
		for (String method : new String[] { "api_member_bindBank", "api_mybank_bankList", "api_member_changepwd",
				"api_member_unBindBank" }) {
			server.on(method, c -> BackendServer.map("Header", null));
		}
		MyBankActivity bank = open(MyBankActivity.class);
		click(bank, R.id.item_bank_layout);
		// The popup's btn_take_photo button starts unbinding, as the unbind test below shows.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		AmendpwdmanageActivity amend = open(AmendpwdmanageActivity.class);
		type(amend, R.id.id_et_raw, "1");
		type(amend, R.id.id_login_et_pwd, "abc123");
		type(amend, R.id.id_login_et_pwd2, "abc123");
		click(amend, R.id.id_imb_changepwd);
		// Each screen is opened after the overrides, and settle lets every reply arrive before the
		// test checks that none finished.
		Activity[] screens = { open(MyAccountActivity.class), open(PaymentManagementActivity.class), bank, amend };
		settle();
		for (Activity screen : screens) {
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void myAccountShowsPhoneNameAndCard() throws Exception {
		login("13900000001", "1");
		MyAccountActivity account = open(MyAccountActivity.class);
		assertEquals("139****0001", text(account, R.id.id_account_phonenumber));
		// The masked name arrives from the server, so the test waits for it. The card label is
		// checked right after.
		waitUntil(() -> "*三".equals(text(account, R.id.id_account_name)));
		assertEquals("建设银行(4567)", text(account, R.id.id_account_banknum));
		click(account, R.id.id_account_bank_layout);
		assertEquals(PaymentManagementActivity.class.getName(), waitForStarted(account).getComponent().getClassName());
		click(account, R.id.id_account_pwdmanage);
		assertEquals(PasswordManageActivity.class.getName(), waitForStarted(account).getComponent().getClassName());
	}

	@Test
	public void bankCardsListAndUnbind() throws Exception {
		login("13900000001", "1");
		MyBankActivity bank = open(MyBankActivity.class);
		waitUntil(() -> "尾号4567 借记卡".equals(text(bank, R.id.my_tv_banknumer)));
		assertEquals("建设银行", text(bank, R.id.my_tv_bankname));

		PaymentManagementActivity cards = open(PaymentManagementActivity.class);
		ListView list = (ListView) cards.findViewById(R.id.mylistView);
		// tv_banknumer exists only once a card row is inflated, so its presence means the list has
		// loaded.
		waitUntil(() -> cards.findViewById(R.id.tv_banknumer) != null);
		assertEquals("建设银行", text(cards, R.id.tv_bankname));
		assertEquals("尾号4567 借记卡", text(cards, R.id.tv_banknumer));
		// The bank icon loads separately. The row is clicked only after it has a drawable.
		waitUntil(() -> ((android.widget.ImageView) cards.findViewById(R.id.iv_bankz)).getDrawable() != null);

		View row = cards.findViewById(R.id.item_bank_layout);
		// The row's own list position is used, so any header rows are accounted for.
		list.performItemClick(row, list.getPositionForView(row), 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_take_photo).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && "解绑成功".equals(dialogMessage()));
		assertNull(server.store.memberByPhone("13900000001").card);
		// Only item rows are counted: the adapter count minus header and footer views must be zero
		// after unbinding.
		assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		MyAccountActivity account = open(MyAccountActivity.class);
		String incomplete = account.getString(R.string.more_accunt_incomplete);
		// With no card bound, the name field shows the incomplete-info string and the bank entry
		// is hidden.
		waitUntil(() -> incomplete.equals(text(account, R.id.id_account_name)));
		assertEquals(View.GONE, account.findViewById(R.id.id_account_bank_layout).getVisibility());
		// 顶栏的返回箭头关闭页面
		PaymentManagementActivity again = open(PaymentManagementActivity.class);
		click(again, R.id.id_img_left_top);
		assertTrue(again.isFinishing());
	}

	@Test
	public void changePasswordThenLogInWithTheNewOne() throws Exception {
		login("13900000001", "1");
		AmendpwdmanageActivity amend = open(AmendpwdmanageActivity.class);
		type(amend, R.id.id_et_raw, "wrong");
		type(amend, R.id.id_login_et_pwd, "abc123");
		type(amend, R.id.id_login_et_pwd2, "abc123");
		click(amend, R.id.id_imb_changepwd);
		// A wrong original password is answered with a dialog and the screen stays open.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals("原始密码错误", dialogMessage());
		assertFalse(amend.isFinishing());

		type(amend, R.id.id_et_raw, "1");
		click(amend, R.id.id_imb_changepwd);
		waitForToast("密码修改成功");
		assertTrue(amend.isFinishing());
		// canLogin confirms on the server that only the new password works.
		assertTrue(canLogin("13900000001", "abc123"));
		assertFalse(canLogin("13900000001", "1"));
	}

	@Test
	public void changePasswordRefusals() throws Exception {
		login("13900000001", "1");
		AmendpwdmanageActivity amend = open(AmendpwdmanageActivity.class);
		// Each case gives the old, new and confirm fields and the expected toast. Each is refused
		// on the screen, so the old password still logs in afterwards.
		String[][] cases = { { "", "a1", "a1", "请输入原始密码" }, { "1", "", "a1", "请输入登陆密码" },
				{ "1", "a1", "", "请输入确定密码" }, { "1", "a1", "a2", "确认密码不对" } };
		for (String[] c : cases) {
			type(amend, R.id.id_et_raw, c[0]);
			type(amend, R.id.id_login_et_pwd, c[1]);
			type(amend, R.id.id_login_et_pwd2, c[2]);
			click(amend, R.id.id_imb_changepwd);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertTrue(canLogin("13900000001", "1"));
	}

	@Test
	public void feedbackIsStoredByTheServer() throws Exception {
		login("13900000001", "1");
		OptionActivity option = open(OptionActivity.class);
		// The contact field is prefilled with the logged-in member's phone.
		assertEquals("13900000001", text(option, R.id.tv_option_con));
		type(option, R.id.tv_option_content, "希望增加短期产品");
		click(option, R.id.id_btn_submit);
		waitForToast("操作成功");
		assertTrue(option.isFinishing());
		Store.Feedback f = server.store.feedbacks.get(0);
		assertEquals("13900000001", f.contact);
		assertEquals("希望增加短期产品", f.content);
	}

	@Test
	public void feedbackRefusals() throws Exception {
		// No login here, so the contact number is typed by hand.
		OptionActivity option = open(OptionActivity.class);
		type(option, R.id.tv_option_con, "12345");
		type(option, R.id.tv_option_content, "内容");
		click(option, R.id.id_btn_submit);
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		type(option, R.id.tv_option_con, "13912345678");
		type(option, R.id.tv_option_content, "");
		click(option, R.id.id_btn_submit);
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.store.feedbacks.isEmpty());
		assertFalse(option.isFinishing());
	}

	@Test
	public void questionsPagedByFour() throws Exception {
		QuestionsActivity questions = open(QuestionsActivity.class);
		ListView list = (ListView) questions.findViewById(R.id.id_listview);
		// The adapter has two extra rows besides the items. The first page holds four questions,
		// and position 1 is the store's first question.
		waitUntil(() -> list.getAdapter().getCount() - 2 == 4);
		Map<?, ?> first = (Map<?, ?>) list.getAdapter().getItem(1);
		assertEquals(server.store.questions.get(0).ask, first.get("ask"));
		assertEquals(server.store.questions.get(0).answer, first.get("answer"));

		questions.onRefresh();
		// Idling one second lets the refresh's delayed work run before the test waits on the
		// count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The second page adds three questions, 7 in all. The next pull finds nothing more and
		// toasts at once.
		waitUntil(() -> list.getAdapter().getCount() - 2 == 7);
		questions.onRefresh();
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsItsPage() {
		AboutActivity about = open(AboutActivity.class);
		// The title comes from the set_about_us string, and the left action closes the page.
		assertEquals(about.getString(R.string.set_about_us), text(about, R.id.id_action_bar_center));
		click(about, R.id.id_action_left_layout);
		assertTrue(about.isFinishing());
	}

	@Test
	public void inviteCodeSharedThroughTheBoard() throws Exception {
		MemberLogin m = login("13900000001", "1");
		MyCodeActivity code = open(MyCodeActivity.class);
		assertEquals(m.memberLogin.telephone, text(code, R.id.my_code_1));
		click(code, R.id.id_action_right_layout);
		// Item 0 of the share board is chosen, which must be followed by the success toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForToast(" 分享成功");
		// Both share callback activities must be declared in the manifest, since getActivityInfo
		// throws for a component it cannot find.
		for (String callback : new String[] { "com.pelsatec.cat.WBShareActivity", "com.pelsatec.cat.wxapi.WXEntryActivity" }) {
			assertNotNull(context().getPackageManager().getActivityInfo(new ComponentName(context(), callback), 0));
		}
	}
}
