/*
 * Lets the user pick one of a project's available coupons and submit it with a transfer booking.
 * Network calls run on the "coupons" HandlerThread through MyHandler, which posts each reply back
 * to the main-thread mHandler under the same what code: 100 loads a page of coupons and 101
 * submits the selected one. initView reads projectId and mrID from the launching intent and queues
 * the first page load. Row clicks track the selection in mCurPostion and mCurFlag, which onClick
 * checks before sending 101. The worker thread is quit in onDestroy.
 */
package com.pelsatec.cat.activity.mymoneyfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.adapter.CouponsAdapter;
import com.pelsatec.cat.bean.CouponsBean;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.TimeUtil;
import com.pelsatec.cat.view.pulltofreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 可用优惠券的选择界面
 */
public class CouponsActivity extends Activity implements View.OnClickListener, PullToRefreshListView.IXListViewListener {
	private PullToRefreshListView mListView;
	private CouponsAdapter mCouponsAdapter;
	private int mCurPage =1;
	/**
	 * Stays -1 until the first page reply arrives, so a pull before then goes to the no-more
	 * branch of onLoad, since 1 < -1 is false.
	 */
	private int mTotalPage = -1;
	private int mPageSize = 10;
	private List<Map<String, Object>> mList;
	private HandlerThread mThread;
	private MyHandler myHandler;
	private String projectId;
	private int mCurPostion = -1;
	private boolean mCurFlag;
	private Drawable mCurBack;
	private View mCurView;
	private String mrID;

	/**
	 * Runs on the main thread. what 100 carries a coupon-page reply and what 101 carries the reply
	 * to a booking submission, both as raw strings.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 100:
				Object obj = AnalysisUtil.getCoupons(msg.obj.toString());
				onInitData(obj);
				break;
			case 101:
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				// Shows the server header in a dialog whatever its status, so the user sees the
				// outcome of the booking.
				Dialog.show(header, CouponsActivity.this, "确定", true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * mCurPostion is -1 until a row is clicked. Clicking the same row again toggles its highlight,
	 * using mCurFlag and a comparison of the row background with mCurBack; mCurFlag is true while
	 * that row is unselected. Clicking a different row clears the highlight on the previously
	 * clicked view.
	 */
	private void onItemListClick(View v, int postion) {
		if(mCurPostion == -1){
			mCurPostion = postion;
			v.findViewById(R.id.id_coupons_layout).setBackgroundResource(R.drawable.tj_select);
			mCurBack = v.getBackground();
		}
		else if(mCurPostion == postion){
			Drawable back = v.getBackground();
			if(mCurFlag){
				if(back.equals(mCurBack))
					v.findViewById(R.id.id_coupons_layout).setBackgroundResource(R.drawable.tj_select);
				else
					v.findViewById(R.id.id_coupons_layout).setBackgroundResource(R.drawable.tj_not_select);
				mCurFlag=false;
			}
			else{
				if(back.equals(mCurBack))
					v.findViewById(R.id.id_coupons_layout).setBackgroundResource(R.drawable.tj_not_select);
				else
					v.findViewById(R.id.id_coupons_layout).setBackgroundResource(R.drawable.tj_select);
				mCurFlag=true;
			}
			mCurPostion = postion;
		}
		else if(mCurPostion != postion && mCurPostion != -1){
			mCurPostion = postion;
			mCurFlag = false;
			if(mCurView != null)
				mCurView.findViewById(R.id.id_coupons_layout).setBackgroundResource(R.drawable.tj_not_select);
			v.findViewById(R.id.id_coupons_layout).setBackgroundResource(R.drawable.tj_select);
		}
		// Remembered so the next different selection can clear this row's highlight, and the
		// next click on it can tell its current background.
		mCurView = v;
		mCurBack = v.getBackground();
		Log.i("main", "postion:"+postion);
	}

