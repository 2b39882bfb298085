/*
 * A compound view that inflates a ring and a label into itself and offers four display states for
 * a product. Each state sets the ring's progress, which chooses the ring color in
 * CircleProgress.onDraw. It then writes label text whose color is read back from the ring, so the
 * label matches the ring.
 */
package com.pelsatec.cat.view.circleprogress;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelsatec.cat.R;

public class CircleProgressView extends RelativeLayout {
	
	private CircleProgress progress_circle;	
	private TextView progress_tv;
	
	/**
	 * Passed to TextView.setTextSize(float), which treats the value as scaled pixels.
	 */
	private int textSize=10;
	
	public CircleProgressView(Context context) {
		this(context,null);
	}
	
	public CircleProgressView(Context context,AttributeSet attrs) {
		super(context,attrs);
		View.inflate(context,R.layout.view_circlerrogressview,this);
		progress_circle=(CircleProgress)findViewById(R.id.progress_circle);
		progress_tv=(TextView)findViewById(R.id.progress_tv);
	}
	
	
	/**
	 * 已融资
	 * @param progress 数值
	 */
	public void setSellingState(float progress){
		progress_circle.setProgress(progress);
		// The float is printed as it is, so 45 appears as 45.0%.
		progress_tv.setText(""+progress+"%\n已融资");
		progress_tv.setTextColor(progress_circle.getmProgressColor());
		progress_tv.setTextSize(textSize);
	}
	
	/**
	 * 敬请期待
	 */
	public void setExpectingState(){
		// 100 reaches the full 360 degrees, which draws the finished-color ring.
		progress_circle.setProgress(100);
		progress_tv.setText("敬请\n期待");
		progress_tv.setTextColor(progress_circle.getmFinishedColor());
		progress_tv.setTextSize(textSize);
	}
	
	/**
	 * 收益中
	 */
	public void setEarningState(){
		progress_circle.setProgress(0);
		progress_tv.setText("收益中");
		progress_tv.setTextColor(progress_circle.getmDefaultColor());
		progress_tv.setTextSize(textSize);
	}

	/**
	 * 售罄
	 */
	public void setSellEndState(){
		// Any value below zero makes the ring draw in the other color.
		progress_circle.setProgress(-1);
		progress_tv.setText("售罄");
		progress_tv.setTextColor(progress_circle.getmOtherColor());
		progress_tv.setTextSize(textSize);
	}
	
	

	
}
