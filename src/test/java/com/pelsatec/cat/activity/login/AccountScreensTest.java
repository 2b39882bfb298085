/*
 * Exercises login, sign-up, password reset, the number step that sends a registered number to a
 * password step, and the agreement page, each through its own screens against the test server.
 * loginScreen types and taps login. codeScreen submits a number and opens the verification screen
 * once the code toast appears. Results are checked through the next started activity, the session
 * stored under sessionfile/phoneid, LoginService values and the members in the server store. Some
 * tests replace a server method with one that replies without a Header, and then check that the
 * screens neither crash nor log in.
 */
package com.pelsatec.cat.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.MainActivity;
import com.pelsatec.cat.util.LoginService;

import backend.BackendServer;
import backend.Store;

/** 登录、注册、找回密码、已注册号码登录、用户协议：经由各界面走到后台替身 */
public class AccountScreensTest extends AppCase {

	/** 在登录界面输入并点登录 */
	private LoginActivity loginScreen(String phone, String pwd) {
		LoginActivity a = open(LoginActivity.class);
		type(a, R.id.id_et_number, phone);
		type(a, R.id.login_et_pwd, pwd);
		click(a, R.id.id_login_btn_login);
		return a;
	}

	/** 填手机号一步点下一步，打开验证码界面并等验证码发到 */
	private VerificationCode codeScreen(Intent start, String phone) throws Exception {
		HtvForgotPassword step1 = open(start);
		type(step1, R.id.id_et_numbe, phone);
		click(step1, R.id.id_ibn_nextstep);
		// The verification screen is opened from the intent the first step started, so extras such
		// as the flag pass through unchanged.
		VerificationCode step2 = open(waitForStarted(step1));
		waitForToast("验证码已发送");
		return step2;
	}

	private String session() {
		// Returns null when no login has stored a session, which several tests assert after a
		// failed or aborted login.
		return context().getSharedPreferences("sessionfile", Context.MODE_PRIVATE).getString("phoneid", null);
	}

