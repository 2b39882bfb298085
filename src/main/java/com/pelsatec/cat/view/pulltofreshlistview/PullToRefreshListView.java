/*
 * Extends ListView with two pull areas: a header whose height follows a downward pull at the top
 * of the list, and a footer whose bottom padding follows an upward pull at the bottom.
 * onTouchEvent tracks the finger in mLastY and grows or shrinks one of the two. On release it
 * decides whether to start a refresh or a load, calling the IXListViewListener. The owner ends
 * these with stopRefresh and stopLoadMore, which clear mPullRefreshing and mPullLoading. Every
 * event is still passed on to ListView, so normal scrolling and clicks keep working. Load-more
 * stays off until setPullLoadEnable(true); after that, tapping the footer loads as well.
 */
package com.pelsatec.cat.view.pulltofreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.cat.R;

/**
 * 下拉刷新、上拉加载更多的ListView. The pull header (xlistview_header) is added in the
 * constructor, so it is always position 0 and the data rows start at 1. The load-more footer
 * (xlistview_footer) is added once, on the first setAdapter.
 */
public class PullToRefreshListView extends ListView {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	/** 手指移动距离与头部伸展距离之比 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过此距离(px)松手即加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListener;
	/**
	 * -1 means no gesture start is known; the next event then takes its position as the start.
	 */
	private float mLastY = -1;

	// header
	private LinearLayout mHeaderView;
	private View mHeaderContent;
	private ImageView mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// footer
	private LinearLayout mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	private int mFooterPull;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mFooterAdded = false;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		// the content has a fixed height in the layout; the header shows 0 px of it until pulled
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// A view added as a list row needs AbsListView layout params; height 0 keeps it collapsed.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		setHeaderHeight(0);
		// not selectable: a click on it reaches no item listener (rows start at position 1)
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// A tap on the footer loads more, subject to the same checks as a pull.
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The footer starts hidden and unclickable.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// several screens call setAdapter on every load: the footer goes in only once
		if (!mFooterAdded) {
			mFooterAdded = true;
			// Passed as not selectable, so the footer is not treated as a data row.
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 开启或关闭下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Re-applying the current height updates the content's visibility: an open header with
		// refresh turned off keeps its space but hides its content.
		setHeaderHeight(mHeaderView.getLayoutParams().height);
	}

	/** 开启或关闭上拉加载更多，关闭时隐藏底部 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears any load still marked as running.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
		mFooterView.setClickable(enable);
	}

	/** 停止刷新，收起头部 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderHeight(0);
			// Without a refresh in progress this does nothing.
			setHeaderState(STATE_NORMAL);
		}
	}

	/** 停止加载更多，恢复底部 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** 设置上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no down event was seen, the first event of the gesture sets the start point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int shown = mHeaderView.getLayoutParams().height;
			// The header grows only while the first row is visible and either it is already open
			// or the finger moves down; moving up while it is open shrinks it.
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && (shown > 0 || deltaY > 0)) {
				// 头部随手指伸展
				setHeaderHeight((int) (shown + deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					// Once the header is taller than its content height the hint switches to
					// release; during a refresh the loading state is kept.
					setHeaderState(mHeaderView.getLayoutParams().height > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				}
				// Selecting row 0 holds the list at its top while the header grows.
				setSelection(0);
			} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
					&& (mFooterPull > 0 || deltaY < 0)) {
				// 底部上拉
				mFooterPull = Math.max(0, (int) (mFooterPull - deltaY / OFFSET_RADIO));
				mFooterView.setPadding(0, 0, 0, mFooterPull);
				setFooterState(mFooterPull > PULL_LOAD_MORE_DELTA ? STATE_READY : STATE_NORMAL);
			}
			break;
		default:
			// ACTION_UP / ACTION_CANCEL
			mLastY = -1;
			// When the header is open past its content height on release and no refresh is
			// running, a refresh starts.
			if (mHeaderView.getLayoutParams().height > 0) {
				if (mEnablePullRefresh && !mPullRefreshing && mHeaderView.getLayoutParams().height > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				// 刷新中停在头部高度，否则收起
				setHeaderHeight(mPullRefreshing ? mHeaderHeight : 0);
			}
			if (mFooterPull > 0) {
				// This is decided before the padding is reset: a pull beyond 50 px loads, anything
				// shorter snaps back.
				boolean load = mFooterPull > PULL_LOAD_MORE_DELTA;
				mFooterPull = 0;
				mFooterView.setPadding(0, 0, 0, 0);
				if (load) {
					startLoadMore();
				} else {
					setFooterState(STATE_NORMAL);
				}
			}
			break;
		}
		// Passing every event on keeps ListView's scrolling and item clicks.
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// This blocks a second load while one is running, whether it was started by a tap or a
		// pull.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		// Negative heights from an upward drag are clamped to 0.
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
		// ListView measures a row of height 0 as wrap_content: at rest the content is gone, so the header measures 0
		mHeaderContent.setVisibility(lp.height == 0 ? View.GONE : mEnablePullRefresh ? View.VISIBLE : View.INVISIBLE);
	}

	private void setHeaderState(int state) {
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// 箭头向下表示继续下拉，向上表示松开刷新
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderHint.setText(state == STATE_LOADING ? R.string.xlistview_header_hint_loading
				: state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private void setFooterState(int state) {
		// The progress is made GONE, not INVISIBLE, so the hint can take its place.
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
				: R.string.xlistview_footer_hint_normal);
	}
}
