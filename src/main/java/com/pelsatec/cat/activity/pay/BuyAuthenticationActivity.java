/*
 * Collects a name, ID card number and bank card number to buy a project, using the project,
 * coupon, amount, transfer and pay type values passed in the launching intent. After local checks,
 * startBuy posts everything on a worker thread, and mHandler gets the reply as message 120.
 * getData then takes the payment payload into dataPay, and Pay hands it to MobileSecurePayer with
 * the same handler and code 1. That result comes back as message 1 and ends in a dialog whose
 * button closes the activity.
 */
package com.pelsatec.cat.activity.pay;

import android.app.Activity;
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
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.MatchingTools;
import com.pelsatec.cat.util.llpay.BaseHelper;
import com.pelsatec.cat.util.llpay.MobileSecurePayer;
import com.pelsatec.cat.view.MyDialog;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyAuthenticationActivity extends Activity implements View.OnClickListener{
	private EditText name,IDNum,bankNum;
	private TextView topTv;
	/**
	 * Read from the stored login data in onCreate with a null default, and sent with the buy
	 * request.
	 */
	private String mSession,mUserID;
	private ImageView imgView;
	private String projectId,names, identity, icNumber,couponsId,investmentAmount,transferId;
	private MyDialog dialog;
	/**
	 * Payment payload for MobileSecurePayer, replaced by the data value of the server reply in
	 * getData; it starts as "1" and keeps its last value if a reply has no data key.
	 */
	private String dataPay="1";
	private int payType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_id_authentic);
		mSession=LoginService.getString(this, "session", null);
		mUserID=LoginService.getString(this, "userID", null);
		// Every string extra here is null when the intent lacks it and is still put into the
		// request map as null.
		projectId=getIntent().getStringExtra("projectId");
		couponsId=getIntent().getStringExtra("couponsId");
		// Defaults to 0 when the extra is missing; it is sent as an int, not a string.
		payType=getIntent().getIntExtra("payType",0);
		investmentAmount=getIntent().getStringExtra("investmentAmount");
		transferId=getIntent().getStringExtra("transferId");
		
		initView();
	}
	@Override
	public void onResume() {
		super.onResume();
		//友盟
		MobclickAgent.onPageStart(topTv.getText().toString()); //统计页面
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		//友盟
		MobclickAgent.onPageEnd(topTv.getText().toString());
		MobclickAgent.onPause(this);
	}
	private void initView() {
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);
		
		topTv=(TextView) findViewById(R.id.id_action_bar_center);
		topTv.setText(R.string.my_id_authentic_title);
		
		name=(EditText) findViewById(R.id.my_id_authentic_name_text);
		IDNum=(EditText) findViewById(R.id.my_id_authentic_ID_text);
		bankNum=(EditText) findViewById(R.id.my_id_authentic_bank_text);
		
		findViewById(R.id.my_id_authentic_btn).setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right,R.anim.close_activity_out_to_left);
			break;
		case R.id.my_id_authentic_btn:
			getTextAndTo();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Checks the ID number first, then the bank card, so at most one error toast shows per tap.
	 * The name is trimmed but not checked, so an empty name is sent as is.
	 */
	private void getTextAndTo() {
		names = name.getText().toString().trim();
		identity = IDNum.getText().toString().trim();
		icNumber = bankNum.getText().toString().trim();
		try {
			if(!MatchingTools.IDCardValidate(identity)){
				Toast.makeText(this, "身份证号输入错误", Toast.LENGTH_SHORT).show();
			}else if(!MatchingTools.checkBankCard(icNumber)){
				Toast.makeText(this, "银行卡号输入错误",Toast.LENGTH_SHORT).show();
			}else {
				startBuy();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	private void startBuy() {
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("session",mSession);
		map.put("userID",mUserID);
		map.put("projectId",projectId);
		map.put("name",names);
		map.put("identity",identity);
		map.put("couponsId",couponsId);
		map.put("icNumber",icNumber);
		map.put("payType",payType);
		//investmentAmount:投资金额
		map.put("investmentAmount",investmentAmount);
		map.put("transferId",transferId);
		// The request runs off the main thread, and its reply string goes back to mHandler as
		// message 120.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					String post = HttpUtil.post("api_mybank_buy", map);
					Message msg = Message.obtain();
					msg.obj=post;
					msg.what=120;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
	}
	/**
	 * Built with the no-argument constructor while the activity is created, so messages run on the
	 * UI thread, where the dialogs can be shown. Code 120 carries the buy reply, and code 1 is the
	 * code that Pay gives MobileSecurePayer along with this handler.
	 */
	private Handler mHandler = new Handler() {
	
			@SuppressWarnings("unused")
			@Override
			public void handleMessage(Message msg) {
				String strRet=(String)msg.obj;
				switch (msg.what) {
				case 1:
					JSONObject objContent = BaseHelper.string2JSON(strRet);
					String retCode = objContent.optString("ret_code");		//商户业务结果代码	
					String retMsg  = objContent.optString("ret_msg"); 		//商户业务结果描述
					if ( "0000".equals( retCode) ){
						String resulPay = objContent.optString("result_pay"); // 支付结果
						if ( "SUCCESS".equalsIgnoreCase(resulPay)){
							paySuccess();
						} else {	//其他状态当做失败
							showDialog(retMsg);
						}
					} else if ("2008".equals(retCode)){ //订单处理中
						String resulPay = objContent.optString("result_pay"); // 支付结果
						if ( "PROCESSING".equalsIgnoreCase(resulPay)){
							showDialog(retMsg);
						}
					} else {
						showDialog(retMsg);
					}
					
					break;
					case 120: //api_mybank_buy
						// Payment starts only when a header parses and its oper tag is "0";
						// otherwise the reply is dropped without feedback.
						Header header = AnalysisUtil.getHeader(msg.obj.toString());
						if (header != null) {
							if ("0".equals(header.getOperTag())) {
								String json=msg.obj.toString();
								//判断dataPay
								getData(json);
							} 
						}
						break;
				}
			}
		};
		/**
		 * Copies the string value of the reply's data key into dataPay and starts the payment. It
		 * returns false without paying only when the reply is not a JSON object; a missing data
		 * key still calls Pay with the earlier dataPay.
		 */
		private boolean getData(String data) {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			Iterator it = jsonObject.keys();
			while (it.hasNext()) {
				String objKey = (String) it.next();
				String objValue = jsonObject.optString(objKey);
				if (objKey.equals("data")) {
					dataPay = objValue;
					Log.i("main", "pay"+data);
				}
			} 
			
			Pay();
			
			return true;
		}
		/**
		 * 调用支付
		 */
		private void Pay() {
			MobileSecurePayer msp = new MobileSecurePayer();
			// Code 1 makes the payer's answer reach the case 1 branch of handleMessage; bRet is
			// only logged.
			boolean bRet = msp.pay(dataPay, mHandler, 1, this, false);
			Log.i(MyBankBuyActivity.class.getSimpleName(), String.valueOf(bRet));
		}
		
		/**
		 * 支付成功
		 */
		private void paySuccess() {
			// Confirming the success dialog closes the activity; unlike a recharge, no click event
			// is logged here.
			dialog=new MyDialog(this);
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
		/**
		 * Shows the server's message; confirming it also finishes the activity, as the success
		 * dialog does.
		 */
		private void showDialog(String msg) {
			dialog=new MyDialog(this);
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
