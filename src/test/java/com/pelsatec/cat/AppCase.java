/*
 * Base for Robolectric UI tests: before each test it starts a fresh backend and points the app at
 * it through the cat.server system property, and after each test it waits for request threads,
 * stops that backend and clears the payment flag. Subclasses open activities with open(), sign in
 * with login(), and pump the main looper with settle(), waitUntil() or the waitFor helpers,
 * because replies arrive on background threads and reach the UI only when the looper runs. Every
 * wait gives up after about 10 seconds of wall time.
 */
package com.pelsatec.cat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.pelsatec.cat.activity.MyApplication;
import com.pelsatec.cat.bean.MemberLogin;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.llpay.MobileSecurePayer;

import backend.BackendServer;

/**
 * 界面测试的基类：每个测试在本 JVM 的空闲端口上启动后台替身，app 经 cat.server 找到它。
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected BackendServer server;

	@Before
	public void startServer() throws Exception {
		server = new BackendServer();
		server.start(0);
		// The app finds its server through this property, so it must be set before any activity
		// sends a request.
		System.setProperty("cat.server", server.url());
		// 连点判断用 System.currentTimeMillis，Robolectric 里是每个测试从头走的假时钟：当作上次点击已在 4 秒前
		ReflectionHelpers.setStaticField(ClickUtil.class, "lastClickTime", -4000L);
	}

	@After
	public void stopServer() throws InterruptedException {
		// 等本测试还在请求的线程结束，免得它们带着本测试的会话落到下一个测试的后台上
		settle();
		server.stop();
		// Static flag set by purchase tests; clearing it keeps a later test from inheriting a paid
		// state.
		MobileSecurePayer.sTestPaid = false;
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** 像 LoginActivity 登录成功那样保存会话 */
	protected MemberLogin login(String phone, String password) throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobileNumber", phone);
		map.put("userPassword", password);
		map.put("devicesNumber", "test");
		map.put("devicestype", "Android");
		// Goes through the app's own HttpUtil and parser, so the login succeeds only if the
		// backend accepts this phone and password.
		MemberLogin login = AnalysisUtil.getMemberLogin(HttpUtil.post("api_public_login", map));
		MemberLogin.MemberLoginEntity m = login.memberLogin;
		LoginService.setSession(context(), m.telephone, m.userID, m.userName, m.session, m.identity, m.comments,
				m.userPassword, m.isVip, m.userName, m.signDays, m.isTodaySign, m.myCode);
		// commit() writes synchronously, so the session id is stored before the caller opens any
		// activity.
		MyApplication.mContext.getSharedPreferences("sessionfile", Context.MODE_PRIVATE).edit()
				.putString("phoneid", m.session).commit();
		return login;
	}

	protected <T extends Activity> T open(Class<T> cls) {
		return open(new Intent(context(), cls));
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T open(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start and resume and makes it visible, so
			// its views are laid out on return.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** 等所有还在请求的线程拿到回答，再让主线程处理完它们的消息 */
	protected void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		// The 10-second limit only ends the wait; a request still running after it is not reported
		// as a failure.
		while (requesting() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// Runs the messages the returned threads posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 名为 name 的活线程数（界面的请求线程） */
	protected static long threadsNamed(String name) {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals(name)).count();
	}

	private static boolean requesting() {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			for (StackTraceElement frame : thread.getStackTrace()) {
				// Any thread with an HttpUtil frame on its stack counts as requesting; frames of
				// nested classes carry a different class name and do not count.
				if (frame.getClassName().equals(HttpUtil.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** 让主线程处理消息，直到条件成立（请求线程回来之前一直等，最多 10 秒） */
	protected void waitUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails with "timed out" once 10 seconds pass without the condition holding; the
			// looper is always drained before each check.
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** 等到界面启动下一个 Activity，返回它的 Intent */
	protected Intent waitForStarted(Activity activity) throws InterruptedException {
		final Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first non-null one is kept
		// in the array for the caller.
		waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** 等到出现这条 Toast（同一次处理里后面还有别的 Toast 也算） */
	protected void waitForToast(String text) throws InterruptedException {
		waitUntil(() -> ShadowToast.showedToast(text));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		// performClick returns true only when a click listener ran, so a view with no handler
		// fails here.
		assertTrue(view.performClick());
	}
}
