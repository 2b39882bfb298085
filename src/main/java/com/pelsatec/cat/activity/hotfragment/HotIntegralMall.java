/*
 * Shows the member's point balance and a paged list of mall items, and lets the user exchange
 * points for an item. All network calls run on a background HandlerThread through MyHandler, which
 * posts each reply back to the main-thread mHandler under the same message code. List pages are
 * appended to mLists, and pulling down requests the next page rather than reloading. An exchange
 * reply is not parsed; it only triggers a balance reload, which refetches the current list page
 * and keeps just its scores. onStartNet must run before onRefresh or an item click, because both
 * send to myHandler.
 */
package com.pelsatec.cat.activity.hotfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.adapter.HotIntegralMallAdapter;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.IntegralMallBean;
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

@SuppressLint("InflateParams")
public class HotIntegralMall extends Activity implements PullToRefreshListView.IXListViewListener {

	/**
	 * Runs on the main looper. It takes the replies that MyHandler posts back under the same what
	 * codes: 100 is a list page, 101 is a finished exchange, and 9999 is a balance reload. A null
	 * reply (the post threw) leaves the page as it is.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				if (msg.obj != null) {
					onEndNet(msg.obj.toString());
				}
				break;
			case 101:
				// The exchange reply in msg.obj is ignored here; success or failure is only
				// reflected by the balance that the following reload brings back.
				onRefreshNum();
				break;
			case mTxtNum:
				if (msg.obj != null) {
					onEndRefreshNum(msg.obj.toString());
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Handles a balance reload: only the score label and mScores change, and the item list is left
	 * untouched even though the reply carries a page.
	 */
	protected void onEndRefreshNum(String str) {
		Object obj = AnalysisUtil.getIntegralMall(str);
		if (obj instanceof IntegralMallBean) {
			IntegralMallBean integralMallBean = (IntegralMallBean) obj;
			mTxtIntegralMallNum.setText(integralMallBean.getScores()+ "");
			mScores = integralMallBean.getScores();
		} else {
			// A non-bean result from AnalysisUtil is treated as an error Header and shown in a
			// dialog.
			Dialog.show((Header) obj, this, "确定", false);
		}

	}

	protected void onRefreshNum() {
		myHandler.sendEmptyMessage(mTxtNum);
	}

	/**
	 * Besides the balance, this stores the server's page count, which onRefresh compares against.
	 */
	protected void onEndNet(String str) {
		Object obj = AnalysisUtil.getIntegralMall(str);
		if (obj instanceof IntegralMallBean) {
			IntegralMallBean integralMallBean = (IntegralMallBean) obj;
			mScores = integralMallBean.getScores();
			mTotalPage = integralMallBean.getTotalPage();
			mTxtIntegralMallNum.setText(integralMallBean.getScores()+ "");
			// Appends rather than replaces, so each fetched page adds to the items already shown.
			mLists.addAll(integralMallBean.getList());
			mHotIntegralMallAdapter.notifyDataSetChanged();
			// Scrolls to the first row of the page just added, e.g. page 2 with size 10 gives
			// (2-1)*10+1 = 11.
			mListView.setSelection((mCurPage-1)*mPageSize+1);
		} else {
			Dialog.show((Header) obj, this, "确定", false);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_mall);
		// initView must come first: the replies that onStartNet triggers write into
		// mTxtIntegralMallNum, mLists and the adapter.
		initView();
		onStartNet();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The analytics page name is read from the title text that initView sets.
		MobclickAgent.onPageStart(vTxt.getText().toString());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(vTxt.getText().toString());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the background looper, so network requests that are still queued on it are
		// dropped.
		mThread.quit();
	}

