/*
 * Handles the second step of registration and password recovery: it requests an SMS code for the
 * number passed in the intent, then either registers and logs in or submits a new password.
 * onCreate reads the "numbers" and "flag" extras, builds the view and immediately posts a code
 * request. Each network call runs on its own thread and posts the raw reply to mHandler with a
 * task id in arg1. The handler toasts the header description and, on a "0" tag, stores the code
 * reply, chains a login after a successful registration, or saves the login reply and opens
 * MainActivity. All requests share the map field.
 */
package com.pelsatec.cat.activity.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.MainActivity;
import com.pelsatec.cat.activity.MyApplication;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.PhoneCode;
import com.pelsatec.cat.bean.Registerbean;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.ScreenUtil;
import com.pelsatec.cat.util.TimeCount;

import java.util.HashMap;
import java.util.Map;

public class VerificationCode extends Activity implements OnClickListener {
	private ImageButton iBnClose1;
	private EditText ECode;
	private ImageButton iBnClose2;
	private EditText eD_pwd;
	private TextView tV_pwd;
	private TextView tVernumber;
	private TimeCount time;
	private String numbers;
	/**
	 * Values the request threads put in msg.arg1; handleMessage compares against each one, so they
	 * must stay distinct.
	 */
	private int codeTaskId = 100;
	private int registerTaskId = 102;
	private int loginTaskId =103;
	private int findPasswordTaskId =104;
	/**
	 * Shared by every request, and keys from earlier requests stay in it; for example "type" from
	 * the code request is still present when registration posts.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Stays null until a code reply with tag "0" arrives; while it is null the register button
	 * reports a wrong code.
	 */
	private PhoneCode phone;
	private Registerbean login;
	private String code;
	private String extra;// 用来标识的从哪里跳转过来的登录界面还是忘记密码界面
	private LinearLayout id_root;
	private EditText inviteCode; // 邀请码
	private ImageButton iRegiser;
	private String session;
	private String phonelNumber;
	private String userID;
	private String isVip;
	private String myCode;
	private String userNames;
	private String uName;
	private String identity;
	private String comments;
	private String userPassword;

	/**
	 * Built on the UI thread, so replies are handled there and can update views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			// The header toast is shown for every reply, including code requests and resends.
			Header header = AnalysisUtil.getHeader(msg.obj.toString());
			if (header != null) {
				Toast.makeText(VerificationCode.this, header.getOperDesc(), Toast.LENGTH_SHORT)
						.show();
			}
			if (msg.arg1 == codeTaskId) {

				if (header != null && "0".equals(header.getOperTag())) {
					phone = AnalysisUtil.getPhoneCode(msg.obj.toString());
				}
			}
			if (msg.arg1 == registerTaskId) {

				// A successful registration does not log in by itself; initLogin posts a login
				// with the same number and password, and its reply returns under loginTaskId.
				if (header != null && "0".equals(header.getOperTag())) {
					initLogin();
				}
			}
			if (msg.arg1 == loginTaskId) {
				
				if (header != null && "0".equals(header.getOperTag())) {
					login = AnalysisUtil.getRegisterbean(msg.obj.toString());
					saveLogin(login);
				}
			}
			if (msg.arg1 == findPasswordTaskId) {
				
				if (header != null && !"0".equals(header.getOperTag())) {
				}
			}
			
		}
	};
	
	/**
	 * Works like the login screen's save step, but passes "0" for the two sign-in values rather
	 * than reading them from the reply, and logs a registration-success event before opening
	 * MainActivity.
	 */
	private void saveLogin(Registerbean login) {
		if (login != null) {
			phonelNumber = login.memberLogin.telephone;
			userPassword = login.memberLogin.userPassword;
			userID = login.memberLogin.userID;
			uName = login.memberLogin.userName;
			session = login.memberLogin.session;
			identity = login.memberLogin.identity;
			comments = login.memberLogin.comments;
			isVip = login.memberLogin.isVip;
			userNames = login.memberLogin.userName;
			myCode = login.memberLogin.myCode;
			LoginService.setSession(getApplicationContext(),
					phonelNumber, userID, uName, session, identity, comments,
					userPassword, isVip, userNames, "0", "0",
					myCode);
			SharedPreferences sp_session=MyApplication.mContext.getSharedPreferences("sessionfile", MODE_PRIVATE);
			SharedPreferences.Editor edit_session=sp_session.edit();
			edit_session.putString("phoneid", session);
			edit_session.commit();
			
			ClickUtil.onClickEvent(this, "kRegistered", "regist", "success");
			Intent intent = new Intent(VerificationCode.this,MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Reuses the password typed for registration; the device number comes from
	 * ScreenUtil.initAndriod.
	 */
	private void initLogin() {
		map.put("mobileNumber", numbers);
		map.put("userPassword", eD_pwd.getText().toString());
		map.put("devicesNumber",ScreenUtil.initAndriod(this));
		map.put("devicestype", "Android");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String post = HttpUtil.post("api_public_login", map);
					Message msg = Message.obtain();
					msg.obj = post;
					msg.arg1 = loginTaskId;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

				
			}
			
		}).start();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verificationcode);

