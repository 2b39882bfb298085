/*
 * Shows a recharge screen for a reservation and pays the entered amount. On creation it strips "元"
 * from the passed start amount, then posts a subscribe-submit request and an authentication check,
 * each on its own thread. Each worker sends its raw reply to mHandler on the main thread under a
 * code (105 submit, 102 auth, 103 bank info, 104 charge), where the header is checked and the body
 * parsed into fields. An isAuth of "1" triggers a bank-info request that fills name, identity and
 * icNumber. The button validates the amount and then either opens AuthenticationActivity or posts
 * a recharge; the reply's data goes to MobileSecurePayer, whose result returns to mHandler under
 * code 1 and ends in a dialog.
 */
package com.pelsatec.cat.activity.hotfragment;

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

public class ReservationRechargeActivity extends Activity implements
		View.OnClickListener {
	
	private TextView topTv;
	private ImageView imgView;
	private String mSession;
	private String mUserID;
	private MyDialog dialog;
	private String intmentRecordId;
	private EditText money;
	private String icNumber;
	private String name;
	private String identity;
	/**
	 * Request codes used as Message.what so mHandler can tell which reply it received; 105 for the
	 * submit reply is written inline instead.
	 */
	private int HTTPAUTH=102;
	private int HTTPINFO=103;
	private int HTTPCHARGE=104;
	private String startmoney;
	/**
	 * Starts at "0", so until the authentication reply arrives, a valid tap goes to the
	 * authentication screen rather than to payment.
	 */
	private String isAuth="0";
	private String subscribeID;
	/**
	 * Raw "data" string from the recharge reply, handed unchanged to MobileSecurePayer.pay.
	 */
	private String dataPay;
	
	/**
	 * Start amount as digits only, parsed as an int on every tap in reCharge.
	 */
	private String parsedStartmoney = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_reservation_recharge);
		mSession = LoginService
				.getString(ReservationRechargeActivity.this, "session", null);
		mUserID = LoginService.getString(ReservationRechargeActivity.this,
				"userID", null);
		subscribeID=getIntent().getStringExtra("subscribeID");
		startmoney=getIntent().getStringExtra("startmoney");
		// For example "100元" becomes "100", while "100" is used as it stands.
		if (!startmoney.contains("元")) {
			parsedStartmoney = startmoney;
		} else {
			parsedStartmoney = startmoney.replace("元", "").trim();
		}
		// Views are bound first so later handler callbacks can find topTv and money; the two
		// requests below run in parallel and their replies may arrive in either order.
		initView();
		initData();
		httpAuth();
	}
	
	private void initView(){
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);
		topTv = (TextView) findViewById(R.id.id_action_bar_center);
		topTv.setText(R.string.home_text_appointment);
		money=(EditText) findViewById(R.id.reservation_recharge_edit);
		findViewById(R.id.reservation_recharge_btn).setOnClickListener(this);
	}

	private void initData() {
		// Requests go out only when Dialog.getFlag returns true; otherwise intmentRecordId stays
		// null and isAuth stays "0".
		if (Dialog.getFlag(ReservationRechargeActivity.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("session", mSession);
						map.put("userID", mUserID);
						map.put("subscribeID", subscribeID);
						// If the post throws, the empty catch sends no message, so intmentRecordId
						// stays null and toCharge sends "" for it.
						String reply = HttpUtil.post("api_member_subscribeSubmit", map);
						Message msg = Message.obtain();
						msg.what = 105;
						msg.obj = reply;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}
	
	private void httpAuth(){
		if (Dialog.getFlag(ReservationRechargeActivity.this)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("session", mSession);
						map.put("userID", mUserID);
						String reply = HttpUtil
								.post("api_member_authentication", map);
						Message msg = Message.obtain();
						msg.obj = reply;
						msg.what = HTTPAUTH;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Reads the reply's "data" member and hands it to getDataList; for
	 * {"data":{"intmentRecordId":" 12 "}} intmentRecordId ends up as "12".
	 */
	private void setData(String data) {

		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String objKey = iterator.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("data")) {
				getDataList(objValue);
			}
		}

	}
	
	private void getDataList(String data) {

		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String objKey = iterator.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("intmentRecordId")) {
				intmentRecordId=objValue.trim();
			}
		}
	}

	private void getDataAuth(String data) {

		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String objKey = iterator.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("data")) {
				getIsAuth(objValue);
			}
		}
	}
	
	/**
	 * Only an isAuth of "1" starts the bank-info request, so name, identity and icNumber are
	 * filled only for accounts reported as authenticated.
	 */
	private void getIsAuth(String data) {

		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String objKey = iterator.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("isAuth")) {
				isAuth=objValue.trim();
				if("1".equals(isAuth)){
					httpInfo();
				}
			}
		}
	}
	
	private void getDataINFO(String data) {

		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String objKey = iterator.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("data")) {
				getBankAndInfo(objValue);
			}
		}
	}

	
	/**
	 * Copies the three account fields that toCharge sends; icNumber is trimmed, identity and name
	 * are kept as received.
	 */
	private void getBankAndInfo(String info){
		JSONObject json = null;
		try {
			json = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String objKey = iterator.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("identity")) {
				identity=objValue;
			}
			if (objKey.equals("icNumber")) {
				icNumber=objValue.trim();
			}
			if (objKey.equals("name")) {
				name=objValue;
			}
		}
	}
	
	private void httpInfo() {
		if (Dialog.getFlag(ReservationRechargeActivity.this)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("session", mSession);
						map.put("userID", mUserID);
						String reply = HttpUtil
								.post("api_member_bindBank", map);
						Message msg = Message.obtain();
						msg.what = HTTPINFO;
						msg.obj = reply;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		// Every click is reported to analytics with the view id before it is handled.
		ClickUtil.onClickEvent(this, "reservtionrecharge", "click", String.valueOf(v.getId()));
		switch (v.getId()) {
		case R.id.reservation_recharge_btn:
			reCharge();
			break;
		case R.id.id_action_left_layout:
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Checks run in this order: empty, then too large for an int, then zero or less, then below the
	 * start amount, then not a multiple of it. With a start of 100: 300 passes, 250 is rejected as
	 * not a multiple, and 50 is rejected as below the start.
	 */
	private void reCharge(){
		String amount = money.getText().toString().trim();
		// The text is trimmed first, so input made only of spaces counts as empty.
		if (amount == null || ("").equals(amount)) {
			Toast.makeText(ReservationRechargeActivity.this, "输入不能为空！",
					Toast.LENGTH_SHORT).show();
		} else {
			int editMoney;
			try {
				editMoney = Integer.parseInt(amount);
			} catch (NumberFormatException e) {
				// 超出 int 的金额
				Toast.makeText(ReservationRechargeActivity.this, "金额格式不正确！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			int start = Integer.parseInt(parsedStartmoney);
			if (editMoney > 0) {
				if (editMoney >= start) {
					if (editMoney % start == 0) {
						// Only "0" sends the user to authentication. Any other isAuth value goes
						// straight to payment. A second tap within 4 seconds sends nothing.
						if (ClickUtil.isFastClick()) {
							return;
						}
						if ("0".equals(isAuth)) {
							toAuth();
						} else {
							toCharge();
						}
					} else {
						Toast.makeText(ReservationRechargeActivity.this,
								"必须是起购金额的整数倍！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(ReservationRechargeActivity.this,
							"不能低于起购金额！", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ReservationRechargeActivity.this,
						"金额不能为零！", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Passes the typed amount on as the "money" extra; isAuth is read only from the reply
	 * requested in onCreate, so coming back to this screen does not re-check it.
	 */
	private void toAuth() {
		String amount = money.getText().toString().trim();
		Toast.makeText(ReservationRechargeActivity.this, "先认证您的账号信息",
				Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(ReservationRechargeActivity.this,
				AuthenticationActivity.class);
		intent.putExtra("money", amount);
		startActivity(intent);
	}

	/**
	 * The request map is filled on the main thread before the worker starts, so it holds the
	 * amount and account fields as they are at tap time.
	 */
	private void toCharge() {
		String amount = money.getText().toString().trim();
		if (Dialog.getFlag(ReservationRechargeActivity.this)) {
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("session", mSession);
			map.put("userID", mUserID);
			map.put("money", amount);
			// These stay null when the bank-info reply has not arrived or was never requested.
			map.put("name", name);
			map.put("identity", identity);
			map.put("icNumber", icNumber);
			map.put("intmentRecordId", intmentRecordId == null ? "" : intmentRecordId);
			new Thread(new Runnable() {
				public void run() {
					try {
						String reply = HttpUtil.post("api_member_recharge", map);
						Message msg = Message.obtain();
						msg.obj = reply;
						msg.what = HTTPCHARGE;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Returns false only when the reply is not valid JSON; otherwise it keeps the last "data"
	 * value found, which stays as before if there is none, and always starts payment.
	 */
	private boolean getChargeData(String data) {
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String objKey = iterator.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("data")) {
				dataPay = objValue;
				Log.i("main", "pay"+data);
			}
		}
		Pay();
		return true;
	}

	/**
	 * Passing mHandler and 1 makes the payer's result come back as a message with what == 1,
	 * handled in the switch below.
	 */
	private void Pay() {
		MobileSecurePayer msp = new MobileSecurePayer();
		msp.pay(dataPay, mHandler, 1, this, false);
	}

	/**
	 * Pressing the single button both dismisses the dialog and closes this screen.
	 */
	private void successDialog() {

		dialog = new MyDialog(ReservationRechargeActivity.this);
		dialog.setTitle("恭喜您!");
		dialog.setMessage("支付成功");
		dialog.setButtons("确定");
		dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
			@Override
			public void cancel() {
				dialog.dismiss();
				ReservationRechargeActivity.this.finish();
			}
		});
		dialog.show();
	}

	/**
	 * Same dialog as successDialog but with a server message; confirming it also closes this
	 * screen.
	 */
	private void showDialog(String msg) {

		dialog = new MyDialog(ReservationRechargeActivity.this);
		dialog.setTitle("重要信息");
		dialog.setMessage(msg);
		dialog.setButtons("确定");
		dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
			@Override
			public void cancel() {
				dialog.dismiss();
				ReservationRechargeActivity.this.finish();
			}
		});
		dialog.show();
	}



	/**
	 * Built as a field of the activity, so it runs on the main thread and may touch views and show
	 * dialogs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Header header = AnalysisUtil.getHeader(msg.obj.toString());
			Log.i("main", msg.obj.toString());
			// The header check runs for every message, the payer's code-1 result included, before
			// the reply is routed by its code.
			if (header != null && "0".equals(header.getOperTag())) {
				if (msg.what == 105) {
					setData(msg.obj.toString());
				}else if (msg.what == HTTPAUTH) {
					getDataAuth(msg.obj.toString());
				}else if (msg.what == HTTPINFO) {
					getDataINFO(msg.obj.toString());
				}else if (msg.what == HTTPCHARGE) {
					getChargeData(msg.obj.toString());
				}
			} else {
				Dialog.show(header, ReservationRechargeActivity.this,
						"确定", false);
			}

			// Interprets the payment result separately from the header handling above.
			switch (msg.what) {
			case 1: {
				JSONObject objContent = BaseHelper.string2JSON(msg.obj
						.toString());
				String retCode = objContent.optString("ret_code");
				String retMsg = objContent.optString("ret_msg");

				// "0000" with result_pay SUCCESS shows the success dialog; "0000" with any other
				// result_pay shows ret_msg.
				if ("0000".equals(retCode)) {

					String resultPay = objContent.optString("result_pay");
					if ("SUCCESS".equalsIgnoreCase(resultPay)) {
						successDialog();
					}else {
						showDialog(retMsg);
					}
				}else if ("2008".equals(retCode)) {

					String resultPay = objContent.optString("result_pay");
					// For "2008", ret_msg is shown only when result_pay is PROCESSING; any other
					// result_pay shows no dialog.
					if ("PROCESSING".equalsIgnoreCase(resultPay)) {
						showDialog(retMsg);
					}
				}else {
					showDialog(retMsg);
				}
			}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The page name is the title text set in initView, so onPause reports the same name.
		MobclickAgent.onPageStart(topTv.getText().toString());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(topTv.getText().toString());
		MobclickAgent.onPause(this);
	}

}
