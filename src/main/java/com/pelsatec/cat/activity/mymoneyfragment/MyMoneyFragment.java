/*
 * Shows the signed-in user's money summary (total, today's income and total income) and sends taps
 * on its seven buttons to other screens. initData runs when the view is created and on every
 * resume. When Dialog.getFlag is true, it posts userID and session on a worker thread, and the
 * reply comes back through mHandler. There AnalysisUtil turns the reply into either a
 * BalanceShowBean for the three text views or a Header shown in a dialog. When the flag is false,
 * the three figures are set to "0.00". Pull-to-refresh reloads through the same path after one
 * second and then stamps the refresh time.
 */
package com.pelsatec.cat.activity.mymoneyfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.hotfragment.HotIntegralMall;
import com.pelsatec.cat.activity.login.LoginActivity;
import com.pelsatec.cat.activity.more.MyCodeActivity;
import com.pelsatec.cat.bean.BalanceShowBean;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.view.pullscrollview.PullDownElasticImp;
import com.pelsatec.cat.view.pullscrollview.PullDownScrollView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyMoneyFragment extends Fragment implements View.OnClickListener, PullDownScrollView.RefreshListener  {
	private TextView topTv;
	private TextView totalTv;
	private TextView todayTv;
	private TextView incomeTv;
	
	/**
	 * Tag put on messages from the fetch thread; handleMessage parses only messages carrying this
	 * value. Because it is static, every instance shares it.
	 */
	private static int arg = 100;
	private PullDownScrollView mPullDownScrollView;
	
	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied; the
		// SuppressLint covers this.
		View v = inflater.inflate(R.layout.cat_fragment_mymoney, null);
		this.initView(v);
		this.initData();
		return v;
	}

	private void initView(View v) {
		topTv = (TextView) v.findViewById(R.id.id_action_bar_center);
		topTv.setText(R.string.home_text_mymoney);
		
		mPullDownScrollView = (PullDownScrollView) v.findViewById(R.id.refresh_root);
		mPullDownScrollView.setRefreshListener(this);
		mPullDownScrollView.setPullDownElastic(new PullDownElasticImp(getActivity()));
		
		totalTv = (TextView) v.findViewById(R.id.mymoney_text_top_total);
		todayTv = (TextView) v.findViewById(R.id.mymoney_text_today);
		incomeTv = (TextView) v.findViewById(R.id.mymoney_text_income);
		
		v.findViewById(R.id.mymoney_btn_ticket).setOnClickListener(this);
		v.findViewById(R.id.mymoney_btn_balance).setOnClickListener(this);
		v.findViewById(R.id.mymoney_btn_reservation).setOnClickListener(this);
		v.findViewById(R.id.mymoney_btn_integral).setOnClickListener(this);
		v.findViewById(R.id.mymoney_btn_record).setOnClickListener(this);
		v.findViewById(R.id.mymoney_btn_detail).setOnClickListener(this);
		v.findViewById(R.id.mymoney_btn_code).setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here refreshes the figures after the user returns from any screen opened by
		// onClick.
		this.initData();
	}
	
	private void initData() {
		// Final because the worker thread's Runnable reads it.
		final Map<String,Object> map = new HashMap<String,Object>();
		String userid = LoginService.getString(getActivity(), "userID", null);
		String session = LoginService.getString(getActivity(), "session", null);
		if(Dialog.getFlag(getActivity())){
			map.put("userID", userid);
			map.put("session", session);
			new Thread(new Runnable() {
				public void run() {
					try {
						// HttpUtil.post blocks, hence the separate thread. If it throws, no
						// message is sent and the views keep their previous values.
						String string = HttpUtil.post("api_mybank_index",map);
						Message msg = Message.obtain();
						msg.arg1 = arg;
						msg.obj = string;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}else {
			totalTv.setText("0.00");
			todayTv.setText("0.00");
			incomeTv.setText("0.00");
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.arg1 == arg){
				// getBalanceShow returns a plain Object: a BalanceShowBean on success, and
				// anything else is cast to Header by getData.
				Object obj = AnalysisUtil.getBalanceShow(msg.obj.toString());
				getData(obj);
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		// Every click is logged under "mymoney" before the session check, including clicks that
		// end up at login.
		ClickUtil.onClickEvent(getActivity(), "mymoney", "click", v.getId()+"");
		Intent intent = new Intent();
		String session = LoginService.getSession(getActivity(), "session", null);
		// A null session sends any button to LoginActivity instead of its own screen.
		if(session == null){
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_from_bottom_in,R.anim.fade_out);
		}else {
			switch (v.getId()) {
			case R.id.mymoney_btn_ticket:	//我的优惠券
				ClickUtil.onClickEvent(getActivity(), "kClickCoupons", "click", v.getId()+"");
				intent.setClass(getActivity(), MyTicketActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.new_activity_in_from_right,R.anim.new_activity_out_to_left);
				break;
			case R.id.mymoney_btn_balance:	//我的账户余额
				ClickUtil.onClickEvent(getActivity(), "kClickBalance", "click", v.getId()+"");
				intent.setClass(getActivity(), MyBalanceActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.new_activity_in_from_right,R.anim.new_activity_out_to_left);
				break;
			case R.id.mymoney_btn_reservation:	//我的预约
				intent.setClass(getActivity(), ReservationListActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.new_activity_in_from_right,R.anim.new_activity_out_to_left);
				break;
			case R.id.mymoney_btn_integral:	//我的积分
				ClickUtil.onClickEvent(getActivity(), "kClickIntegral", "click", v.getId()+"");
				intent.setClass(getActivity(), HotIntegralMall.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.new_activity_in_from_right,R.anim.new_activity_out_to_left);
				break;
			case R.id.mymoney_btn_record:	//交易记录
				ClickUtil.onClickEvent(getActivity(), "kClickRecord", "click", v.getId()+"");
				intent.setClass(getActivity(), TransactionRecordActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.new_activity_in_from_right,R.anim.new_activity_out_to_left);
				break;
			case R.id.mymoney_btn_detail:	//投资详情
				intent.setClass(getActivity(), InvestDetailActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.new_activity_in_from_right,R.anim.new_activity_out_to_left);
				break;
			case R.id.mymoney_btn_code:	//我的邀请码
				ClickUtil.onClickEvent(getActivity(), "kClickCode", "click", v.getId()+"");
				intent.setClass(getActivity(), MyCodeActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.new_activity_in_from_right,R.anim.new_activity_out_to_left);
				break;
			default:
				break;
			}
		}
	}
	
	private void getData(Object obj){
		if(obj instanceof BalanceShowBean){
			BalanceShowBean balanceShowBean = (BalanceShowBean) obj;
			totalTv.setText(balanceShowBean.getTotalMoney());
			todayTv.setText(balanceShowBean.getTodayIncome());
			incomeTv.setText(balanceShowBean.getTotalIncome());
		}else {
			// Any result that is not a BalanceShowBean is cast to Header and shown with a single
			// confirm button.
			Dialog.show((Header) obj, getActivity(), "确定", false);
		}
	}

	@Override
	public void onRefresh(PullDownScrollView view) {
		// Both steps run on the main thread after 1000 ms. onLoad closes the refresh indicator
		// right after initData starts the request, so the indicator hides before the reply
		// arrives.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				initData();
				onLoad();
			}
		}, 1000);
	}
	
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// The pattern ends with a space, and the formatted text is handed to finishRefresh as the
		// last-update label.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		mPullDownScrollView.finishRefresh(str);
	}
}
