/*
 * Shows one product passed in the launching intent, checks whether the user is authenticated and
 * has a bound bank card, and lets them buy an amount that is a whole multiple of the product
 * threshold. Network calls run on worker threads and post their replies to mHandler, which routes
 * them by message code: HTTPAUTH for authentication, 105 for bank data, 120 for the buy order and
 * 1 for the payment result. The authentication reply sets isAuth, and when it is "1" the bank
 * request runs and fills name, identity and icNumber. A buy then either opens
 * BuyAuthenticationActivity or sends those fields to api_mybank_buy, and the returned data string
 * is handed to MobileSecurePayer.
 */
package com.pelsatec.cat.activity.hotfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.pay.BuyAuthenticationActivity;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.HotCatPersonality;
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

public class HotCatPersonalityShow extends Activity implements View.OnClickListener {

	private EditText editInput;
	/**
	 * Threshold string from the bean; it appears in the labels and hint and is the divisor in the
	 * multiple check in onClick.
	 */
	private String mCatMoney;
	private String mSession, mUserID;
	private TextView txtView;
	/**
	 * Message code that routes the authentication reply in mHandler.
	 */
	private int HTTPAUTH = 102;
	/**
	 * Replaced by the "data" value of the buy reply before Pay hands it to MobileSecurePayer.
	 */
	private String dataPay = "1";
	private MyDialog dialog;
	/**
	 * Starts as "0", so until the authentication reply arrives toBuy sends the user to the
	 * authentication screen; any value other than "0" goes to startBuy instead.
	 */
	private String isAuth = "0";
	/**
	 * Null until the bank reply is parsed, and that request only runs after isAuth is set to "1".
	 */
	private String icNumber,name,identity;

