/*
 * Shows a PickerView on an activity, gives it three provinces and records the code of every item
 * it reports as selected. setData reports the first item. An upward drag of one item's height
 * followed by release moves the selection to the second item.
 */
package com.pelsatec.cat.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;

import com.pelsatec.cat.bean.ProvinceBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** setData 报告居中的第一项；上拖一项的高度松手后报告下一项 */
@RunWith(RobolectricTestRunner.class)
public class PickerViewTest {

	@Test
	public void reportsCentredItem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The view is set as content and the looper drained, so it is laid out before touches are
		// sent.
		PickerView picker = new PickerView(activity, null);
		activity.setContentView(picker);
		shadowOf(Looper.getMainLooper()).idle();
		final List<String> selected = new ArrayList<String>();
		picker.setOnSelectListener(new PickerView.onSelectListener() {
			@Override
			public void onSelect(ProvinceBean item) {
				selected.add(item.getCode());
			}
		});
		picker.setData(Arrays.asList(new ProvinceBean("北京", "11"), new ProvinceBean("天津", "12"),
				new ProvinceBean("河北", "13")));
		assertEquals(Arrays.asList("11"), selected);

		// One item's height is taken as 36 dp, turned into pixels with the display density so the
		// drag matches on any screen.
		float item = 36 * activity.getResources().getDisplayMetrics().density;
		// Down, move and up all happen at x 50; the move and the release are one item higher,
		// which scrolls the list up by one entry.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 200, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200 - item, 0));
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 200 - item, 0));
		assertEquals(Arrays.asList("11", "12"), selected);
	}
}
