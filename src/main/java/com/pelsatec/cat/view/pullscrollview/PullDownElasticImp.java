/*
 * Implements IPullDownElastic by inflating one header view and handing out that view and its
 * measured height to the pull container. The container then drives it through changeElasticState
 * as the pull crosses its thresholds. Each state sets arrow visibility, progress visibility, arrow
 * rotation and hint text together, so the header looks the same whatever the previous state was.
 * showLastUpdate and setLastUpdateText manage the time row separately from the states.
 */
package com.pelsatec.cat.view.pullscrollview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatec.cat.R;

/**
 * 下拉刷新的弹动头部：箭头、进度、提示文字和最后更新时间. Built on the xlistview_header layout
 * that the pull list uses, with the pull_to_refresh_* texts.
 */
public class PullDownElasticImp implements IPullDownElastic {

	private View mLayout;
	private ImageView mArrow;
	private View mProgress;
	private TextView mTips;
	private TextView mLastUpdate;
	private Context mContext;

	public PullDownElasticImp(Context context) {
		mContext = context;
		mLayout = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		mArrow = (ImageView) mLayout.findViewById(R.id.xlistview_header_arrow);
		mArrow.setImageResource(R.drawable.xlistview_down);
		mProgress = mLayout.findViewById(R.id.xlistview_header_progressbar);
		mTips = (TextView) mLayout.findViewById(R.id.xlistview_header_hint_textview);
		mLastUpdate = (TextView) mLayout.findViewById(R.id.xlistview_header_time);
		// Starting in DONE shows the arrow and the pull hint, with the progress hidden, before the
		// first pull.
		changeElasticState(DONE, false);
	}

	@Override
	public View getElasticLayout() {
		return mLayout;
	}

	@Override
	public void changeElasticState(int mState, boolean bArrowup) {
		switch (mState) {
		case RELEASE_To_REFRESH:
			showArrow(View.VISIBLE);
			showProgressBar(View.INVISIBLE);
			// An upward arrow signals that releasing now will refresh.
			mArrow.setRotation(180);
			setTips(mContext.getString(R.string.pull_to_refresh_release_label));
			break;
		case PULL_To_REFRESH:
			showArrow(View.VISIBLE);
			showProgressBar(View.INVISIBLE);
			// 箭头向下；从"松开刷新"退回(bArrowup)时也转回向下
			mArrow.setRotation(0);
			setTips(mContext.getString(R.string.pull_to_refresh_pull_label));
			break;
		case REFRESHING:
			// Any arrow animation is stopped before the arrow is hidden.
			clearAnimation();
			showArrow(View.INVISIBLE);
			showProgressBar(View.VISIBLE);
			setTips(mContext.getString(R.string.pull_to_refresh_refreshing_label));
			break;
		default:
			// DONE
			clearAnimation();
			showArrow(View.VISIBLE);
			showProgressBar(View.INVISIBLE);
			// Resets the rotation left behind by RELEASE_To_REFRESH.
			mArrow.setRotation(0);
			setTips(mContext.getString(R.string.pull_to_refresh_pull_label));
			break;
		}
	}

	@Override
	public void showArrow(int visibility) {
		mArrow.setVisibility(visibility);
	}

	@Override
	public void showProgressBar(int visibility) {
		mProgress.setVisibility(visibility);
	}

	@Override
	public void startAnimation(Animation animation) {
		mArrow.startAnimation(animation);
	}

	@Override
	public void showLastUpdate(int visibility) {
		// the label and the time share one row
		((View) mLastUpdate.getParent()).setVisibility(visibility);
	}

	@Override
	public void setLastUpdateText(String strLabel) {
		mLastUpdate.setText(strLabel);
	}

	@Override
	public int getElasticHeight() {
		// Unspecified specs measure the layout at its natural height even before it is attached;
		// the container uses the result both as the header height and as its hiding negative
		// margin.
		mLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return mLayout.getMeasuredHeight();
	}

	@Override
	public void setTips(String tips) {
		mTips.setText(tips);
	}

	@Override
	public void clearAnimation() {
		mArrow.clearAnimation();
	}
}
