/*
 * Collects a phone number, checks its format and the agreement checkbox, and routes to the next
 * login step. With flag "forget" the stored number is prefilled and next step goes straight to
 * VerificationCode carrying that flag. Without it, initData asks api_public_imember about the
 * number on a background thread, and mHandler opens DeirectLogin for an existing member or
 * VerificationCode otherwise, then finishes. The numbers field is set in onClick before the
 * request and read later by the handler when it builds the next Intent.
 */
package com.pelsatec.cat.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsatec.cat.R;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.ImemberBean;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.isMobileNO;

import java.util.HashMap;
import java.util.Map;

public class HtvForgotPassword extends Activity implements  View.OnClickListener{

	private TextView tCenter_top;
	private CheckBox id_checkBox;
	private ImageButton iBn_nextstep;
	private EditText eNumber;
	private ImageButton iBn_close;
	private TextView iLeft_top;
	private String numbers;
	/**
	 * Tag for Message.arg1; mHandler only handles messages carrying it.
	 */
	private int arg=0;
	private ImemberBean imember;
	private String memberFlag;
	private String phonelNumber;
	private String extra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.htvforgotpassword);
		// Read once here; onClick checks it again to choose between the direct route and the
		// server lookup.
		extra = this.getIntent().getStringExtra("flag");
		if ("forget".equals(extra)) {
			//登录忘记密码时
			phonelNumber = LoginService.getSession(getApplicationContext(),"phonelNumber", null);
		}else{
			phonelNumber=null;
		}
		initView();
	}
	private void initView() {
		LinearLayout id_root = (LinearLayout) findViewById(R.id.id_root);
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		tCenter_top = (TextView) findViewById(R.id.id_action_bar_center);
		tCenter_top.setText("填写手机号");
		iBn_close = (ImageButton) findViewById(R.id.id_ibn_close);
		findViewById(R.id.id_agreement).setOnClickListener(this);
		iLeft_top = (TextView) findViewById(R.id.id_action_bar_left_txt);
		iLeft_top.setVisibility(View.VISIBLE);
		iLeft_top.setText("取消");
		iLeft_top.setClickable(true);
		iLeft_top.setTextColor(Color.parseColor("#42CFC8"));
		iLeft_top.setOnClickListener(this);
		eNumber = (EditText) findViewById(R.id.id_et_numbe);
		// Without a stored number the field starts empty and the clear button below stays hidden.
		eNumber.setText(phonelNumber);
		// The phone input type brings up the numeric phone keypad.
		eNumber.setInputType(InputType.TYPE_CLASS_PHONE);
		eNumber.requestFocus();
		if (phonelNumber!=null) {
			
			iBn_close.setVisibility(View.VISIBLE);
		}
		id_checkBox = (CheckBox) findViewById(R.id.id_checkBox);
		iBn_nextstep = (ImageButton) findViewById(R.id.id_ibn_nextstep);
		iLeft_top.setOnClickListener(this);
		iBn_nextstep.setOnClickListener(this);
		id_root.setOnClickListener(this);
		iBn_close.setOnClickListener(this); 
		eNumber.setOnClickListener(this);
	}
	/**
	 * Bound to the main thread at construction, so starting activities and finish() run there. A
	 * null header, or one whose operTag is not "0", is dropped without any message.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@SuppressLint("HandlerLeak")
		public void handleMessage(android.os.Message msg) {
			if(msg.arg1==arg){
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				if ((header!=null && "0".equals(header.getOperTag()))) {
					imember = AnalysisUtil.getImemberBean(msg.obj.toString());
					memberFlag = imember.data.isMember;
					// isMember "1" sends the number to the password screen; any other value sends
					// it to VerificationCode, without the forget flag.
					if ("1".equals(memberFlag)) {
						//手机号已注册
						Intent intent = new Intent();
						intent.putExtra("numbers", numbers);
						intent.setClass(HtvForgotPassword.this, DeirectLogin.class);
						startActivity(intent);
						overridePendingTransition(R.anim.new_activity_in_from_right, R.anim.new_activity_out_to_left);
					}else{
						Intent intent = new Intent();
						intent.setClass(HtvForgotPassword.this, VerificationCode.class);
						intent.putExtra("numbers", numbers);
						startActivity(intent);
						overridePendingTransition(R.anim.new_activity_in_from_right, R.anim.new_activity_out_to_left);
					}
					// Finishing after either route removes this screen from the back stack.
					finish();
				}
				
			}
		};
	};
	private void initData() {
		Map<String, Object> map = new HashMap<String, Object>();
		// Reads the field again; it holds the same text onClick has just stored in numbers.
		map.put("mobileNumber",eNumber.getText().toString());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = HttpUtil.post("api_public_imember", map);
					Message msg = Message.obtain();
					msg.obj = json;
					msg.arg1=arg;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					// A failed post only prints its stack trace; the user stays on this screen
					// with no message.
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_root:
			eNumber.setCursorVisible(false);
			iBn_close.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.id_ibn_close:
			eNumber.setText(null);
			eNumber.setCursorVisible(false);
			iBn_close.setVisibility(View.GONE);
			break;
		case R.id.id_ibn_nextstep:
			numbers = eNumber.getText().toString();
			// The format check comes first, then the agreement; each failure shows a toast and
			// sends nothing.
			if (!isMobileNO.isMobileNO(numbers)) {
				Toast.makeText(this, "手机号码不正确", Toast.LENGTH_SHORT).show();
			}else{
				if (!id_checkBox.isChecked()) {
					Toast.makeText(this, "请同意小猫的协议", Toast.LENGTH_SHORT).show();
				}else{
					//登录界面用户忘记密码时
					if ("forget".equals(extra)) {
						Intent intent = new Intent();
						intent.setClass(HtvForgotPassword.this, VerificationCode.class);
						intent.putExtra("numbers", numbers);
						intent.putExtra("flag", extra);
						startActivity(intent);
						overridePendingTransition(R.anim.new_activity_in_from_right, R.anim.new_activity_out_to_left);
						finish();
					}else{
						initData();
					}
				}
			}
			break;
		case R.id.id_et_numbe:
			if (eNumber.isPressed()) {
				eNumber.setCursorVisible(true);
			}
			if (eNumber.getText().toString()!=null) {
				iBn_close.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.id_agreement:
			// AgreementActivity shows the agreement text the checkbox asks the user to accept.
			startActivity(new Intent(this,AgreementActivity.class));
			break;
		case R.id.id_action_left_layout:
			finish();
			break;
		// The Cancel text in the action bar also closes the screen, with no check made.
		case R.id.id_action_bar_left_txt:
			finish();
			break;
			
		case R.id.id_linear_left_top:
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right, R.anim.close_activity_out_to_left);
			break;
		default:
			break;
		}
	}
	
}
