/*
 * Shows the signed-in user's account page: a masked phone number, a masked real name and the bound
 * bank card, with links to the card and payment-password screens. onCreate reads session, userID
 * and phone from LoginService before initView runs, because initView masks the phone and initHttp
 * sends session and userID. initHttp posts to api_member_bindBank on a worker thread and hands the
 * raw response to mHandler as message 105 on the main thread. The handler checks the header, then
 * setBankData and getBankAndInfo either fill the name and bank rows or switch the screen to the
 * unverified layout through noAuth. The request runs again in every onResume, so the rows refresh
 * when the user comes back from another screen.
 */
package com.pelsatec.cat.activity.more;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 我的账户 */
public class MyAccountActivity extends Activity implements View.OnClickListener {
	/** topview */
	private TextView topTv;
	private ImageView imgView;
	/** 我的手机号 */
	private TextView tvPhone;
	/** 我的姓名 */
	private TextView tvName;
	/** 我的银行卡 */
	private TextView tvBank;

	/**
	 * Name row: it starts unclickable and only noAuth makes it clickable.
	 */
	private RelativeLayout btnName;
	private RelativeLayout btnBank;
	/** 支付密码管理 */
	private Button btnPassword;
	/**
	 * @param isAuth
	 *            true已认证 false未认证
	 */
	private boolean isAuth = true;
	/**
	 * Login values read once in onCreate; mSession and mUserID go into every request, while mPhone
	 * is only masked for display.
	 */
	private String mSession;
	private String mUserID;
	private String mPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		mSession = LoginService.getString(this, "session", null);
		mUserID = LoginService.getString(this, "userID", null);
		mPhone = LoginService.getString(this, "phonelNumber", null);
		initView();
		initHttp();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page name is the title text, the same value onResume passes to onPageStart, so start
		// and end pair up.
		MobclickAgent.onPageEnd(topTv.getText().toString());
		MobclickAgent.onPause(this);
	}

	private void initView() {
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		imgView = (ImageView) this.findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);

		topTv = (TextView) this.findViewById(R.id.id_action_bar_center);
		topTv.setText(R.string.more_myaccount);

		tvPhone = (TextView) this.findViewById(R.id.id_account_phonenumber);
		tvName = (TextView) this.findViewById(R.id.id_account_name);
		tvBank = (TextView) this.findViewById(R.id.id_account_banknum);

		btnName = (RelativeLayout) this
				.findViewById(R.id.id_account_name_layout);
		btnBank = (RelativeLayout) this
				.findViewById(R.id.id_account_bank_layout);
		btnPassword = (Button) this.findViewById(R.id.id_account_pwdmanage);

		btnName.setOnClickListener(this);
		btnName.setClickable(false);
		btnBank.setOnClickListener(this);
		btnPassword.setOnClickListener(this);
		// Keeps the first three characters and everything from index seven on, so 13812345678
		// becomes 138****5678; substring(7) needs at least seven characters.
		String numbers = mPhone.substring(0, 3) + "****" + mPhone.substring(7, mPhone.length());
		tvPhone.setText(numbers);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refetches on each return to the screen; on first launch this follows the request already
		// started in onCreate.
		initHttp();
		MobclickAgent.onPageStart(topTv.getText().toString());
		MobclickAgent.onResume(this);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 105 is the code initHttp gives its response, and any other what is ignored. An
			// operTag other than "0", or no header, goes to Dialog.show instead of filling the
			// rows.
			if (msg.what == 105) {
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				if (header == null || !"0".equals(header.getOperTag())) {
					Dialog.show(header, MyAccountActivity.this, "确定", false);
				} else {
					setBankData(msg.obj.toString());
				}
			}
		};
	};

	private void initHttp() {
		// The request is only sent when Dialog.getFlag returns true; otherwise the rows keep their
		// layout text.
		if (Dialog.getFlag(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("session", mSession);
						params.put("userID", mUserID);
						String response = HttpUtil.post("api_member_bindBank",
								params);
						Message msg = Message.obtain();
						msg.what = 105;
						msg.obj = response;
						// The network call runs off the main thread, so views are only touched
						// once the handler receives this message; if post throws, the catch drops
						// the error and no message is sent.
						mHandler.sendMessage(msg);
					} catch (Exception e) {
					}

				}
			}).start();
		}
	}

	/**
	 * @function 未认证
	 */
	private void noAuth() {
		// Unverified layout: the bank row is hidden, and the name row shows the incomplete notice
		// in yellow and becomes clickable.
		btnBank.setVisibility(View.GONE);
		tvName.setText(R.string.more_accunt_incomplete);
		tvName.setTextColor(getResources().getColor(R.color.item_yellow));
		btnName.setClickable(true);
		isAuth = false;
	}

	private void setBankData(String data) {
		Log.i("main", data);
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the value under the top-level "data" key is used, passed on as a string for a
		// second parse.
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("data"))
				getBankAndInfo(objValue);
		}
	}

	private String icBlankName;
	private String icNumber;
	private String name;

	private void getBankAndInfo(String info) {
		JSONObject json = null;
		try {
			json = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("icBlankName"))
				icBlankName = objValue;
			if (objKey.equals("icNumber"))
				icNumber = objValue.trim();
			if (objKey.equals("name"))
				name = objValue;
		}
		// All three values must be non-empty, and a key never seen leaves its field null, which
		// sends the screen to noAuth. The fields are not cleared between responses, so a later
		// reply without a key keeps the earlier value.
		if (name == null || name.length() == 0 || icBlankName == null
				|| icBlankName.length() == 0 || icNumber == null
				|| icNumber.length() == 0) {
			noAuth();
		} else {
			// Replaces the first character with a star, e.g. 张三丰 becomes *三丰. The bank text adds
			// the last four card digits, so a number ending 7890 gives Name(7890); icNumber was
			// trimmed, so trailing spaces don't shift the tail.
			String realname = "*" + name.substring(1, name.length());
			String bank = icBlankName
					+ "("
					+ icNumber.substring(icNumber.length() - 4,
							icNumber.length()) + ")";
			tvName.setText(realname);
			tvBank.setText(bank);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click is logged with the view id before the switch dispatches it.
		ClickUtil.onClickEvent(this, "MyAccount", "click", v.getId() + "");
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			// 回退按钮
			this.finish();
			// Going back uses the close animation pair; the two forward screens below use the
			// new-activity pair.
			this.overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;

		case R.id.id_account_bank_layout:
			Intent intent = new Intent(this, PaymentManagementActivity.class);
			startActivity(intent);
			this.overridePendingTransition(R.anim.new_activity_in_from_right,
					R.anim.new_activity_out_to_left);
			break;
		case R.id.id_account_pwdmanage:
			Intent intent1 = new Intent(this, PasswordManageActivity.class);
			startActivity(intent1);
			this.overridePendingTransition(R.anim.new_activity_in_from_right,
					R.anim.new_activity_out_to_left);
			break;
		default:
			break;
		}
	}

}
