/*
 * Runs a phone-number and password login screen. It posts the credentials on a background thread
 * and, on success, stores the returned member data and opens the main screen. onCreate fills the
 * account field with the number kept by LoginService and routes every clickable view to onClick.
 * The login button runs login(), which validates the input and calls initData(). initData() fills
 * the shared map and posts it off the UI thread, handing the raw reply to mHandler tagged with
 * arg; the handler parses the header and calls saveLogin() only when the operation tag is "0".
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.MainActivity;
import com.pelsatec.cat.activity.MyApplication;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.MemberLogin;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.isMobileNO;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends Activity  implements OnClickListener{

	private ImageButton iFinish;  //关闭当前页面的按钮
	private ImageButton iHidePwd;   //显示和隐藏密码的按钮
	private EditText mEtAccount;     //输入账号的EditText
	private EditText mEtPwd;         //输入密码的EditText
	private ImageButton iBtnLogin;  //登录按钮
	private ImageButton iBtClose; //清空EditText中的内容
	private ImageButton iBt_logn;  //背景图片按钮
	private TextView tPwd;        //忘记密码
	private LinearLayout view;
	private String phonel;
	private String numbers;
	/**
	 * Tag put into msg.arg1 by the login thread; handleMessage ignores any message whose arg1
	 * differs, so both sides must use this same value.
	 */
	private int arg=1;
	/**
	 * Request parameters, kept as a field; each initData call overwrites the same four keys before
	 * posting.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private MemberLogin login;
	/**
	 * Device token copied from MyApplication in onCreate and sent as devicesNumber, so it must be
	 * set before the first login request.
	 */
	private String szImei ;
	private String session;
	private String phonelNumber;
	private String userID;
	private String isVip;
	private String myCode;
	private String userNames;
	private String signDays;
	private String isTodaySign;
	private String uName;
	private String identity;
	private String comments;
	private String userPassword;
	/**
	 * Created on the UI thread as an activity field, so handleMessage runs there and may show
	 * toasts and start activities; the worker thread only posts messages to it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == arg) {
				// msg.obj is the string returned by HttpUtil.post; the header's description is
				// toasted for failures as well as successes.
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				if (header != null) {
					Toast.makeText(LoginActivity.this, header.getOperDesc(), Toast.LENGTH_SHORT).show();
				}
				// Only the operation tag "0" counts as success; any other tag, or a header that
				// fails to parse, leaves the user on this screen after the toast.
				if (header != null && "0".equals(header.getOperTag())) {
					login = AnalysisUtil.getMemberLogin(msg.obj.toString());
					saveLogin(login);

				}
			}
		}
	};



	/**
	 * True while the password is masked; each press of the eye button flips it.
	 */
	boolean isChecked = true;
	
	/**
	 * Copies the member fields into LoginService, stores the session token under "phoneid" in the
	 * "sessionfile" preferences, reports the user ID to analytics, then replaces this screen with
	 * MainActivity. A null login does nothing, so the screen stays open.
	 */
	private void saveLogin(MemberLogin login) {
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
			signDays = login.memberLogin.signDays;
			isTodaySign = login.memberLogin.isTodaySign;
			myCode = login.memberLogin.myCode;
			LoginService.setSession(getApplicationContext(),
					phonelNumber, userID, uName, session, identity, comments,
					userPassword, isVip, userNames, signDays, isTodaySign,
					myCode);
			// commit writes synchronously, so the token is on disk before MainActivity starts.
			SharedPreferences sp_session=MyApplication.mContext.getSharedPreferences("sessionfile", MODE_PRIVATE);
			SharedPreferences.Editor edit_session=sp_session.edit();
			edit_session.putString("phoneid", session);
			edit_session.commit();
			MobclickAgent.onProfileSignIn(userID);
			Intent intent = new Intent(LoginActivity.this,MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_phone_num);
		initView();
		// Must follow initView and run before any request, because initData reads szImei.
		initAndriod();
	}
	private void initAndriod(){
		szImei = MyApplication.device_token;
	}
	
	private void initView() {
		// Previously saved number, or an empty string when none is stored.
		phonel=LoginService.getString(this,"phonelNumber","");
		iFinish = (ImageButton)findViewById(R.id.id_ibt_finish);
		iHidePwd = (ImageButton)findViewById(R.id.id_ibn_hide);
		mEtAccount=(EditText)findViewById(R.id.id_et_number);
		// Phone input type brings up the numeric keypad for the account field.
		mEtAccount.setInputType(InputType.TYPE_CLASS_PHONE);
		iBt_logn = (ImageButton)findViewById(R.id.id_ibt_logn);
		mEtPwd=(EditText)findViewById(R.id.login_et_pwd);
		iBtnLogin=(ImageButton)findViewById(R.id.id_login_btn_login);
		view = (LinearLayout) findViewById(R.id.view);
		iBtClose = (ImageButton)findViewById(R.id.id_ibn_close);
		mEtAccount.setText(phonel);
		mEtAccount.requestFocus();
		if (mEtAccount.getText().toString()!=null) {
			iBtClose.setVisibility(View.VISIBLE);
		} 
		tPwd = (TextView)findViewById(R.id.id_tv_pwd);

		iFinish.setOnClickListener(this);
		iHidePwd.setOnClickListener(this);
		iBtClose.setOnClickListener(this);
		iBtnLogin.setOnClickListener(this);
		tPwd.setOnClickListener(this);
		iBt_logn.setOnClickListener(this);
		view.setOnClickListener(this);
		mEtAccount.setOnClickListener(this);
		mEtPwd.setOnClickListener(this);
	
	}

	/**
	 * The field text is read here on the UI thread; the worker thread only posts the map. If the
	 * post throws, the exception is printed and no message is sent, so the user sees no toast.
	 */
	private void initData() {

		map.put("mobileNumber", mEtAccount.getText().toString());
		map.put("userPassword", mEtPwd.getText().toString());
		map.put("devicesNumber",szImei);
		map.put("devicestype", "Android");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String post = HttpUtil.post("api_public_login", map);
					Message msg = Message.obtain();
					msg.obj = post;
					msg.arg1 = arg;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

				
			}
			
		}).start();
		
		

	}

	@Override
	public void onClick(View v) {
		// Every click is logged with the view id as its label before dispatch; the login button
		// logs a second, separate event.
		ClickUtil.onClickEvent(this, "Login", "click", v.getId() + "");
		switch (v.getId()) {
		case R.id.id_ibt_finish://关闭当前页面
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right, R.anim.close_activity_out_to_left);
			break;
		case R.id.id_ibn_hide://显示和隐藏密码
			// Example: on the first press isChecked is true, so the password becomes visible, the
			// icon switches to "hide" and the flag becomes false; the next press masks it again.
			if (isChecked) {
				iHidePwd.setImageResource(R.drawable.hide);
				mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				isChecked = false;
			} else {
				iHidePwd.setImageResource(R.drawable.show);
				mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				isChecked = true;
			}
			break;
		case R.id.id_et_number:
			mEtAccount.setCursorVisible(true);
			if (mEtAccount.getText().toString()!=null) {
				iBtClose.setVisibility(View.VISIBLE);
			} 
			break;
		case R.id.login_et_pwd:
			mEtPwd.setCursorVisible(true);
			break;
		// Tapping the background hides the clear button, both cursors and the soft keyboard of
		// whichever view holds focus.
		case R.id.view:
			mEtAccount.setCursorVisible(false);
			iBtClose.setVisibility(View.GONE);
			mEtPwd.setCursorVisible(false);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.id_ibn_close:
			// The clear button empties only the account field; the password is kept.
			mEtAccount.setText(null);
			mEtAccount.setCursorVisible(false);
			iBtClose.setVisibility(View.GONE);
			break;
		case R.id.id_login_btn_login://登陆按钮
			ClickUtil.onClickEvent(this, "kLogin", "click", v.getId() + "");
			login();
			break;
		// Forgot-password opens HtvForgotPassword with flag "forget". The register case below
		// opens the same class without that extra, and both close this screen.
		case R.id.id_tv_pwd://跳转到忘记密码界面
			Intent intent = new Intent();
		    intent.setClass(LoginActivity.this, HtvForgotPassword.class);
		    intent.putExtra("flag", "forget");
		    startActivity(intent);
		    finish();
			break;
		case R.id.id_ibt_logn://跳到注册界面
			Intent data = new Intent();
		    data.setClass(LoginActivity.this, HtvForgotPassword.class);
		    startActivity(data);
		    finish();
			break;
		}

	}

	/**
	 * Checks the number with isMobileNO first, then that the trimmed password is non-empty; only
	 * when both pass is a request sent. A password of only spaces counts as empty, but the
	 * untrimmed text is what initData sends.
	 */
	public void login() {

		numbers = mEtAccount.getText().toString();
		if (!isMobileNO.isMobileNO(numbers)) {
			Toast.makeText(this, "手机号码格式不对", Toast.LENGTH_SHORT).show();
		} else {
			if (mEtPwd.getText().toString().trim().isEmpty()) {
				Toast.makeText(this, "密码为空", Toast.LENGTH_SHORT).show();
			} else {
				initData();
			}

		}

	}

}
