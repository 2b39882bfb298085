/*
 * Checks what IndexActivity does on first and later launches. On first launch the guide pager has
 * three pages and only the last shows a start button, which finishes IndexActivity and starts
 * MainActivity; the tab bar there turns the chosen tab's text green and its icon on. Later
 * launches, with the guide flag cleared in preferences, show two splash images over 2600 ms of
 * fake time and then start MainActivity, or the gesture-lock check when a gesture password is
 * recorded.
 */
package com.pelsatec.cat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.view.gesturelock.CheckoutGestureLockActivity;

/** 启动：第一次三页引导进 MainActivity（四个 tab），以后走闪屏 */
public class StartTest extends AppCase {

	@Test
	public void firstLaunchGuideOpensMainWithFourTabs() throws Exception {
		IndexActivity index = open(IndexActivity.class);
		ViewPager guide = (ViewPager) index.findViewById(R.id.id_viewpager_index);
		assertEquals(3, guide.getAdapter().getCount());
		// Jumping to the last page without animation, then draining the looper, lays out the pages
		// before the scan.
		guide.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		View start = null;
		for (int i = 0; i < guide.getChildCount(); i++) {
			View button = guide.getChildAt(i).findViewById(R.id.id_img_index);
			if (button.getVisibility() == View.VISIBLE) {
				// A second visible button fails here; none leaves start null and the performClick
				// below throws.
				assertNull("只有最后一页有按钮", start);
				start = button;
			}
		}
		assertTrue(start.performClick());
		Intent next = shadowOf(index).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(index.isFinishing());

		MainActivity main = open(next);
		ViewPager pager = (ViewPager) main.findViewById(R.id.id_viewpager_activity_main);
		assertEquals(4, pager.getAdapter().getCount());
		int green = main.getResources().getColor(R.color.text_green);
		int gray = main.getResources().getColor(R.color.text_gray);
		assertEquals(green, textColor(main, R.id.home_text_recommend));
		assertEquals(gray, textColor(main, R.id.home_text_mymoney));

		click(main, R.id.home_btn_mymoney);
		// The money tab is the third pager page, index 2.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(gray, textColor(main, R.id.home_text_recommend));
		assertEquals(green, textColor(main, R.id.home_text_mymoney));
		assertEquals(R.drawable.home_mymoney_item_on, icon(main, R.id.home_img_mymoney));
		assertEquals(R.drawable.home_recommend_item_off, icon(main, R.id.home_img_recommend));

		// 引导只有一次：再启动是闪屏
		IndexActivity again = open(IndexActivity.class);
		// The guide is not shown again within the same test, so the new layout has no pager.
		assertNull(again.findViewById(R.id.id_viewpager_index));
	}

	@Test
	public void laterLaunchSplashThenMainOrGestureLock() throws Exception {
		// Marks the guide as already seen so this launch goes straight to the splash.
		context().getSharedPreferences("isindex", 0).edit().putBoolean("indexStart", false).commit();
		IndexActivity index = open(IndexActivity.class);
		assertEquals(R.drawable.startimg1, icon(index, R.id.start_screen_image));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(R.drawable.startimg2, icon(index, R.id.start_screen_image));
		// 2000 ms brings the second image; 600 ms more ends the animation and MainActivity is
		// started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(MainActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		assertTrue(index.isFinishing());

		// 设了手势密码：动画结束去验证手势，启动页不关
		context().getSharedPreferences("my_gesure", 0).edit().putBoolean("Myapplication", true).commit();
		index = open(IndexActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		assertEquals(CheckoutGestureLockActivity.class.getName(),
				shadowOf(index).getNextStartedActivity().getComponent().getClassName());
		// Here IndexActivity stays open instead of finishing as it did before MainActivity.
		assertFalse(index.isFinishing());
	}

	private static int textColor(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getCurrentTextColor();
	}

	private static int icon(android.app.Activity activity, int id) {
		// The shadow reports the resource id the drawable was loaded from, so images are compared
		// by id, not pixels.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
