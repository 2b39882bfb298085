/*
 * Hosts four fragments in a ViewPager under a bottom bar of four tabs, each tab a layout holding
 * an icon and a label. Tab clicks and page swipes both end in resetPager, which greys every tab
 * and highlights the selected one, so the bar matches the visible page. Page changes also call
 * onAddRun or onRemoveRun on the first fragment and call onResume by hand on two others. The back
 * key must be pressed twice within three seconds to clear all activities and end the process.
 */
package com.pelsatec.cat.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.hotfragment.HotFragment;
import com.pelsatec.cat.activity.more.MoreFragment;
import com.pelsatec.cat.activity.mymoneyfragment.MyMoneyFragment;
import com.pelsatec.cat.activity.product.ProductFragment;
import com.pelsatec.cat.adapter.FragmentViewPagerAdapter;
import com.pelsatec.cat.util.ClickUtil;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	// 上次点击时间
	private long mExitTime = 0;
	private LinearLayout lHot, lProduct, lMymoney, lMore;
	private ImageView imgHot, imgProduct, imgMymoney, imgMore;
	private TextView tvHot, tvProduct, tvMymoney, tvMore;

	private ViewPager pager;
	private Fragment fMy, fProduct, fHot, fMore;
	private List<Fragment> mDatas;
	private FragmentViewPagerAdapter fAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 检查升级
		UmengUpdateAgent.update(this);
		// initView must run before resetPager, which dereferences the tab icons and labels that
		// initView looks up.
		initView();
		initEvent();

		resetPager(0);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initEvent() {
		lHot.setOnClickListener(this);
		lProduct.setOnClickListener(this);
		lMymoney.setOnClickListener(this);
		lMore.setOnClickListener(this);
	}

	private void initView() {
		lHot = (LinearLayout) findViewById(R.id.home_btn_recommend);
		lProduct = (LinearLayout) findViewById(R.id.home_btn_product);
		lMymoney = (LinearLayout) findViewById(R.id.home_btn_mymoney);
		lMore = (LinearLayout) findViewById(R.id.home_btn_more);

		imgHot = (ImageView) findViewById(R.id.home_img_recommend);
		imgProduct = (ImageView) findViewById(R.id.home_img_product);
		imgMymoney = (ImageView) findViewById(R.id.home_img_mymoney);
		imgMore = (ImageView) findViewById(R.id.home_img_more);

		tvHot = (TextView) findViewById(R.id.home_text_recommend);
		tvProduct = (TextView) findViewById(R.id.home_text_product);
		tvMymoney = (TextView) findViewById(R.id.home_text_mymoney);
		tvMore = (TextView) findViewById(R.id.home_text_more);

		fMy = new MyMoneyFragment();
		fProduct = new ProductFragment();
		fHot = new HotFragment();
		fMore = new MoreFragment();

		// The list order is the index used by onClick, resetPager and onPageSelected: 0 hot, 1
		// product, 2 my money, 3 more. Reordering it without changing those switches would
		// highlight the wrong tab.
		mDatas = new ArrayList<Fragment>();

		mDatas.add(fHot);
		mDatas.add(fProduct);
		mDatas.add(fMy);
		mDatas.add(fMore);

		pager = (ViewPager) findViewById(R.id.id_viewpager_activity_main);
		fAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(),
				pager, mDatas);
		pager.setCurrentItem(0, false);
		pager.setOnPageChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only this tab reports a click event, tagged with the view id converted to a string.
		case R.id.home_btn_recommend:
			ClickUtil.onClickEvent(this, "kClickActivity", "click", v.getId()
					+ "");
			resetPager(0);
			break;
		case R.id.home_btn_product:
			resetPager(1);
			break;
		case R.id.home_btn_mymoney:
			resetPager(2);
			break;
		case R.id.home_btn_more:
			resetPager(3);
			break;
		}
	}

	/**
	 * Resets all four tabs to the off icon and gray text, then lights only the chosen one. An item
	 * outside 0 to 3 leaves every tab unhighlighted.
	 */
	private void resetPager(int item) {
		resetImgTv();
		pager.setCurrentItem(item);
		switch (item) {
		case 0:
			imgHot.setImageResource(R.drawable.home_recommend_item_on);
			tvHot.setTextColor(getResources().getColor(R.color.text_green));
			break;
		case 1:
			imgProduct.setImageResource(R.drawable.home_product_item_on);
			tvProduct.setTextColor(getResources().getColor(R.color.text_green));
			break;

		case 2:
			imgMymoney.setImageResource(R.drawable.home_mymoney_item_on);
			tvMymoney.setTextColor(getResources().getColor(R.color.text_green));
			break;
		case 3:
			imgMore.setImageResource(R.drawable.home_more_item_on);
			tvMore.setTextColor(getResources().getColor(R.color.text_green));
			break;
		}
	}

	private void resetImgTv() {
		imgHot.setImageResource(R.drawable.home_recommend_item_off);
		imgProduct.setImageResource(R.drawable.home_product_item_off);
		imgMymoney.setImageResource(R.drawable.home_mymoney_item_off);
		imgMore.setImageResource(R.drawable.home_more_item_off);

		tvHot.setTextColor(getResources().getColor(R.color.text_gray));
		tvProduct.setTextColor(getResources().getColor(R.color.text_gray));
		tvMymoney.setTextColor(getResources().getColor(R.color.text_gray));
		tvMore.setTextColor(getResources().getColor(R.color.text_gray));
	}

	/**
	 * mExitTime starts at 0, so the first back press always shows the toast and records the time.
	 * For example, a press at 10,000 ms followed by one at 12,500 ms exits, while a second press
	 * at 13,500 ms shows the toast again. Returning true stops the default back handling from
	 * finishing the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ((System.currentTimeMillis() - mExitTime) > 3000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
				mExitTime = System.currentTimeMillis();
			} else {
				MyApplication.clearAllActivity();
				finish();
				System.exit(0);

			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Page 0 calls onAddRun on the hot fragment and every other page calls onRemoveRun on it.
		// Pages 2 and 3 also call their own fragment's onResume directly.
		switch (position) {
		case 0:
			Fragment f = mDatas.get(position);
			if (f instanceof HotFragment) {
				((HotFragment) f).onAddRun();
			}
			break;
		case 1:
			onRemoveRun();
			break;
		case 2:
			Fragment myMoney = mDatas.get(position);
			onRemoveRun();
			if (myMoney instanceof MyMoneyFragment) {
				((MyMoneyFragment) myMoney).onResume();
			}
			break;
		case 3:
			Fragment more = mDatas.get(position);
			onRemoveRun();
			if (more instanceof MoreFragment) {
				((MoreFragment) more).onResume();
			}
			break;
		}
		// Syncs the tab bar after a swipe, taking the pager's current item as the selected index.
		resetPager(pager.getCurrentItem());
	}

	/**
	 * Always reads index 0, so it depends on the hot fragment staying first in mDatas.
	 */
	private void onRemoveRun() {
		Fragment f = mDatas.get(0);
		if (f instanceof HotFragment) {
			((HotFragment) f).onRemoveRun();
		}
	}

}
