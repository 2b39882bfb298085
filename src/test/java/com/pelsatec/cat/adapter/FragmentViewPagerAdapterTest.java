/*
 * Checks that constructing FragmentViewPagerAdapter with a fragment manager, a ViewPager and a
 * fragment list is enough to install it as the pager's adapter. Once the main looper runs, the
 * views of the listed fragments must have the pager as parent.
 */
package com.pelsatec.cat.adapter;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 构造时把自己设给ViewPager（MainActivity不调用setAdapter），各Fragment的视图进入ViewPager */
@RunWith(RobolectricTestRunner.class)
public class FragmentViewPagerAdapterTest {

	/**
	 * Smallest fragment with a view of its own, so the test can check where that view ends up.
	 */
	public static class PageFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
			return new TextView(getActivity());
		}
	}

	@Test
	public void attachesItselfAndShowsFragments() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ViewPager pager = new ViewPager(activity);
		// The pager gets an id because a fragment manager places fragment views in a container it
		// finds by id.
		pager.setId(1);
		activity.setContentView(pager);
		List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new PageFragment());
		fragments.add(new PageFragment());

		// No setAdapter call follows; the constructor itself must attach the adapter.
		FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(activity.getSupportFragmentManager(),
				pager, fragments);
		// Fragment transactions started by the pager are committed asynchronously, so the main
		// looper is drained before the views are checked.
		shadowOf(Looper.getMainLooper()).idle();

		assertSame(adapter, pager.getAdapter());
		assertSame(pager, fragments.get(0).getView().getParent());
		assertSame(pager, fragments.get(1).getView().getParent());
	}
}
