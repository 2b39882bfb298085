/*
 * Shows the logged-in member's transaction records ten at a time, fetched from
 * api_member_transactionRecord. Requests run on a dedicated HandlerThread through MyHandler, which
 * reads session and userID from LoginService together with mCurPage. MyHandler sends the raw reply
 * back to mHandler on the main thread. There AnalysisUtil.getTransRecord parses it, and onInitData
 * either appends the page and takes the server's page counters or falls back to an error dialog.
 * Both pull gestures go through onLoad, which asks for another page only while mCurPage is below
 * mTotalPage.
 */
package com.pelsatec.cat.activity.mymoneyfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.adapter.MyTransRecordAdapter;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.TransactionRecordData;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.TimeUtil;
import com.pelsatec.cat.view.pulltofreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionRecordActivity extends Activity implements View.OnClickListener, PullToRefreshListView.IXListViewListener {
	private PullToRefreshListView mListView;
	private List<Map<String, Object>> mList;
	private MyTransRecordAdapter mRecordAdapter;
	/**
	 * Page to request next. It is written on the main thread and read by MyHandler on the worker
	 * thread when building the request.
	 */
	private int mCurPage = 1;
	/**
	 * Starts at -1, so a pull before the first reply gives mCurPage 1 < -1 as false, and the
	 * "没有更多了" toast shows.
	 */
	private int mTotalPage = -1;
	private int mPageSize = 10;
	private List<Map<String, Object>> mLSList;
	/**
	 * Worker thread that owns the looper MyHandler runs on. onDestroy quits it.
	 */
	private HandlerThread mThread;
	private MyHandler myHandler;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Object obj = AnalysisUtil.getTransRecord(msg.obj.toString());
				onInitData(obj);
				break;

			default:
				break;
			}
		}
	};
	
	private void onInitData(Object obj) {

		if (obj instanceof TransactionRecordData) {
			TransactionRecordData recordBean = (TransactionRecordData) obj;
			if (recordBean != null) {
				mCurPage = recordBean.getPage();
				mTotalPage = recordBean.getTotalPage();
				mLSList = recordBean.getList();
				mList.addAll(mLSList);
				mRecordAdapter.notifyDataSetChanged();
				// Scrolls to the start of the new page. For page 3 with a page size of 10, the
				// position is (3-1)*10+1 = 21: the 20 earlier rows plus one.
				mListView.setSelection((mCurPage-1)*mPageSize+1);
			}
		} else {
			// Any result other than TransactionRecordData, including null, is shown as a dialog
			// with a single "确定" button. The page asked for goes back, so the next load asks
			// for it again.
			mCurPage--;
			Dialog.show((Header) obj,this,"确定", false);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_money_transaction_record);
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("交易记录");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd("交易记录");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting the looper ends the worker thread and drops any request messages still queued.
		mThread.quit();
	}
	
	private void initView() {
		mThread = new HandlerThread("record");
		mThread.start();
		myHandler = new MyHandler(mHandler, mThread.getLooper());
		// The first request is sent before mList and the adapter exist. The reply still cannot be
		// handled too early, because it goes to the main-looper handler, which cannot run until
		// onCreate returns.
		myHandler.sendEmptyMessage(100);
		
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		ImageView imgBtn = ((ImageView) findViewById(R.id.id_action_bar_left_btn));
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setBackgroundResource(R.drawable.arrowleft);
		mListView = (PullToRefreshListView) findViewById(R.id.id_trans_record_list);
		((TextView) findViewById(R.id.id_action_bar_center)).setText(R.string.mymoney_text_record);
		
		mList = new ArrayList<Map<String,Object>>();
		mRecordAdapter = new MyTransRecordAdapter(this, mList);
		mListView.setAdapter(mRecordAdapter);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Refresh does not reload page 1: like load-more, it requests the next page and appends
		// it.
		onLoad();
		
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}
	

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		// For example, with mCurPage 2 and mTotalPage 5, page 3 is requested. The indicators stop
		// after one second whether or not the reply has come back.
		if (mCurPage < mTotalPage) {
			mCurPage ++;
			myHandler.sendEmptyMessage(100);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mListView.stopRefresh();
					mListView.stopLoadMore();
					mListView.setRefreshTime(TimeUtil.getTime());
				}
			}, 1000);
		} else {
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime(TimeUtil.getTime());
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Runs the request on the looper it is given and posts the result to the handler passed in.
	 * Its field mHandler hides the activity's field of the same name.
	 */
	class MyHandler extends Handler {
		private Handler mHandler;
		public MyHandler(Handler h, Looper l) {
			super(l);
			mHandler = h;
		}
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// When Dialog.getFlag is false, nothing is sent back, so no reply reaches
				// onInitData.
				if (Dialog.getFlag(TransactionRecordActivity.this)) {
					Map<String,Object> map=new HashMap<String, Object>();
					String session=LoginService.getString(TransactionRecordActivity.this, "session", null);
					String userid=LoginService.getString(TransactionRecordActivity.this, "userID", null);
					map.put("session", session);
					map.put("userID", userid);
					map.put("page", mCurPage);
					map.put("pageSize", mPageSize);
					
					// Stays null if the post throws, and the null result is still sent back to the
					// main thread.
					String post = null;
					try {
						post = HttpUtil.post("api_member_transactionRecord", map);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message back_msg = Message.obtain();
					back_msg.what = 100;
					back_msg.obj = post;
					mHandler.sendMessage(back_msg);
				}
				
				break;

			default:
				break;
			}
		}
	}
}
