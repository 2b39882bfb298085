/*
 * Exercises PullToRefreshListView in Robolectric with scripted drags and footer clicks, counting
 * the listener's onRefresh and onLoadMore calls. The header is read as adapter row 0 and the
 * footer as the last row, so the adapter the list returns wraps the three data rows with both.
 * Each drag ends by idling the main looper, so anything the list posts on release has run before
 * the asserts. The tests check that a trigger stays blocked until the matching stopRefresh or
 * stopLoadMore call.
 */
package com.pelsatec.cat.view.pulltofreshlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 下拉过头部高度松手刷新、上拉或点底部加载更多，stop 之后才能再次触发 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	private PullToRefreshListView list;
	/**
	 * Counts the listener callbacks, which the tests compare against exact expected values.
	 */
	private int refreshes, loads;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new PullToRefreshListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b", "c" }));
		list.setXListViewListener(new PullToRefreshListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		activity.setContentView(list);
		// Lets the first layout pass run, so the header and footer views exist as children before
		// any drag.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * drag(20, 400) sends a DOWN at y=20, then five MOVEs at 96, 172, 248, 324 and 400, then an UP
	 * at 400.
	 */
	private void drag(float fromY, float toY) {
		long t = 0;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		for (int i = 1; i <= 5; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50,
					fromY + (toY - fromY) * i / 5, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 50, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int headerHeight() {
		// Reads the height the header requests in its layout params, not its measured height; 0
		// means collapsed.
		return list.getAdapter().getView(0, null, list).getLayoutParams().height;
	}

	/** 头部在列表里实际占的高度（ListView 把高 0 的行按 wrap_content 量） */
	private int shownHeight() {
		View header = list.getChildAt(0);
		// Measuring with UNSPECIFIED specs gives the header's natural height, which shows whether
		// it still takes up space in the list.
		header.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return header.getMeasuredHeight();
	}

	@Test
	public void pullDownRefreshesUntilStopped() {
		assertEquals(0, shownHeight()); // collapsed at rest
		drag(20, 60); // shorter than the header
		assertEquals(0, refreshes);
		// A pull shorter than the header neither refreshes nor leaves the header open.
		assertEquals(0, headerHeight());

		drag(20, 400);
		assertEquals(1, refreshes);
		// The header stays open while the refresh is in progress.
		assertTrue(headerHeight() > 0);
		drag(20, 400); // already refreshing
		assertEquals(1, refreshes);

		list.stopRefresh();
		// stopRefresh collapses the header at once; no idle runs before these asserts.
		assertEquals(0, headerHeight());
		assertEquals(0, shownHeight());
		drag(20, 400);
		assertEquals(2, refreshes);
	}

	@Test
	public void loadMoreOnlyWhenEnabled() {
		// The footer is the last adapter row, after the three data rows.
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		// Load more is disabled by default, so neither a click nor an upward drag (y 300 to 50)
		// triggers it.
		footer.performClick();
		drag(300, 50);
		assertEquals(0, loads);

		list.setPullLoadEnable(true);
		footer.performClick();
		assertEquals(1, loads);
		footer.performClick(); // still loading
		assertEquals(1, loads);

		list.stopLoadMore();
		drag(300, 50);
		assertEquals(2, loads);
		// An upward drag never counts as a refresh.
		assertEquals(0, refreshes);
	}
}