	/**
	 * A CouponsBean has its rows appended to mList, so earlier pages stay in the list. Anything
	 * else is treated as a Header and shown in a dialog.
	 */
	private void onInitData(Object obj) {
		if(obj instanceof CouponsBean){
			CouponsBean bean = (CouponsBean)obj;
			if(bean != null){
				mCurPage = bean.getPage();
				mTotalPage = bean.getTotalPage();
				List<Map<String, Object>> tmpList = bean.getList();
				Log.i("main", "msg.obj.toString():"+tmpList.size());
				mList.addAll(tmpList);
				mCouponsAdapter.notifyDataSetChanged();
				// Scrolls to the first row of the page just loaded. For page 2 with a page size of
				// 10, that is position (2-1)*10+1 = 11, where the extra 1 skips the list's leading
				// position.
				mListView.setSelection((mCurPage-1)*mPageSize+1);
			}
		}else{
			Dialog.show((Header) obj, this, "确定", true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_coupons);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("可用优惠卷");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("可用优惠卷");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the worker looper, so messages still queued to MyHandler are not processed after
		// this.
		mThread.quit();
	}

	// 初始化界面布局
	private void initView() {
		projectId = getIntent().getStringExtra("projectId");
		mrID = getIntent().getStringExtra("mrID");
		Log.i("main", "projectId:"+projectId+",mrId:"+mrID);
		mThread = new HandlerThread("coupons");
		mThread.start();
		// MyHandler gets the worker looper so its network calls run off the main thread, and it
		// gets mHandler so it can pass results back.
		myHandler = new MyHandler(mHandler, mThread.getLooper());
		myHandler.sendEmptyMessage(100);
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		ImageView imgBtn = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setBackgroundResource(R.drawable.arrowleft);
		mListView = (PullToRefreshListView) findViewById(R.id.id_trans_record_list);
		TextView centerTxt = (TextView) findViewById(R.id.id_action_bar_center);
		centerTxt.setText("可用优惠卷");
		findViewById(R.id.id_coupons_btn).setOnClickListener(this);
		mList = new ArrayList<Map<String, Object>>();
		mCouponsAdapter = new CouponsAdapter(this, mList);
		mListView.setAdapter(mCouponsAdapter);
		mListView.setXListViewListener(this);
		// Only pull-down is enabled. onRefresh loads the next page, so pulling down appends rows
		// rather than reloading.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int postion,
					long id) {
				onItemListClick(view, postion);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every click is logged to analytics, with the view id as the label, before it is handled.
		ClickUtil.onClickEvent(CouponsActivity.this, "Coupons",
				"click", v.getId() + "");
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			finish();
			break;
		case R.id.id_coupons_btn:
			Log.i("main", "coupons:"+mCurPostion+",projectId:"+projectId);
			// -1 means nothing is selected, and mCurFlag that the row was unselected again. Because
			// list positions are offset by one, a valid selection is at least 1 and maps to mList
			// index mCurPostion-1.
			if(projectId == null || mCurPostion <= 0 || mCurFlag){
				Toast.makeText(this, "参数传错了", Toast.LENGTH_SHORT).show();
				return;
			}
			Log.i("main", "coupons_id:"+String.valueOf(mList.get(mCurPostion-1)));
			myHandler.sendEmptyMessage(101);
			break;
		}
	}

	/**
	 * Runs on the worker looper. Each case builds its request from the stored login values and the
	 * activity's fields, posts it, and forwards the raw reply, or null if the post threw.
	 */
	class MyHandler extends Handler {
		private Handler mHandler;

		public MyHandler(Handler h, Looper l) {
			super(l);
			mHandler = h;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				boolean flag = Dialog.getFlag(CouponsActivity.this);
				// When Dialog.getFlag returns false, no request is made and no reply is sent, so
				// the list stays as it is.
				if (flag) {
					Map<String, Object> map = new HashMap<String, Object>();
					String session = LoginService.getString(
							CouponsActivity.this, "session", null);
					String userID = LoginService.getString(
							CouponsActivity.this, "userID", null);
					map.put("session", session);
					map.put("userID", userID);
					map.put("projectId", projectId);
					// mCurPage is read here after onLoad has already advanced it, so each 100
					// message fetches the page that onLoad chose.
					map.put("page", mCurPage);
					map.put("pageSize", mPageSize);
					map.put("isTransfer", 1);
					String result = null;
					try {
						result = HttpUtil.post("api_member_project_coupons", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message backM = Message.obtain();
					backM.what = 100;
					backM.obj = result;
					mHandler.sendMessage(backM);
				}
				break;
			case 101:
				flag = Dialog.getFlag(CouponsActivity.this);
				if (flag) {
					Map<String, Object> map = new HashMap<String, Object>();
					String session = LoginService.getString(
							CouponsActivity.this, "session", null);
					String userID = LoginService.getString(
							CouponsActivity.this, "userID", null);
					map.put("session", session);
					map.put("userID", userID);
					map.put("projectId", projectId);
					map.put("mrID", mrID);
					// Uses the same position-to-index mapping as onClick, which has already
					// rejected positions below 1.
					map.put("mCouponsId", mList.get(mCurPostion-1).get("mCouponsId"));
					String result = null;
					try {
						result = HttpUtil.post("api_member_transfer_bespeak", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message backM = Message.obtain();
					backM.what = 101;
					backM.obj = result;
					mHandler.sendMessage(backM);
				}
				break;
			default:
				break;
			}
		}
	}
	@Override
	public void onRefresh() {
		onLoad();
	}

	/**
	 * Does nothing; pull-up loading is disabled in initView.
	 */
	@Override
	public void onLoadMore() {
	}
	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// With mCurPage 1 and mTotalPage 3, a pull moves to page 2 and requests it, then stops the
		// indicators a second later whether or not the reply has arrived. Once the last page is
		// loaded, it stops them at once and shows a toast.
		if(mCurPage < mTotalPage){
			mCurPage += 1;
			myHandler.sendEmptyMessage(100);
			mHandler.postDelayed(new Runnable(){

				@Override
				public void run() {
					mListView.stopRefresh();
					mListView.stopLoadMore();
					mListView.setRefreshTime(TimeUtil.getTime());
				}
				
			}, 1000);
		}else{
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime(TimeUtil.getTime());
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
		}

	}
}
