/*
 * Shows the user's reservations in a paged pull-to-refresh list with an empty-state view. onCreate
 * reads session and userID, then initData requests page 1 from a background thread and posts the
 * response to mHandler on the main thread. A successful response is parsed by getData and
 * getListData, which record totalPage, append the page to AlllistItems and rebuild the adapter. A
 * failed one steps pageindex back and shows a dialog. onRefresh restarts at page 1 and onLoadMore
 * requests the next page only while it does not pass totalPage.
 */
package com.pelsatec.cat.activity.mymoneyfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.adapter.ReservationListAdapter;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean1.ReservationListItem;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.Utils;
import com.pelsatec.cat.view.pulltofreshlistview.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约列表页面
 * 
 */
public class ReservationListActivity extends Activity implements View.OnClickListener,PullToRefreshListView.IXListViewListener{
	
	private TextView topTv;
	private ImageView imgView;
	private ReservationListAdapter reAdapter;
	private String session;
	private String userid;
	private PullToRefreshListView mlistView;
	private int arg = 100;
	private int pageindex = 1;
	/**
	 * Page count from the last parsed response; it stays 0 until one arrives, so a load-more
	 * before then always shows the "no more" toast.
	 */
	private int totalPage;
	private int index;
	private List<ReservationListItem> listItems = new ArrayList<ReservationListItem>();
	private List<ReservationListItem> AlllistItems = new ArrayList<ReservationListItem>();

	/**
	 * Built during activity construction, so messages are handled on the main thread where the
	 * list views can be changed.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == arg) {
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				// 返回码为0时，正常访问数据
				if ("0".equals(header.getOperTag())) {
					String json =msg.obj.toString();
					getData(json);
				} else {// 返回码不为0时，调用Dialog.show()方法弹出提示框
					// 这一页没有取到：页码退回，下次加载更多再取它
					if (msg.arg2 == pageindex) {
						pageindex--;
					}
					Dialog.show(header, ReservationListActivity.this, "确定",
							false);
				}

			}
		}

	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_reservation_list);
		initView();
		// Must be read before initData, which puts session and userid into the request map.
		session = LoginService.getString(ReservationListActivity.this,
				"session", null);
		userid = LoginService.getString(ReservationListActivity.this, "userID",
				null);
		initData(pageindex);
	}
	
	// 页面统计
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(topTv.getText().toString());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(topTv.getText().toString());
		MobclickAgent.onPause(this);
	}
	
	/**
	 * 初始化所有控件
	 * 
	 */
	@SuppressLint("NewApi")
	private void initView() {
		mlistView = (PullToRefreshListView) findViewById(R.id.home_reservation_list);
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);
		topTv = (TextView) findViewById(R.id.id_action_bar_center);
		topTv.setText(R.string.mymoney_text_reservation);
		
		// 下拉刷新
		mlistView.setXListViewListener(this);
		mlistView.setPullLoadEnable(true);
		mlistView.setPullRefreshEnable(true);
		//加空页面
		View mEmptyView  = LayoutInflater.from(this).inflate(R.layout.empty_list, null, false);
		ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mEmptyView .setLayoutParams(params);
		mEmptyView.findViewById(R.id.id_empty_list).setOnClickListener(this);
		((TextView)mEmptyView.findViewById(R.id.id_empty_txt_bottom)).setText("您还没有转让项目哦!");
		((ViewGroup) mlistView.getParent()).addView(mEmptyView );
		mlistView.setEmptyView(mEmptyView );
	
	}

	/**
	 * 跟后台交互，请求listview中的数据
	 * 
	 * @param pageIndex 页码
	 */
	private void initData(final int pageIndex) {
		// Without a connection the list is hidden but the request is still sent.
		if(!Utils.isConnect()){
			mlistView.setVisibility(View.GONE);
		}else{
			mlistView.setVisibility(View.VISIBLE);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("session", session);
		map.put("userID", userid);
		// The page goes in as an int here, and the same value is returned in arg2 for the
		// handler's rollback check.
		map.put("page", pageIndex);
		map.put("pageSize", "20");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = HttpUtil.post(
							"api_member_reservationDetailed", map);
					Message msg = Message.obtain();
					msg.arg1 = arg;
					msg.arg2 = pageIndex;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * 解析json数据
	 */
	private boolean getData(String jsonStr) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		Iterator<String> it = jsonObj.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = jsonObj.optString(objKey);
			if (objKey.equals("data")) {
				getListData(objValue);
			}
		}
		return true;
	}

	private void getListData(String jsonStr) {
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		Iterator<String> it = jsonObj.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			try {
				String objValue = jsonObj.optString(objKey);
				// A non-numeric totalPage throws NumberFormatException, which the JSONException
				// catch below does not handle.
				if (objKey.equals("totalPage")) {
					totalPage = Integer.parseInt(objValue);
				}
				if (objKey.equals("list")) {
					JSONArray jsonArray = new JSONArray(objValue);
					// listItems holds just the newest page; AlllistItems keeps everything since
					// the last refresh.
					listItems.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						ReservationListItem item = new ReservationListItem();
						JSONObject itemJson = jsonArray
								.getJSONObject(i);
						item.setAmount(itemJson.optString("amount"));
						item.setExpectedReturn(itemJson
								.optString("expectedReturn"));
						item.setMaturityDate(itemJson
								.optString("maturityDate"));
						item.setTitle(itemJson.optString("title"));
						listItems.add(item);
					}

					AlllistItems.addAll(listItems);
					// A new adapter is set over the whole accumulated list on every page, so the
					// list shows all pages loaded so far.
					reAdapter = new ReservationListAdapter(
							ReservationListActivity.this, AlllistItems);
					mlistView.setAdapter(reAdapter);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	// 返回事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.id_action_left_layout:
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;
		}
	}
	
	
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// After one second the accumulated rows are dropped and page 1 is requested again;
		// totalPage keeps its old value until the new response sets it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AlllistItems.clear();
				pageindex = 1;
				initData(pageindex);
				onLoad();
			}
		}, 1000);
	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The pre-increment advances pageindex, and it goes back when no request is made:
				// with totalPage 3 and pageindex 3, index becomes 4, the toast shows and pageindex
				// stays 3.
				index = ++pageindex;
				if (index > totalPage) {
					pageindex--;
					Toast.makeText(ReservationListActivity.this, "已经没有更多了",Toast.LENGTH_SHORT).show();
				} else {
					initData(index);
				}
				onLoad();
			}
		}, 1000);

	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		mlistView.setRefreshTime(str);
	}
}
