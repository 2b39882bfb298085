/*
 * Shows the user's coupons page by page in a pull-to-refresh list. onCreate reads the stored
 * userID and session and requests page 1. initData sends each request from a background thread and
 * passes the raw response to mHandler on the main thread. The handler checks the header's operTag
 * and either parses the response through getData and getListData or steps pageindex back and shows
 * a dialog. Each parsed page is appended to listItemsAll, which backs a newly built TicketAdapter.
 * onRefresh clears that list and restarts at page 1, onLoadMore asks for the next page, and all
 * three share pageindex.
 */
package com.pelsatec.cat.activity.mymoneyfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.adapter.TicketAdapter;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.TicketItem;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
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
 * 我的  投资券Activity
 */
public class MyTicketActivity extends Activity implements View.OnClickListener,PullToRefreshListView.IXListViewListener{

	private ImageView imgView;
	private TextView topTv;
	/**
	 * Last page asked for; onLoadMore raises it before sending and the handler lowers it again
	 * when that page fails.
	 */
	private int pageindex = 1;
	/**
	 * Tag put in msg.arg1 so the handler only acts on messages from initData.
	 */
	private int arg = 100;
	private String userID;
	private String session;
	private String index;
	private RelativeLayout imgNull;
	private PullToRefreshListView mlistView;

	private List<TicketItem> listItems = new ArrayList<TicketItem>();
	/**
	 * Every page loaded since the last refresh; listItems holds only the newest page.
	 */
	private List<TicketItem> listItemsAll = new ArrayList<TicketItem>();
	private TicketAdapter ticketAdapter;
	// 刷新次数
	private static int refreshCnt = 0;
	/**
	 * Created during activity construction, so it runs on the main thread, and view updates from
	 * parsing happen there rather than on the request thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == arg) {
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				// 返回码为0时，正常访问数据
				if ("0".equals(header.getOperTag())) {
					String json = msg.obj.toString();
					getData(json);
				} else {
					// 这一页没有取到：页码退回，下次加载更多再取它
					if (msg.arg2 == pageindex) {
						pageindex--;
					}
					Dialog.show(header, MyTicketActivity.this, "确定", false);
				}
			}
		}
	};
		// 获取列表数据信息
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

	/**
	 * On a "list" key, replaces listItems with the new page, appends it to listItemsAll and
	 * rebuilds the adapter over the whole accumulated list.
	 */
	private boolean getListData(String jsonStr) {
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
			try {
				String objValue = jsonObj.optString(objKey);
				if (objKey.equals("list")) {
					JSONArray jsonArray = new JSONArray(objValue);
					listItems.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						TicketItem item = new TicketItem();
						JSONObject itemJson = jsonArray.getJSONObject(i);
					    item.setCouponsName(itemJson.optString("couponsName"));
					    item.setOverTime(itemJson.optString("overTime"));
					    item.setValue(itemJson.optString("value"));
					    item.setMenuId(itemJson.optString("menuId"));
					    item.setTitle(itemJson.optString("title"));
					    item.setTypeId(itemJson.optString("typeId"));
					    item.setIsExpire(itemJson.optString("isExpire"));
					    item.setStatus(itemJson.optString("status"));
						listItems.add(item);
					}
					// An empty page still gets appended (no change), so earlier rows stay visible
					// under the toast.
					if(listItems.size() == 0){
						Toast.makeText(MyTicketActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
					}

					listItemsAll.addAll(listItems);
					// The placeholder appears only when nothing has been loaded at all, not merely
					// when the last page was empty.
					if (listItemsAll.size() == 0) {
						imgNull.setVisibility(View.VISIBLE);
					} else {
						ticketAdapter = new TicketAdapter(
								MyTicketActivity.this, listItemsAll);
						mlistView.setAdapter(ticketAdapter);
						imgNull.setVisibility(View.GONE);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myticket);
		initView();
		// Both values must be read before initData, because the request map is built from them.
		userID=LoginService.getString(MyTicketActivity.this, "userID", null);
		session=LoginService.getSession(MyTicketActivity.this, "session", null);
		index = Integer.toString(pageindex);
		initData(index);
		
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent();
			    // One is subtracted from the clicked position before indexing listItemsAll, so
			    // position 1 opens the first coupon.
			    intent.putExtra("mCouponsId", listItemsAll.get(position-1).getCouponsId());
			    intent.putExtra("menuId", listItemsAll.get(position-1).getMenuId());
			    intent.setClass(MyTicketActivity.this, TicketListActivity.class);
			    MyTicketActivity.this.startActivity(intent);
			}

		});
		
		 
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(topTv.getText().toString()); //统计页面
		MobclickAgent.onResume(this); 
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(topTv.getText().toString());
		MobclickAgent.onPause(this);
	}

	// 加载控件
	private void initView() {
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);

		topTv = (TextView) findViewById(R.id.id_action_bar_center);
		topTv.setText(R.string.mymoney_text_ticket);
		imgNull = (RelativeLayout) findViewById(R.id.item_cat_null_layout);
		mlistView = (PullToRefreshListView) findViewById(R.id.myticket_listview);

		mlistView.setPullLoadEnable(true);
		mlistView.setXListViewListener(this);
	}
	
	// 请求数据
	private void initData(String pageIndex) {
		// When Dialog.getFlag is false no request is sent and no message reaches the handler.
		if(Dialog.getFlag(MyTicketActivity.this)){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("session", session);
			map.put("userID", userID);
			map.put("page", pageIndex);
			map.put("pageSize", "20");
			// The network call must not run on the main thread; the result goes back through
			// mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String result = HttpUtil.post("api_member_coupons", map);
						Message msg = Message.obtain();
						msg.arg1 = arg;
						// The page number travels back in arg2 so the handler can tell whether a
						// failure belongs to the current pageindex.
						msg.arg2 = Integer.parseInt(pageIndex);
						msg.obj = result;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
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
		// After a one-second delay the accumulated list is cleared first, so the next response for
		// page 1 starts from an empty list.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listItemsAll.clear();
				pageindex = 1;
				String pindex = Integer.toString(pageindex);
				initData(pindex);
				// 列表为空时尚未创建适配器
				if (ticketAdapter != null) {
					ticketAdapter.notifyDataSetChanged();
				}
				onLoad();
			}
		}, 1000);
	}
	
	
	/**
	 * 上拉加载更多
	 */
	@Override
	public void onLoadMore() {
		// Moves to the next page at once, with no check against a page count; for example,
		// pageindex 2 becomes 3 and page "3" is requested.
		pageindex = pageindex + 1;
		String pindex = Integer.toString(pageindex);
		initData(pindex);
		onLoad();
	}
	
	
	/**
	 * Ends both the refresh and load-more indicators and shows the current time; it runs right
	 * after the request starts, not when the response arrives.
	 */
	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		String str = formatter.format(curDate);
		mlistView.setRefreshTime(str);
	}
}
