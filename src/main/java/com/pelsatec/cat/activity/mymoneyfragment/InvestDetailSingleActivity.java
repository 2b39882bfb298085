/*
 * Shows the details of one investment and lets the user request a transfer of it. onCreate reads
 * the investment key and login values, then a worker thread posts them to
 * "api_public_investments". The JSON reply comes back to mHandler on the main thread, where
 * getInvestInfo fills the labels and records the transfer fields. Those fields, whether,
 * transStatue, projectId and mrID, then decide the transfer button's look and what a tap on it
 * does. Confirming a transfer first asks for coupons (message 120). If coupons exist,
 * CouponsActivity opens; otherwise the transfer request is sent (message 130).
 */
package com.pelsatec.cat.activity.mymoneyfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.hotfragment.H5WebViewActivity;
import com.pelsatec.cat.activity.product.ProductDatailActivity;
import com.pelsatec.cat.bean.CouponsBean;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.Utils;
import com.pelsatec.cat.view.MyDialog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class InvestDetailSingleActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Value labels, each filled by getInvestInfo from the matching key of the reply's "data"
	 * object; topTv is also the title and the page name given to analytics.
	 */
	private TextView current, accumlate, principal, anticipated, yesterday,
			dataof, maturity, arrival, annual, buytime, bankcode, state, topTv;
	private Button detail, deal, tansfer;
	private ImageView imgView;
	/**
	 * projectId and mrID come from the reply and are needed by the coupon and transfer requests,
	 * so those requests only make sense after message 105 has been handled; mSession and mUserID
	 * are read once in onCreate.
	 */
	private String accountIncome, projectId, mrID, mCouponsId, mUserID,
			mSession;
	/** 是否能转让, 可以转让为1， 不可以转让为0 */
	private String whether;
	/**
	 * transStatue holds the server's transfer code "0" to "5" and drives the state label, the
	 * button drawable and the tap response; url is the contract page opened by the deal button.
	 */
	private String transStatue, url;
	private MyDialog dialog;

	/**
	 * getStringExtra returns null when the extra is absent, so this default is replaced even then;
	 * the value is only passed on to ProductDatailActivity.
	 */
	private String isNew = "0";
	private String isShow = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_invest_single);

		// Views must be bound before initData starts, because the reply handler writes straight
		// into them.
		initView();
		// accountIncome is the key sent to the server to pick which investment is shown.
		accountIncome = getIntent().getStringExtra("accountIncome");
		isNew = getIntent().getStringExtra("isNew");
		mSession = LoginService.getString(this, "session", null);
		mUserID = LoginService.getString(this, "userID", null);

		initData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page name is whatever the title shows at this moment: the fixed string at first, the
		// project name once a reply has set it.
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

		topTv.setText(R.string.more_mybank);
		current = (TextView) findViewById(R.id.my_invest_text_current);
		accumlate = (TextView) findViewById(R.id.my_invest_text_accumulated);
		principal = (TextView) findViewById(R.id.my_invest_text_principal);
		anticipated = (TextView) findViewById(R.id.my_invest_text_anticipated);
		yesterday = (TextView) findViewById(R.id.my_invest_text_yesterday);
		dataof = (TextView) findViewById(R.id.my_invest_text_dateofintetest);
		maturity = (TextView) findViewById(R.id.my_invest_text_maturitydata);
		arrival = (TextView) findViewById(R.id.my_invest_text_arrival);
		annual = (TextView) findViewById(R.id.my_invest_text_expectedAnnualRate);
		buytime = (TextView) findViewById(R.id.my_invest_text_buytime);
		bankcode = (TextView) findViewById(R.id.my_invest_text_bankcode);
		state = (TextView) findViewById(R.id.my_invest_text_state);
		detail = (Button) findViewById(R.id.my_invest_text_detail);
		deal = (Button) findViewById(R.id.my_invest_text_deal);
		tansfer = (Button) findViewById(R.id.my_invest_text_tansfer);

		detail.setOnClickListener(this);
		deal.setOnClickListener(this);
		tansfer.setOnClickListener(this);
	}

	private void initData() {
		// Opens a loading dialog that is closed only at the end of mHandler.handleMessage, after
		// any of the three replies.
		Utils.showDialog(this);
		final String userid = LoginService.getString(this, "userID", null);
		final String session = LoginService.getString(this, "session", null);

		// The request is made only when Dialog.getFlag returns true.
		if (Dialog.getFlag(this)) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("session", session);
						map.put("userID", userid);
						map.put("accountIncome", accountIncome);
						// The network call runs off the main thread; its raw reply goes back
						// through mHandler tagged 105 so the views are touched only on the main
						// thread.
						String str = HttpUtil
								.post("api_public_investments", map);
						Message msg = Message.obtain();
						msg.what = 105;
						msg.obj = str;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	/**
	 * Runs on the main thread and handles every reply by its code: 105 investment details, 120
	 * coupon list, 130 transfer result. Each reply carries operTag, and "0" means success.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		Header header = null;

		public void handleMessage(android.os.Message msg) {
			// The header is parsed before the code is checked, so every message posted here must
			// carry a JSON string in obj.
			header = AnalysisUtil.getHeader(msg.obj.toString());
			if (msg.what == 105) {
				if (!"0".equals(header.getOperTag())) {
					Dialog.show(header, InvestDetailSingleActivity.this, "确定",
							false);
				} else {
					try {
						setBankData(msg.obj.toString());
					} catch (Exception e) {
					}
				}
			} else if (msg.what == 120) {
				if (!"0".equals(header.getOperTag())) {
					errorDialog(header.getOperDesc());
				} else {

					// getCoupons yields either a Header or a CouponsBean; only a bean moves the
					// transfer flow forward.
					Object obj = AnalysisUtil.getCoupons(msg.obj.toString());
					if (obj != null && !(obj instanceof Header)) {
						if (obj instanceof CouponsBean) {
							final CouponsBean bean = (CouponsBean) obj;

							if (bean != null) {
								List<Map<String, Object>> list = bean.getList();
								// Example: a list of two coupons opens CouponsActivity and closes
								// this screen, while an empty list sends the transfer right away
								// with no coupon chosen.
								if (list != null && list.size() > 0) {
									Intent i = new Intent(
											InvestDetailSingleActivity.this,
											CouponsActivity.class);
									i.putExtra("projectId", projectId);
									i.putExtra("mrID", mrID);
									startActivity(i);
									finish();
								} else {
									httpTrans();
								}
							}
						}
					}
				}
			} else if (msg.what == 130) {
				if (!"0".equals(header.getOperTag())) {
					errorDialog(header.getOperDesc());
				} else {
					// The activity finishes right after the success dialog is shown; that dialog's
					// button also calls finish.
					successDialog();
					finish();
				}
			}

			// Runs after every branch, including failures, so the loading dialog from initData
			// never stays open once a reply arrives.
			Utils.closeDialog();
		};
	};

	/**
	 * A one-button notice; its button only dismisses, so the user stays on this screen.
	 */
	private void errorDialog(String msg) {
		dialog = new MyDialog(InvestDetailSingleActivity.this);
		dialog.setTitle("提醒!");
		dialog.setMessage(msg);
		dialog.setButtons("确定");
		dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
			@Override
			public void cancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void successDialog() {
		dialog = new MyDialog(InvestDetailSingleActivity.this);
		dialog.setTitle("转让成功!");
		dialog.setMessage(null);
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

	/**
	 * Walks the top-level keys and hands the string value of "data" to getInvestInfo; other keys
	 * are ignored.
	 */
	private void setBankData(String str) {
		String data = null;
		JSONObject dataJson = null;
		try {
			dataJson = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Iterator<String> mIt = dataJson.keys();
		while (mIt.hasNext()) {
			String objKey = mIt.next();
			String objValue = dataJson.optString(objKey);
			if (objKey.equals("data")) {
				data = objValue;
				getInvestInfo(data);
			}
		}
	}

	/**
	 * Key order in the reply does not matter, because the button and the state label are set only
	 * after the whole loop has stored whether and transStatue.
	 */
	private void getInvestInfo(String data) {
		JSONObject dataJson = null;
		Log.i("main", "----------" + data);
		try {
			dataJson = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Iterator<String> mIt = dataJson.keys();
		while (mIt.hasNext()) {
			String objKey = mIt.next();
			String objValue = dataJson.optString(objKey);
			if (objKey.equals("currentAssets")) {
				// Amounts get the 元 suffix and dates the 日 suffix; rate, buy time and bank code
				// are shown as sent.
				current.setText(objValue + "元");
			} else if (objKey.equals("accumulatedIncome")) {
				accumlate.setText(objValue + "元");
			} else if (objKey.equals("principal")) {
				principal.setText(objValue + "元");
			} else if (objKey.equals("anticipatedIncome")) {
				anticipated.setText(objValue + "元");
			} else if (objKey.equals("yesterdayIncome")) {
				yesterday.setText(objValue + "元");
			} else if (objKey.equals("dateOfInterest")) {
				dataof.setText(objValue + "日");
			} else if (objKey.equals("maturityDate")) {
				maturity.setText(objValue + "日");
			} else if (objKey.equals("estimatedArrivalTime")) {
				arrival.setText(objValue + "日");
			} else if (objKey.equals("expectedAnnualRate")) {
				annual.setText(objValue);
			} else if (objKey.equals("buyTime")) {
				buytime.setText(objValue);
			} else if (objKey.equals("bankCode")) {
				bankcode.setText(objValue);
			} else if (objKey.equals("whetherToTransfer")) {
				// The flags and ids are trimmed because initBtn and btnPressed compare them as
				// exact strings such as "1" and "0".
				whether = objValue.trim();
			} else if (objKey.equals("projectId")) {
				projectId = objValue.trim();
			} else if (objKey.equals("projectName")) {
				topTv.setText(objValue);
			} else if (objKey.equals("mrID")) {
				mrID = objValue.trim();
			} else if (objKey.equals("transferStatus")) {
				transStatue = objValue.trim();
			} else if (objKey.equals("contractUrl")) {
				url = objValue.trim();
			} else if (objKey.equals("isShow")) {
				// Only an exact "0" hides the contract button; any other value, including an empty
				// one, shows it. If the key is absent, the layout default stays.
				if ("0".equals(objValue.trim())) {// 0: 不展示购买协议, 1:展示 
					deal.setVisibility(View.GONE);
				} else {
					deal.setVisibility(View.VISIBLE);
				}
			}
		}
		
		initBtn();
		
		// A missing or unknown code clears the label rather than leaving the old text.
		if ("0".equals(transStatue)) {
			state.setText("未转让");
		} else if ("1".equals(transStatue)) {
			state.setText("申请(审核中)");
		} else if ("2".equals(transStatue)) {
			state.setText("审核通过,正在转让中");
		} else if ("3".equals(transStatue)) {
			state.setText("转让成功");
		} else if ("4".equals(transStatue)) {
			state.setText("暂时不能转让");
		} else if ("5".equals(transStatue)) {
			state.setText("转让失败");
		} else {
			state.setText("");
		}
		
	}

	/**
	 * The active drawable appears only when the transfer flag is "1" and the status is "0", "5" or
	 * unknown. Statuses "1" to "4", or any other flag, show the disabled drawable.
	 */
	private void initBtn() {
		if ("1".equals(whether)) {
			if ("0".equals(transStatue)) {
				tansfer.setBackgroundResource(R.drawable.btn_invest_transfer);
			} else if ("1".equals(transStatue)) {
				tansfer.setBackgroundResource(R.drawable.btn_invest_transfer_off);
			} else if ("2".equals(transStatue)) {
				tansfer.setBackgroundResource(R.drawable.btn_invest_transfer_off);
			} else if ("3".equals(transStatue)) {
				tansfer.setBackgroundResource(R.drawable.btn_invest_transfer_off);
			} else if ("4".equals(transStatue)) {
				tansfer.setBackgroundResource(R.drawable.btn_invest_transfer_off);
			} else if ("5".equals(transStatue)) {
				tansfer.setBackgroundResource(R.drawable.btn_invest_transfer);
			} else {
				tansfer.setBackgroundResource(R.drawable.btn_invest_transfer);
			}
		} else {
			tansfer.setBackgroundResource(R.drawable.btn_invest_transfer_off);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			this.finish();
			overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;
		case R.id.my_invest_text_detail:
			i = new Intent();
			i.putExtra("projectId", projectId);
			i.putExtra("isNew", isNew);
			i.setClass(this, ProductDatailActivity.class);
			startActivity(i);
			break;
		case R.id.my_invest_text_deal:
			i = new Intent();
			i.putExtra("H5Url", url);
			i.putExtra("title", "购买协议");
			i.setClass(this, H5WebViewActivity.class);
			startActivity(i);
			break;
		case R.id.my_invest_text_tansfer:
			btnPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * Mirrors initBtn, but only flag "1" with status "0" leads to the confirmation dialog. Status
	 * "5" shows the active drawable yet only gives a failure notice here.
	 */
	private void btnPressed() {
		if ("1".equals(whether)) {
			if ("0".equals(transStatue)) {
				transDialog();
			} else if ("1".equals(transStatue)) {
				errorDialog("项目审核中");
			} else if ("2".equals(transStatue)) {
				errorDialog("审核通过,正在转让中");
			} else if ("3".equals(transStatue)) {
				errorDialog("项目转让成功");
			} else if ("4".equals(transStatue)) {
				errorDialog("该项目暂时不能转让");
			} else if ("5".equals(transStatue)) {
				errorDialog("项目转让失败");
			} else {
				Toast.makeText(InvestDetailSingleActivity.this, "稍后，敬请期待",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(InvestDetailSingleActivity.this, "该项目暂时不支持转让",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The "确定" button starts the coupon check via httpCoupons; the "取消" button only closes the
	 * dialog.
	 */
	private void transDialog() {
		dialog = new MyDialog(InvestDetailSingleActivity.this);
		dialog.setTitle("提醒!");
		dialog.setMessage("您确定转让该项目吗？");
		dialog.setButtons("确定");
		dialog.setBottonsCancel("取消", true);
		dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
			@Override
			public void cancel() {
				httpCoupons();
				dialog.dismiss();
			}
		});
		dialog.setOnAlertViewOffClickListener(new MyDialog.OnAlertViewOffClickListener() {
			@Override
			public void cancel() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sends the transfer with the ids stored from the detail reply; the result returns as message
	 * 130.
	 */
	private void httpTrans() {
		if (Dialog.getFlag(this)) {
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("session", mSession);
			map.put("userID", mUserID);
			map.put("projectId", projectId);
			map.put("mrID", mrID);
			map.put("mCouponsId", mCouponsId);

			Thread td = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String str = HttpUtil.post("api_member_transfer_bespeak", map);
						Message msg = Message.obtain();
						msg.obj = str;
						msg.what = 130;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			td.start();
		}
	}

	/**
	 * Asks for the first page of up to 10 coupons for this project, flagged for transfer use; the
	 * result returns as message 120 and decides whether coupon selection comes first.
	 */
	private void httpCoupons() {
		if (Dialog.getFlag(this)) {
			final Map<String, Object> map = new HashMap<String, Object>();
			map.put("session", mSession);
			map.put("userID", mUserID);
			map.put("projectId", projectId);
			map.put("page", 1);
			map.put("pageSize", 10);
			map.put("isTransfer", 1);
			Thread td = new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String str = HttpUtil
								.post("api_member_project_coupons", map);
						Message msg = Message.obtain();
						msg.obj = str;
						msg.what = 120;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			td.start();
		}
	}
}
