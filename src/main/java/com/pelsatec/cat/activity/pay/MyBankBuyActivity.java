/*
 * Drives a purchase screen for an investment project. It takes the project id, minimum amount,
 * earnings time, preset amount and transfer id from the launching Intent, asks the server whether
 * the member is authenticated, and only then loads the balance and bound bank card. Every request
 * runs on its own thread and posts its raw reply to mHandler under a code: 100 balance, 102
 * authentication, 105 card, 111 offline reservation, 120 purchase, 1 payment result. Parsing and
 * view updates therefore happen on the main thread. The buy button checks the amount, then sends
 * an offline reservation or a purchase, or redirects to authentication or recharge; bank-card
 * purchases continue through MobileSecurePayer.
 */
package com.pelsatec.cat.activity.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.MyBankBalance;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.llpay.BaseHelper;
import com.pelsatec.cat.util.llpay.MobileSecurePayer;
import com.pelsatec.cat.view.MyDialog;
import com.pelsatec.cat.view.SelectPicPopupWindow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Activity is its own click listener for the back area, the buy button, the offline-choice
 * text and the coupon row. The balance and bank rows get their own listeners in initView.
 */
public class MyBankBuyActivity extends Activity implements OnClickListener {
	private TextView mTxtView;// 账户余额
	private TextView mTxtTime;// 预期收益时间
	private EditText mEditView;// 投资金额输入框
	/**
	 * Read once in onCreate and sent with every request this screen makes.
	 */
	private String mSession, mUserID;// 登陆信息
	private RelativeLayout couponsLayout, balancLayout, bankLayout;// 优惠券，余额，银行卡
	private ImageView balanceImg, bankImg;// 余额按钮，银行卡按钮
	private TextView tvBank, tvCoupons, btnChoice;// 银行卡，优惠券，线下购买选择
	/**
	 * mQgje is the minimum amount exactly as passed in; mQgje1 is the same text with "元" removed,
	 * so that it can be parsed as a number. icNumber, icBlankName, identity and name are filled
	 * from the bank card reply. couponsId stays null until a coupon is picked.
	 */
	private String projectId, mQgje, mQgje1, earningsTime, balanceNum, icNumber,
			icBlankName, identity, buyMoney, name, couponsId, transferId;
	/**
	 * Stays null until a balance reply is parsed, and is set to 0 if that parse fails. The buy
	 * button treats null as "balance never loaded".
	 */
	private Double mMoney;// 我的银行余额
	/**
	 * Also sent as payType in the purchase request. getData reads it to decide whether the secure
	 * payer runs.
	 */
	private int payType = 1;// 1代表银行支付，2代表余额支付
	/**
	 * Overwritten with the "data" field of a successful purchase reply and handed unchanged to
	 * MobileSecurePayer.
	 */
	private String dataPay = "1";// 连连支付返回数据
	/**
	 * Request code for the coupon picker, matched in onActivityResult.
	 */
	private static final int Couponsback = 20;
	private static final int Buyback = 30;
	/**
	 * "0" until the authentication reply overwrites it; only "1" triggers the balance and card
	 * requests.
	 */
	private String isAuth = "0";
	private SelectPicPopupWindow menuWindow;// 点击按钮显示popupwindow
	private boolean isShowChoiceDialog = false;
	private MyDialog dialog;
	/**
	 * When true, the buy button skips the minimum, balance and authentication checks and sends an
	 * offline reservation.
	 */
	private boolean directBuy = false;// 是否直接线下购买
	
	
	/**
	 * Unwraps the authentication reply: the string under "data" is parsed again by getIsAuth.
	 * Malformed JSON only prints a stack trace and leaves isAuth unchanged.
	 */
	private void getDataAuth(String data) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		Iterator<String> it = jsonObj.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = jsonObj.optString(objKey);
			if (objKey.equals("data")) {
				getIsAuth(objValue);
			}
		}
	}
	private void getIsAuth(String data) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		Iterator<String> it = jsonObj.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = jsonObj.optString(objKey);
			if (objKey.equals("isAuth")) {
				// Trimmed because isAuth is later compared literally with "1" and "0".
				isAuth = objValue.trim();
				// Only an authenticated member gets balance and card requests from here. Otherwise
				// card fields stay null, and the buy button routes bank payments to toAuth.
				if ("1".equals(isAuth)) {
					initBalance();// 获取余额
					initBankCard();// 获取银行卡
				}
			}
		}
	}
	/**
	 * Reads login data and the Intent extras, builds the views, then starts the authentication
	 * request.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybank_buy);
		mSession = LoginService.getString(this, "session", null);
		mUserID = LoginService.getString(this, "userID", null);
		Intent intent = getIntent();
		// The launcher must supply all five extras: getStringExtra returns null for a missing key,
		// and trim() would then throw.
		projectId = intent.getStringExtra("projectId").trim();
		mQgje = intent.getStringExtra("qgje").trim();
		earningsTime = intent.getStringExtra("earningsTime").trim();
		buyMoney = intent.getStringExtra("buyMoney").trim();
		transferId = intent.getStringExtra("transferId").trim();
		// initView must come before httpAuth, because the handler's replies write into these
		// views.
		initView();
		httpAuth();
	}
	/**
	 * Android calls onResume after onCreate and on every return, for example from the recharge
	 * screen. The balance is therefore requested again each time, whatever isAuth holds.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("申购");
		MobclickAgent.onResume(this);
		initBalance();// 获取余额

	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("申购");
		MobclickAgent.onPause(this);
	}
	/******************************
	 * 申购认证 Http请求
	 ******************************/
	private void httpAuth() {
		// The request goes out only when Dialog.getFlag returns true for this context; otherwise
		// nothing happens and isAuth stays "0".
		if (Dialog.getFlag(this)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Map<String, Object> authMap = new HashMap<String, Object>();
						authMap.put("session", mSession);
						authMap.put("userID", mUserID);

						// A blocking call, which is why it runs on a worker thread; the reply
						// string is forwarded unparsed.
						String post = HttpUtil.post(
								"api_member_authentication", authMap);
						Message msg = Message.obtain();
						msg.obj = post;
						msg.what = 102;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
	/************************************************************************************/
	/********************** 初始化 我的小猫余额信息 **********************************/
	/************************************************************************************/
	private void initBalance() {
		if (Dialog.getFlag(this)) {
			new Thread(new Runnable() {
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("session", mSession);
					map.put("userID", mUserID);

					try {
						// Any exception is swallowed and no message is posted, so the balance
						// shown stays as it was.
						String post = HttpUtil.post("api_mybank_balance", map);
						Message msg = Message.obtain();
						msg.what = 100;
						msg.obj = post;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
					}
				}

			}).start();
		}
	}
	/************************************************************************************/
	/********************** 初始化 银行卡信息 **********************************/
	/************************************************************************************/
	private void initBankCard() {
		if (Dialog.getFlag(this)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						Map<String, Object> bankMap = new HashMap<String, Object>();
						bankMap.put("session", mSession);
						bankMap.put("userID", mUserID);

						// The reply arrives as message 105, which validates the header and fills
						// the card fields.
						String post = HttpUtil.post("api_member_bindBank", bankMap);
						Message msg = Message.obtain();
						msg.what = 105;
						msg.obj = post;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}
	/*****************************************************************
	 * 显示账户余额
	 * 
	 * @param mMybankBalance
	 *************************************************************/
	protected void setBanlanceData(MyBankBalance mMybankBalance) {
		// The same text is shown to the user and parsed into mMoney, so the display and the
		// comparison in onClick agree.
		balanceNum = mMybankBalance.getBalance().toString();
		mTxtView.setText(balanceNum);
		try {
			 mMoney =  Double.valueOf(balanceNum);
		} catch (Exception e) {
			// With mMoney forced to 0, any positive amount paid from the balance counts as too
			// large and leads to toRecharge.
			Toast.makeText(this, "账户余额不足或登录超时", Toast.LENGTH_SHORT).show();
			mMoney = 0d;
		}
	}
	/*****************************************************************
	 * 银行卡信息
	 *************************************************************/
	private void setBankData(String data) {
		// Unwraps the card reply's "data" string for getBankAndInfo; malformed JSON leaves the
		// card fields untouched.
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		Iterator<String> it = jsonObj.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = jsonObj.optString(objKey);
			if (objKey.equals("data")) {
				getBankAndInfo(objValue);
			}
		}
	}
	private void getBankAndInfo(String info) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Copies only the four known keys. A key missing from the reply keeps its earlier value.
		Iterator<String> it = jsonObj.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = jsonObj.optString(objKey);
			if (objKey.equals("icBlankName")) {
				icBlankName = objValue;
			} 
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
		// Shows the bank name with the last four digits, for example icNumber "1234567890" gives
		// "(7890)", and turns the label green.
		if (icNumber != null && "" != icNumber && icNumber.length() != 0) {
			String cardnum = icNumber.substring(icNumber.length() - 4,
					icNumber.length());
			tvBank.setText(icBlankName + "(" + cardnum + ")");
			tvBank.setTextColor(getResources().getColor(R.color.text_green));
		}
	}
	/************************************************************************************/
	/********************** 初始化 页面控件 **********************************/
	/********************************************************************************/
	private void initView() {
		// Finds the views, fills the amount field and wires the listeners. It ends with bank-card
		// payment selected.
		ImageView imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);
		this.findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		TextView txtView = (TextView) findViewById(R.id.id_action_bar_center);
		txtView.setText("申购");
		Button mBtnBuy = (Button) findViewById(R.id.id_buy_button);
		mBtnBuy.setOnClickListener(this);
		mEditView = (EditText) findViewById(R.id.id_buy_edit);
		// For example "100元" becomes "100", which the buy button later parses with Double.valueOf.
		if (!mQgje.contains("元")) {
			mQgje1 = mQgje;
		} else {
			mQgje1 = mQgje.replace("元", "");
		}
		// A preset buyMoney wins over the minimum. The text watcher is attached only afterwards,
		// so this initial text does not change btnChoice's visibility.
		if (!"".equals(buyMoney)) {
			mEditView.setText(buyMoney);
		} else {
			mEditView.setText(mQgje1);
		}
		// 线下购买选择按钮
		btnChoice = (TextView) findViewById(R.id.mybank_buy_choice);
		btnChoice.setOnClickListener(this);
		mTxtView = (TextView) findViewById(R.id.id_buy_money);
		mTxtTime = (TextView) findViewById(R.id.id_buy_txt_time);
		mTxtTime.setText(earningsTime);
		mTxtTime.setTextColor(getResources().getColor(R.color.text_green));
		tvBank = (TextView) findViewById(R.id.id_buy_banknum);
		tvCoupons = (TextView) findViewById(R.id.id_buy_ticket_text);
		couponsLayout = (RelativeLayout) findViewById(R.id.id_buy_ticket_layout);
		couponsLayout.setOnClickListener(this);
		balancLayout = (RelativeLayout) findViewById(R.id.id_buy_balance_layout);
		bankLayout = (RelativeLayout) findViewById(R.id.id_buy_bank_layout);
		balanceImg = (ImageView) findViewById(R.id.id_buy_balance_img);
		bankImg = (ImageView) findViewById(R.id.id_buy_bank_img);
		// 输入框变化监听
		mEditView.addTextChangedListener(textWatcher);
		// Bank-card payment is the default; payType starts at 1 to match.
		setPayTypeBank();
		// 余额点击事件
		balancLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPayTypeBalance();
			}
		});
		// 银行卡点击事件
		bankLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPayTypeBank();
			}
		});
	}
	/*************************************************************************
	 * 选择银行卡支付
	 ************************************************************************/
	private void setPayTypeBank() {
		// Moves the check mark drawable to the bank row and clears the balance row, so exactly one
		// row looks selected.
		balanceImg.setBackgroundColor(getResources().getColor(R.color.bg_white));
		bankImg.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.paygou));
		payType = 1;
	}
	/*************************************************************************
	 * 选择余额支付
	 ************************************************************************/
	private void setPayTypeBalance() {
		bankImg.setBackgroundColor(getResources().getColor(R.color.bg_white));
		balanceImg.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.paygou));
		payType = 2;
	}
	/*************************************************************************
	 * 余额布局显示，隐藏
	 ************************************************************************/
	private void BalanceShowOrDismiss(boolean isShow) {
		// Hiding the balance row also forces bank payment, so payType cannot stay 2 while that
		// option is invisible.
		if (isShow) {
			balancLayout.setVisibility(View.VISIBLE);
		} else {
			balancLayout.setVisibility(View.GONE);
			setPayTypeBank();
		}
	}
	/*****************************************************************
	 * 线上申购请求
	 **************************************************************/
	private void startBuy() {
		// Sends the online purchase with the current form state; the reply comes back as message
		// 120.
		String numTxt = mEditView.getText().toString();
		if (numTxt.contains("元")) {
			numTxt = numTxt.replace("元", "");
		}
		final String investmentAmount = numTxt;
		if (Dialog.getFlag(this)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("session", mSession); //$NON-NLS-1$
			map.put("userID", mUserID); //$NON-NLS-1$
			map.put("projectId", projectId); //$NON-NLS-1$ 申购产品id
			map.put("name", name); // 用户姓名
			map.put("identity", identity); // 身份证号码
			map.put("couponsId", couponsId);// 优惠券id
			map.put("icNumber", icNumber);// 银行卡号
			// 1 for bank card, 2 for balance; getData uses the same field to pick the next step.
			map.put("payType", payType);// 支付方式(1:银行卡支付，2：余额支付)
			map.put("investmentAmount", investmentAmount);
			map.put("transferId", transferId);// 转让Id

			new Thread(new Runnable() {
				public void run() {
					try {
						String post = HttpUtil.post("api_mybank_buy", map);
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
	/************************************************************************************/
	/********************** handler **********************************/
	/************************************************************************************/
	@SuppressWarnings("static-access")
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// The Handler is created on the main thread, so every case below runs there even though
		// the replies come from worker threads. An operTag of "0" means success in each server
		// case.
		@Override
		public void handleMessage(Message msg) {
			// Used only by case 1, whose payload comes from MobileSecurePayer rather than
			// HttpUtil.
			String strRet = (String) msg.obj;
			Header header = null;
			switch (msg.what) {
			// 获取我的小猫余额信息
			case 100:
				header = AnalysisUtil.getHeader(msg.obj.toString());
				if (null != header && "0".equals(header.getOperTag())) {
					MyBankBalance mMybankBalance = null;
					try {
						mMybankBalance = AnalysisUtil.getMyBankBalance(msg.obj
								.toString());
						setBanlanceData(mMybankBalance);
					} catch (Exception e) {
					}
				} else {
					// A missing header or any non-zero tag is reported as a login timeout here,
					// not shown as a server dialog.
					Toast.makeText(MyBankBuyActivity.this,"登录超时，请重新登录", Toast.LENGTH_SHORT).show();
				}
				break;
			// 申购认证信息
			case 102:
				header = AnalysisUtil.getHeader(msg.obj.toString());
				// Any operTag other than "0" shows the server header in a dialog instead of
				// reading the data; a reply without a header shows nothing.
				if (header == null || !"0".equals(header.getOperTag())) {
					com.pelsatec.cat.util.Dialog.show(header, MyBankBuyActivity.this, "确定", false);
				} else {
					getDataAuth(msg.obj.toString());
				}
				break;
			// 获取的银行卡信息
			case 105:
				header = AnalysisUtil.getHeader(msg.obj.toString());
				if (header == null || !"0".equals(header.getOperTag())) {
					com.pelsatec.cat.util.Dialog.show(header, MyBankBuyActivity.this,"确定", false);
				} else {
					String s = msg.obj.toString();
					setBankData(s);
				}
				break;
			// 申购信息
			case 120:
				header = AnalysisUtil.getHeader(msg.obj.toString());
				if (header == null || !"0".equals(header.getOperTag())) {
					com.pelsatec.cat.util.Dialog.show(header, MyBankBuyActivity.this, "确定", false);
				} else {
					String json = msg.obj.toString();
					getData(json);
				}
				break;
		    //线下购买申购
			case 111:
				header = AnalysisUtil.getHeader(msg.obj.toString());
				// A reply without a header is ignored. Both outcomes use showDialog, which closes
				// the screen when confirmed.
				if (header == null) {
					break;
				}
				if (!"0".equals(header.getOperTag())) {
					showDialog(header.getOperDesc());
				} else {
					showDialog("恭喜线下预约成功");
				}
				break;
			// 连连支付结果
			case 1: {
				// A payment reply is read as follows. ret_code "0000" with result_pay SUCCESS
				// leads to paySuccess. "2008" with PROCESSING shows ret_msg, while "2008" with any
				// other result_pay shows nothing. Every other code shows ret_msg.
				JSONObject objContent = BaseHelper.string2JSON(strRet);
				String retCode = objContent.optString("ret_code");
				String retMsg = objContent.optString("ret_msg");
				if ("0000".equals(retCode)) {
					String resulPay = objContent.optString("result_pay");
					if ("SUCCESS".equalsIgnoreCase(resulPay)) {
						ClickUtil.onClickEvent(MyBankBuyActivity.this,
								"kPaySuccess", "buy", "success");
						paySuccess();
					} else {// resulPay为""或null或不为SUCCESS
						showDialog(retMsg);
					}
				} else if ("2008".equals(retCode)) {// 支付处理中
					String resulPay = objContent.optString("result_pay");
					if ("PROCESSING"
							.equalsIgnoreCase(resulPay)) {
						showDialog(retMsg);
					}
				} else {
					showDialog(retMsg);
				}
			}
				break;
			}
		}
	};
	// 获取返回信息
	private boolean getData(String data) {
		// Stores the reply's "data" field in dataPay and then finishes the purchase according to
		// payType. It returns false only for malformed JSON.
		boolean result = true;
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}

		Iterator<String> it = jsonObj.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = jsonObj.optString(objKey);
			if (objKey.equals("data")) {
				dataPay = objValue;
			}
		}
		// For balance payments the server request already completes the purchase, so success is
		// shown at once. For bank payments the payer must run first.
		if (payType == 2)// 余额支付
		{
			paySuccess();
		}
		if (payType == 1)// 银行卡支付
		{
			Pay();
		}
		return result;
	}

	/**
	 * Passing code 1 makes MobileSecurePayer report its result to mHandler as message 1, which is
	 * handled in case 1.
	 */
	private void Pay() {
		MobileSecurePayer msp = new MobileSecurePayer();
		msp.pay(dataPay, mHandler, 1, this, false);

	}
	@Override
	public void onClick(View v) {
		// Logs an analytics event carrying the clicked view's id before dispatching.
		ClickUtil.onClickEvent(this, "MyBankBuy", "click", v.getId() + "");
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;
		// 线下购买选择按钮
		case R.id.mybank_buy_choice:
			isShowChoiceDialog = true;
			showChoiceDialog();

			// 弹出popupwindow隐藏软键盘
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Closes the soft keyboard so that it does not cover the popup just shown.
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.id_buy_ticket_layout:
			Intent intent = new Intent();
			intent.putExtra("projectId", projectId);
			intent.setClass(this, MyCouponsActivity.class);
			startActivityForResult(intent, Couponsback);
			overridePendingTransition(R.anim.new_activity_in_from_right,
					R.anim.new_activity_out_to_left);
			break;
		case R.id.id_buy_button:
			try {
				// Repeated rapid taps are dropped, so only one request is sent.
				if (ClickUtil.isFastClick()) {
					break;
				}
				String numTxtEdit = mEditView.getText().toString();
				// Amounts are scaled by 100 before comparing. With a minimum of "100" and an input
				// of "250", 25000 % 10000 = 5000, so the multiple toast appears; "300" gives 0 and
				// passes. Non-numeric input throws and is only logged at the catch below.
				double inputNum = Double.valueOf(numTxtEdit) * 100;
				if (numTxtEdit != null) {
					double scaledQgje = Double.valueOf(mQgje1) * 100;
					if (inputNum % scaledQgje != 0) {
						Toast.makeText(this, "购买金额须是" + mQgje1 + "的整数倍",
								Toast.LENGTH_SHORT).show();
					} else {
						// 线下购买
						if (directBuy) {
							OffLineBuy();
						} else {

							// 购买金额大于或等于起购金额
							double numQgje = 0;
							if (!(null == mQgje1)) {
								numQgje = Double.valueOf(mQgje1);
							}
							// 余额支付
							if (payType == 2) {
								// A null mMoney means no balance was loaded: unauthenticated
								// members go to toAuth, all others to toRecharge.
								if (mMoney == null || "".equals(mMoney)) {// 未获取到余额
									if ("0".equals(isAuth) || isAuth == null) {// 未认证
										toAuth();
									} else {
										toRecharge();
									}
								} else {
									// An input of "0" passes the multiple check (0 % 10000 = 0)
									// but is caught here: 0 < 10000 opens the minimum-amount
									// dialog.
									if (inputNum < numQgje * 100) {// 输入金额小于起购金额
										dialogStart();
									} else {// 输入金额不小于起购金额
										// For example, a balance of 250.5 gives 25050; an input of
										// "200" gives 20000, which fits, so the purchase is sent.
										if (inputNum <= mMoney * 100) {// 输入金额不大于余额
											startBuy();

										} else {// 输入金额大于余额-》充值
											Toast.makeText(this, "余额不足",
													Toast.LENGTH_SHORT).show();
											toRecharge();
										}
									}
								}
							}
							// 银行卡支付
							if (payType == 1) {
								// Bank payment checks the minimum first, then authentication; the
								// card itself is not checked here.
								if (inputNum < numQgje * 100) {// 输入金额小于起购金额
									dialogStart();
								} else {// 输入金额不小于起购金额
									if ("0".equals(isAuth) || isAuth == null) {// 未认证
										toAuth();
									} else {// 已认证-》直接申购
										startBuy();

									}
								}
							}
						}
					}
				} else {
					Toast.makeText(this, "输入金额不能为空", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Log.i("main", e.toString());
			}
			break;
		}
	}
	// 输入金额监听，不低于一万显示线下购买按钮，低于一万则隐藏
	private TextWatcher textWatcher = new TextWatcher() {

		// Shows the offline-choice button from 10000 upwards. For example "10000" shows it and
		// "9999" hides it. A change with count 0, such as a deletion, is treated as 0 and hides
		// it.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
			if (Double.parseDouble(count == 0 ? "0" : s
					.toString()) < 10000) {
				btnChoice.setVisibility(View.GONE);
			} else {
				btnChoice.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};
	/*****************************************************************************
	 * 选择优惠卷
	 ****************************************************************************/
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the coupon picker updates the label and couponsId; a cancelled
		// pick keeps the previous coupon.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case Couponsback:
				String typeName = data.getStringExtra("typeName");
				tvCoupons.setText(typeName);
				couponsId = data.getStringExtra("couponsId");// 优惠券id
				break;
			default:
				break;
			}
		}
	}
	/**************************************************************************
	 * 支付成功提示
	 *************************************************************************/
	private void paySuccess() {
		// Confirming this dialog also finishes the screen, so the purchase cannot be repeated from
		// it.
		dialog = new MyDialog(this);
		dialog.setTitle("恭喜您!");
		dialog.setMessage("支付成功");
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
	/************************************************************************
	 * 提示对话框
	 **************************************************************************/
	private void showDialog(String msg) {
		// Used for server and payment messages. Confirming closes this screen, so any reported
		// failure leaves the purchase flow.
		dialog = new MyDialog(this);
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
	// 输入小于起购金额提示弹窗
	private void dialogStart() {
		// Unlike showDialog, confirming only dismisses, so the user can correct the amount.
		dialog = new MyDialog(this);
		dialog.setTitle("重要信息");
		dialog.setMessage("不能低于起购金额");
		dialog.setButtons("确定");
		dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
			@Override
			public void cancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	// 跳转充值
	private void toRecharge() {
		// This screen is not finished, so returning from recharge triggers onResume and a fresh
		// balance request.
		String numT = mEditView.getText().toString();
		if (numT.contains("元")) {
			numT = numT.replace("元", "");
		}
		final String investAmount = numT;
		Intent intent = new Intent(this, BuyRechargeActivity.class);
		intent.putExtra("projectId", projectId);// 项目id
		intent.putExtra("couponsId", couponsId);// 优惠券id
		intent.putExtra("investmentAmount", investAmount);// 认购金额
		startActivity(intent);
		overridePendingTransition(R.anim.new_activity_in_from_right,
				R.anim.new_activity_out_to_left);
	}
	// 跳转认证
	private void toAuth() {
		// This screen finishes here. The authentication screen receives payType and transferId so
		// that it can carry the purchase on.
		String numT = mEditView.getText().toString();
		if (numT.contains("元")) {
			numT = numT.replace("元", "");
		}
		final String investAmount = numT;
		Toast.makeText(this, "请先认证您的账号信息", Toast.LENGTH_SHORT).show();
		Intent intent1 = new Intent(this, BuyAuthenticationActivity.class);
		intent1.putExtra("projectId", projectId);// 项目id
		intent1.putExtra("couponsId", couponsId);// 优惠券id
		intent1.putExtra("payType", payType);// 支付方式
		intent1.putExtra("investmentAmount", investAmount);// 认购金额
		intent1.putExtra("transferId", transferId);// 转让id

		startActivity(intent1);
		finish();
		overridePendingTransition(R.anim.new_activity_in_from_right,
				R.anim.new_activity_out_to_left);
	}

	/**
	 * 弹出线上/线下购买选择界面
	 */
	private void showChoiceDialog() {

		// 实例化SelectPicPopupWindow
		menuWindow = new SelectPicPopupWindow(this, new OnClickListener() {@Override
			public void onClick(View v) {
				// btn_take_photo keeps buying online: the balance row returns and directBuy is
				// cleared. btn_pick_photo switches to offline: the balance row hides, bank payment
				// is forced and directBuy is set. An amount under 10000 only triggers a toast;
				// directBuy still stays true.
				menuWindow.dismiss();
				switch (v.getId()) {
				case R.id.btn_take_photo:
					BalanceShowOrDismiss(true);
					isShowChoiceDialog = false;
					directBuy = false;
					break;
				// 直接线下购买
				case R.id.btn_pick_photo:
					BalanceShowOrDismiss(false);
					directBuy = true;
					String numTxt = mEditView.getText().toString();
					if (numTxt != null) {
						Double num = Double.parseDouble(numTxt);
						if (num < 10000) {
							Toast.makeText(MyBankBuyActivity.this,
									"线下购买不得低于一万元", Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
					break;
				}
			}

		}, null);
		// 设置按钮文字
		menuWindow.setButtons1("继续线上购买");
		menuWindow.setButtons2("来小猫家里购买");
		// 显示窗口
		menuWindow.showAtLocation((View) this.findViewById(R.id.id_buy_root),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	/**
	 * 线下购买申购
	 */
	private void OffLineBuy() {
		// The offline request uses the keys applyMoney and mCouponsId rather than the online
		// names. Its reply is handled as message 111.
		String numTxt = mEditView.getText().toString();
		if (numTxt.contains("元")) {
			numTxt = numTxt.replace("元", "");
		}
		final String investmentAmount = numTxt;
		if (Dialog.getFlag(this)) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("session", mSession); //$NON-NLS-1$
			map.put("userID", mUserID); //$NON-NLS-1$
			map.put("projectId", projectId); //$NON-NLS-1$ 申购产品id
			map.put("applyMoney", investmentAmount); // 申购金额
			map.put("mCouponsId", couponsId);// 优惠券ID

			new Thread(new Runnable() {
				public void run() {
					try {
						String post = HttpUtil.post("api_member_homeBuy", map);
						Message msg = Message.obtain();
						msg.obj = post;
						msg.what = 111;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

}