	private void initView() {
		ImageView imgBtn = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setBackgroundResource(R.drawable.arrowleft);

		findViewById(R.id.id_action_left_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		vTxt = (TextView) findViewById(R.id.id_action_bar_center);
		vTxt.setText(R.string.integral_mall);
		
		mLists = new ArrayList<Map<String, Object>>();
		mTxtIntegralMallNum = (TextView) findViewById(R.id.id_integral_mall_num);
		mListView = (PullToRefreshListView) findViewById(R.id.id_integral_mall_list);
		mListView.setXListViewListener(this);
		// Only pull-down is enabled; onRefresh uses it to load the next page, and onLoadMore does
		// nothing.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		
		// A single builder is shared; each item click resets its title and both buttons before
		// showing it.
		dialogBuilder = new AlertDialog.Builder(this);
		
		mHotIntegralMallAdapter = new HotIntegralMallAdapter(this, mLists);
		mListView.setAdapter(mHotIntegralMallAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					final int position, long id) {
				// List positions run one ahead of mLists indices, so position 1 is item 0.
				final Map<String, Object> map = mLists.get(position-1);
				dialogBuilder.setTitle(map.get("title") + "\n需要" + map.get("scores")+"积分");
				dialogBuilder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								// The balance check and the exchange only happen when
								// Dialog.getFlag returns true; otherwise the dialog simply closes.
								if(Dialog.getFlag(HotIntegralMall.this)){
									// Compares against mScores as of the last reply, e.g. a
									// balance of 50 and an item costing 80 shows the not-enough
									// toast, and no request is sent.
									if (mScores < Integer.valueOf(map.get("scores").toString())) {
										Toast.makeText(HotIntegralMall.this, "积分不够", Toast.LENGTH_SHORT).show();
									} else {
										Message msg = new Message();
										msg.what = 101;
										msg.obj = map.get("id");
										// The item id goes to the background thread, which posts
										// it as mID.
										myHandler.sendMessage(msg);
								}
								}
								dialog.dismiss();
							}
						});
				dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialogBuilder.show();
			}
		});
	}

	/**
	 * Network calls run on this HandlerThread through MyHandler; onDestroy quits it. The first page
	 * is requested only when Dialog.getFlag allows it.
	 */
	private void onStartNet() {
		mThread = new HandlerThread("individualitycat");
		mThread.start();
		myHandler = new MyHandler(mHandler, mThread.getLooper());
		if (Dialog.getFlag(this)) {
			myHandler.sendEmptyMessage(100);
		}

	}

	/**
	 * Runs on mThread's looper, so blocking HTTP posts happen here. The reply string, or null if
	 * the post threw, is returned to the main handler under the same code.
	 */
	class MyHandler extends Handler {

		private Handler mHandler;

		public MyHandler(Handler handler, Looper looper) {
			super(looper);
			this.mHandler = handler;
		}

		@Override
		public void handleMessage(Message msg) {
			// Credentials are read again for each request; when they are missing, empty strings
			// are sent.
			String userid = LoginService.getString(HotIntegralMall.this, "userID", "");
			String session = LoginService.getString(HotIntegralMall.this, "session", "");

			switch (msg.what) {
			case 100:
				Map<String, Object> map100 = new HashMap<String, Object>();
				map100.put("session", session);
				map100.put("userID", userid);
				map100.put("page", mCurPage);
				map100.put("pageSize", mPageSize);
				String str = null;
				try {
					str = HttpUtil.post("api_member_malls", map100);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg100 = mHandler.obtainMessage();
				msg100.what = 100;
				msg100.obj = str;
				msg100.sendToTarget();
				break;
			case 101:
				Map<String, Object> map101 = new HashMap<String, Object>();
				map101.put("session", session);
				map101.put("userID", userid);
				map101.put("mID",msg.obj);
				String str101 = null;
				try {
					str101 = HttpUtil.post("api_member_malls_exchange", map101);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg101 = mHandler.obtainMessage();
				msg101.what = 101;
				msg101.obj = str101;
				msg101.sendToTarget();
				break;
			// Uses the same endpoint and page values as code 100, but the main handler only reads
			// the balance from the reply.
			case mTxtNum:
				Map<String, Object> map9999 = new HashMap<String, Object>();
				map9999.put("session", session);
				map9999.put("userID", userid);
				map9999.put("page", mCurPage);
				map9999.put("pageSize", mPageSize);
				String str9999 = null;
				try {
					str9999 = HttpUtil.post("api_member_malls", map9999);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg9999 = mHandler.obtainMessage();
				msg9999.what = mTxtNum;
				msg9999.obj = str9999;
				msg9999.sendToTarget();
				break;

			default:
				break;
			}

		}

	}

	@Override
	public void onRefresh() {
		// mTotalPage is -1 until the first page reply arrives, so a pull before then shows the
		// no-more toast. With 3 pages, pulls load pages 2 and 3, then stop.
		if (mCurPage < mTotalPage) {
			mCurPage++;
			myHandler.sendEmptyMessage(100);
			
			// The refresh indicator is stopped after one second whether or not the page reply has
			// arrived.
			mHandler.postDelayed(new Runnable() {
						@Override
						@SuppressLint("SimpleDateFormat")
						public void run() {
							mListView.stopRefresh();
							mListView.stopLoadMore();
							mListView.setRefreshTime(TimeUtil.getTime());
						}
					}, 1000);
		} else {
			mHandler.postDelayed(new Runnable() {
						@Override
						@SuppressLint("SimpleDateFormat")
						public void run() {
							mListView.stopRefresh();
							mListView.stopLoadMore();
							mListView.setRefreshTime(TimeUtil.getTime());
						}
					}, 1000);
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onLoadMore() {
		
	}

	private HandlerThread mThread;
	private MyHandler myHandler;
	private TextView vTxt;
	private PullToRefreshListView mListView;
	private HotIntegralMallAdapter mHotIntegralMallAdapter;
	private List<Map<String, Object>> mLists;
	/**
	 * Pages are 1-based. mTotalPage starts at -1 and each list page's reply sets it.
	 */
	private int mCurPage = 1, mPageSize = 10, mTotalPage = -1;
	private TextView mTxtIntegralMallNum;
	/**
	 * Balance from the latest reply; the item click compares item prices against it.
	 */
	private int mScores = 0;
	/**
	 * Used as a message code on both handlers for a balance-only reload.
	 */
	private static final int mTxtNum = 9999;
	private AlertDialog.Builder dialogBuilder;

}
