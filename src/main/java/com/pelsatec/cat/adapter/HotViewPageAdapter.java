package com.pelsatec.cat.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelsatec.cat.R;

import java.util.List;
import java.util.Map;

/**
 * 首页广告轮播的适配器：一页一个广告图. On each page change the dot of that page turns solid and
 * the others hollow. The dots array is filled by the caller after construction, so it is read
 * on each change. The images' clicks, from the ad maps, are set by the caller.
 */
public class HotViewPageAdapter extends PagerAdapter {

	private List<View> pageViews;
	private ImageView[] dots;

	public HotViewPageAdapter(List<View> pageViews, ImageView[] dots, ViewPager pager,
			List<Map<String, Object>> maps) {
		this.pageViews = pageViews;
		this.dots = dots;
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < HotViewPageAdapter.this.dots.length; i++) {
					if (HotViewPageAdapter.this.dots[i] != null) {
						HotViewPageAdapter.this.dots[i].setBackgroundResource(
								i == position ? R.drawable.solid_circle : R.drawable.hollow_circle);
					}
				}
			}
		});
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(pageViews.get(position));
		return pageViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