	private HotCatPersonality mCatBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotcatpersonshow);
		Intent intent = getIntent();
		// A missing intent or extra gives a null bean, and initView then leaves the product texts
		// unset.
		mCatBean = (HotCatPersonality) (intent == null ? null : intent
				.getSerializableExtra("personality"));
		// Session and userID are read once here and sent with every request this screen makes.
		mSession = LoginService.getString(HotCatPersonalityShow.this, "session",
				null);
		mUserID = LoginService.getString(HotCatPersonalityShow.this, "userID",
				null);
		initView();
		httpAuth();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The title text is set in initView during onCreate, so the analytics page name is the
		// home_text_personal string.
		MobclickAgent.onPageStart(txtView.getText().toString());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(txtView.getText().toString());
		MobclickAgent.onPause(this);
	}

	private void initView() {

		txtView=(TextView) findViewById(R.id.id_action_bar_center);
		txtView.setText(R.string.home_text_personal);
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		ImageView imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setVisibility(View.VISIBLE);
		imgView.setBackgroundResource(R.drawable.arrowleft);

		TextView txtRate = (TextView) findViewById(R.id.id_cat_rate);
		TextView txtName = (TextView) findViewById(R.id.id_cat_name);
		TextView txtBigRate = (TextView) findViewById(R.id.id_cat_big_rate);
		TextView txtDeadline = (TextView) findViewById(R.id.id_cat_deadline);
		TextView txtThreshold = (TextView) findViewById(R.id.id_cat_threshold);
		TextView txtPurchased = (TextView) findViewById(R.id.id_cat_purchased);
		editInput = (EditText) findViewById(R.id.id_cat_input);

		if (mCatBean != null) {
			txtRate.setText(mCatBean.getRate());
			txtName.setText(mCatBean.getProjectName());
			// The large rate shows the rate without its percent sign, for example "8.5%" becomes
			// "8.5".
			txtBigRate.setText(mCatBean.getRate().replace("%", ""));
			txtDeadline.setText(mCatBean.getDeadline() + "期限");
			mCatMoney = mCatBean.getThreshold();
			txtThreshold.setText(mCatMoney + "起购");
			txtPurchased.setText(mCatBean.getPurchased() + "人已购");
			// The 13 dip size covers the whole hint string because the span runs from 0 to
			// ss.length().
			AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
			SpannableString ss = new SpannableString(mCatMoney + "起投,"
					+ mCatMoney + "的整数倍");
			ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			editInput.setHint(new SpannedString(ss));
		}

		findViewById(R.id.id_cat_btn).setOnClickListener(this);

	}

	/**
	 * Built with the no-arg constructor while the activity is constructed on the main thread, so
	 * replies posted from worker threads are handled on the UI thread and can touch views.
	 */
	private Handler mHandler = new Handler() {

		// Shared by all branches and overwritten by each reply that is parsed.
		Header header = null;

		@Override
		public void handleMessage(Message msg) {
			final String strRet = (String) msg.obj;
			// Replies to the three HTTP requests go through the same header check: any operTag
			// other than "0" shows a dialog, and only "0" continues to parsing.
			if (msg.what == 105) {
				header = AnalysisUtil.getHeader(msg.obj.toString());
				if (!"0".equals(header.getOperTag())) {
					Dialog.show(header, HotCatPersonalityShow.this, "确定",
							false);
				} else {
					setBankData(msg.obj.toString());
				}
			}
			if (msg.what == HTTPAUTH) {
				header = AnalysisUtil.getHeader(msg.obj.toString());
				if (!"0".equals(header.getOperTag())) {
					Dialog.show(header, HotCatPersonalityShow.this, "确定",
							false);
				} else {
					getDataAuth(msg.obj.toString());

				}
			}
			
			if (msg.what == 120) {
				header = AnalysisUtil.getHeader(msg.obj.toString());
				if (!"0".equals(header.getOperTag())) {
					Dialog.show(header, HotCatPersonalityShow.this, "确定",
							false);
				} else {
					 getData(msg.obj.toString());
				}
			}

			// Code 1 is the payment result, because Pay passes mHandler and 1 to
			// MobileSecurePayer.
			if (msg.what == 1) {
				JSONObject objContent = BaseHelper.string2JSON(strRet);
				String retCode = objContent.optString("ret_code");
				String retMsg = objContent.optString("ret_msg");
				// Only ret_code "0000" with result_pay SUCCESS counts as paid; "2008" shows a
				// message only when result_pay is PROCESSING, and every other code shows ret_msg.
				if ("0000".equals(retCode)) {
					String resultPay = objContent.optString("result_pay");
					if ("SUCCESS".equalsIgnoreCase(resultPay)) {
						dialog = new MyDialog(HotCatPersonalityShow.this);
						dialog.setTitle("恭喜您!");
						dialog.setMessage("支付成功");
						dialog.setButtons("确定");
						// Closing the success dialog also finishes this activity.
						dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
							@Override
							public void cancel() {
								dialog.dismiss();
								HotCatPersonalityShow.this.finish();
							}

						});
						dialog.show();
					} else {
						showDialog(retMsg);
					}

				} else if ("2008".equals(retCode)) {
					String resultPay = objContent.optString("result_pay");
					if ("PROCESSING".equalsIgnoreCase(resultPay)) {
						showDialog(retMsg);
					}
				} else {
					showDialog(retMsg);
				}
			}
		}
	};

	private void httpAuth() {
		// When Dialog.getFlag returns false no request is sent and isAuth keeps its starting "0".
		if (Dialog.getFlag(HotCatPersonalityShow.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("session", mSession);
						map.put("userID", mUserID);
						// HttpUtil.post returns the reply body as the message object, and it runs
						// off the UI thread.
						String post = HttpUtil.post(
								"api_member_authentication", map);
						Message msg = Message.obtain();
						msg.obj = post;
						msg.what = HTTPAUTH;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private void getDataAuth(String data) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String objValue, objKey;
		for (Iterator<String> it = jsonObj.keys(); it.hasNext();) {
			objKey = it.next();
			objValue = jsonObj.optString(objKey); // 针对各种类型的value
			// Only the "data" key is acted on; if the reply has none, isAuth stays unchanged.
			if (objKey.equals("data")) {
				this.getIsAuth(objValue);
			}
		}
	}

	private void getIsAuth(String data) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String objValue, objKey;
		for (Iterator<String> it = jsonObj.keys(); it.hasNext();) {
			objKey = it.next();
			objValue = jsonObj.optString(objKey); // 针对各种类型的value
			if (objKey.equals("isAuth")) {
				// Trimming lets a padded value such as " 1" still match.
				isAuth = objValue.trim();
				Log.i("main", isAuth);
				if ("1".equals(isAuth)) {
					// The bank request is only made for authenticated users, so the buy fields
					// come from this chain.
					httpBankCard();
				}
			}
		}
	}

	private void httpBankCard() {
		if (Dialog.getFlag(HotCatPersonalityShow.this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("session", mSession);
						map.put("userID", mUserID);
						String post = HttpUtil.post(
								"api_member_bindBank", map);
						Message msg = Message.obtain();
						msg.what = 105;
						msg.obj = post;
						// If the request throws, nothing is posted and name, identity and icNumber
						// keep their earlier values.
						mHandler.sendMessage(msg);
					} catch (Exception e) {

					}

				}
			}).start();
		}
	}

	private void setBankData(String data) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(data);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		String objValue, objKey;
		for (Iterator<String> it = jsonObj.keys(); it.hasNext();) {
			objKey = it.next();
			objValue = jsonObj.optString(objKey); // 针对各种类型的value
			if (objKey.equals("data")) {
				getBankAndInfo(objValue);
			}
		}
	}

	private void getBankAndInfo(String info) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(info);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		String objValue, objKey;
		for (Iterator<String> it = jsonObj.keys(); it.hasNext();) {
			objKey = it.next();
			objValue = jsonObj.optString(objKey); // 针对各种类型的value
			// Only identity, icNumber and name are copied from the data object; other keys are
			// ignored.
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
		// The click is logged under "catPersonal" with the view id as its label before the switch
		// handles it.
		ClickUtil.onClickEvent(HotCatPersonalityShow.this, "catPersonal","click", v.getId() + "");
		switch (v.getId()) {
		case R.id.id_action_left_layout :
			finish();
			break;
		case R.id.id_cat_btn:
			String strInput = editInput.getText() == null ? null : editInput
					.getText().toString();
			// Empty input does nothing, so no toast and no request.
			if (strInput != null && strInput.length() > 0) {
				int inputNum;
				try {
					// Any text that Integer.valueOf rejects, such as "10.5", also ends here, and
					// the break leaves the switch without buying.
					inputNum = Integer.valueOf(strInput);
				} catch (NumberFormatException e) {
					// 超出 int 的金额
					Toast.makeText(HotCatPersonalityShow.this, "金额格式不正确", Toast.LENGTH_SHORT).show();
					break;
				}
				// The threshold must be a plain integer string for Integer.valueOf.
				int money = Integer.valueOf(mCatMoney);
				// With a threshold of "100", an input of 300 passes and goes to toBuy, while 250
				// leaves 50 and shows the multiple toast.
				if (inputNum % money == 0) {
					toBuy();
				} else {
					Toast.makeText(HotCatPersonalityShow.this, "要是" + money + "的整数倍", Toast.LENGTH_SHORT).show();
				}
				
			}

			break;
		}
	}

	private void toBuy() {
		// 4 秒内的连点什么也不做
		if (ClickUtil.isFastClick()) {
			return;
		}
		// Only an exact "0" sends the user to authentication.
		if ("0".equals(isAuth)) {
			toAuth();
		} else {
			startBuy();
		}

	}

	private void toAuth() {
		// The amount is trimmed here, and the empty check decides between the toast and opening
		// the authentication screen.
		String numT = editInput.getText().toString().trim();
		if ("".equals(numT)||numT ==null) {
			Toast.makeText(HotCatPersonalityShow.this, "您输入的金额为空", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(HotCatPersonalityShow.this, "请先认证您的账号信息", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(HotCatPersonalityShow.this,
					BuyAuthenticationActivity.class);
			// These are the same fixed extras startBuy sends: payType 1 (as the int that
			// BuyAuthenticationActivity reads) and empty couponsId and transferId, plus the typed amount.
			intent.putExtra("projectId", mCatBean.getProductCateId());
			intent.putExtra("couponsId", "");
			intent.putExtra("payType", 1);
			intent.putExtra("investmentAmount", numT);
			intent.putExtra("transferId", "");
			startActivity(intent);
		}
	}

	private void startBuy() {
		// The amount is sent as typed, which onClick has already parsed as an int.
		final String investmentAmount = editInput.getText().toString();
		if (Dialog.getFlag(HotCatPersonalityShow.this)) {
			// The parameter map is built on the UI thread and captured as final by the worker
			// thread, which only posts it.
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("session", mSession);
			map.put("userID", mUserID);
			map.put("projectId", mCatBean.getProductCateId());
			map.put("name", name);
			map.put("identity", identity);
			map.put("couponsId", "");
			map.put("icNumber", icNumber);
			map.put("payType", "1");
			map.put("investmentAmount", investmentAmount);
			map.put("transferId", "");

			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String post = HttpUtil.post(
								"api_mybank_buy", map);
						Message msg = Message.obtain();
						msg.obj = post;
						msg.what = 120;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * Returns false and skips Pay when the reply cannot be parsed; otherwise payment starts with
	 * the stored data value, or the previous dataPay if there is no "data" key.
	 */
	private boolean getData(String data) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		String objValue, objKey;
		for (Iterator<String> it = jsonObj.keys(); it.hasNext();) {
			objKey = it.next();
			objValue = jsonObj.optString(objKey); // 针对各种类型的value
			if (objKey.equals("data")) {
				dataPay = objValue;
			}
		}
		Pay();
		return true;
	}

	private void Pay() {
		MobileSecurePayer msp = new MobileSecurePayer();
		// The result comes back to mHandler as message code 1.
		msp.pay(dataPay, mHandler, 1, HotCatPersonalityShow.this,
				false);
	}

	/**
	 * Closing this dialog finishes the activity, so every payment failure message ends the screen.
	 */
	private void showDialog(String msg) {
		dialog = new MyDialog(HotCatPersonalityShow.this);
		dialog.setTitle("重要信息");
		dialog.setMessage(msg);
		dialog.setButtons("确定");
		dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
			@Override
			public void cancel() {
				dialog.dismiss();
				HotCatPersonalityShow.this.finish();
			}

		});
		dialog.show();
	}

}
