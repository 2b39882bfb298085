/*
 * Sign-in page that reads the user's sign status and lets them sign once. initView starts a "sign"
 * HandlerThread with a MyHandler on it and sends 101 to fetch sign info; the button sends 100 to
 * sign. MyHandler posts each request and forwards the raw reply to mHandler on the main thread
 * under the same code. There it is parsed into a SignInfoBean or SignBean, and setData updates the
 * day count, button image and canSign. The button stays unclickable until a parsed reply arrives.
 */
package com.pelsatec.cat.activity.hotfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.SignBean;
import com.pelsatec.cat.bean.SignInfoBean;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;

import java.util.HashMap;
import java.util.Map;

/**
 * 签到页面
 */
public class SignActivity extends Activity implements View.OnClickListener {
	
	private Button signBtn;
	private TextView signDays;
	/**
	 * False until a sign-info reply reports "0" for today, and set false again after a sign reply;
	 * a tap while false only shows a toast.
	 */
	private boolean canSign =false;
	private MyHandler myHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_sign_activity);
		initView();
	}
	
	/**
	 * Main-thread handler. It receives raw response bodies from MyHandler under the same codes
	 * (100 = sign, 101 = sign info) and parses them here. A null body (the post threw) reaches
	 * setData as null.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			Object obj=null;
			switch (msg.what) {
			case 100:
				obj=msg.obj == null ? null : AnalysisUtil.getSign(msg.obj.toString());
				setData(obj);
				break;
			case 101:
				obj=msg.obj == null ? null : AnalysisUtil.getSignInfo(msg.obj.toString());
				setData(obj);
				break;
			}
		}
	};
	
	protected void setData(Object obj){
		// A null result or a Header returned by the parser leaves the screen as it was, including
		// a still unclickable button.
		if(null != obj && !(obj instanceof Header)){
			if(obj instanceof SignInfoBean){
				SignInfoBean sb = (SignInfoBean)obj;
				if(null != sb){
					signDays.setText(sb.getSignDays() + "天");
					signBtn.setClickable(true);
					// "0" means not yet signed today and "1" means signed; any other value leaves
					// canSign and the button image unchanged.
					if("0".equals(sb.getIsTodaySign())){
						canSign = true;
						signBtn.setBackgroundResource(R.drawable.sign_btn_on);
					}else if("1".equals(sb.getIsTodaySign())){
						canSign = false;
						signBtn.setBackgroundResource(R.drawable.sign_btn_off);
					}
				}
			}else if(obj instanceof SignBean){
				SignBean sb = (SignBean)obj;
				if(null != sb){
					signDays.setText(sb.getDays() + "天");
					signBtn.setClickable(true);
					
					// The sign reply carries the new day count and the points earned, shown in the
					// text and a toast.
					Toast.makeText(SignActivity.this, "获的" + sb.getScores() +"积分", Toast.LENGTH_SHORT).show();
					canSign = false;
					signBtn.setBackgroundResource(R.drawable.sign_btn_off);
				}
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("签到有礼");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("签到有礼");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束请求线程
		myHandler.getLooper().quit();
	}

	private void initView() {
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		findViewById(R.id.id_action_right_layout).setOnClickListener(this);
		ImageView imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);
		TextView topTv = (TextView) findViewById(R.id.id_action_bar_center);
		topTv.setText("签到有礼");
		TextView rightTv = (TextView) findViewById(R.id.id_action_bar_right_txt);
		topTv.setText(R.string.home_text_sign);
		rightTv.setText(R.string.integral_mall);
		rightTv.setTextColor(getResources().getColor(R.color.text_green));
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setTextSize(12);
		signBtn = (Button) findViewById(R.id.sign_btn);
		signBtn.setOnClickListener(this);
		signDays = (TextView) findViewById(R.id.sign_text_days);
		
		// A HandlerThread keeps HttpUtil.post off the main thread and runs requests one at a time,
		// in the order they are sent. onDestroy quits it.
		HandlerThread thread = new HandlerThread("sign");
		thread.start();
		myHandler=new MyHandler(mHandler, thread.getLooper());
		if(Dialog.getFlag(this)){
			myHandler.sendEmptyMessage(101);
		}else{
			Toast.makeText(this, "您暂未登录", Toast.LENGTH_SHORT).show();
		}
		// This must follow setOnClickListener, which makes the button clickable; if no 101 request
		// is sent, the button stays unclickable.
		signBtn.setClickable(false);
	}

	@Override
	public void onClick(View v) {
		ClickUtil.onClickEvent(this, "sign", "click", String.valueOf(v.getId()));
		switch (v.getId()) {
		case R.id.id_action_right_layout:
			Intent intent = new Intent();
			intent.setClass(SignActivity.this,
					HotIntegralMall.class);
			startActivity(intent);
			overridePendingTransition(R.anim.new_activity_in_from_right,
					R.anim.new_activity_out_to_left);
			break;
		case R.id.id_action_left_layout:
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;
		case R.id.sign_btn:
			// Sign requests are queued on the worker thread, which handles them one by one in
			// order.
			if(canSign){
				if(Dialog.getFlag(this)){
					myHandler.sendEmptyMessage(100);
				}else{
					Toast.makeText(this, "您暂未登录", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(SignActivity.this, "今天已经签到过了", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs on the worker looper passed in and posts results to the main-thread handler it holds.
	 */
	class MyHandler extends Handler{
		private Handler mHandler;
		
		public MyHandler(Handler handler,Looper looper) {
			super(looper);
			mHandler=handler;
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Session and user id are read fresh for each message, so a change saved by
			// LoginService is picked up on the next request.
			String reply = null;
			String userID = LoginService.getString(SignActivity.this,
					"userID", null);
			String session = LoginService.getSession(SignActivity.this,
					"session", null);
			final Map<String, Object> map = new HashMap<String, Object>();
			Message back_msg;
			switch (msg.what) {
			case 100:
				// The flag is checked again on the worker; when it is false, no reply is posted
				// and the screen stays as it was.
				if(Dialog.getFlag(SignActivity.this)){
					map.put("session", session);
					map.put("userID", userID);
					try {
						// If the post throws, reply stays null and is still forwarded, and
						// mHandler turns it into a null result.
						reply = HttpUtil.post("api_member_sign", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					back_msg =Message.obtain();
					back_msg.what =100;
					back_msg.obj=reply;
					mHandler.sendMessage(back_msg);
				}
				break;
			case 101:
				if(Dialog.getFlag(SignActivity.this)){
					map.put("session", session);
					map.put("userID", userID);
					try {
						reply = HttpUtil.post("api_member_signInfo", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					back_msg =Message.obtain();
					back_msg.what =101;
					back_msg.obj=reply;
					mHandler.sendMessage(back_msg);
				}
				break;
			}
		}
	}
	
}
