/*
 * Lets a logged-in user change the login password. The form checks that the old password, the new
 * password and its confirmation are filled in and that the two new entries match. It then posts
 * them, with the stored session and userID, to api_member_changepwd on a background thread. The
 * reply comes back through mHandler on the main thread, tagged with arg1 equal to arg. An operTag
 * of "0" writes a preferences entry and closes the screen with the server's message; any other
 * reply shows an error dialog. The title text names the page for Umeng tracking.
 */
package com.pelsatec.cat.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.MemberLogin;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;

import java.util.HashMap;
import java.util.Map;

public class AmendpwdmanageActivity extends Activity implements View.OnClickListener {

	private ImageButton iChangepwd;
	private EditText mEtPwd;
	private EditText mEtPwd2;
	private EditText eTraw;
	private TextView tCenter_top;
	private TextView tRight_top;
	private ImageView iLeft_top;

	/**
	 * Message tag for the change-password reply. The sender in initData and mHandler both compare
	 * against this one value, so they stay in step.
	 */
	private int arg = 0;

	private String newpwd;
	/**
	 * Shared request body that is refilled on each submit; put replaces the earlier values under
	 * the same four keys.
	 */
	private Map<String, Object> map = new HashMap<String, Object>();
	private String session;
	private String userID;
	private String account;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		private MemberLogin login;

		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == arg) {
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				// Any reply without a "0" operTag counts as a failure and leaves the screen open,
				// so the user can try again.
				if (header == null || !"0".equals(header.getOperTag())) {
					Dialog.show(header, AmendpwdmanageActivity.this, "确定", false);
				}else {
					login = AnalysisUtil.getMemberLogin(msg.obj.toString());
					// The preferences file is named after the session string, so each session
					// writes to its own file.
					SharedPreferences mShared = getSharedPreferences(session,
							MODE_PRIVATE);
					SharedPreferences.Editor editor = mShared.edit();
					editor.putString("userPassword", account);
					editor.commit();
					finish();
					Toast.makeText(AmendpwdmanageActivity.this,
							login.Header.operDesc, Toast.LENGTH_SHORT).show();				
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.amendpwdmanage_activity);
		session = LoginService.getSession(this.getApplicationContext(), "session", null);
		userID = LoginService.getSession(this.getApplicationContext(), "userID", null);

		initTop();

		initView();
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tCenter_top.getText().toString());
		MobclickAgent.onResume(this);
		}
		public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tCenter_top.getText().toString());
		MobclickAgent.onPause(this);
		}

	private void initData() {
		map.put("session", session);
		map.put("userID", userID);

		map.put("oldpwd", eTraw.getText().toString());
		map.put("newpwd", newpwd);
		// The request is sent only when Dialog.getFlag returns true; otherwise the submit does
		// nothing.
		if (Dialog.getFlag(this)) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String post = HttpUtil.post("api_member_changepwd", map);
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
		

	}

	private void initView() {
		eTraw = (EditText) findViewById(R.id.id_et_raw);
		mEtPwd = (EditText) findViewById(R.id.id_login_et_pwd);
		mEtPwd2 = (EditText) findViewById(R.id.id_login_et_pwd2);
		iChangepwd = (ImageButton) findViewById(R.id.id_imb_changepwd);
		LinearLayout id_root = (LinearLayout) findViewById(R.id.id_root);
		iChangepwd.setOnClickListener(this);
		id_root.setOnClickListener(this);
	}

	private void initTop() {
		tCenter_top = (TextView) findViewById(R.id.id_txt_center_top);
		tRight_top = (TextView) findViewById(R.id.id_txt_right_top);
		iLeft_top = (ImageView) findViewById(R.id.id_img_left_top);

		tCenter_top.setText("修改登录密码");

		iLeft_top.setImageResource(R.drawable.arrowleft);
		iLeft_top.setVisibility(View.VISIBLE);
		tRight_top.setVisibility(View.VISIBLE);
		tRight_top.setTextColor(Color.parseColor("#42CFC8"));
		iLeft_top.setOnClickListener(this);
		tRight_top.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Read before the switch, so newpwd holds the confirmation field's text on every click,
		// including the submit checks below.
		newpwd = mEtPwd2.getText().toString();
		switch (v.getId()) {
		case R.id.id_root:
			InputMethodManager	imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// nothing to hide the keyboard from when no view has focus
			View focus = getCurrentFocus();
			if (focus != null) {
				imm.hideSoftInputFromWindow(focus
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;

		case R.id.id_img_left_top:
			finish();
			break;

		case R.id.id_imb_changepwd: {
			// The checks run in form order and stop at the first failure. For example, with the
			// old password filled in and the new one blank, only the new-password prompt appears.
			if (TextUtils.isEmpty(eTraw.getText().toString())) {
				Toast.makeText(AmendpwdmanageActivity.this, "请输入原始密码",
						Toast.LENGTH_SHORT).show();
			}
			else if (TextUtils.isEmpty(mEtPwd.getText().toString())) {
				Toast.makeText(AmendpwdmanageActivity.this, "请输入登陆密码",
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(newpwd)) {
				Toast.makeText(AmendpwdmanageActivity.this, "请输入确定密码",
						Toast.LENGTH_SHORT).show();
			}
			else if (!mEtPwd.getText().toString().equals(newpwd)) {
				Toast.makeText(AmendpwdmanageActivity.this, "确认密码不对",
						Toast.LENGTH_SHORT).show();
			} else {
				initData();
			}
			break;

		}

		}
	}
}
