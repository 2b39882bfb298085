/*
 * A drum-style list view shared by typed subclasses, which supply each row's label and the
 * callback for the centred item. Its state is the list, the index of the centred item and
 * mMoveLen, the drag offset. onDraw places item i at the view's centre plus (i - selected) rows
 * plus that offset. During a drag, onTouchEvent moves the selected index each time the offset
 * passes half a row, so the offset stays within half a row. Release or cancel resets the offset to
 * zero and fires onSelected.
 */
package com.pelsatec.cat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器的公共部分 (PickerView, PickerViewTwo): draws the items' labels in a column with the
 * selected one in the middle, follows vertical drags, and on release settles on the item nearest
 * the middle and reports it. setItems reports the first item, which it centres.
 */
abstract class BasePickerView<T> extends View {

	private List<T> mDataList = new ArrayList<T>();
	private int mCurrentSelected;
	/** 选中项偏离中线的距离(px) */
	private float mMoveLen;
	private float mLastY;
	private float mItemHeight;
	private Paint mPaint;

	BasePickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// Each row is 36 dp tall; at density 2 that is 72 px.
		mItemHeight = 36 * density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 项的显示文字 */
	abstract String getLabel(T item);

	/** 选中项停在中间时回调 */
	abstract void onSelected(T item);

	void setItems(List<T> list) {
		// The given list is kept by reference, not copied.
		mDataList = list == null ? new ArrayList<T>() : list;
		mCurrentSelected = 0;
		mMoveLen = 0;
		invalidate();
		performSelect();
	}

	private void performSelect() {
		// An empty list reports nothing.
		if (mCurrentSelected < mDataList.size()) {
			onSelected(mDataList.get(mCurrentSelected));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float centerY = getHeight() / 2f + mMoveLen;
		for (int i = 0; i < mDataList.size(); i++) {
			// Example: with a 300 px view, 72 px rows, selected 2 and no drag, item 3 is drawn at
			// 150 + 72 = 222.
			float y = centerY + (i - mCurrentSelected) * mItemHeight;
			// Rows lying more than one row outside the view are skipped.
			if (y < -mItemHeight || y > getHeight() + mItemHeight) {
				continue;
			}
			// 离中线越远字越小越淡
			float scale = Math.max(0f, 1f - Math.abs(y - getHeight() / 2f) / (getHeight() / 2f + mItemHeight));
			// At the centre line scale is 1, giving 18 dp text and alpha 255; at half the height
			// plus one row away it reaches 0, giving 12 dp and alpha 80.
			mPaint.setTextSize((12 + 6 * scale) * density);
			mPaint.setColor(Color.argb((int) (80 + 175 * scale), 0x33, 0x33, 0x33));
			Paint.FontMetrics fm = mPaint.getFontMetrics();
			// Subtracting half of ascent plus descent centres the glyphs vertically on y.
			canvas.drawText(getLabel(mDataList.get(i)), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 滚动时不让外层(ScrollView等)抢走触摸
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			mMoveLen += event.getY() - mLastY;
			mLastY = event.getY();
			// Example: with 72 px rows, a 100 px downward drag moves the selection up one item and
			// leaves mMoveLen at 28.
			while (mMoveLen > mItemHeight / 2 && mCurrentSelected > 0) {
				mCurrentSelected--;
				mMoveLen -= mItemHeight;
			}
			while (mMoveLen < -mItemHeight / 2 && mCurrentSelected < mDataList.size() - 1) {
				mCurrentSelected++;
				mMoveLen += mItemHeight;
			}
			// At either end of the list the loops stop, so this clamp keeps the offset within half
			// a row and the first or last item cannot be dragged further.
			mMoveLen = Math.max(-mItemHeight / 2, Math.min(mItemHeight / 2, mMoveLen));
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 停在最近的一项上
			mMoveLen = 0;
			invalidate();
			performSelect();
			break;
		default:
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
