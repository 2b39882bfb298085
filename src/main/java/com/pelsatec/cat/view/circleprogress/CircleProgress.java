/*
 * A custom view that draws a single ring showing a progress value out of MAX. Four stroke paints
 * are built once in initPaint from the color fields. onMeasure sizes the view to the ring when the
 * parent gives no exact size, and onDraw picks a paint and a sweep from the current progress.
 * setProgress and setPaintWidth request a redraw; setColor only updates the paints, so its colors
 * show on the next draw.
 */
package com.pelsatec.cat.view.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.pelsatec.cat.R;

public class CircleProgress extends View {
	private Paint mDefaultPaint;								//默认画笔

	private Paint mFinishPaint;								//完成画笔
	
	private Paint mProgressPaint;								//进行的画笔
	
	private Paint mOtherPaint;
	
	/**
	 * onDraw maps mProgress / MAX onto 0 to 360 degrees.
	 */
	private float MAX = 100;								//最大值
	
	private float mProgress = 60;							//当前值
	
	/**
	 * Set in a field initializer, which runs after the View constructor, so getResources is
	 * already available; 24 dp at density 2 gives 48 px.
	 */
	private int mRadius = dp2px(24);							//圆环半径
	
	private int paintWidth = 2;									//圆环宽度
	
	private int mDefaultColor = getResources().getColor(R.color.bg_product_list_item_soldout);						//画笔默认颜色

	private int mProgressColor = getResources().getColor(R.color.product_list_processbar_rim);						//画笔进行颜色

	private int mFinishedColor = getResources().getColor(R.color.financial_product_primary);						//画笔完成颜色	
	
	private int mOtherColor=getResources().getColor(R.color.common_black_color);
	
	
	public CircleProgress(Context context) {
		this(context,null);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}
	
	//初始化画笔
	private void initPaint() {
		mDefaultPaint = new Paint();
		mDefaultPaint.setStyle(Paint.Style.STROKE);
		mDefaultPaint.setAntiAlias(true);
		mDefaultPaint.setStrokeWidth(paintWidth);
		mDefaultPaint.setStrokeCap(Paint.Cap.ROUND);
		mDefaultPaint.setColor(mDefaultColor);

		mProgressPaint = new Paint();
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setAntiAlias(true);
		mProgressPaint.setStrokeWidth(paintWidth);
		mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
		mProgressPaint.setColor(mProgressColor);
		
		mFinishPaint = new Paint();
		mFinishPaint.setStyle(Paint.Style.STROKE);
		mFinishPaint.setAntiAlias(true);
		mFinishPaint.setStrokeWidth(paintWidth);
		mFinishPaint.setStrokeCap(Paint.Cap.ROUND);
		mFinishPaint.setColor(mFinishedColor);
		
		mOtherPaint=new Paint();
		mOtherPaint.setStyle(Paint.Style.STROKE);
		mOtherPaint.setAntiAlias(true);
		mOtherPaint.setStrokeWidth(paintWidth);
		mOtherPaint.setStrokeCap(Paint.Cap.ROUND);
		mOtherPaint.setColor(mOtherColor);
	}
	
	//测量
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		// Any mode other than EXACTLY is replaced with an exact size of padding plus ring diameter
		// plus one stroke width; a 48 px radius, width 2 and no padding give 98 px.
		if(heightSpecMode != MeasureSpec.EXACTLY){
			int expectedHeight = getPaddingTop() + getPaddingBottom() + mRadius*2+paintWidth;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(expectedHeight,MeasureSpec.EXACTLY);
		}
		
		if(widthSpecMode != MeasureSpec.EXACTLY){
			int expectedWidth = getPaddingLeft() + getPaddingRight() + mRadius*2+paintWidth;
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(expectedWidth,MeasureSpec.EXACTLY);
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	//绘图
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		//得到真实角度
		if(mProgress > MAX){
			mProgress = MAX;
		}
		float arcAngle = mProgress / MAX * 360;
		// Negative progress, such as setSellEndState's -1, draws a full ring in the other color.
		// Zero draws the empty default ring. From 360 degrees up, which after clamping means
		// exactly MAX, the finished ring is drawn.
		if(arcAngle<0){
			canvas.drawArc(new RectF(paintWidth, paintWidth, 2 * mRadius, 2 * mRadius), 0, 360, false, mOtherPaint);
		}else if(arcAngle == 0){
			canvas.drawArc(new RectF(paintWidth, paintWidth, 2 * mRadius, 2 * mRadius), 0, 360, false, mDefaultPaint);
		}else if(arcAngle < 360 ){
			// The default ring goes down first as the track, and the progress arc is drawn over
			// it.
			canvas.drawArc(new RectF(paintWidth, paintWidth, 2 * mRadius, 2 * mRadius), 0, 360, false, mDefaultPaint);
			// The negative sweep runs counterclockwise from the 3 o'clock position: progress 25
			// gives 90 degrees, ending at 12 o'clock.
			canvas.drawArc(new RectF(paintWidth, paintWidth, 2 * mRadius, 2 * mRadius), 0, -arcAngle, false, mProgressPaint);
		}else{
			canvas.drawArc(new RectF(paintWidth, paintWidth, 2 * mRadius, 2 * mRadius), 0, 360, false, mFinishPaint);
		}
		
	}
	
	//dp----px
	private int dp2px(int dpVal) {
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dpVal,getResources().getDisplayMetrics());
	}
	//暴露接口：
	//设置圆环宽度
	public void setPaintWidth(int paintWidth) {
		this.paintWidth = paintWidth;
		// All four paints keep the same stroke width. invalidate redraws but does not remeasure,
		// so the measured size keeps the old width until the next layout.
		mDefaultPaint.setStrokeWidth(paintWidth);
		mProgressPaint.setStrokeWidth(paintWidth);
		mFinishPaint.setStrokeWidth(paintWidth);
		mOtherPaint.setStrokeWidth(paintWidth);
		invalidate();
	}

	//设置圆环颜色
	public void setColor(int defaultColor,int progressColor,int finishedColor) {
		// Passing -1 leaves that color unchanged, so a caller can change one color alone; the
		// other color has no setter.
		if(defaultColor != -1){
			this.mDefaultColor = defaultColor;
			mDefaultPaint.setColor(mDefaultColor);
		}
		if(progressColor != -1){
			this.mProgressColor = progressColor;
			mProgressPaint.setColor(mProgressColor);
		}
		if (finishedColor != -1) {
			this.mFinishedColor = finishedColor;
			mFinishPaint.setColor(mFinishedColor);
		} 
	}

	// 设置当前值
	public void setProgress(float progress){
		this.mProgress = progress;
		invalidate();
	}

	
	public int getmFinishedColor() {
		return mFinishedColor;
	}


	
	public int getmProgressColor() {
		return mProgressColor;
	}

	public int getmDefaultColor() {
		return mDefaultColor;
	}


	public int getmOtherColor() {
		return mOtherColor;
	}
	
	
}