		Intent intent = getIntent();
		// The number must have at least 7 characters, because initView masks it by index.
		numbers = intent.getStringExtra("numbers");
		extra = intent.getStringExtra("flag");
		initTop();
		initView();
		// Runs after initView, so the countdown and the first code request both start as soon as
		// the screen opens.
		initData();
	}

	private void initTop() {

		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		ImageView iLeft_top = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		TextView tv_centerText = (TextView) findViewById(R.id.id_action_bar_center);
		tv_centerText.setText("填写验证码");
		iLeft_top.setImageResource(R.drawable.arrowleft);
		iLeft_top.setVisibility(View.VISIBLE);
	}

	// 初始化
	private void initView() {
		id_root = (LinearLayout) findViewById(R.id.id_root);
		ECode = (EditText) findViewById(R.id.id_tv_code);
		ECode.setInputType(InputType.TYPE_CLASS_PHONE);
		iBnClose1 = (ImageButton) findViewById(R.id.id_ibn_close1);
		iBnClose2 = (ImageButton) findViewById(R.id.id_ibn_close2);
		tV_pwd = (TextView) findViewById(R.id.id_tv_pwd);
		tVernumber = (TextView) findViewById(R.id.id_tv_vernumber);
		LinearLayout layout = (LinearLayout) findViewById(R.id.id_isShow);
		// In "forget" mode this block is made INVISIBLE rather than GONE, so it keeps its space in
		// the layout.
		if ("forget".equals(extra)) {
			layout.setVisibility(View.INVISIBLE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
		eD_pwd = (EditText) findViewById(R.id.id_ed_pwd);
		inviteCode = (EditText) findViewById(R.id.id_ed_invest);
		iRegiser = (ImageButton) findViewById(R.id.id_ibn_regiser);

		// Keeps the first three characters and everything from index 7 onward; an 11-character
		// "abcdefghijk" becomes "abc****hijk".
		String maskNumber = numbers.substring(0, 3) + "****"
				+ numbers.substring(7, numbers.length());
		tVernumber.setText(maskNumber);
		// Started with 59000 and 1000 and bound to the resend text view; each resend tap builds a
		// new one.
		time = new TimeCount(59000, 1000, tV_pwd);
		time.start();

		iRegiser.setOnClickListener(this);
		eD_pwd.setOnClickListener(this);
		ECode.setOnClickListener(this);
		id_root.setOnClickListener(this);
		tV_pwd.setOnClickListener(this);
		iBnClose1.setOnClickListener(this);
		iBnClose2.setOnClickListener(this);

	}

	// 初始化数据
	private void initData() {

		map.put("mobileNumber", numbers);
		// Type "2" asks for a recovery code and "1" for a registration code.
		if ("forget".equals(extra)) {
			map.put("type", "2");
		} else {
			map.put("type", "1");
		}
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String post = HttpUtil.post("api_public_phone_code", map);
					Log.i("main", post);
					Message msg = Message.obtain();
					msg.obj = post;
					msg.arg1 = codeTaskId;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_root:
			iBnClose1.setVisibility(View.GONE);
			iBnClose2.setVisibility(View.GONE);
			ECode.setCursorVisible(false);
			eD_pwd.setCursorVisible(false);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(VerificationCode.this.getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.id_action_left_layout:
			finish();
			break;
		case R.id.id_tv_pwd:
			// 获取验证码
			time = new TimeCount(59000, 1000, tV_pwd);
			time.start();
			initData();
			break;
		case R.id.id_tv_code:
			ECode.setCursorVisible(true);
			if (ECode.getText().toString() != null) {
				iBnClose1.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.id_ibn_close1:
			ECode.setText(null);
			ECode.setCursorVisible(false);
			iBnClose1.setVisibility(View.GONE);
			break;
		case R.id.id_ed_pwd:
			eD_pwd.setCursorVisible(true);
			if (eD_pwd.getText().toString() != null) {
				iBnClose2.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.id_ibn_close2:
			eD_pwd.setText(null);
			eD_pwd.setCursorVisible(false);
			iBnClose2.setVisibility(View.GONE);
			break;
		case R.id.id_ibn_regiser:
			// The typed code is compared locally with the code from the last reply before any
			// request goes out; in "forget" mode the password length is not checked.
			code = ECode.getText().toString();
			if (phone != null && code.equals(phone.verifyCode.code)) {
				if ("forget".equals(extra)) {
					changePwdLogin();
				} else {
					// 进行注册，进行登录
					String pw = eD_pwd.getText().toString();
					// For example, a 5-character password is rejected here, while a 6-character
					// one is posted.
					if (pw.length() < 6) {
						Toast.makeText(this, "密码长度不够6位", Toast.LENGTH_SHORT)
								.show();
					} else {

						initRegister(pw);
					}
				}
			} else {
				Toast.makeText(this, "验证码错误", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts the number, the matched code, the password and the trimmed invite code, which may be
	 * empty; the reply is handled under registerTaskId.
	 */
	private void initRegister(String pw) {
		map.put("mobileNumber", numbers);
		map.put("verifyCode", code);
		map.put("userPassword", pw);
		map.put("regCode", inviteCode.getText().toString().trim());
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String post = HttpUtil.post("api_public_register", map);
					Message msg = Message.obtain();
					msg.obj = post;
					msg.arg1 = registerTaskId;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

				
			}
			
		}).start();

	}

	/**
	 * Posts the number, the typed code and the new password to the recovery endpoint; the handler
	 * gives no response beyond its header toast.
	 */
	private void changePwdLogin() {
		String code = null;
		String pwd = null;
		if (ECode.getText().toString() == null) {
			Toast.makeText(this, "验证码为空", Toast.LENGTH_SHORT).show();
		}else{
			code = ECode.getText().toString();
		}
		if (eD_pwd.getText().toString() == null) {
			Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
		}else {
			pwd = eD_pwd.getText().toString();
		}
		map.put("mobileNumber", numbers);
		map.put("verifyCode", code);
		map.put("newPwd", pwd);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String post = HttpUtil.post("api_member_findpassword", map);
					Message msg = Message.obtain();
					msg.obj = post;
					msg.arg1 = findPasswordTaskId;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

				
			}
			
		}).start();
	}
}
