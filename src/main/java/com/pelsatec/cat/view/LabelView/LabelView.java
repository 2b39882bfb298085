package com.pelsatec.cat.view.LabelView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 角标：斜放在目标视图左上角或右上角的一条文字丝带. It is added to the target (a ViewGroup), which
 * clips it to the corner; the target is the whole corner area.
 */
public class LabelView extends TextView {

	public enum Gravity {
		LEFT_TOP, RIGHT_TOP
	}

	private Gravity mGravity = Gravity.RIGHT_TOP;
	/** 丝带中线到角的距离(px) */
	private float mCenterDistance;

	public LabelView(Context context) {
		super(context);
		setGravity(android.view.Gravity.CENTER);
		setSingleLine(true);
		setTextSize(11);
	}

	/**
	 * Puts the ribbon into the target's corner, first leaving any other parent (rows of a list
	 * are recycled and bound again).
	 *
	 * @param targetWidth 角区域边长(dp)，丝带长为其对角线
	 * @param distance 丝带中线与两边的交点在角区域一半之外再离角的距离(dp)
	 */
	public void setTargetViewInBaseAdapter(View target, int targetWidth, int distance, Gravity gravity) {
		float density = getResources().getDisplayMetrics().density;
		mGravity = gravity;
		// 中线与两边交于离角 targetWidth/2+distance 处，故中线到角的距离为其 1/√2
		mCenterDistance = (targetWidth / 2f + distance) * density / (float) Math.sqrt(2);
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != target) {
			if (parent != null) {
				parent.removeView(this);
			}
			((ViewGroup) target).addView(this, new ViewGroup.LayoutParams(
					(int) (targetWidth * density * Math.sqrt(2)), (int) (18 * density)));
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View parent = (View) getParent();
		if (parent == null) {
			return;
		}
		// 把中心移到角的平分线上，再转45度
		float offset = mCenterDistance / (float) Math.sqrt(2);
		float cx = mGravity == Gravity.RIGHT_TOP ? parent.getWidth() - offset : offset;
		setTranslationX(cx - (left + right) / 2f);
		setTranslationY(offset - (top + bottom) / 2f);
		setRotation(mGravity == Gravity.RIGHT_TOP ? 45 : -45);
	}
}
