/*
 * The container takes over a gesture only when onInterceptTouchEvent sees a downward move beyond
 * the touch slop while canPull holds; otherwise touches stay with the scroll view. onTouchEvent
 * then maps the pull distance onto the header's top margin. It moves mState through DONE,
 * PULL_To_REFRESH, RELEASE_To_REFRESH and REFRESHING, and tells the elastic header at each change.
 * Pulling works only after setPullDownElastic. A refresh must be ended with finishRefresh, because
 * while refreshing, touches go straight to LinearLayout's own handling.
 */
package com.pelsatec.cat.view.pullscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * 下拉刷新的容器：竖直的LinearLayout，顶部是弹动头部(IPullDownElastic)，下面是XML里的一个ScrollView.
 * The header sits above the top edge (negative top margin) until the ScrollView, scrolled to its
 * top, is pulled down. Released past the header's height it refreshes until finishRefresh.
 */
public class PullDownScrollView extends LinearLayout {

	public interface RefreshListener {
		public void onRefresh(PullDownScrollView view);
	}

	/** 手指移动距离与头部伸展距离之比 */
	private static final float RATIO = 2f;

	private RefreshListener mRefreshListener;
	private IPullDownElastic mElastic;
	private View mHeader;
	private int mHeaderHeight;
	private int mState = IPullDownElastic.DONE;
	private float mStartY;
	private int mTouchSlop;

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Touch slop is the system distance a finger may travel before the movement counts as a
		// drag.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshListener(RefreshListener listener) {
		mRefreshListener = listener;
	}

	/** 设置弹动头部，放在最上面并隐藏在顶边之外 */
	public void setPullDownElastic(IPullDownElastic elastic) {
		// Calling this again replaces the previous header instead of stacking a second one.
		if (mHeader != null) {
			removeView(mHeader);
		}
		mElastic = elastic;
		mHeader = elastic.getElasticLayout();
		mHeaderHeight = elastic.getElasticHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative margin equal to the header's height hides it above the top edge.
		lp.topMargin = -mHeaderHeight;
		// Index 0 keeps the header above the children inflated from XML.
		addView(mHeader, 0, lp);
	}

	/** 结束刷新：收起头部并显示最后更新时间 */
	public void finishRefresh(String lastUpdateText) {
		if (mElastic == null) {
			return;
		}
		mState = IPullDownElastic.DONE;
		mElastic.changeElasticState(mState, false);
		mElastic.setLastUpdateText(lastUpdateText);
		setHeaderTopMargin(-mHeaderHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are unaffected by the header margin changing under the
			// finger.
			mStartY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 内容在顶部时的下拉交给自己处理
			return canPull() && ev.getRawY() - mStartY > mTouchSlop;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mElastic == null || mState == IPullDownElastic.REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: a 150 px drag gives a 75 px pull; with an 80 px header the margin becomes
			// -5 and the state PULL_To_REFRESH, while a 160 px drag gives 80 and
			// RELEASE_To_REFRESH.
			int pull = (int) ((ev.getRawY() - mStartY) / RATIO);
			// In DONE, an upward move or content that is scrolled down is ignored; once pulling
			// has started, moving back up shrinks the header to its hidden margin.
			if (mState == IPullDownElastic.DONE && (pull <= 0 || !canPull())) {
				break;
			}
			setHeaderTopMargin(Math.max(pull, 0) - mHeaderHeight);
			int state = pull >= mHeaderHeight ? IPullDownElastic.RELEASE_To_REFRESH : IPullDownElastic.PULL_To_REFRESH;
			if (state != mState) {
				// The second argument is true when leaving the release state.
				mElastic.changeElasticState(state, mState == IPullDownElastic.RELEASE_To_REFRESH);
				mState = state;
			}
			break;
		default:
			// ACTION_UP / ACTION_CANCEL
			if (mState == IPullDownElastic.RELEASE_To_REFRESH) {
				mState = IPullDownElastic.REFRESHING;
				mElastic.changeElasticState(mState, false);
				// Margin 0 keeps the whole header in view during the refresh.
				setHeaderTopMargin(0);
				if (mRefreshListener != null) {
					// The header stays open until finishRefresh is called.
					mRefreshListener.onRefresh(this);
				}
			} else if (mState == IPullDownElastic.PULL_To_REFRESH) {
				mState = IPullDownElastic.DONE;
				mElastic.changeElasticState(mState, false);
				setHeaderTopMargin(-mHeaderHeight);
			}
			break;
		}
		return true;
	}

	/** 有头部、不在刷新、且ScrollView已在顶部时才能下拉 */
	private boolean canPull() {
		if (mElastic == null || mState == IPullDownElastic.REFRESHING) {
			return false;
		}
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof ScrollView) {
				// Only the first ScrollView child is checked; with none, pulling is allowed.
				return getChildAt(i).getScrollY() == 0;
			}
		}
		return true;
	}

	private void setHeaderTopMargin(int margin) {
		// mHeader is set together with mElastic, and every caller checks mElastic first.
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.topMargin = margin;
		mHeader.setLayoutParams(lp);
	}
}
