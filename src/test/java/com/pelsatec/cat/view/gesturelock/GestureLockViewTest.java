/*
 * Drives GestureLockView in Robolectric by sending synthetic touch sequences to a 300x300 view. It
 * checks the success flag and key string that the finish listener reports. setUp lays the view out
 * before any touch, because draw computes point positions from that size. draw replays a DOWN on
 * the first point, MOVEs through the rest and an UP, and both tests assert on the string the
 * listener captured.
 */
package com.pelsatec.cat.view.gesturelock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 手势以经过的点(0-8)为key报告：无key时至少limitNum个点算成功，有key时须与之相同 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockViewTest {

	private GestureLockView view;
	/**
	 * Holds "success:key" from the most recent callback, so each finished gesture overwrites it.
	 */
	private String result;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		view = new GestureLockView(activity, null);
		// 300x300: point i is at (50 + 100 * (i % 3), 50 + 100 * (i / 3))
		activity.setContentView(view, new ViewGroup.LayoutParams(300, 300));
		// Runs the pending main-thread work, including layout, so the view has its 300x300 size
		// before any touch arrives.
		shadowOf(Looper.getMainLooper()).idle();
		// With a limit of 4, the four-point gesture 0,1,2,5 succeeds and the three-point gesture
		// 0,1,2 fails.
		view.setLimitNum(4);
		view.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
			@Override
			public void OnGestureFinish(boolean success, String key) {
				result = success + ":" + key;
			}
		});
	}

	private void draw(int... points) {
		for (int i = 0; i < points.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			// Point 5, for example, maps to (50 + 100*2, 50 + 100*1) = (250, 150).
			view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, 50 + 100 * (points[i] % 3),
					50 + 100 * (points[i] / 3), 0));
		}
		// The UP lands at (150, 290), 40 px below the centre of point 7, and the asserts expect it
		// to add no point to the key.
		view.dispatchTouchEvent(MotionEvent.obtain(0, points.length, MotionEvent.ACTION_UP, 150, 290, 0));
	}

	@Test
	public void withoutKeyNeedsLimitNumPoints() {
		draw(0, 1, 2, 5);
		assertEquals("true:0125", result);
		// 0 to 2 passes over 1, which joins the pattern
		draw(0, 2);
		assertEquals("false:012", result);
	}

	@Test
	public void withKeyMustMatch() {
		view.setKey("0125");
		draw(0, 1, 2, 4);
		// A mismatch still reports the key that was drawn, with success false.
		assertEquals("false:0124", result);
		// Reuses the view right after a failed attempt; the expected "0125" shows the earlier
		// points are not carried over.
		draw(0, 1, 2, 5);
		assertEquals("true:0125", result);
	}
}
