/*
 * Lets the user enter an amount and recharge their account through the llpay MobileSecurePayer. On
 * creation it posts to api_member_authentication. If the reply's data.isAuth is "1", it then
 * fetches the bound bank details from api_member_bindBank into name, identity and icNumber.
 * Tapping recharge while isAuth is "0" opens AuthenticationActivity for a result; otherwise the
 * amount and bank details go to api_member_recharge, and the reply's data string is handed to the
 * payer. Replies from all three network calls reach the one mHandler keyed by msg.what (HTTPAUTH,
 * 105, 120), and the payer is given mHandler with code 1, which the handler's first branch reads.
 */
package com.pelsatec.cat.activity.mymoneyfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.pay.AuthenticationActivity;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.llpay.BaseHelper;
import com.pelsatec.cat.util.llpay.MobileSecurePayer;
import com.pelsatec.cat.view.MyDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRechargeActivity extends Activity implements
		View.OnClickListener {
	private ImageView imgView;
	private TextView topTv;
	private EditText money;
	private String mSession;
	private String mUserID;
	private MyDialog dialog;
	/**
	 * Holds the "data" value of the recharge reply; Pay passes it to the payer.
	 */
	private String dataPay;
	/**
	 * Request code of the authentication screen. A RESULT_OK reply replaces name, identity,
	 * icNumber and isAuth; any other reply has them asked for again.
	 */
	private static final int Rechargeback = 30;
	private String name;
	private String identity;
	private String icNumber;
	/**
	 * Starts as "0", so until the authentication reply sets it, recharge taps lead to the
	 * authentication screen.
	 */
	private String isAuth = "0";
	/**
	 * what code for the authentication reply, checked by the last branch of mHandler.
	 */
	private int HTTPAUTH = 102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_recharge);
		initView();
		mSession = LoginService.getString(this, "session", null);
		mUserID = LoginService.getString(this, "userID", null);
		// httpAuth's thread reads mSession and mUserID, so both are loaded before the call.
		httpAuth();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics page name is the title text, so onResume and onPause report the same page.
		MobclickAgent.onPageStart(topTv.getText().toString());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(topTv.getText().toString());
		MobclickAgent.onPause(this);
	}

	private void initView() {
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);
		topTv = (TextView) findViewById(R.id.id_action_bar_center);
		topTv.setText(R.string.my_recharge_title);
		money = (EditText) findViewById(R.id.id_recharge_edit);
		findViewById(R.id.id_recharge_btn).setOnClickListener(this);
	}

	private void httpAuth() {
		if (Dialog.getFlag(this)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("session", mSession);
						map.put("userID", mUserID);
						String string = HttpUtil.post(
								"api_member_authentication", map);
						Message msg = Message.obtain();
						msg.obj = string;
						msg.what = HTTPAUTH;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}).start();
		}
	}

	private Handler mHandler = new Handler() {

		// Shared by the three header-checked branches and overwritten by each message that reaches
		// them.
		Header header = null;

		public void handleMessage(android.os.Message msg) {
			String strRet = (String) msg.obj;

			// Payer result. Code "0000" with result_pay SUCCESS shows the success dialog, whose
			// button logs an event and finishes the activity; "0000" with any other result_pay
			// shows ret_msg.
			if (msg.what == 1) {
				JSONObject objContent = BaseHelper.string2JSON(strRet);
				String retCode = objContent.optString("ret_code");
				String retMsg = objContent.optString("ret_msg");
				if ("0000".equals(retCode)) {
					String resulPay = objContent.optString("result_pay");
					if ("SUCCESS".equalsIgnoreCase(resulPay)) {
						
						dialog = new MyDialog(MyRechargeActivity.this);
						dialog.setTitle("恭喜您!");
						dialog.setMessage("充值成功");
						dialog.setButtons("确定");
						dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
							
							@Override
							public void cancel() {
								ClickUtil.onClickEvent(MyRechargeActivity.this, "kCzSuess", "Suess", "充值");
								dialog.dismiss();
								finish();
							}
						});
						dialog.show();
					} else {
						
						showDialog(retMsg);
					}
				} else if ("2008".equals(retCode)) {
					String resulPay = objContent.optString("result_pay");
					if ("PROCESSING".equalsIgnoreCase(resulPay)) {
						showDialog(retMsg);
					}
				} else {
					showDialog(retMsg);
				}
			}
			// 绑定银行卡信息
			if (msg.what == 105) {
				header = AnalysisUtil.getHeader(msg.obj.toString());
				// An operTag other than "0" shows the header in a dialog, and the bank data is not
				// read.
				if (!("0").equals(header.getOperTag())) {
					Dialog.show(header, MyRechargeActivity.this, "确定", false);
				} else {
					String s = msg.obj.toString();
					setBankData(s);
				}
			}
			// 充值接口返回信息
			if (msg.what == 120) {
				header = AnalysisUtil.getHeader(msg.obj.toString());
				// As with the bank reply, only operTag "0" lets the recharge data reach getData
				// and then the payer.
				if (!("0").equals(header.getOperTag())) {
					Dialog.show(header, MyRechargeActivity.this, "确定", false);
				} else {
					String json = msg.obj.toString();
					getData(json);
				}
			}
			if (msg.what==HTTPAUTH){
				header = AnalysisUtil.getHeader(msg.obj.toString());
				if (!("0").equals(header.getOperTag())) {
					Dialog.show(header, MyRechargeActivity.this, "确定", false);
				} else {
					String s = msg.obj.toString();
					getDataAuth(s);
				}
				
			}

		}
	};

	private void getDataAuth(String data) {
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Walks the top-level keys and hands only the "data" value on to getIsAuth.
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("data")) {
				getIsAuth(objValue);
			}
		}

	}

	private void getIsAuth(String data) {
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("isAuth")) {
				// Trimmed, so a value like " 1" still counts as "1".
				isAuth = objValue.trim();
				Log.i("main", isAuth);
				// Only "1" fetches bank details. onClick treats every value other than "0" as
				// authenticated, so for any other value reCharge is reached with the bank fields
				// still unset.
				if ("1".equals(isAuth))
				{
					httpBankCard();
				}
			}
		}
	}

	private void httpBankCard() {
		if (Dialog.getFlag(this)) {
			new Thread(new Runnable() {
				public void run() {
					try {

						Map<String, Object> map = new HashMap<String, Object>();
						map.put("session", mSession);
						map.put("userID", mUserID);
						String string = HttpUtil.post("api_member_bindBank",
								map);
						Message msg = Message.obtain();
						msg.what = 105;
						msg.obj = string;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
					}

				}
			}).start();
		}
	}

	private void setBankData(String data) {
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("data")) {
				getBankAndInfo(objValue);
			}
		}
	}

	/**
	 * Reads identity, icNumber (trimmed) and name from the bank data. A missing key leaves that
	 * field's previous value, and other keys are ignored.
	 */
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
			if (objKey.equals("identity")) {
				identity = objValue;
			}
			if (objKey.equals("icNumber")) {
				icNumber = objValue.trim();
			}
			if (objKey.equals("name")) {
				name = objValue;
			}
		}
	}

	@Override
	public void onClick(View v) {
		ClickUtil.onClickEvent(this, "MyRecharge", "click", v.getId() + "");
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			// 返回按钮
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;
		case R.id.id_recharge_btn:
			// 充值按钮
				if (ClickUtil.isFastClick())
					break;
				if ("0".equals(isAuth)) {
					toAuth();
				} else {
					reCharge();
				}
			break;
		}
	}

	private void toAuth() {
		String numT = money.getText().toString().trim();
		// An empty or all-space amount only shows a toast. Otherwise the amount travels as the
		// "money" extra to the authentication screen.
		if (("".equals(numT)) || numT == null) {
			Toast.makeText(this, "您输入的金额为空", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "请先认证您的账号信息", Toast.LENGTH_SHORT).show();
			Intent in = new Intent(MyRechargeActivity.this,
					AuthenticationActivity.class);
			in.putExtra("money", numT);
			startActivityForResult(in, Rechargeback);
		}

	}

	// 充值
	private void reCharge() {
		String numTxt = money.getText().toString().trim();
		if ("".equals(numTxt) || numTxt == null) {
			Toast.makeText(this, "您输入的金额为空", Toast.LENGTH_SHORT).show();
		} else {
			if (Dialog.getFlag(this)) {
				// name, identity and icNumber come either from the bank-card fetch or from the
				// authentication result in onActivityResult; intmentRecordId is sent empty.
				final Map<String, Object> map = new HashMap<String, Object>();
				map.put("session", mSession);
				map.put("userID", mUserID);
				map.put("money", numTxt);
				map.put("name", name);
				map.put("identity", identity);
				map.put("icNumber", icNumber);
				map.put("intmentRecordId", "");
				new Thread(new Runnable() {
					public void run() {
						try {
							String string = HttpUtil.post(
									"api_member_recharge", map);
							Message msg = Message.obtain();
							msg.obj = string;
							msg.what = 120;
							mHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		}
	}

	/**
	 * Returns false only when parsing fails, and the caller ignores the result. With no "data"
	 * key, dataPay keeps its previous value and Pay still runs.
	 */
	private boolean getData(String data) {
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("data")) {
				dataPay = objValue;
				Log.i("main", "pay");
			}
		}
		Pay();
		return true;
	}

	private void Pay() {
		MobileSecurePayer msp = new MobileSecurePayer();
		// The 1 is the what code that mHandler's first branch tests for the payer's result.
		msp.pay(dataPay, mHandler, 1, this, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code with RESULT_OK is ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Rechargeback:
				name = data.getStringExtra("name");
				identity = data.getStringExtra("identity");
				icNumber = data.getStringExtra("icNumber");
				// isAuth comes from the extra, so the next recharge tap follows whatever value the
				// authentication screen returned.
				isAuth = data.getStringExtra("isAuth");
				break;
			}
		} else if (requestCode == Rechargeback) {
			// 认证页没有带回结果：像打开时一样重新查认证状态和银行卡
			httpAuth();
		}
	}

	/**
	 * The confirm button dismisses the dialog and finishes the activity, so each failure message
	 * shown here ends the recharge screen.
	 */
	private void showDialog(String msg) {
		dialog = new MyDialog(MyRechargeActivity.this);
		dialog.setTitle("重要信息");
		dialog.setMessage(msg);
		dialog.setButtons("确定");
		dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
			@Override
			public void cancel() {
				dialog.dismiss();
				finish();
			}
		});
		dialog.show();
	}
}
