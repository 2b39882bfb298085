/*
 * Points are numbered 0 to 8 row by row and laid out in a square of three cells, centred in the
 * view. Touch down cancels any pending clear and starts a new pattern. Each move adds the point
 * under the finger, together with a skipped middle point. Finger up turns the list into a digit
 * string and decides success; a success is cleared at once, while a failure is drawn red and
 * mClear is scheduled. onDraw reads mSelected, mDrawing, mError and the last finger position.
 */
package com.pelsatec.cat.view.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.pelsatec.cat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码控件：3x3的点，手指划过的点依次连线. On finger up the drawn pattern, as the digits 0-8
 * of the points in order, is reported: without a key success means at least limitNum points,
 * with a key success means the pattern equals it. A failed pattern shows red, then is cleared.
 */
public class GestureLockView extends View {

	public interface OnGestureFinishListener {
		void OnGestureFinish(boolean success, String key);
	}

	/** 失败后红线停留的时间(ms) */
	private static final int CLEAR_DELAY = 1000;

	private OnGestureFinishListener mListener;
	private String mKey = "";
	private int mLimitNum = 4;
	private List<Integer> mSelected = new ArrayList<Integer>();
	private float mFingerX, mFingerY;
	private boolean mDrawing;
	private boolean mError;
	private Paint mPaint;

	/**
	 * Posted after a failure and removed on the next touch down, so a new gesture is never wiped
	 * while it is being drawn.
	 */
	private final Runnable mClear = new Runnable() {
		@Override
		public void run() {
			clear();
		}
	};

	public GestureLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	/** 设置要比对的手势，""表示没有 */
	public void setKey(String key) {
		mKey = key == null ? "" : key;
	}

	/** 没有key时最少要连的点数 */
	public void setLimitNum(int limitNum) {
		mLimitNum = limitNum;
	}

	public void setOnGestureFinishListener(OnGestureFinishListener listener) {
		mListener = listener;
	}

	private float cellSize() {
		// The grid is a square on the shorter side; in a 300x400 view each cell is 100 px.
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float pointX(int i) {
		// Example: in a 300x400 view, point 5 (row 1, column 2) is at x = 0 + 100*2.5 = 250, and
		// pointY gives y = 50 + 100*1.5 = 200.
		return (getWidth() - cellSize() * 3) / 2 + cellSize() * (i % 3 + 0.5f);
	}

	private float pointY(int i) {
		return (getHeight() - cellSize() * 3) / 2 + cellSize() * (i / 3 + 0.5f);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mClear);
			clear();
			mDrawing = true;
			// fall through: the first point may be under the finger
		case MotionEvent.ACTION_MOVE:
			if (!mDrawing) {
				break;
			}
			mFingerX = event.getX();
			mFingerY = event.getY();
			int hit = hitPoint(mFingerX, mFingerY);
			// A point already in the pattern is never added twice.
			if (hit >= 0 && !mSelected.contains(hit)) {
				addPoint(hit);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// An up or cancel with no pattern being drawn is ignored.
			if (!mDrawing) {
				break;
			}
			mDrawing = false;
			// A gesture that touched no point reports nothing to the listener.
			if (mSelected.isEmpty()) {
				break;
			}
			StringBuilder sb = new StringBuilder();
			for (int i : mSelected) {
				sb.append(i);
			}
			String key = sb.toString();
			// Example: with no key and limit 4, "0124" succeeds and "012" fails; with key "0124",
			// only that exact order succeeds.
			boolean success = mKey.length() == 0 ? key.length() >= mLimitNum : mKey.equals(key);
			if (success) {
				clear();
			} else {
				mError = true;
				invalidate();
				// The red pattern stays for CLEAR_DELAY ms unless a new touch down cancels this.
				postDelayed(mClear, CLEAR_DELAY);
			}
			if (mListener != null) {
				// The listener receives the drawn string on failure too.
				mListener.OnGestureFinish(success, key);
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** 加入一个点；与上一点正中间隔着的未选点一并加入 */
	private void addPoint(int p) {
		if (!mSelected.isEmpty()) {
			int last = mSelected.get(mSelected.size() - 1);
			// Row sums and column sums are both even only when a point lies exactly between the
			// two: 0 and 8 give middle 4, 0 and 2 give middle 1, and 0 and 5 have none.
			if ((last / 3 + p / 3) % 2 == 0 && (last % 3 + p % 3) % 2 == 0) {
				int middle = (last / 3 + p / 3) / 2 * 3 + (last % 3 + p % 3) / 2;
				if (!mSelected.contains(middle)) {
					mSelected.add(middle);
				}
			}
		}
		mSelected.add(p);
	}

	/** 手指所在的点，没有则-1 */
	private int hitPoint(float x, float y) {
		// The hit circle has a radius of a third of a cell, a little larger than the drawn ring's
		// quarter-cell radius.
		float radius = cellSize() / 3;
		for (int i = 0; i < 9; i++) {
			float dx = x - pointX(i), dy = y - pointY(i);
			if (dx * dx + dy * dy <= radius * radius) {
				return i;
			}
		}
		return -1;
	}

	private void clear() {
		mSelected.clear();
		mError = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = getResources().getColor(mError ? R.color.gesture_red : R.color.gesture_white);
		float cell = cellSize();
		mPaint.setColor(color);
		// 连线
		mPaint.setStrokeWidth(cell / 20);
		for (int i = 1; i < mSelected.size(); i++) {
			int a = mSelected.get(i - 1), b = mSelected.get(i);
			canvas.drawLine(pointX(a), pointY(a), pointX(b), pointY(b), mPaint);
		}
		if (mDrawing && !mSelected.isEmpty()) {
			int last = mSelected.get(mSelected.size() - 1);
			// While the finger is down, a line follows it from the last point.
			canvas.drawLine(pointX(last), pointY(last), mFingerX, mFingerY, mPaint);
		}
		// 点：选中的实心，未选的空心圈
		for (int i = 0; i < 9; i++) {
			boolean selected = mSelected.contains(i);
			// Unselected rings keep the normal color even in the error state.
			mPaint.setColor(selected ? color : getResources().getColor(R.color.gesture_white));
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(cell / 40);
			canvas.drawCircle(pointX(i), pointY(i), cell / 4, mPaint);
			if (selected) {
				mPaint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(pointX(i), pointY(i), cell / 10, mPaint);
			}
		}
		// This leaves the paint in stroke style for the next frame's lines.
		mPaint.setStyle(Paint.Style.STROKE);
	}
}
