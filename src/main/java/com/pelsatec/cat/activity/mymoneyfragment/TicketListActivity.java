/*
 * Shows a paged product list from the api_public_project endpoint, filtered by the menuId and
 * mCouponsId read from the launching intent. initData sends the request on a new thread and passes
 * the raw reply to mHandler on the main thread. mHandler keeps only replies whose header operTag
 * is "0" and passes them through getData into getListData, where each page becomes ProductItem
 * rows appended to listItemsAll. Pull-to-refresh clears the rows and asks for page 1 again, and
 * load-more asks for the next page. netView is shown instead when no network was active at
 * creation or the first page is empty.
 */
package com.pelsatec.cat.activity.mymoneyfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.adapter.ProductListAdapter;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.ProductItem;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.HttpUtil;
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

public class TicketListActivity extends Activity implements View.OnClickListener,
		PullToRefreshListView.IXListViewListener {

	private PullToRefreshListView mlistView;
	private ProductListAdapter ticketAdapter;
	/**
	 * Tag put in arg1 of every reply message, so mHandler handles only messages sent by initData.
	 */
	private int arg = 100;
	/**
	 * Next page to request; starts at 1, goes back to 1 on refresh and goes up by one on each
	 * load-more.
	 */
	private int pageindex = 1;
	/**
	 * Page last requested by load-more. It stays 0 until the first load-more, and getListData
	 * compares it with totalPage.
	 */
	private int index;
	private int totalPage;
	private View mTop;
	private TextView topTv;
	/**
	 * Scratch buffer for the page being parsed. It is cleared before each page and then copied
	 * into listItemsAll.
	 */
	private List<ProductItem> listItems = new ArrayList<ProductItem>();
	/**
	 * Every row loaded so far. After the first page arrives, the adapter shown is built on this
	 * list.
	 */
	private List<ProductItem> listItemsAll = new ArrayList<ProductItem>();
	private String mCouponsId;
	private String menuId;
	private ImageView imgView;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// Analytics calls and other messages may share this handler, so only messages tagged
			// with arg are parsed.
			if (msg.arg1 == arg) {
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				if (header != null) {
					if ("0".equals(header.getOperTag())) {
						String json = msg.obj.toString();
						getData(json);
					}
				}
			}
		}
	};
	/**
	 * Snapshot taken once in initView. initData only reads it, so the offline view reflects the
	 * network state when the screen was created.
	 */
	private NetworkInfo info;
	private PullToRefreshListView netView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myticket_list);
		initView();
		
		mCouponsId = getIntent().getStringExtra("mCouponsId");
		menuId= getIntent().getStringExtra("menuId");
		initData(pageindex);
	}
	@Override
	public void onResume() {
		super.onResume();
		// The page name is the title text set in initView, so onPageStart and onPageEnd report the
		// same name.
		MobclickAgent.onPageStart(topTv.getText().toString());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();

		MobclickAgent.onPageEnd(topTv.getText().toString());
		MobclickAgent.onPause(this);
	}
	@SuppressLint("NewApi")
	private void initView() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		info = manager.getActiveNetworkInfo();
		mlistView = (PullToRefreshListView) findViewById(R.id.myticket_list);
		netView = (PullToRefreshListView) findViewById(R.id.trans_net_null_list);
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		imgView=(ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);
		topTv = (TextView) findViewById(R.id.id_action_bar_center);
		topTv.setText(R.string.home_text_product);
		mlistView.setPullLoadEnable(false);
		mlistView.setXListViewListener(this);
		netView.setXListViewListener(this);
		// Extra header row added above the product rows in mlistView.
		mTop=getLayoutInflater().inflate(R.layout.item_myticket_top, null);
		mlistView.addHeaderView(mTop);
		// The adapter starts on the empty page buffer and is replaced in getListData once rows
		// arrive.
		ticketAdapter = new ProductListAdapter(TicketListActivity.this,
				listItems,false);
		mlistView.setAdapter(ticketAdapter);

	}

	private void initData(int index) {
		
		// The choice between lists uses the snapshot in info, but the request below is still sent
		// either way.
		if (info == null) {
			netView.setVisibility(View.VISIBLE);
			mlistView.setVisibility(View.GONE);
		} else {
			netView.setVisibility(View.GONE);
			mlistView.setVisibility(View.VISIBLE);
			
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("productCateId",menuId);
		map.put("page", index);
		map.put("pageSize","20");
		map.put("mCouponsId",mCouponsId);
		
		// The network call runs off the main thread. If it throws, no message is sent and the list
		// keeps its current rows.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String post = HttpUtil.post("api_public_project",
							map);

					Message msg = Message.obtain();
					msg.arg1 = arg;
					msg.obj = post;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Returns false only when the reply is not a JSON object. Only the value under "data" is
	 * processed further.
	 */
	private boolean getData(String data) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(data);

		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}

		Iterator<String> it = jsonObject.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = jsonObject.optString(objKey);
			if (objKey.equals("data")) {

				getListData(objValue);
			}
		}

		return true;

	}

	/**
	 * Walks the keys of the data object. Keys other than totalPage and list have no effect.
	 */
	private void getListData(String data) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		Iterator<String> it = jsonObject.keys();
		while (it.hasNext()) {
			String objKey = it.next();

			try {
				String objValue = jsonObject.optString(objKey);
				if (objKey.equals("menuName")) {
				}
				
				if (objKey.equals("totalPage")) {
					totalPage = Integer.parseInt(objValue);

					// Returning here also skips every key the iterator visits later, including
					// list if it comes after. On the first load index is 0, so this stops only
					// when totalPage is 0 or less.
					if (index >= totalPage) {
						Toast.makeText(TicketListActivity.this, "已经没有更多了", Toast.LENGTH_SHORT)
								.show();
						return;
					}

				}
				if (objKey.equals("list")) {
					// An empty first page shows the offline view and moves on to the next key
					// without touching the adapter.
					if (pageindex==1 && objValue.equals("[]")) {
						netView.setVisibility(View.VISIBLE);
						continue;
					}
					JSONArray arr = new JSONArray(objValue);
					listItems.clear();
					for (int i = 0; i < arr.length(); i++) {
						ProductItem item = new ProductItem();
						JSONObject objdata = arr.getJSONObject(i);
						item.setProjectId(objdata.optString("projectId"));
						item.setProjectName(objdata.optString("projectName"));
						item.setRate(objdata.optString("rate"));
						item.setDeadline(objdata.optString("deadline"));
						item.setThreshold(objdata.optString("threshold"));
						item.setReturnName((objdata.optString("returnName")));
						item.setGrantAmount(objdata.optString("grantAmount"));
						item.setIshot(objdata.optString("ishot"));
						item.setIsNew(objdata.optString("isNew"));
						item.setIsState(objdata.optString("isState"));
						item.setMenuId(objdata.optString("menuId"));
						item.setEarningsTime(objdata.optString("earningsTime"));
						item.setAccountTime(objdata.optString("accountTime"));
						item.setFinancialSigns(objdata.optString("financialSigns"));
						item.setPurchased(objdata.optString("purchased"));
						item.setFinancingRatio(objdata.optString("financingRatio"));
						listItems.add(item);
					}
					// Rows are appended, so with a page size of 20, page 2 lands at positions
					// 20–39 of listItemsAll.
					listItemsAll.addAll(listItems);

					// A new adapter is set each time rather than notifying the old one.
					ticketAdapter = new ProductListAdapter(TicketListActivity.this,
							listItemsAll,false);
					mlistView.setAdapter(ticketAdapter);
					

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			finish();
			this.overridePendingTransition(R.anim.close_activity_in_from_right, R.anim.close_activity_out_to_left);
			break;
		default:
			break;
		}

	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Runs on the main thread after one second. Clearing listItemsAll and notifying hides the
		// old rows until the page 1 reply refills them.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				listItemsAll.clear();
				pageindex = 1;
				initData(pageindex);
				ticketAdapter.notifyDataSetChanged();
				// Called straight after initData starts the request, so the indicators stop before
				// the reply arrives.
				onLoad();
			}
		}, 1000);
	}

	// 上拉获取更多
	@Override
	public void onLoadMore() {

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				// The pre-increment makes pageindex and index both the new page. From page 1, the
				// request is for page 2.
				index = ++pageindex;
				initData(index);
				onLoad();

			}
		}, 1000);
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
		netView.stopRefresh();
		netView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());

		String str = formatter.format(curDate);

		mlistView.setRefreshTime(str);
		netView.setRefreshTime(str);
	}

}
