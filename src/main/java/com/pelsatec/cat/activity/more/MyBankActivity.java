/*
 * Shows the user's bound bank card and lets them unbind it. onCreate reads session and userID,
 * then initHttp requests api_mybank_bankList (page 1, size 10) on a worker thread and posts the
 * reply to mHandler as message 105. That message fills the bank name, logo and card tail through
 * setBankData and getBankAndInfo. Tapping the card row opens a bottom popup whose unbind button
 * calls initUnbind, and that reply returns as message 102. The handler then shows either an error
 * dialog or a success dialog, and the screen closes in both cases.
 */
package com.pelsatec.cat.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.view.MyDialog;
import com.pelsatec.cat.view.SelectPicPopupWindow;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 我的银行卡 */
public class MyBankActivity extends Activity implements View.OnClickListener {
	/** topview */
	private TextView topTv;
	private ImageView imgView;
	private String icBlankName;
	private String icNumber;
	/**
	 * Shared by errorDialog and Success; each call replaces it, and the click listeners dismiss
	 * whichever dialog was assigned last.
	 */
	private MyDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_bank);
		mSession = LoginService.getString(this, "session", null);
		mUserID = LoginService.getString(this, "userID", null);
		aQuery = new AQuery(this);
		initView();
		initHttp();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(topTv.getText().toString()); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(topTv.getText().toString());
		MobclickAgent.onPause(this);
	}
	private TextView tvBankName;
	private TextView tvBankNum;
	/** topview */
	private void initView() {
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		imgView = (ImageView) this.findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);

		topTv = (TextView) this.findViewById(R.id.id_action_bar_center);
		topTv.setText(R.string.more_mybank);
		
		imgBank = (ImageView) this.findViewById(R.id.my_iv_bankz);
		tvBankName = (TextView) this.findViewById(R.id.my_tv_bankname);
		tvBankNum = (TextView) this.findViewById(R.id.my_tv_banknumer);
		// The whole card row opens the unbind popup; the image and the two text views are filled
		// later from the list response.
		findViewById(R.id.item_bank_layout).setOnClickListener(this);
	}

	private ImageView imgBank;
	private AQuery aQuery;

	private String mSession;
	private String mUserID;

	private Handler mHandler = new Handler() {
		// Holds the header of the message being handled; each branch overwrites it before reading
		// it.
		private Header header;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 105) {
				header = AnalysisUtil.getHeader(msg.obj.toString());
				// A failed or missing header on the list reply is ignored, leaving the row as laid
				// out.
				if (header != null && "0".equals(header.getOperTag())) {
					setBankData(msg.obj.toString());
				}
			} else if (msg.what == 102) {
				header = AnalysisUtil.getHeader(msg.obj.toString());
				// Unbind reply: a non-"0" operTag shows the server's operDesc. Only with a header
				// and operTag "0" is success logged, the success dialog shown and the activity
				// finished.
				if (header != null && !"0".equals(header.getOperTag())) {
					errorDialog(header.getOperDesc());
				} else if (header != null) {
					ClickUtil.onClickEvent(MyBankActivity.this, "kUnbundlingSuess", "jiebang", "success");
					Success();
					MyBankActivity.this.finish();
				}
			}
		};
	};

	private void initHttp() {
		if (Dialog.getFlag(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("session", mSession);
						params.put("userID", mUserID);
						// Only the first page, of up to ten cards, is requested; getBankAndInfo
						// reads the keys of the data object directly.
						params.put("page", "1");
						params.put("pageSize", "10");
						String response = HttpUtil.post("api_mybank_bankList",
								params);
						Message msg = Message.obtain();
						msg.what = 105;
						msg.obj = response;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	/**
	 * The single button dismisses the dialog and closes the screen, so a failed unbind also leaves
	 * this page.
	 */
	private void errorDialog(String msg) {
		dialog = new MyDialog(this);
		dialog.setTitle("提示!");
		dialog.setMessage(msg);
		dialog.setButtons("确定");
		dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
			@Override
			public void cancel() {
				dialog.dismiss();
				MyBankActivity.this.finish();
			}
		});
		dialog.show();
	}

	private void Success() {
		dialog = new MyDialog(this);
		dialog.setTitle("恭喜您!");
		dialog.setMessage("解绑成功");
		dialog.setButtons("确定");
		dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
			@Override
			public void cancel() {
				dialog.dismiss();
				MyBankActivity.this.finish();
			}
		});
		dialog.show();
	}

	private void setBankData(String data) {
		JSONObject json = null;
		try {
			json = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the top-level "data" value is parsed further.
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("data"))
				getBankAndInfo(objValue);
		}
	}

	private void getBankAndInfo(String info) {
		JSONObject json = null;
		try {
			json = new JSONObject(info);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Bank name and logo go straight to the views as their keys are met, while the trimmed
		// card number is kept for the tail text built after the loop.
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("icBlankName"))
				tvBankName.setText(objValue);
			if (objKey.equals("icNumber"))
				icNumber = objValue.trim();
			// AQuery loads the logo from this value into imgBank.
			if (objKey.equals("logo"))
				aQuery.id(imgBank).image(objValue);
		}
		if (icBlankName != null && icNumber != null) {
			String s = "尾号" + icNumber.substring(icNumber.length() - 4, icNumber.length())
					+ " 借记卡";
		}
		// Shows the last four digits, e.g. 6222021234567890 becomes 尾号7890 借记卡; substring needs at
		// least four characters after trimming.
		if(icNumber != null){
			String banknum = "尾号" + icNumber.substring(icNumber.length() - 4, icNumber.length())
					+ " 借记卡";
			tvBankNum.setText(banknum);
		}
	}

	@Override
	public void onClick(View v) {
		ClickUtil.onClickEvent(this, "MyBank", "click", v.getId() + "");
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			// 回退按钮
			this.finish();
			this.overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;
		case R.id.item_bank_layout:
			showDialog();
			break;
		default:
			break;
		}
	}

	private SelectPicPopupWindow menuWindow;

	private void showDialog() {
		// Every button first dismisses the popup. Only a click on the view with id btn_take_photo
		// starts the unbind request; any other button just closes it.
		menuWindow = new SelectPicPopupWindow(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow.dismiss();
				switch (v.getId()) {
				case R.id.btn_take_photo:
					ClickUtil.onClickEvent(MyBankActivity.this, "kUnbundling", "click", v.getId() + "");
					initUnbind();
					break;
				default:
					break;
				}
			}
		}, null);
		menuWindow.setButtons1("解绑");
		menuWindow.setButtons2("取消");
		// Anchored to the page's root layout at the bottom, centred horizontally with no offset.
		menuWindow.showAtLocation((View) findViewById(R.id.my_bank_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void initUnbind() {
		if (Dialog.getFlag(this)) {
			// The parameter map is built on the calling thread and captured by the worker, which
			// only reads it.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("session", mSession);
			map.put("userID", mUserID);

			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String post = HttpUtil.post("api_member_unBindBank",
								map);
						Message msg = Message.obtain();
						msg.obj = post;
						// 102 routes the reply to the unbind branch of mHandler; a thrown error is
						// printed and no message is sent, so nothing changes on screen.
						msg.what = 102;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}
}
