/*
 * Sends a phone number and password to the login API and stores the session it returns. onCreate
 * picks the number, initTop and initView wire the bar and fields, and the next-step button calls
 * initData, which posts from a background thread. The reply comes back to mHandler tagged through
 * arg1; a success header leads to saveLogin, which writes the session through LoginService and the
 * sessionfile preferences and closes the activity, while any other header shows its operDesc as a
 * toast.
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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.MyApplication;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.MemberLogin;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.ScreenUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Password step of login for the number in the "numbers" extra (the stored number when there is
 * none), and a successful reply saves the new session and closes this screen.
 */
public class DeirectLogin extends Activity implements View.OnClickListener{
	private TextView id_tv_wpwd;
	private TextView id_number;
	private EditText id_et_number;
	private ImageButton iNextstep;
	private ImageButton iBn_close;
	private String number;
	private String numbers;
	/**
	 * Tag put in Message.arg1 by initData; mHandler ignores messages carrying any other value.
	 */
	private int arg=1;
	private MemberLogin login;
	/**
	 * Copies of the reply's memberLogin fields, filled by saveLogin only to pass them on to
	 * LoginService.setSession.
	 */
	private String session;
	private String userID;
	private String userNames;
	private String uName;
	private String identity;
	private String comments;
	private String phonelNumber;
	private String userPassword;
	private String isVip;
	private String signDays;
	private String isTodaySign;
	private String myCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deirectlogin);
		// Phone number saved by an earlier login, or null when none is stored. The number passed
		// by the previous screen replaces it; this is the number shown and sent with the password.
		number = LoginService.getSession(getApplicationContext(), "phonelNumber", null);
		numbers=this.getIntent().getStringExtra("numbers");
		if (numbers!=null) {
			number = numbers;
		}
		initTop();
		initView();
	}
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may show toasts and call finish(). operTag "0" marks success; a null header produces no
	 * feedback at all.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.arg1==arg){
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				if ((header!=null && "0".equals(header.getOperTag()))) {
					login = AnalysisUtil.getMemberLogin(msg.obj.toString());
					// saveLogin does nothing when getMemberLogin returns null, so the screen stays
					// open.
					saveLogin(login);
				}else if (header!=null) {
					Toast.makeText(DeirectLogin.this, header.getOperDesc(), Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
	private void saveLogin(MemberLogin member){
		if (member!=null) {
			phonelNumber = member.memberLogin.telephone;
			userPassword = member.memberLogin.userPassword;
			userID=member.memberLogin.userID;
			uName=member.memberLogin.userName;
			session = member.memberLogin.session;
			identity=member.memberLogin.identity;
			comments=member.memberLogin.comments;
			isVip=member.memberLogin.isVip;
			// userNames and uName both take userName; LoginService.setSession receives each as its
			// own argument.
			userNames=member.memberLogin.userName;
			signDays=member.memberLogin.signDays;
			isTodaySign=member.memberLogin.isTodaySign;
			myCode=member.memberLogin.myCode;
			LoginService.setSession(getApplicationContext(), phonelNumber,userID,uName,session,identity,comments,userPassword,isVip,userNames,signDays,isTodaySign,myCode);
			// MODE_PRIVATE keeps the file private to the app. commit() writes synchronously, so the
			// value is saved before finish() runs.
			SharedPreferences sp_session = MyApplication.mContext.getSharedPreferences("sessionfile", MODE_PRIVATE);
			SharedPreferences.Editor edit_session = sp_session.edit();
			// The session token is also kept under the key phoneid in the separate sessionfile
			// preferences, reached through MyApplication.mContext.
			edit_session.putString("phoneid", session);
			edit_session.commit();
			// Only a successful, non-null reply reaches finish(), so a failed login keeps the user
			// on this screen.
			finish();
		}
	}

	private void initView() {
		findViewById(R.id.id_root).setOnClickListener(this);
		id_tv_wpwd = (TextView) findViewById(R.id.id_tv_wpwd);
		id_number = (TextView) findViewById(R.id.id_number);
		id_et_number = (EditText) findViewById(R.id.id_et_number);
		iNextstep = (ImageButton) findViewById(R.id.id_ibn_nextstep);
		iBn_close = (ImageButton) findViewById(R.id.id_ibn_close);
		iBn_close.setOnClickListener(this);
		//手机号中间四位以****显示
		if (numbers!=null) {
			// Keeps the first three characters and everything from index 7 on, so 12345678901 is
			// shown as 123****8901.
			StringBuilder sNumber =new StringBuilder(numbers.substring(0, 3)).append("****").append(numbers.substring(7,numbers.length()));
			id_number.setText(sNumber.toString());
		}
		// When the extra was given, number already equals numbers, so this writes the same masked
		// text; otherwise it masks the stored number.
		if (number!=null) {
			StringBuilder sNumber =new StringBuilder(number.substring(0, 3)).append("****").append(number.substring(7,number.length()));
			id_number.setText(sNumber.toString());
		}
		// The clear button starts visible whenever a number is known; tapping id_root or the clear
		// button hides it again.
		if (number!=null||numbers!=null) {
			iBn_close.setVisibility(View.VISIBLE);
		}
		id_tv_wpwd.setOnClickListener(this);
		iNextstep.setOnClickListener(this);
		id_et_number.setOnClickListener(this);
		id_et_number.requestFocus();
	}

	private void initTop() {
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		ImageView imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setImageResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);
		TextView tCenter_top = (TextView) findViewById(R.id.id_action_bar_center);
		tCenter_top.setText("登录");
	}
	@Override
	public void onClick(View v) {
		// Every click's view id is passed to ClickUtil as a string before the switch handles it.
		ClickUtil.onClickEvent(this, "DeirectLogin", "click",""+v.getId()); 
		switch (v.getId()) {
		case R.id.id_root:
			id_et_number.setCursorVisible(false);
			iBn_close.setVisibility(View.GONE);
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Tapping outside the field hides the soft keyboard using the window token of the
			// focused view.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.id_et_number:
			if (id_et_number.isPressed()) {
				id_et_number.setCursorVisible(true);
			}
			if (id_et_number.getText().toString()!=null) {
				iBn_close.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.id_ibn_close:
			// Clearing the field empties the typed password; the masked number above stays as it
			// is.
			id_et_number.setText(null);
			id_et_number.setCursorVisible(false);
			iBn_close.setVisibility(View.GONE);
			break;
		case R.id.id_tv_wpwd:
			// The "forget" flag makes HtvForgotPassword prefill the stored number and send next
			// step straight to VerificationCode.
			startActivity(new Intent(this, HtvForgotPassword.class).putExtra("flag", "forget"));
			overridePendingTransition(R.anim.new_activity_in_from_right, R.anim.new_activity_out_to_left);
			
			break;
		case R.id.id_ibn_nextstep:
			initData();
			
			break;
		case R.id.id_action_left_layout:
			finish();
			break;
		case R.id.id_img_left_top:
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right, R.anim.close_activity_out_to_left);
			break;
			
		default:
			break;
		}
	}
	/**
	 * The password is read from id_et_number. mobileNumber is the number shown on screen.
	 */
	private void initData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobileNumber",number);
		map.put("userPassword", id_et_number.getText().toString());
		map.put("devicesNumber", ScreenUtil.initAndriod(this));
		map.put("devicestype", "Android");	
		// HttpUtil.post is called on a new thread so the UI thread is not blocked; the reply
		// string goes back through mHandler, tagged with arg.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String json = HttpUtil.post("api_public_login", map);
					Message msg = Message.obtain();
					msg.obj = json;
					msg.arg1=arg;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
	}
	
	
}
