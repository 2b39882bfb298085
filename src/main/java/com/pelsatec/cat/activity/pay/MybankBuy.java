/*
 * Runs the purchase screen for one project. It reads the session and user ID from LoginService,
 * and the project, minimum amount and card details from the launching Intent. On a worker thread
 * it fetches the account balance and, when needed, the bound card, and it lets the user choose
 * balance or card payment. Every network reply comes back through mHandler as code 100 (balance),
 * 105 (card), 120 (buy order) or 1 (card payer result), so views change only on the main thread.
 * With balance payment, an accepted api_mybank_buy order ends at the product page; with card
 * payment, the order's data string goes to MobileSecurePayer, whose result returns as code 1.
 */
package com.pelsatec.cat.activity.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.mymoneyfragment.MyRechargeActivity;
import com.pelsatec.cat.activity.product.ProductDatailActivity;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.MyBankBalance;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.llpay.BaseHelper;
import com.pelsatec.cat.util.llpay.MobileSecurePayer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MybankBuy extends Activity implements OnClickListener {

	private String couponsId;
	private String icBlankName;
	private EditText mEditView;
	private TextView tvBank;
	/**
	 * Balance parsed from the balance reply. It stays null until case 100 succeeds, and becomes
	 * 0.0 when the reply's balance is not a number.
	 */
	private Double mMoney;
	private TextView mTxtView;
	private TextView mTxtTime;
	private ImageView balanceImg;
	private ImageView bankImg;
	private RelativeLayout balancLayout;
	private RelativeLayout bankLayout;
	private String balanceNum;
	// 个人信息
	private String name;
	private String identity;
	private String icNumber;
	private String earningsTime;
	/**
	 * 1 means card payment and 2 means balance payment; onClick and getData branch on it, and
	 * initView selects card at start.
	 */
	private int payType = 1;
	/**
	 * Order string for MobileSecurePayer, replaced by the data member of the api_mybank_buy reply;
	 * it keeps its previous value if that member is absent.
	 */
	private String dataPay = "1";
	/**
	 * Minimum purchase text from the qgje extra, which may carry the 元 unit; mQgje1 holds it
	 * without that unit and is shown as the default amount.
	 */
	private String mQgje;
	private String mQgje1;
	private String projectId;
	private String mSession;
	private String mUserID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybank_buy);
		mSession = LoginService.getString(MybankBuy.this, "session", null);
		mUserID = LoginService.getString(MybankBuy.this, "userID", null);
		Intent intent = getIntent();
		projectId = intent.getStringExtra("projectId");
		mQgje = intent.getStringExtra("qgje");
		name = intent.getStringExtra("name");
		identity = intent.getStringExtra("identity");
		icNumber = intent.getStringExtra("icNumber");
		earningsTime = intent.getStringExtra("earningsTime");
		initView();
		// The balance is always fetched, the bound card only when the caller passed no name.
		// Otherwise the name, identity and icNumber extras are used as given.
		initBalanceAndBankCard();
	}

	/**
	 * Both requests run one after the other on a single worker thread; the card call is skipped
	 * when the caller passed a name. Each catches its own failure, so a failed balance call still
	 * lets the card call run. Results go through mHandler so views are touched only on the main
	 * thread.
	 */
	private void initBalanceAndBankCard() {
		if (Dialog.getFlag(MybankBuy.this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("session", mSession);
					map.put("userID", mUserID);
					try {
						String post = HttpUtil.post("api_mybank_balance", map);
						Message msg = Message.obtain();
						msg.what = 100;
						msg.obj = post;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
					}
					// 银行卡核对
					if (!"".equals(name) && name != null) {
						return;
					}
					try {
						Map<String, Object> map1 = new HashMap<String, Object>();
						map1.put("session", mSession);
						map1.put("userID", mUserID);
						String post = HttpUtil.post("api_member_bindBank", map1);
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

	protected void setBanlanceData(MyBankBalance balance) {
		// The balance text goes on screen even when it then fails to parse; the parsed value feeds
		// the balance check in onClick.
		balanceNum = balance.getBalance().toString();
		mTxtView.setText(balanceNum);
		try {
			mMoney = Double.valueOf(balanceNum);
		} catch (Exception e) {
			Toast.makeText(MybankBuy.this, "账户余额不足或登录超时", Toast.LENGTH_SHORT)
					.show();
			mMoney = 0.0;
		}
	}

	private void setBankData(String data) {
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// Only the data member is used; its value, read as text, is parsed again as the card
		// object.
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String objKey = it.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("data")) {
				getBankAndInfo(objValue);
			}
		}
	}

	private void getBankAndInfo(String info) {
		Log.i("main", info);
		JSONObject json = null;
		try {
			json = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String objKey = it.next();
			String objValue = json.optString(objKey);
			// Each recognised key overwrites a field that startBuy and toRecharge send, so card
			// details from the server replace any taken from the Intent.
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
		// Shows icBlankName followed by the last four card digits in brackets, e.g. a number
		// ending in 4321 is shown as name(4321).
		if (icNumber != null && "" != icNumber && icNumber.length() != 0) {
			String cardnum = icNumber.substring(icNumber.length() - 4,
					icNumber.length());
			tvBank.setText(icBlankName + "(" + cardnum + ")");
			tvBank.setTextColor(getResources().getColor(R.color.text_green));
		}
	}

	private void initView() {
		((ImageView) findViewById(R.id.id_img_left_top))
				.setBackgroundResource(R.drawable.arrowleft);
		findViewById(R.id.id_img_left_back).setOnClickListener(this);
		((TextView) findViewById(R.id.id_txt_center_top)).setText("申购");
		Button but = (Button) findViewById(R.id.id_buy_button);
		but.setOnClickListener(this);
		mEditView = (EditText) findViewById(R.id.id_buy_edit);
		// Strips the 元 unit so the edit box holds a bare number that Double.valueOf can read in
		// onClick.
		if (mQgje.contains("元")) {
			mQgje1 = mQgje.replace("元", "");
		}
		mEditView.setText(mQgje1);
		mTxtView = (TextView) findViewById(R.id.id_buy_money);
		mTxtTime = (TextView) findViewById(R.id.id_buy_txt_time);
		mTxtTime.setText(earningsTime);
		mTxtTime.setTextColor(getResources().getColor(R.color.text_green));
		tvBank = (TextView) findViewById(R.id.id_buy_banknum);
		balancLayout = (RelativeLayout) findViewById(R.id.id_buy_balance_layout);
		bankLayout = (RelativeLayout) findViewById(R.id.id_buy_bank_layout);
		balanceImg = (ImageView) findViewById(R.id.id_buy_balance_img);
		bankImg = (ImageView) findViewById(R.id.id_buy_bank_img);
		// Card payment is the initial choice; tapping either row switches the choice and moves the
		// check mark.
		setPayTypeBank();
		balancLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPayTypeBalance();
			}
		});
		bankLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPayTypeBank();
			}
		});
	}

	/**
	 * Puts the paygou check mark on the card row and clears the balance row; setPayTypeBalance
	 * does the mirror image and sets payType 2.
	 */
	private void setPayTypeBank() {
		balanceImg.setBackgroundColor(getResources().getColor(R.color.bg_white));
		bankImg.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.paygou));
		payType = 1;
	}

	private void setPayTypeBalance() {
		bankImg.setBackgroundColor(getResources().getColor(R.color.bg_white));
		balanceImg.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.paygou));
		payType = 2;
	}

	private void startBuy() {
		String numTxt = mEditView.getText().toString();
		// The typed amount is sent as text once any 元 unit is removed; it is not parsed here.
		if (numTxt.contains("元")) {
			numTxt = numTxt.replace("元", "");
		}
		final String investmentAmount = numTxt;
		if (Dialog.getFlag(MybankBuy.this)) {
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("session", mSession);
			map.put("userID", mUserID);
			map.put("projectId", projectId);
			map.put("name", name);
			map.put("identity", identity);
			map.put("couponsId", couponsId);
			map.put("icNumber", icNumber);
			// payType tells the server which source to charge, and it also decides in getData what
			// follows the reply.
			map.put("payType", payType);
			map.put("investmentAmount", investmentAmount);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String post = HttpUtil
								.post("api_mybank_buy", map);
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

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 支付
			String strRet = (String) msg.obj;
			Header header=null;
			switch (msg.what) {
			case 100:
				 header = AnalysisUtil.getHeader(msg.obj
						.toString());
				// operTag 0 marks a successful reply; any other value, or a header that cannot be
				// read, is reported as a login timeout.
				if (header != null && "0".equals(header.getOperTag())) {
					try {
						MyBankBalance balance = AnalysisUtil
								.getMyBankBalance(msg.obj.toString());
						setBanlanceData(balance);

					} catch (Exception e) {
					}
				} else {
					Toast.makeText(MybankBuy.this, "登录超时，请重新登录",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 105:
				header = AnalysisUtil.getHeader(msg.obj.toString());
				if (header == null || !"0".equals(header.getOperTag())) {
					// A failed card lookup or order is shown through Dialog.show with the reply
					// header and a confirm button.
					Dialog.show(header, MybankBuy.this, "确定", false);
				} else {
					String s = msg.obj.toString();
					setBankData(s);
				}
				break;
			case 120: {
				header = AnalysisUtil.getHeader(msg.obj.toString());
				if (header == null || !"0".equals(header.getOperTag())) {
					Dialog.show(header, MybankBuy.this, "确定", false);
				} else {
					String json = msg.obj.toString();
					getData(json);
				}
			}
				break;

			// Pay hands code 1 to MobileSecurePayer together with this handler, so the card
			// payment result arrives here.
			case 1: {
				JSONObject objContent = BaseHelper.string2JSON(strRet);
				String retCode = objContent.optString("ret_code");
				String retMsg = objContent.optString("ret_msg");
				// 成功
				if ("0000".equals(retCode)) {
					String resulPay = objContent.optString("result_pay");
					if ("SUCCESS"
							.equalsIgnoreCase(resulPay)) {
						BaseHelper.showDialog(
								MybankBuy.this,
								"恭喜您！",
								retMsg,
								android.R.drawable.ic_dialog_info);
						// 支付跳转到详情
						paySuccess();
					} else {
						BaseHelper.showDialog(
								MybankBuy.this,
								"提示",
								retMsg,
								android.R.drawable.ic_dialog_alert);
					}
				}
				else if ("2008".equals(retCode)) {
					String resulPay = objContent.optString("result_pay");
					if ("PROCESSING"
							.equalsIgnoreCase(resulPay)) {
						BaseHelper
								.showDialog(
										MybankBuy.this,
										"提示",
										objContent
												.optString("ret_msg"),
										android.R.drawable.ic_dialog_alert);
					}
				} else {
					BaseHelper.showDialog(
							MybankBuy.this,
							"提示",
							retMsg,
							android.R.drawable.ic_dialog_alert);
				}
			}
				break;
			}
		}

	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_img_left_back:
			finish();
			break;
		case R.id.id_buy_button:
			// A non-numeric amount makes Double.valueOf throw, and the catch swallows it, so
			// nothing is sent.
			try {
				// Ignores a tap that ClickUtil reports as too fast after the last one, so a double
				// tap sends one order.
				if (ClickUtil.isFastClick()) {
					break;
				}
				// Balance payment is checked locally in cents. For example, minimum 100元, typed
				// 1000 and balance 5000.5 give numQgje 10000, num 100000 and money 500050, so the
				// order goes ahead. An amount equal to the balance counts as insufficient and
				// opens recharge.
				if (payType == 2) {
					String numTxtEdit = mEditView.getText().toString();
					int num = 0;
					int numQgje = 0;
					if (mQgje1 != null) {
						if (mQgje.contains("元")) {
							// mQgje1 is set only when the minimum had the 元 unit, so otherwise
							// numQgje stays 0 and any amount passes the minimum check.
							numQgje = (int) (Double.valueOf(mQgje1) * 100);
						}
					}
					num = (int) (Double.valueOf(numTxtEdit) * 100);
					if (mMoney != null || "".equals(mMoney)) {
						int money = (int) (mMoney * 100);
						if (num >= numQgje) {
							if (num >= money) {
								Toast.makeText(MybankBuy.this, "余额不足",
										Toast.LENGTH_SHORT).show();
								toRecharge();
							} else {
								startBuy();
							}
						} else {
							Toast.makeText(MybankBuy.this, "不能低于起购金额",
									Toast.LENGTH_SHORT).show();
							break;
						}
					} else {
						// Reached while mMoney is still null, meaning no usable balance reply has
						// arrived yet.
						toRecharge();
					}
				}
				if (payType == 1) {
					startBuy();
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	/**
	 * 解析json
	 * 
	 * @param data
	 */
	private boolean getData(String data) {
		boolean result = true;
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		// Looks for the data member; in the buy reply it becomes the order string for card
		// payment.
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String objKey = it.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("data")) {
				dataPay = objValue;
			}
		}
		// Balance payment is finished once the server accepts the order; card payment still has to
		// go through MobileSecurePayer.
		if (payType == 2) {
			BaseHelper.showDialog(MybankBuy.this, "恭喜您！", "购买成功",
					android.R.drawable.ic_dialog_info);
			paySuccess();
		}
		if (payType == 1) {
			Pay();
		}
		// Returns false only when the text is not JSON, and true otherwise whatever it contains.
		return result;
	}

	private void Pay() {
		MobileSecurePayer msp = new MobileSecurePayer();
		// Passing mHandler with code 1 routes the payer's result to case 1 of the handler.
		msp.pay(dataPay, mHandler, 1, this, false);
	}

	private void paySuccess() {
		Intent intent = new Intent(MybankBuy.this, ProductDatailActivity.class);
		intent.putExtra("projectId", projectId);
		intent.putExtra("isNew", "0");
		startActivity(intent);
		// finish() removes the purchase screen, so Back from the product page does not return to
		// it.
		finish();
		overridePendingTransition(R.anim.new_activity_in_from_right,
				R.anim.new_activity_out_to_left);
	}

	private void toRecharge() {
		Intent intent = new Intent(MybankBuy.this, MyRechargeActivity.class);
		// 传递的参数
		intent.putExtra("name", name);
		intent.putExtra("identity", identity);
		intent.putExtra("icNumber", icNumber);
		// Unlike paySuccess, this leaves the purchase screen open beneath the recharge screen,
		// which receives the current name, identity and card number.
		startActivity(intent);
		overridePendingTransition(R.anim.new_activity_in_from_right,
				R.anim.new_activity_out_to_left);
	}

}
