/*
 * Collects a contact phone number and feedback text, checks them, and posts them to the feedback
 * API. onCreate prefills the contact field from the stored session phone number. A tap on a submit
 * control validates the phone with isMobileNO, then requires non-empty content, and only then lets
 * initData run the post on a worker thread. The reply reaches mHandler on the main thread tagged
 * with taskId, where a "0" oper tag shows a success toast and closes the page, and anything else
 * shows a failure toast.
 */
package com.pelsatec.cat.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsatec.cat.R;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.OptionBean;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.isMobileNO;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈
 */
public class OptionActivity extends Activity implements View.OnClickListener {
	private LinearLayout back,id_root;
	private TextView tCenter_top;
	private EditText tOption_con,tOption_content;	
	private ImageView ileft_top;
	/**
	 * Filled from the two input fields at submit time and put into the request map by initData, so
	 * later edits do not change a request already sent.
	 */
	private String option ,option_content;	
	private String phonelNumber;
	private Button bSubmit;
	private boolean  mobileNO;
	/**
	 * Written to msg.arg1 by the worker thread so handleMessage can recognise the feedback reply.
	 */
	private int taskId = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The empty-string default leaves the contact field blank when no phone number was stored
		// in the session.
		phonelNumber = LoginService.getSession(getApplicationContext(), "phonelNumber", "");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option);
		initView();
	}
	/**
	 * 意见反馈参数上传
	 */
	private void initData() {
		// The map is built on the calling thread before the worker starts; imgUrl is always sent
		// empty.
		Map<String, Object>map = new HashMap<String, Object>();
		map.put("imgUrl", "");
		map.put("contact", option);
		map.put("content",option_content);
		new Thread(new Runnable() {		
		@Override
			public void run() {
				try {
					// The post blocks, so it runs off the main thread; if it throws, the exception
					// is only printed and no message is sent, so the user sees no toast at all.
					String rs = HttpUtil.post("api_member_feedbak", map);
					Message msg = Message.obtain();
					msg.obj = rs;	
					msg.arg1 = taskId;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may show toasts and finish the activity.
	 */
	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			// 反馈提交结果
			if (msg.arg1 == taskId) {
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				// A null header from an unparseable reply falls into the failure branch, just like
				// an oper tag other than "0".
				if (header != null && "0".equals(header.getOperTag())) {
					 
						OptionBean data = AnalysisUtil.getOption(msg.obj.toString());
						Toast.makeText(OptionActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
						 finish();
						 overridePendingTransition(R.anim.close_activity_in_from_right, R.anim.close_activity_out_to_left);
				} else {
				 Toast.makeText(getApplicationContext(), "联网失败",Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	private void initView() {
		back = (LinearLayout) findViewById(R.id.id_action_left_layout);
		tCenter_top = (TextView) findViewById(R.id.id_action_bar_center);
		ileft_top = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		id_root = (LinearLayout) findViewById(R.id.id_root);
		tCenter_top.setText("意见反馈");
		ileft_top.setImageResource(R.drawable.arrowleft);
		ileft_top.setVisibility(View.VISIBLE);
		tOption_con = (EditText) findViewById(R.id.tv_option_con);
		//设置只能输入电话号码
		tOption_con.setInputType(InputType.TYPE_CLASS_PHONE);
		tOption_con.setText(phonelNumber);
		tOption_content = (EditText) findViewById(R.id.tv_option_content);
		bSubmit = (Button) findViewById(R.id.id_btn_submit);
		back.setOnClickListener(this);
		bSubmit.setOnClickListener(this);
		// Registering the root view lets a tap outside the fields reach onClick and hide the soft
		// keyboard.
		id_root.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_root:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		break;
		//标题栏左边按钮
		case R.id.id_action_left_layout:
			// Closes without the slide-out animation that the other close paths apply.
			finish();
			break;
		//标题栏左边图片按钮
		case R.id.id_img_left_back:
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right,R.anim.close_activity_out_to_left);
			break;
		//标题栏右边提交按钮
		case R.id.id_txt_right_top:
			option = tOption_con.getText().toString();
			option_content = tOption_content.getText().toString();	
			//判断手机号码
			mobileNO = isMobileNO.isMobileNO(option);
			if(!mobileNO){
				Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(option_content)){
				Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				initData();
			}
			break;
		//提交按钮
		case R.id.id_btn_submit:
				 option = tOption_con.getText().toString();
				 option_content = tOption_content.getText().toString();	
				//判断手机号码
				mobileNO = isMobileNO.isMobileNO(option);
				if(!mobileNO){
					Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
				}else if(TextUtils.isEmpty(option_content)){
					Toast.makeText(getApplicationContext(), "内容不能为空", Toast.LENGTH_SHORT).show();
				}else{
					initData();
				}
			break;
		}
	}
}
