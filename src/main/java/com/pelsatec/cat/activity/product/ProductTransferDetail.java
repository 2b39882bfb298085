/*
 * Shows the details of one transfer listing and lets the user pick an amount, estimate income and
 * go on to buy it. onCreate takes transferId from the launching Intent and binds the views.
 * initData then posts transferId to the detail API on a background thread and hands the reply to
 * mHandler, tagged with arg1 = arg. setData fills the screen, stores allmoney and threshold for
 * the amount stepper, and starts a one-second Timer whose ticks refresh the countdown through
 * getTime until it ends. Until the reply arrives, projectId and time stay null, so the stepper and
 * the original-project link do nothing.
 */
package com.pelsatec.cat.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.login.LoginActivity;
import com.pelsatec.cat.activity.pay.MyBankBuyActivity;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.TransDetail;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.view.circleprogress.CircleProgressView;

import java.sql.Timestamp;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ProductTransferDetail extends Activity implements View.OnClickListener {
	private TextView txtYqnhView, txtSyqxView, txtZrjeView, txtZfsView,
			txtStartView, txtHkfsView, txtSyktfsView, txtJljssjView;
	private LinearLayout circleLayout;
	private CircleProgressView progressView;
	private TextView imgButtonView;
	private ImageButton del, add;
	private TextView txtShow;
	private TextView butLjyyView; // 立即预约

	private String sgm, sqx;
	private String transferId;
	private String financingRatio;
	/**
	 * Sale state, first taken from the Intent and then replaced by the detail's value; only "0"
	 * counts as still selling.
	 */
	private String isState;
	private String projectId; // 项目id
	/**
	 * Read once in initData; the buy button sends the user to login while either is null.
	 */
	private String mSession, mUserID;
	private Timer mTime;
	/**
	 * Transfer end time in epoch seconds, from the detail's overTime; getTime returns null while
	 * this is null or not positive.
	 */
	private Integer time;
	/**
	 * Tag put in arg1 of the detail reply so handleMessage can tell it from timer ticks, which use
	 * what = 101 and leave arg1 at 0.
	 */
	private int arg = 100;
	/**
	 * Upper bound for the amount stepper; stays 0 if the transfer amount is not a plain integer.
	 */
	private int allmoney;
	/**
	 * Step size of the amount stepper; stays 0 if the threshold text cannot be parsed, so steps
	 * then change nothing.
	 */
	private int threshold;

	/**
	 * Created as a field on the main thread, so handleMessage runs on the UI thread; the network
	 * thread and the timer thread both post here rather than touching views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == arg) {
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				// A missing header or an operTag other than "0" counts as a failed request, and
				// setData(null) leaves the screen unchanged.
				if (header != null && "0".equals(header.getOperTag())) {
					TransDetail detail = AnalysisUtil.getTransDetail(msg.obj
							.toString());
					setData(detail);
				} else {
					setData(null);
				}
			}
			// Timer tick: a null or "end" result from getTime stops the timer and marks the
			// transfer expired.
			if (msg.what == 101) {
				String date = getTime();
				if (date != null && !"end".equals(date)) {
					txtJljssjView.setText(date);
				} else {
					mTime.cancel();
					txtJljssjView.setText("已过期");
				}
			}
		};
	};

	private void setData(TransDetail detail) {
		if (detail != null) {
			projectId = detail.getProjectId();
			isState = detail.getIsState();
			txtYqnhView.setText(detail.getRate());// 预期年化
			txtSyqxView.setText(detail.getDeadline() + "天");// 剩余期限
			txtZrjeView.setText(detail.getTransferAmount() + ".00元");// 转让金额
			try {
				// A value such as "5000.50" throws here and leaves allmoney at its previous value.
				allmoney = Integer.valueOf(detail.getTransferAmount());
			} catch (Exception e) {
			}
			txtZfsView.setText(detail.getTotalNumber() + "份");// 总份数
			// Keeps only the first ten characters of the earnings time.
			txtStartView.setText(detail.getEarningsTime().substring(0, 10));
			txtHkfsView.setText(detail.getReturnModeName());
			try {
				// Keeps the text before the first "%", so "35%" becomes "35". If this fails,
				// financingRatio is left unchanged.
				financingRatio = detail.getFinancingRatio().split("%")[0];
			} catch (Exception e) {
			}
			// isState was just overwritten from the detail, so this tests the server's state, not
			// the Intent's.
			if (!isState.equals("0")) {
				butLjyyView.setClickable(false);
				butLjyyView.setBackgroundResource(R.drawable.purchase_out);
				progressView.setSellEndState();
			} else {
				// The progress ring is only set when a ratio was parsed above.
				if (financingRatio != null) {
					progressView.setSellingState(Integer.valueOf(financingRatio));
					butLjyyView.setBackgroundResource(R.drawable.purchase);
					progressView.invalidate();
				}
			}
			txtSyktfsView.setText(detail.getDealNumber() + "份");
			// 计算时间
			time = Integer.valueOf(detail.getOverTime());
			// Only starts the countdown when the end time is still ahead; the first tick fires at
			// once (delay 0), then every 1000 ms, each posting what = 101 for the handler.
			String date = getTime();
			// 转让剩余时间
			if (date != null && !"end".equals(date)) {
				// 每隔1s执行一次，模拟启动线程
				mTime = new Timer(true);
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						mHandler.sendEmptyMessage(101);
					}
				};
				mTime.schedule(task, 0, 1000);
			} else {
				txtJljssjView.setText("已过期");
			}
			 
			// The chosen amount starts at one threshold step, e.g. "1000元".
			txtShow.setText(detail.getThreshold());//文本框文字
			try {
				// Takes the text before "元", so "1000元" gives 1000; a null threshold gives 0.
				threshold=Integer.valueOf(detail.getThreshold()==null?"0":detail.getThreshold().split("元")[0]);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_money_zrxq);
		Intent intent = this.getIntent();
		transferId = intent.getStringExtra("transferId");
		isState = intent.getStringExtra("isState");
		initView();
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关掉界面时停掉倒计时，免得它还每秒发消息、留住这个界面
		if (mTime != null) {
			mTime.cancel();
		}
	}

	private void initView() {
		// 跳返回
		LinearLayout mBack = (LinearLayout) findViewById(R.id.id_action_left_layout);
		ImageView imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);

		findViewById(R.id.id_action_right_layout).setOnClickListener(this);
		TextView txtTopRightView = (TextView) findViewById(R.id.id_action_bar_right_txt);
		txtTopRightView.setVisibility(View.VISIBLE);
		txtTopRightView.setText("查看原项目");
		txtTopRightView.setTextColor(Color.parseColor("#42CFC8"));
		txtTopRightView.setTextSize(11);

		TextView txtCenterView = (TextView) findViewById(R.id.id_action_bar_center);
		txtCenterView.setText("转让详情");
		// 初始
		txtYqnhView = (TextView) findViewById(R.id.id_vip_zrxq_pre);
		txtSyqxView = (TextView) findViewById(R.id.id_vip_zrxq_xyqx_num);
		txtZrjeView = (TextView) findViewById(R.id.id_vip_zrxq_je_num);
		txtZfsView = (TextView) findViewById(R.id.id_vip_zrxq_zfs);
		txtStartView = (TextView) findViewById(R.id.id_vip_zrxq_qxr);
		txtHkfsView = (TextView) findViewById(R.id.id_vip_zrxq_hkfs);
		txtSyktfsView = (TextView) findViewById(R.id.id_vip_zrxq_syktfs_num);
		txtJljssjView = (TextView) findViewById(R.id.id_vip_zrxq_jljssj_num);
		// 进度条
		circleLayout = (LinearLayout) findViewById(R.id.vip_money_circle_layout);
		progressView = new CircleProgressView(this);
		progressView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mp);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		progressView.setLayoutParams(lp);
		circleLayout.addView(progressView);
		// 立即预约
		butLjyyView = (TextView) findViewById(R.id.id_ljyy);
		butLjyyView.setOnClickListener(this);
		// 计算收益
		imgButtonView = (TextView) findViewById(R.id.id_jssy);
		imgButtonView.setOnClickListener(this);
		txtShow = (TextView) findViewById(R.id.id_show);
		
		// 减少/增加金额
		del=(ImageButton) findViewById(R.id.id_del);
		add=(ImageButton) findViewById(R.id.id_add);
		del.setOnClickListener(this);
		add.setOnClickListener(this);
		
	}

	private void initData() {
		
		// Read only here, so a login made later is not seen until the activity is created again.
		mSession = LoginService.getString(this, "session", null);
		mUserID = LoginService.getString(this, "userID", null);
		// Network work runs off the UI thread; on failure the exception is only printed and no
		// message is sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("transferId", transferId);
				try {
					String result = HttpUtil.post("api_public_transfer_detail",
							map);
					Message msg = Message.obtain();
					msg.arg1 = arg;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			this.finish();
			overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;
		case R.id.id_action_right_layout:
			// projectId is null until the detail reply arrives, so taps before that do nothing.
			if (projectId != null) {
				Intent intent = new Intent(this, ProductDatailActivity.class);
				intent.putExtra("projectId", projectId);
				intent.putExtra("isNew", "0");
				this.startActivity(intent);
			}
			break;
		//减少
		case R.id.id_del:
			toChangeMoney(0);
			break;
		//增加
		case R.id.id_add:
			toChangeMoney(1);
			break;
		// 计算收益
		case R.id.id_jssy:
			toJsShow();
			break;
		// 立即预约
		case R.id.id_ljyy:
			if (mSession == null || mUserID == null) {
				closeActivity();
			}else{
			Intent intent = new Intent();
			intent.setClass(ProductTransferDetail.this, MyBankBuyActivity.class);
			intent.putExtra("projectId", projectId);
			// Passes the stepper text with its unit, e.g. "2000元".
			intent.putExtra("qgje", txtShow.getText().toString());
			intent.putExtra("earningsTime", txtStartView.getText().toString());
			intent.putExtra("buyMoney", "");
			intent.putExtra("transferId", transferId);
			this.startActivity(intent);
			overridePendingTransition(R.anim.new_activity_in_from_right,
					R.anim.new_activity_out_to_left);
			}
			break;
		}
	}
    
	/**
	 * 关闭页面
	 */
	private void closeActivity() {
		Toast.makeText(this, "请先登录您的账号", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, LoginActivity.class);
		this.startActivity(intent);
		this.finish();
	}
		/**
		 * 按起购金额增减
		 * i:0 减少, 1 增加
		 */
		private void toChangeMoney(int i) {
			// Stepping only works while the countdown is running. Example: threshold 1000,
			// allmoney 5000, showing "4500元": add gives 5500 ≥ 5000, so "5000元" and a toast;
			// subtract from "800元" gives -200 ≤ 0, so "0元".
			String date=getTime();
				if(date!=null&&!"end".equals(date)){
				String txt =txtShow.getText()==null?null:txtShow.getText().toString();
				if (txt!=null) {
				int value=Integer.valueOf(txt.split("元")[0]);
				if(i==0){
					int v=value-threshold;
					if(v<=0){
						txtShow.setText("0元");
						Toast.makeText(this, "最低不能低于：0元", Toast.LENGTH_SHORT).show();
					}else{
				txtShow.setText(v+"元");
					}
				}
				if(i==1){
					int v=value+threshold;
					if(v>=allmoney){
						txtShow.setText(allmoney+"元");
						Toast.makeText(this, "最高不能超过："+allmoney+"元", Toast.LENGTH_SHORT).show();
					}else{
				txtShow.setText(v+"元");
					}
				}
			}
		}
			}
		/**
		 * 计算收益
		 */
		@SuppressLint("InflateParams")
		private  void toJsShow() {
			// Builds a dialog prefilled with the chosen amount and the remaining days, both with
			// their units removed.
			View layout = LayoutInflater.from(this).inflate(R.layout.item_dialig, null);
			TextView txtClose = (TextView) layout.findViewById(R.id.id_js_close);// 关闭
			final TextView txtSy = (TextView) layout.findViewById(R.id.id_dialig_sy);// 方式1
			final TextView txtLx = (TextView) layout.findViewById(R.id.id_dialig_lx);// 方式2
			TextView buttonJs = (TextView) layout.findViewById(R.id.id_dialig_js);// 计算
			final EditText editTxtGm = (EditText) layout.findViewById(R.id.id_dialig_gm);// 购买金额
			final EditText editTxtQx = (EditText) layout.findViewById(R.id.id_dialig_qx);// 期限
			final AlertDialog dialog = new AlertDialog.Builder(this).
					setView(layout).show();
			sgm = txtShow.getText().toString().replace("元", "");
			sqx = txtSyqxView.getText().toString().replace("天", "");
			editTxtGm.setText(sgm);// 购买金额
			editTxtQx.setText(sqx);// 时间
			txtClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			buttonJs.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The annual rate is the text before "%", and dayRate = rate / 36500. Example:
					// rate 7.3, amount 10000, 30 days gives 0.0002 × 10000 × 30 = 60. Empty or
					// non-numeric fields throw and show the toast.
					String split = txtYqnhView.getText().toString().split("%")[0];
					try {
						float rate = Float.valueOf(split);
						float dayRate = rate / (100 * 365);
						// Fixed factor that does not depend on the listed rate, applied the same
						// way as dayRate.
						float dayRateConst = 9.589042e-06F;
						String gm = editTxtGm.getText().toString();
						String lx = editTxtQx.getText().toString();
						int fgm = Integer.valueOf(gm);
						int flx = Integer.valueOf(lx);
						// Results are shown with at most two decimals.
						NumberFormat nf=NumberFormat.getNumberInstance();
						nf.setMaximumFractionDigits(2);
						txtSy.setText(""+nf.format(fgm * dayRate * flx));
						txtLx.setText(""+nf.format(fgm * dayRateConst * flx));
					} catch (Exception e) {
						Toast.makeText(ProductTransferDetail.this, "金额或期限不能为空", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		/**
		 * 当前时间差
		 */
		@SuppressLint("SimpleDateFormat")
		public String getTime() {
			// Returns the time left as hours, minutes and seconds, "end" once it is not positive,
			// or null when time is unset or parsing fails. Hours are not folded into days, so two
			// days left shows "48时…".
			String times=null;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String endText;
			if(time!=null&&time>0){
			// 秒转毫秒
			long millis = time * 1000L;
			Timestamp ts = new Timestamp(millis);
			endText = format.format(ts);
			Date endTime;
			try {
				endTime = format.parse(endText);
				// Formatting and parsing the current time drops its milliseconds, so both dates
				// are whole seconds.
				Date now = format.parse(format.format(new Date()));
				// 日期的毫秒差
				long result = endTime.getTime() - now.getTime();
				// hour小时,minute分钟,second秒
				long hour = result / 3600000;
				long minute = (result - hour * 3600000) / 60000;
				long second = (result - hour * 3600000 - minute * 60000) / 1000;
				// All three parts are zero or negative only when less than one second is left or
				// the end has passed.
				if(hour<=0&&minute<=0&&second<=0){
				times="end";
				}else{
				times=hour + "时" + minute + "分" + second + "秒";
				}
			} catch (ParseException e) {
			}
			}
			return times;
		}
	}
