/*
 * Drives the gesture lock screens by sending touch events to their GestureLockView, then checks
 * what each screen stores. The pattern is kept as digits under gesture_key in the default
 * preferences, with a copy and an on flag in the my_gesure file. PasswordManageActivity starts the
 * setting or cancelling screen for a result, and handBack returns that result as the system would.
 * When the lock is on, IndexActivity sends the user to CheckoutGestureLockActivity. Five misses
 * there or on the cancel screen clear the lock and the session but keep the phone number.
 */
package com.pelsatec.cat.view.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.IndexActivity;
import com.pelsatec.cat.activity.MainActivity;
import com.pelsatec.cat.activity.login.LoginActivity;
import com.pelsatec.cat.activity.more.PasswordManageActivity;
import com.pelsatec.cat.util.LoginService;

/** 手势密码：开启、启动时验证、取消、修改，以及点数不足、两次不一致、错5次 */
public class GestureLockScreensTest extends AppCase {

	/** 用触摸事件在 gestureLockView 上依次划过 pattern 中的点(0-8) */
	private static void draw(Activity activity, String pattern) {
		GestureLockView view = (GestureLockView) activity.findViewById(R.id.gestureLockView);
		// Cells are a third of the shorter side and the 3 × 3 grid is centred, so point p sits in
		// column p % 3 and row p / 3; for 5 that is column 2, row 1.
		float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
		// The loop runs one step past the pattern. Step 0 is ACTION_DOWN on the first point, later
		// steps are moves, and the extra last step repeats the final point as ACTION_UP. For 0125
		// that is down on 0, moves to 1, 2 and 5, and up on 5.
		for (int i = 0; i <= pattern.length(); i++) {
			int p = pattern.charAt(Math.min(i, pattern.length() - 1)) - '0';
			float x = (view.getWidth() - cell * 3) / 2 + cell * (p % 3 + 0.5f);
			float y = (view.getHeight() - cell * 3) / 2 + cell * (p / 3 + 0.5f);
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == pattern.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, x, y, 0));
		}
		// What the view does after the release may be posted, so the looper is drained before any
		// check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The my_gesure file holds the pattern copy under key and the on flag under Myapplication.
	 */
	private SharedPreferences gesure() {
		return context().getSharedPreferences("my_gesure", Context.MODE_PRIVATE);
	}

	/**
	 * The default preferences hold the lock's own copy of the pattern under gesture_key.
	 */
	private String storedKey() {
		return PreferenceManager.getDefaultSharedPreferences(context()).getString("gesture_key", null);
	}

	/** 在设置界面画两遍，返回界面 */
	private SetGestureLockActivity setLock(String pattern) {
		// The setting screen accepts a pattern only when it is drawn the same way twice.
		SetGestureLockActivity set = open(SetGestureLockActivity.class);
		draw(set, pattern);
		draw(set, pattern);
		return set;
	}

	/**
	 * Returns the resource id of the switch image, so open and close can be told apart.
	 */
	private static int switchImage(PasswordManageActivity pm) {
		return shadowOf(((ImageButton) pm.findViewById(R.id.id_btn_open)).getDrawable()).getCreatedFromResId();
	}

	private static int cellImage(GridView thumb, int cell) {
		return shadowOf(((ImageView) thumb.getChildAt(cell)).getDrawable()).getCreatedFromResId();
	}

	/** 像系统那样把子界面的结果交回密码管理界面 */
	private static void handBack(ActivityController<PasswordManageActivity> pm, Activity child) {
		// Pausing the parent, delivering the result, then resuming matches the order of a real
		// return, so the parent's result handler and onResume both see the new state. The request
		// is taken from the started queue so the result is matched to it.
		pm.pause();
		Intent request = shadowOf(pm.get()).getNextStartedActivity();
		shadowOf(pm.get()).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		pm.resume();
	}

	@Test
	public void turnOnThroughPasswordManage() {
		ActivityController<PasswordManageActivity> pm = Robolectric.buildActivity(PasswordManageActivity.class).setup();
		assertEquals(R.drawable.close, switchImage(pm.get()));
		click(pm.get(), R.id.id_btn_open);
		// peek leaves the request in the queue, where handBack later takes it when delivering the
		// result.
		Intent toSet = shadowOf(pm.get()).peekNextStartedActivityForResult().intent;
		SetGestureLockActivity set = open(toSet);
		// After the first draw, the hint asks for the pattern again and the thumbnail grid marks
		// the drawn cells: cell 5 is lit and cell 4 stays hollow.
		draw(set, "0125");
		assertEquals("再次绘制", text(set, R.id.gv_textview));
		GridView thumb = (GridView) set.findViewById(R.id.gv_lock);
		assertEquals(R.drawable.locked_2, cellImage(thumb, 5));
		assertEquals(R.drawable.hollow_circle, cellImage(thumb, 4));
		assertFalse(set.isFinishing());
		draw(set, "0125");
		// A matching second draw finishes the screen with result code 1, stores the pattern in
		// both places and sets the on flag.
		assertTrue(set.isFinishing());
		assertEquals(1, shadowOf(set).getResultCode());
		assertEquals("0125", storedKey());
		assertEquals("0125", gesure().getString("key", null));
		assertTrue(gesure().getBoolean("Myapplication", false));
		handBack(pm, set);
		// handBack delivered the result, so the switch now shows open.
		assertEquals(R.drawable.open, switchImage(pm.get()));
	}

	@Test
	public void setRefusesFewPointsAndMismatchUntilRedrawn() {
		SetGestureLockActivity set = open(SetGestureLockActivity.class);
		TextView hint = (TextView) set.findViewById(R.id.gv_textview);
		int red = set.getResources().getColor(R.color.gesture_red);
		// Three points are too few, and the hint turns red.
		draw(set, "012");
		assertEquals("绘制的个数不能低于4个", hint.getText().toString());
		assertEquals(red, hint.getCurrentTextColor());
		draw(set, "0125");
		// A second draw that differs from the first is refused with a red hint.
		draw(set, "0124");
		assertEquals("绘制的密码与上次不一致！", hint.getText().toString());
		assertEquals(red, hint.getCurrentTextColor());
		// The redraw link resets the screen, so the next draw counts as a new first drawing.
		click(set, R.id.gv_botterm_textview);
		assertEquals("请重新绘制", hint.getText().toString());
		// 重画后第一遍重新算起，之前的0125不再要求
		draw(set, "3678");
		draw(set, "3678");
		assertTrue(set.isFinishing());
		assertEquals("3678", storedKey());
	}

	/** 闪屏2秒后放动画，动画结束时开启了手势锁就去验证界面 */
	private Intent startApp() {
		// indexStart is set false before IndexActivity opens. The clock is then moved 2 seconds
		// for the splash and 1 more for the animation, after which the next screen has been
		// started.
		context().getSharedPreferences("isindex", Context.MODE_PRIVATE).edit().putBoolean("indexStart", false).commit();
		IndexActivity index = open(IndexActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		return shadowOf(index).getNextStartedActivity();
	}

	@Test
	public void startAsksForThePatternThenOpensMain() throws Exception {
		login("13900000001", "1");
		setLock("0125");
		Intent check = startApp();
		assertEquals(CheckoutGestureLockActivity.class.getName(), check.getComponent().getClassName());
		CheckoutGestureLockActivity checkout = open(check);
		// A wrong pattern leaves four of the five tries.
		draw(checkout, "0124");
		assertEquals("剩余4次", text(checkout, R.id.textview));
		draw(checkout, "0125");
		assertEquals(MainActivity.class.getName(),
				shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
		assertTrue(checkout.isFinishing());
	}

	@Test
	public void fifthMissAtStartLogsOut() throws Exception {
		login("13900000001", "1");
		setLock("0125");
		// The check screen is opened directly here, and after four misses it has started nothing.
		CheckoutGestureLockActivity checkout = open(CheckoutGestureLockActivity.class);
		for (int i = 0; i < 4; i++) {
			draw(checkout, "4567");
		}
		assertNull(shadowOf(checkout).getNextStartedActivity());
		// The fifth miss shows a toast, opens LoginActivity, blanks the stored key, removes the on
		// flag, and clears session and phoneid while keeping phonelNumber.
		draw(checkout, "4567");
		assertEquals("错误次数超过5次，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(),
				shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", storedKey());
		assertFalse(gesure().contains("Myapplication"));
		assertNull(LoginService.getSession(context(), "session", null));
		assertEquals("13900000001", LoginService.getSession(context(), "phonelNumber", null));
		assertNull(context().getSharedPreferences("sessionfile", Context.MODE_PRIVATE).getString("phoneid", null));
		// 下次启动不再要手势
		assertEquals(MainActivity.class.getName(), startApp().getComponent().getClassName());
	}

	@Test
	public void cancelTurnsTheLockOff() {
		setLock("0125");
		ActivityController<PasswordManageActivity> pm = Robolectric.buildActivity(PasswordManageActivity.class).setup();
		assertEquals(R.drawable.open, switchImage(pm.get()));
		click(pm.get(), R.id.id_btn_open);
		Intent toCancel = shadowOf(pm.get()).peekNextStartedActivityForResult().intent;
		// With the lock on, the switch opens the cancel screen in cancel mode, with change "0".
		assertEquals("0", toCancel.getStringExtra("change"));
		CancelGestureLockActivity cancel = open(toCancel);
		// The correct pattern turns the lock off: the screen finishes and the on flag reads false.
		draw(cancel, "0125");
		assertEquals("取消成功", text(cancel, R.id.textview));
		assertTrue(cancel.isFinishing());
		assertFalse(gesure().getBoolean("Myapplication", true));
		handBack(pm, cancel);
		assertEquals(R.drawable.close, switchImage(pm.get()));
	}

	@Test
	public void fifthMissOnCancelLogsOut() throws Exception {
		login("13900000001", "1");
		setLock("0125");
		CancelGestureLockActivity cancel = open(new Intent(context(), CancelGestureLockActivity.class).putExtra("change", "0"));
		for (int i = 0; i < 4; i++) {
			// 876 is a wrong pattern; after four misses one try is left and the screen stays open.
			draw(cancel, "876");
		}
		assertEquals("剩余1次", text(cancel, R.id.textview));
		assertFalse(cancel.isFinishing());
		// The fifth miss logs out as on the check screen, but the cancel screen only finishes and
		// starts no LoginActivity.
		draw(cancel, "876");
		assertTrue(cancel.isFinishing());
		assertEquals("错误次数超过5次，请重新登录", ShadowToast.getTextOfLatestToast());
		assertEquals("", storedKey());
		assertFalse(gesure().contains("Myapplication"));
		assertNull(LoginService.getSession(context(), "session", null));
		assertNull(shadowOf(cancel).getNextStartedActivity());
	}

	@Test
	public void changeSetsANewPatternThatTheNextStartChecks() {
		setLock("0125");
		PasswordManageActivity pm = open(PasswordManageActivity.class);
		// The change entry opens the same cancel screen with change "1". There a correct draw
		// verifies the old pattern and starts the setting screen rather than turning the lock off.
		click(pm, R.id.id_btn_setpwdgesture);
		Intent toCancel = shadowOf(pm).getNextStartedActivity();
		assertEquals("1", toCancel.getStringExtra("change"));
		CancelGestureLockActivity cancel = open(toCancel);
		draw(cancel, "0125");
		assertEquals("验证成功", text(cancel, R.id.textview));
		Intent toSet = shadowOf(cancel).getNextStartedActivity();
		assertEquals(SetGestureLockActivity.class.getName(), toSet.getComponent().getClassName());
		SetGestureLockActivity set = open(toSet);
		draw(set, "2478");
		draw(set, "2478");
		// The next start must reject the old pattern and accept the new one.
		CheckoutGestureLockActivity checkout = open(startApp());
		draw(checkout, "0125");
		assertEquals("剩余4次", text(checkout, R.id.textview));
		draw(checkout, "2478");
		assertEquals(MainActivity.class.getName(),
				shadowOf(checkout).getNextStartedActivity().getComponent().getClassName());
	}
}
