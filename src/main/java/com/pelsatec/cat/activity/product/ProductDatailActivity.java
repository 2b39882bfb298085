/*
 * Shows one product's detail screen: onCreate reads the projectId and isNew extras, picks the new
 * or old layout, builds the views, then initData posts the project id from a background thread.
 * The reply comes back through mHandler, which parses it and calls setData to fill the labels, the
 * three tab web views and the progress ring. setData also starts a one-second Timer whose ticks
 * return to mHandler to refresh the countdown through getTime. The labels setData writes are later
 * read by the return calculator dialog and by the purchase intent built in toBuy.
 */
package com.pelsatec.cat.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.login.LoginActivity;
import com.pelsatec.cat.activity.pay.MyBankBuyActivity;
import com.pelsatec.cat.bean.Detail;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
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

/**
 * 产品详情
 * 
 */
public class ProductDatailActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout mBack;
	
	/**
	 * Only "1" selects the new layout; any other value, including a missing extra, shows the old
	 * one.
	 */
	private String isNew;
	
	private LinearLayout isNewLayout;
	private RelativeLayout isOldLayout;
	private String projectId;

	private TextView txtTopView;
	private TextView txtStartView;
	private TextView txtEndView;
	private TextView txtStart;
	private TextView txtEnd;
	private TextView surplusAmount;
	
	private TextView txtTzqxView;
	private TextView txtMoneyView;
	private TextView txtNumView;
	private TextView txtQgjeView;
	private TextView txtNhsyView;
	private TextView txtEndTime;
	
	/**
	 * Read once in initData and checked by GotoBuy, so a login made after this screen opened is
	 * not seen until the screen is created again.
	 */
	private String mSession;
	private String mUserID;
	private Timer mTime;
	/**
	 * Seconds since the epoch at which sales end, taken from the detail's overTime; getTime turns
	 * it into a countdown.
	 */
	private Integer time;
	
	private WebView webtab1;
	private WebView webtab2;
	private WebView webtab3;
	
	private TextView mTabView1;
	private TextView mTabView2;
	private TextView mTabView3;
	

	private String circleNum;
	private String isState;
	private TextView calculator;
	private TextView nowBuy;
	private CircleProgressView progressView;
	
	
	private String tabContent1;
	private String tabContent2;
	private String tabContent3;

	private TabHost tabHost;

	/**
	 * Calculator defaults: the displayed threshold and term with their 元 and 天 suffixes stripped.
	 */
	private String sgm;
	private String sqx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_money_detail);
		Intent intent = getIntent();
		isNew = intent.getStringExtra("isNew");
		projectId = intent.getStringExtra("projectId");
		initView();
		if("1".equals(isNew)) {
			isNewLayout.setVisibility(View.VISIBLE);
			isOldLayout.setVisibility(View.GONE);
		} else {
			isNewLayout.setVisibility(View.GONE);
			isOldLayout.setVisibility(View.VISIBLE);
		}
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

	/**
	 * Tag put in msg.arg1 to mark the detail reply; timer ticks use what = 101 and leave arg1 at
	 * 0, so the two branches below do not overlap.
	 */
	private int arg = 100;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == arg) {
				// Only an operTag of "0" leads to setData; a missing header or another tag leaves
				// the screen unfilled, and parse errors are swallowed.
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				if (header == null)
					return;
				if("0".equals(header.getOperTag())) {
					try {
						Detail detail = AnalysisUtil.getDetail(msg.obj.toString());
						setData(detail);
					} catch (Exception e) {
					}
				}
			}
			
			// Each tick re-runs getTime, so the label counts down once per second.
			if(msg.what == 101) {
				String date = getTime();
				if(date == null || "end".equals(date)) {
					
					txtEndTime.setText("已过期");
					
				} else {
					
					txtEndTime.setText(date);
					
				}
			}
		}
	};
	
	
	/**
	 * 设置数据
	 */
	@SuppressLint("CutPasteId")
	private void setData(Detail detail) {
		// A null detail leaves every view as laid out.
		if(detail == null)
			return;
		
		txtNhsyView.setText(detail.getRate());
		txtTzqxView.setText(detail.getDeadline() + "天");
		txtQgjeView.setText(detail.getThreshold() + "元");
		txtNumView.setText(detail.getHistoryNumber() + "人");
		txtMoneyView.setText(detail.getHistoryAmount() + "元");
		txtStartView.setText(detail.getEarningsTime_show());
		txtEndView.setText(detail.getReturnModeName());
		
		txtStart.setText(detail.getEarningsTime());
		txtEnd.setText(detail.getReturnModeName());
		
		surplusAmount.setText(detail.getSurplusAmount() + "元");
		
		// time must be set before getTime is called, here and in every timer tick; a non-numeric
		// overTime throws and skips the countdown, leaving txtEndTime unchanged.
		try {
			time = Integer.valueOf(detail.getOverTime());
			String date = getTime();
			if(date == null || "end".equals(date)) {
				
				txtEndTime.setText("已过期");
				
			} else {
				
				// A daemon Timer so it does not keep the process alive; its task only posts
				// message 101 so view updates happen on the handler's thread, and the first tick
				// fires at once with a 1000 ms period.
				mTime = new Timer(true);
				TimerTask task =new TimerTask(){
					public void run() {
						mHandler.sendEmptyMessage(101);
				     }
				};
				mTime.schedule(task, 0, 1000);
				
			}
		} catch (Exception e) {
		}
		
		
		circleNum = detail.getFinancingRatio();
		isState = detail.getIsState();
		
		tabContent1 = detail.getGeneralSituation();
		// Each section's HTML from the detail is wrapped in a bare html and body and loaded with a
		// UTF-8 content type.
		webtab1.loadData("<html><body>" + tabContent1 + "</body></html>", "text/html; charset=UTF-8", null);
		
		tabContent2 = detail.getIntroduction();
		webtab2.loadData("<html><body>" + tabContent2 + "</body></html>", "text/html; charset=UTF-8", null);
		
		tabContent3 = detail.getSafeGuardMeasures();
		webtab3.loadData("<html><body>" + tabContent3 + "</body></html>", "text/html; charset=UTF-8", null);
		// isState "1" marks the product as sold out: the ring shows the ended state, the buy
		// button stops taking clicks and the remaining amount is forced to 0元.
		if(isState.equals("1")){
			progressView.setSellEndState();
			nowBuy.setClickable(false);
			nowBuy.setBackgroundResource(R.drawable.purchase_out);
			surplusAmount.setText("0元");
		}
		else if(circleNum!=null){
			// The ring takes the integer before '%' in financingRatio, e.g. "45%" gives 45.
			progressView.setSellingState(Integer.valueOf(circleNum.split("%")[0]));
			nowBuy.setBackgroundResource(R.drawable.purchase);
		}
		
		mTabView1.setVisibility(View.GONE);
		mTabView2.setVisibility(View.GONE);
		mTabView3.setVisibility(View.GONE);
		
	}

	/** 初始化view	 */
	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.id_action_left_layout);
		isNewLayout = (LinearLayout) findViewById(R.id.shop_money_detail_new);
		isOldLayout = (RelativeLayout) findViewById(R.id.shop_money_detail_old);
		ImageView imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setVisibility(View.VISIBLE);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		mBack.setOnClickListener(this);
		
		txtTopView = (TextView) findViewById(R.id.id_action_bar_center);
		txtTopView.setText("产品详情");
		TextView txtTopRightView = (TextView) findViewById(R.id.id_action_bar_right_txt);
		txtTopRightView.setVisibility(View.VISIBLE);
		txtTopRightView.setTextSize(13);
		txtTopRightView.setText(R.string.product_invest_user);
		txtTopRightView.setTextColor(getResources().getColor(R.color.text_green));
		txtTopRightView.setOnClickListener(this);
		
		txtStartView = (TextView) findViewById(R.id.id_all_qxr);
		txtEndView = (TextView) findViewById(R.id.id_all_hkfs);
		surplusAmount = (TextView) findViewById(R.id.shop_money_detail_surplusamount);
		calculator = (TextView) findViewById(R.id.shop_money_detail_calculator);
		nowBuy = (TextView) findViewById(R.id.shop_money_detail_nowBuy);
		calculator.setOnClickListener(this);
		nowBuy.setOnClickListener(this);
		
		txtStart = (TextView) findViewById(R.id.id_all_qxr_r);
		txtEnd = (TextView) findViewById(R.id.id_all_hkfs_r);
		// The progress ring is created in code and added to the old layout, full width and
		// right-aligned, so it only appears when isOldLayout is visible.
		progressView=new CircleProgressView(this);
		progressView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
		RelativeLayout.LayoutParams   lp=new RelativeLayout.LayoutParams(mp);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		progressView.setLayoutParams(lp);
		isOldLayout.addView(progressView);
		txtMoneyView = (TextView) findViewById(R.id.id_all_lsrzjr);
		txtNumView = (TextView) findViewById(R.id.id_all_num);
		txtQgjeView = (TextView) findViewById(R.id.id_all_detail_je_num);
		txtTzqxView = (TextView) findViewById(R.id.id_all_detail_xyqx_num);
		txtNhsyView = (TextView) findViewById(R.id.id_all_detail_pre);
		txtEndTime = (TextView) findViewById(R.id.id_detail_time);
				
		webtab1 = (WebView) findViewById(R.id.tab_web1);
		webtab2 = (WebView) findViewById(R.id.tab_web2);
		webtab3 = (WebView) findViewById(R.id.tab_web3);
		
		mTabView1 = (TextView) findViewById(R.id.id_tab1_imgtxt);
		mTabView2 = (TextView) findViewById(R.id.id_tab2_imgtxt);
		mTabView3 = (TextView) findViewById(R.id.id_tab3_imgtxt);
		
		tabHost = (TabHost) findViewById(R.id.detailTabHost);
		// setup() must run before addTab because this TabHost is found by id rather than hosted by
		// a TabActivity.
		tabHost.setup();
		View indicator1 = getLayoutInflater().inflate(R.layout.item_tabhost_tab,null);
		((TextView)indicator1.findViewById(R.id.tab_tv)).setText("基本概况");
		// 将布局文件导入
		View indicator2 = getLayoutInflater().inflate(R.layout.item_tabhost_tab,null);
		((TextView)indicator2.findViewById(R.id.tab_tv)).setText("项目描述");
		View indicator3 = getLayoutInflater().inflate(R.layout.item_tabhost_tab,null);
		((TextView)indicator3.findViewById(R.id.tab_tv)).setText("资金保障");
		// Each tab uses its title as its tag and shows a section already present in the content
		// view.
		tabHost.addTab(tabHost.newTabSpec("基本概况").setIndicator(indicator1).setContent(R.id.id_tab1_layout));
		tabHost.addTab(tabHost.newTabSpec("项目描述").setIndicator(indicator2).setContent(R.id.id_tab2_layout));
		tabHost.addTab(tabHost.newTabSpec("资金保障").setIndicator(indicator3).setContent(R.id.id_tab3_layout));
		
		
	}

	/*** 初始化数据	 */
	private void initData() {
		
		mSession = LoginService.getString(this, "session", null);
		mUserID = LoginService.getString(this, "userID", null);
		
		// The network call runs off the main thread and its raw reply goes to mHandler tagged with
		// arg; failures are only printed, leaving the screen unfilled with no retry.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("projectId", projectId);
				try {
					String s = HttpUtil.post("api_public_project_detail", map);
					Message msg = Message.obtain();
					msg.arg1 = arg;
					msg.obj = s;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		).start();		
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right, R.anim.close_activity_out_to_left);
			break;
		case R.id.id_action_bar_right_txt:
			Intent intent = new Intent(this,ProductInvestUser.class);
			intent.putExtra("projectId", projectId);
			startActivity(intent);
			overridePendingTransition(R.anim.new_activity_in_from_right, R.anim.new_activity_out_to_left);
			break;
		case R.id.shop_money_detail_calculator:
			calculatorDialogShow();
			break;
		case R.id.shop_money_detail_nowBuy:
			// The click is recorded before the login check, so it counts even when the user is
			// sent to log in.
			ClickUtil.onClickEvent(this, "kPay", "click", v.getId()+"");
			GotoBuy();
			break;
		default:
			break;
		}
	}
	
	private void GotoBuy() {
		// Both stored values are needed; otherwise closeActivity shows a toast, opens the login
		// screen and finishes this one.
		if (mSession != null && mUserID != null) {
			toBuy();
		} else {
			closeActivity();
		}
	}
	
	/**
	 * 进入购买界面
	 */
	private void toBuy() {
		Intent mIntent = new Intent(this, MyBankBuyActivity.class);
		mIntent.putExtra("projectId", projectId);
		// Passes the label text as shown, with its 元 suffix, e.g. "100元", plus the earnings start
		// text; buyMoney and transferId go as empty strings.
		mIntent.putExtra("qgje", txtQgjeView.getText());
		mIntent.putExtra("earningsTime", txtStart.getText());
		mIntent.putExtra("buyMoney", "");
		mIntent.putExtra("transferId", "");
		startActivity(mIntent);
		overridePendingTransition(R.anim.new_activity_in_from_right, R.anim.new_activity_out_to_left);
	}

	/**
	 * 关闭当前界面
	 */
	private void closeActivity() {
		Toast.makeText(this, "请先登录您的账号", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 获取结束时间
	 * @return 时间
	 */
	@SuppressLint("SimpleDateFormat")
	public String getTime() {
		// Returns null when time is not positive or parsing fails, "end" once the countdown is
		// spent, and otherwise the remaining time as 距离结束时间…时…分…秒.
		SimpleDateFormat format =  new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String times = null;
		if(time.intValue() > 0) {

	        long millis = time.intValue() * 1000l;

	        // Timestamp takes epoch milliseconds, hence the factor 1000 on the stored seconds.
	        Timestamp timestamp =new Timestamp(millis);//结束时间

	        String endText = format.format(timestamp);//时间格式化
			try {
				// Formatting and then parsing both instants drops their milliseconds, so diff is a
				// whole number of seconds.
				Date endTime = format.parse(endText);
				Date now = format.parse(format.format(new Date()));
				
		        long diff = endTime.getTime() - now.getTime();
		
		        // Hours are not capped at 24, so a two-day gap shows as 48时. For example, diff =
		        // 3,725,000 ms gives 1时2分5秒.
		        long hour = diff / (60 * 60 * 1000);
		
		        long min = ((diff / (60 * 1000)) - hour * 60);
		
		        long sec = (diff / 1000 - hour * 60 * 60 - min * 60);
		        
		        // With diff in whole seconds, any diff of 0 or less yields "end"; e.g. diff =
		        // -5000 gives hour 0, min 0 and sec -5.
		        if(hour <= 0 && min <=0 && sec <= 0) {
		        	
		        	times = "end";
		        	
		        } else {
		
		        	times = "距离结束时间" + hour + "时" + min + "分" + sec + "秒";
		        }
		        
			} catch (ParseException e) {
			}
	        
		}
		
		return times;
		
	}

	/**
	 * 收益计算器dialog悬浮置顶
	 */
	@SuppressLint("InflateParams")
	private void calculatorDialogShow() {
		View view = LayoutInflater.from(this).inflate(R.layout.item_dialig, null);
		final TextView txtClose = (TextView) view.findViewById(R.id.id_js_close);
		final TextView txtSy = (TextView) view.findViewById(R.id.id_dialig_sy);
		final TextView txtLx = (TextView) view.findViewById(R.id.id_dialig_lx);
		final TextView buttonJs = (TextView) view.findViewById(R.id.id_dialig_js);
		final EditText editTxtGm = (EditText) view.findViewById(R.id.id_dialig_gm);
		final EditText editTxtQx = (EditText) view.findViewById(R.id.id_dialig_qx);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).show();
		
		// Pre-fills from the labels setData wrote; before data arrives these hold the layout's own
		// text.
		sgm = txtQgjeView.getText().toString().replace("元", "");
		sqx = txtTzqxView.getText().toString().replace("天", "");
		
		editTxtGm.setText(sgm);
		editTxtQx.setText(sqx);
		
		txtClose.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		buttonJs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String split = txtNhsyView.getText().toString().split("%")[0];
				try {
					// The annual rate before '%' is divided by 36500 (365 days times 100) to get a
					// daily fraction; e.g. "12%" with 10000 for 30 days gives 10000 × 12/36500 ×
					// 30 ≈ 98.63.
					float dayRate = Float.valueOf(split)/36500;
					// The second result uses this fixed daily factor in place of the product's
					// rate.
					float dayRateConst=9.589042e-6f;
					String gm = editTxtGm.getText().toString();
					String lx = editTxtQx.getText().toString();
					// Both fields must be whole numbers; empty or non-integer input, or a rate
					// label with no number before '%', lands in the catch and shows the toast.
					int fgm = Integer.valueOf(gm);
					int flx = Integer.valueOf(lx);
					NumberFormat nf= NumberFormat.getNumberInstance();
					// Results show at most two decimals, grouped by the default locale.
					nf.setMaximumFractionDigits(2);
					txtSy.setText(""+nf.format(fgm * dayRate * flx));
					txtLx.setText(""+nf.format(fgm * dayRateConst * flx));
				} catch (Exception e) {
					Toast.makeText(ProductDatailActivity.this, "金额或期限不能为空", Toast.LENGTH_SHORT).show();
				}
							
			}
		});
		
	}
	
}
