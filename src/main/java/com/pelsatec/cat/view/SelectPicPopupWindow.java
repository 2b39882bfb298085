/*
 * A full-screen popup built from the alert_dialog layout. The two buttons share the caller's click
 * listener, and their labels can be changed after construction. A translucent backdrop fills the
 * screen, a release above pop_layout closes the window, and the optional dismiss listener hears
 * every close.
 */
package com.pelsatec.cat.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.pelsatec.cat.R;

/**
 * 从底部弹出的两个按钮的选择窗口 (alert_dialog). Both buttons go to the given click listener,
 * which dismisses the window itself. A touch outside pop_layout dismisses it.
 */
public class SelectPicPopupWindow extends PopupWindow {

	private Button btn_take_photo, btn_pick_photo;
	private View mMenuView;

	/**
	 * @param onDismiss 窗口关闭时的回调，可为null
	 */
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick,
			PopupWindow.OnDismissListener onDismiss) {
		super(context);
		mMenuView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.btn_pick_photo);
		// The same listener serves both buttons; it receives the clicked button as its argument.
		btn_take_photo.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);
		setContentView(mMenuView);
		// Matching the parent in both directions lets the backdrop and the outside-touch check
		// span the whole screen.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable lets the popup take key input, such as the back key, away from the activity.
		setFocusable(true);
		// 从底部滑入滑出
		setAnimationStyle(R.style.AnimBottom);
		// 半透明背景
		setBackgroundDrawable(new ColorDrawable(0x80000000));
		if (onDismiss != null) {
			setOnDismissListener(onDismiss);
		}
		// 点击pop_layout以外的地方关闭窗口
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// pop_layout's top is read on each touch after layout, and only the area above it
				// counts as outside.
				int top = mMenuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				// Returning true consumes touches on the backdrop as well as outside ones.
				return true;
			}
		});
	}

	/** 第一个按钮的文字 */
	public void setButtons1(String text) {
		btn_take_photo.setText(text);
	}

	/** 第二个按钮的文字 */
	public void setButtons2(String text) {
		btn_pick_photo.setText(text);
	}
}