	@Test
	public void logsInAndOpensMain() throws Exception {
		LoginActivity a = loginScreen("13900000005", "123456");
		assertEquals(MainActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
		String s = server.store.memberByPhone("13900000005").session;
		// The session issued by the server must be saved both through LoginService and in
		// sessionfile.
		assertEquals(s, LoginService.getString(context(), "session", null));
		assertEquals(s, session());
		assertEquals("1002", LoginService.getString(context(), "userID", null));
	}

	@Test
	public void loginRefusesBadPhoneAndEmptyPasswordBeforeAnyRequest() throws Exception {
		// A ten-digit number is refused on the screen with a toast, before any request.
		LoginActivity a = loginScreen("1390000000", "123456");
		assertEquals("手机号码格式不对", ShadowToast.getTextOfLatestToast());
		type(a, R.id.id_et_number, "13900000005");
		type(a, R.id.login_et_pwd, "  ");
		click(a, R.id.id_login_btn_login);
		assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);	// 发出的请求此时已有应答，而每个应答都会 Toast
		// Idling the main looper delivers any reply that arrived. The toast being unchanged shows
		// that neither invalid input sent a request.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("密码为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** 读不出 Header 的应答：登录页不崩也不登录；验证码没拿到时点注册只提示验证码错误 */
	@Test
	public void repliesWithoutHeaderLeaveLoginAndCodeScreensOpen() throws Exception {
		server.on("api_public_login", c -> BackendServer.map("Header", null));
		server.on("api_public_phone_code", c -> BackendServer.map("Header", null));
		LoginActivity login = loginScreen("13900000005", "123456");
		settle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNull(session());
		// The code screen is opened directly, so its code request gets the headerless reply and no
		// code is held.
		VerificationCode a = open(new Intent(context(), VerificationCode.class).putExtra("numbers", "13900000099"));
		settle();
		type(a, R.id.id_tv_code, "1234");
		type(a, R.id.id_ed_pwd, "123456");
		click(a, R.id.id_ibn_regiser);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void signsUpWithInviteCodeAndOpensMain() throws Exception {
		VerificationCode a = codeScreen(new Intent(context(), HtvForgotPassword.class), "13900000099");
		// No flag extra means the sign-up path. The reset path sets the flag to forget.
		assertNull(a.getIntent().getStringExtra("flag"));
		assertEquals("139****0099", text(a, R.id.id_tv_vernumber));
		// Codes are keyed as phone/purpose. These tests read purpose 1 on sign-up and purpose 2 on
		// reset.
		type(a, R.id.id_tv_code, server.store.codes.get("13900000099/1").code);
		type(a, R.id.id_ed_pwd, "abc123");
		type(a, R.id.id_ed_invest, "CAT999");
		click(a, R.id.id_ibn_regiser);
		// An invite code the server does not know is refused, and no member is created.
		waitForToast("邀请码不存在");
		assertNull(server.store.memberByPhone("13900000099"));
		// 我的推荐码页显示并分享的推荐码是推荐人的手机号
		type(a, R.id.id_ed_invest, "13900000001");
		click(a, R.id.id_ibn_regiser);
		assertEquals(MainActivity.class.getName(), waitForStarted(a).getComponent().getClassName());
		Store.Member m = server.store.memberByPhone("13900000099");
		assertEquals("abc123", m.password);
		// The inviter is stored as the member id that owns the phone number given as invite code.
		assertEquals("1001", m.inviter);
		assertEquals(m.userID, LoginService.getString(context(), "userID", null));
		assertEquals(m.session, session());
	}

	@Test
	public void signUpRefusesUntickedAgreementShortPasswordAndWrongCode() throws Exception {
		HtvForgotPassword step1 = open(HtvForgotPassword.class);
		type(step1, R.id.id_et_numbe, "1390000009");
		click(step1, R.id.id_ibn_nextstep);
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		type(step1, R.id.id_et_numbe, "13900000099");
		((CheckBox) step1.findViewById(R.id.id_checkBox)).setChecked(false);
		click(step1, R.id.id_ibn_nextstep);
		assertEquals("请同意小猫的协议", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(step1).getNextStartedActivity());

		VerificationCode a = codeScreen(new Intent(context(), HtvForgotPassword.class), "13900000099");
		String code = server.store.codes.get("13900000099/1").code;
		type(a, R.id.id_tv_code, code);
		type(a, R.id.id_ed_pwd, "12345");
		click(a, R.id.id_ibn_regiser);
		assertEquals("密码长度不够6位", ShadowToast.getTextOfLatestToast());
		// Picks a code that is certain to differ from the issued one, so the server must reject
		// it.
		type(a, R.id.id_tv_code, code.equals("1000") ? "1001" : "1000");
		type(a, R.id.id_ed_pwd, "123456");
		click(a, R.id.id_ibn_regiser);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(server.store.memberByPhone("13900000099"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void resetPasswordThenOnlyTheNewOneLogsIn() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.id_tv_pwd);
		// Tapping forgot-password on the login screen starts the number step. Its intent is handed
		// to codeScreen so the forget flag carries through.
		VerificationCode a = codeScreen(shadowOf(login).getNextStartedActivity(), "13900000005");
		assertEquals("forget", a.getIntent().getStringExtra("flag"));
		type(a, R.id.id_tv_code, server.store.codes.get("13900000005/2").code);
		type(a, R.id.id_ed_pwd, "654321");
		click(a, R.id.id_ibn_regiser);
		waitForToast("密码重置成功，请用新密码登录");

		// After the reset the old password fails and leaves no session. Only the new one logs in.
		LoginActivity old = loginScreen("13900000005", "123456");
		waitForToast("密码错误");
		assertNull(shadowOf(old).getNextStartedActivity());
		assertNull(session());
		LoginActivity fresh = loginScreen("13900000005", "654321");
		assertEquals(MainActivity.class.getName(), waitForStarted(fresh).getComponent().getClassName());
		assertEquals(server.store.memberByPhone("13900000005").session, session());
	}

	@Test
	public void memberNumberLogsInOnPasswordStepWithThatNumber() throws Exception {
		login("13900000005", "123456");	// 另一个号码存在本机
		HtvForgotPassword step1 = open(HtvForgotPassword.class);
		type(step1, R.id.id_et_numbe, "13900000006");
		click(step1, R.id.id_ibn_nextstep);
		// A number that is already registered leads to the password step instead of the code
		// screen.
		DeirectLogin a = open(waitForStarted(step1));
		assertEquals("139****0006", text(a, R.id.id_number));
		// 忘记密码走找回密码，而不是注册
		click(a, R.id.id_tv_wpwd);
		assertEquals("forget", shadowOf(a).getNextStartedActivity().getStringExtra("flag"));
		type(a, R.id.id_et_number, "888888");
		click(a, R.id.id_ibn_nextstep);
		// The screen finishes on success. The stored user id and session must then belong to the
		// number typed, not to the one logged in earlier.
		waitUntil(a::isFinishing);
		assertEquals("1003", LoginService.getString(context(), "userID", null));
		assertEquals(server.store.memberByPhone("13900000006").session, session());
	}

	@Test
	public void agreementShowsDisclaimer() throws Exception {
		HtvForgotPassword step1 = open(HtvForgotPassword.class);
		click(step1, R.id.id_agreement);
		AgreementActivity a = open(shadowOf(step1).getNextStartedActivity());
		WebView web = a.findViewById(R.id.id_agreement_show);
		// The shadow only records the loaded URL, so the asset is read directly to check that it
		// holds the agreement text.
		assertEquals("file:///android_asset/disclaimer.html", shadowOf(web).getLastLoadedUrl());
		try (InputStream in = a.getAssets().open("disclaimer.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
		}
	}
}
