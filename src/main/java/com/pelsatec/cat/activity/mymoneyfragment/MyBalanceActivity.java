/*
 * Shows the user's balance and a list of project entries, and offers recharge and withdrawal.
 * Requests run on the "balance" HandlerThread through MyHandler. Each reply is posted back to
 * mHandler on the main thread, which passes it to onEndNet to fill the header label and rebuild
 * the list adapter. onCreate must create the thread and handler before onResume, because onResume
 * reuses myHandler to refresh the data; on first start both send a request, so two are queued.
 */
package com.pelsatec.cat.activity.mymoneyfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.adapter.MyBalanceAdapter;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.MyBalanceBean;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;

import java.util.HashMap;
import java.util.Map;

/** 我的余额 */
public class MyBalanceActivity extends Activity implements View.OnClickListener {
	private TextView mTxtBalance;
	private ListView mListView;
	private MyBalanceAdapter mBalanceAdapter;
	/**
	 * Background thread whose looper backs myHandler; it lives from onStartNet until onDestroy.
	 */
	private HandlerThread mThread;
	private MyHandler myHandler;
	private String session, userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_balance);
		initView();
		session = LoginService.getString(MyBalanceActivity.this, "session",
				null);
		userid = LoginService.getString(MyBalanceActivity.this, "userID", null);
		onStartNet();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("我的余额");
		MobclickAgent.onResume(this);
		
		// Asks for fresh data each time the screen comes back, for example after a recharge or
		// withdrawal screen closes.
		myHandler.sendEmptyMessage(100);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("我的余额");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background looper, so messages still queued for myHandler are not run.
		mThread.quit();
	}

	/**
	 * 用单独线程开始数据请求
	 */
	private void onStartNet() {
		// The thread must be started before getLooper is called, so the handler can be bound to
		// its looper.
		mThread = new HandlerThread("balance");
		mThread.start();
		myHandler = new MyHandler(mHandler, mThread.getLooper());
		myHandler.sendEmptyMessage(100);
	}

	/**
	 * 结束网络联接，取到服务返回的数据
	 * 
	 * @param json
	 *            返回的数据
	 */
	protected void onEndNet(String json) {
		// A Header result stands for an error reply and leaves the screen unchanged; only a
		// MyBalanceBean updates the balance and replaces the adapter.
		Object obj = AnalysisUtil.getBalanceData(json);
		if (!(obj instanceof Header)) {
			if (obj instanceof MyBalanceBean) {
				MyBalanceBean bean = (MyBalanceBean) obj;
				mTxtBalance.setText(bean.getBalance());

				mBalanceAdapter = new MyBalanceAdapter(this,
						bean.getProject());
				mListView.setAdapter(mBalanceAdapter);
			}
		}
	}

	@SuppressLint("InflateParams")
	private void initView() {
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		ImageView imgBtn = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setBackgroundResource(R.drawable.arrowleft);
		mListView = (ListView) findViewById(R.id.id_my_balance_list);
		TextView mTitle = (TextView) findViewById(R.id.id_action_bar_center);
		mTitle.setText(R.string.mymoney_text_balance);

		View myHeaderView = LayoutInflater.from(this).inflate(
				R.layout.my_balance_header, null);
		mTxtBalance = (TextView) myHeaderView
				.findViewById(R.id.id_my_money_user_balance);
		myHeaderView.findViewById(R.id.id_my_money_add_balance)
				.setOnClickListener(this);
		myHeaderView.findViewById(R.id.id_my_money_out_balance)
				.setOnClickListener(this);
		// The header is added here, before any setAdapter call in onEndNet, which older platform
		// versions require.
		mListView.addHeaderView(myHeaderView);
	}

	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			this.finish();
			overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;
		case R.id.id_my_money_add_balance:
			ClickUtil.onClickEvent(this, "kCz", "click", v.getId() + "");
			i = new Intent(this, MyRechargeActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.new_activity_in_from_right,
					R.anim.new_activity_out_to_left);
			break;
		case R.id.id_my_money_out_balance:
			ClickUtil.onClickEvent(this, "kTx", "click", v.getId() + "");

			// Withdrawal opens only for a positive balance; a shown "0.00" parses to 0.0 and gives
			// the toast instead.
			CharSequence c = mTxtBalance.getText();
			if (c != null) {
				Double balance = Double.valueOf(c.toString());
				if (balance > 0) {
					i = new Intent(this, MyCashActivity.class);
					startActivity(i);
				} else {
					Toast.makeText(this, "你的余额小于0.00哦！", Toast.LENGTH_SHORT)
							.show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the blocking request on the background looper and forwards the raw reply, or null on
	 * failure, to the main-thread handler under the same code 100.
	 */
	class MyHandler extends Handler {
		private Handler mHandler;

		public MyHandler(Handler handler, Looper loop) {
			super(loop);
			mHandler = handler;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (Dialog.getFlag(MyBalanceActivity.this)) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("session", session);
					map.put("userID", userid);
					String str = null;
					try {
						str = HttpUtil.post("api_mybank_balance", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A reply is sent even when the post threw, so the main thread always hears
					// back whenever the flag check passed.
					Message back_msg = Message.obtain();
					back_msg.what = 100;
					back_msg.obj = str;
					mHandler.sendMessage(back_msg);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Bound to the main looper because it is created as a field during construction, so onEndNet
	 * may update views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// a failed request arrives without data
				if (msg.obj != null) {
					onEndNet(msg.obj.toString());
				}
				break;

			default:
				break;
			}
		};
	};

}
