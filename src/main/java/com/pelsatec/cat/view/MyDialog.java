/*
 * A modal alert dialog built from the view_mydialog layout, with a title, a message and up to two
 * buttons. The constructor inflates the layout through getView, which stores the four child views
 * in fields, so each setter below relies on the constructor having run. Callers set the title and
 * message, then call setButtons and setBottonsCancel to label the buttons and wire their clicks.
 * Each click calls its own listener, if one is set at that moment, and then dismisses the dialog.
 */
package com.pelsatec.cat.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsatec.cat.R;

public class MyDialog extends Dialog {

	private Button dialogBtn;
	private Button dialogBtnOff;
	private TextView titleTextView, messageTextView;
	/**
	 * Read when a button is clicked, not when it is wired, so a listener set after setButtons is
	 * still called.
	 */
	private OnAlertViewClickListener onAlertViewClickListener;
	private OnAlertViewOffClickListener onAlertViewOffClickListener;
	private View view;
	Context context;
	public MyDialog(Context context) {
		super(context,R.style.alertView);
		this.context = context;
		setContentView(getView());
	}

	public void setOnAlertViewClickListener(OnAlertViewClickListener onAlertViewClickListener) {
		this.onAlertViewClickListener = onAlertViewClickListener;
	}
	public void setOnAlertViewOffClickListener(OnAlertViewOffClickListener onAlertViewOffClickListener) {
		this.onAlertViewOffClickListener = onAlertViewOffClickListener;
	}
	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		// A null or empty title hides the view, and nothing here makes it visible again, so a
		// later non-empty title stays hidden.
		if(title == null || title.equalsIgnoreCase("")) {
			titleTextView.setVisibility(View.GONE);
		}else {
			titleTextView.setText(title);
		}
	}
	
	/**
	 * 设置内容
	 */
	public void setMessage(String message) {
		// Same rule as setTitle: once hidden by a null or empty message, the message view stays
		// gone.
		if(message == null || message.equalsIgnoreCase("")) {
			messageTextView.setVisibility(View.GONE);
		}else {
			messageTextView.setText(message);
		}
	}
	
	/** 设置按钮样式 */
	public void setButtons(String positiveButton) {
		dialogBtn.setText(positiveButton);
		dialogBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onAlertViewClickListener != null) {
					onAlertViewClickListener.cancel();
				}
				dismiss();
			}
		});
	}	
	
	/** 设置按钮样式 */
	public void setBottonsCancel(String negativeButton,boolean visible) {
		dialogBtnOff.setText(negativeButton);
		if(visible){
			dialogBtnOff.setVisibility(View.VISIBLE);
		}else{
			dialogBtnOff.setVisibility(View.GONE);
		}
		dialogBtnOff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onAlertViewOffClickListener != null) {
					onAlertViewOffClickListener.cancel();
				}
				dismiss();
			}
		});
	}	
	
	/**
	 * 获取view
	 */
	View getView() {
		view = LayoutInflater.from(context).inflate(R.layout.view_mydialog, null);
		titleTextView = (TextView) view.findViewById(R.id.titleTextView);
		messageTextView = (TextView) view.findViewById(R.id.messageTextView);
		dialogBtn = (Button) view.findViewById(R.id.dialog_btn);
		dialogBtnOff = (Button) view.findViewById(R.id.dialog_btn_off);
		view.setMinimumWidth(dip2px(context, 250));
		// Touches outside the dialog do not dismiss it, so the buttons and the back key are the
		// ways to close it.
		setCanceledOnTouchOutside(false);
		return view;
	}
	

	public int dip2px(Context context, float dipValue){   
		float scale = context.getResources().getDisplayMetrics().density;   
		// Rounds to the nearest pixel by adding 0.5 before truncating: 250 dp at density 2.75
		// gives 687.5 + 0.5, which truncates to 688.
		return (int)(dipValue * scale + 0.5f);   
	}
	
	public interface OnAlertViewOffClickListener {
		public void cancel();
	}
	public interface OnAlertViewClickListener{
		public void cancel();
	}

}
