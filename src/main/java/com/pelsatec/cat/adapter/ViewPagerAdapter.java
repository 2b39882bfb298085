/*
 * Pager adapter whose pages are caller-supplied Views, one per position. instantiateItem adds that
 * View to the pager and returns the View itself as the page key. destroyItem takes the View back
 * out. setItems swaps in a new list and tells the pager to refresh.
 */
package com.pelsatec.cat.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 固定页面的ViewPager适配器：一页一个给定的View. setItems replaces the pages and refreshes.
 */
public class ViewPagerAdapter extends PagerAdapter {

	/**
	 * Starts empty, so the pager shows no pages until setItems is called.
	 */
	private List<View> items = new ArrayList<View>();

	/**
	 * The context is not kept or used.
	 */
	public ViewPagerAdapter(Context context) {
	}

	/**
	 * Keeps the caller's list itself, not a copy, and notifies the pager so it asks getCount
	 * again.
	 */
	public void setItems(List<View> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Page objects are the Views themselves, as instantiateItem returns them.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(items.get(position));
		return items.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
