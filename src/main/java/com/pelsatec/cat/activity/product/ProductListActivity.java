/*
 * Lists the projects of one category in a pull-to-refresh list, or the transfer projects when the
 * "istrans" extra is true. onCreate reads the extras, builds the views in initView and requests
 * page 1 from "api_public_project" or "api_public_transfer_project" on a background thread.
 * Replies come back to mHandler on the main thread tagged with arg or arg2. A reply whose header
 * operTag is not "0" is shown as a dialog. Otherwise getData finds the "data" object, and
 * getListData reads totalCount, totalPage and list from it, appending each page's items to
 * listItemsAll, which the adapter shows. onRefresh restarts at page 1 and onLoadMore moves to the
 * next page; both run after a 1000 ms delay and then stop the indicators through onLoad.
 */
package com.pelsatec.cat.activity.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsatec.cat.R;
import com.pelsatec.cat.adapter.ProductListAdapter;
import com.pelsatec.cat.adapter.ProductTransAdapter;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.ProductItem;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.TimeUtil;
import com.pelsatec.cat.view.LoadingDialog;
import com.pelsatec.cat.view.pulltofreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 一级目录的子目录列表
 * 
 * 
 */
public class ProductListActivity extends Activity implements View.OnClickListener,
		PullToRefreshListView.IXListViewListener {
	/**
	 * netView is a second list that is made visible when page 1 comes back with an empty list.
	 */
	private PullToRefreshListView mlistView, netView;
	private ProductListAdapter proAdapter;
	private ProductTransAdapter transAdapter;
	private String cateID, title;
	private NetworkInfo info; // 判断网络状态
	/**
	 * arg tags project-list replies and arg2 tags transfer-project replies; pageindex is the page
	 * last requested.
	 */
	private int arg = 100, arg2 = 102, pageindex = 1; // 默认参数
	/**
	 * Chooses both the endpoint and the adapter type for the whole life of the screen.
	 */
	private boolean istrans = false;

	private ImageView imgView;
	private TextView topTv;
	private ViewStub mViewStub; // 空布局

	/**
	 * totalPage stays 0 until a reply sets it, so a load-more before the first reply only shows
	 * the "no more" toast.
	 */
	private int index, totalPage;
	private static int refreshCnt = 0;

	private List<ProductItem> listItems = new ArrayList<ProductItem>();
	/**
	 * listItems holds one page at a time; listItemsAll is the list the adapter is built over.
	 */
	private List<ProductItem> listItemsAll = new ArrayList<ProductItem>();

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The header is parsed before the tag is checked, so every message must carry reply
			// text in obj.
			Header mHead = AnalysisUtil.getHeader(msg.obj.toString());
			if (msg.arg1 == arg) {
				if (!"0".equals(mHead.getOperTag())) {// 返回值中的operTag不为0时提示用户
					Dialog.show(mHead, ProductListActivity.this, "确定", false);
				} else {
					getData(msg.obj.toString());
				}
			}else if(msg.arg1 == arg2){
				if (!"0".equals(mHead.getOperTag())) {// 返回值中的operTag不为0时提示用户
					Dialog.show(mHead, ProductListActivity.this, "确定", false);
				} else {
					getData(msg.obj.toString());
				}
			}
			// The loading dialog opened by initData or initDataTrans is dismissed after every
			// message, whatever its tag.
			LoadingDialog.dismissDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_one_list);

		Intent intent = getIntent();
		cateID = intent.getStringExtra("productCateId"); // 要求的是一级目录的id
		title = intent.getStringExtra("title");
		// When the extra is missing, the screen shows the category list.
		istrans = intent.getBooleanExtra("istrans", false);

		initView();
		if (istrans) {
			initDataTrans(pageindex);
		} else {
			initData(pageindex);
		}
	}

	private void initView() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		info = cm.getActiveNetworkInfo();

		mlistView = (PullToRefreshListView) findViewById(R.id.product_listview);
		netView = (PullToRefreshListView) findViewById(R.id.product_net_null_list);
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);

		imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);
		topTv = (TextView) findViewById(R.id.id_action_bar_center);
		// The action bar shows the first four characters of the title; the "title" extra must have
		// at least four characters, or substring throws.
		topTv.setText(title.substring(0, 4));

		mlistView.setPullLoadEnable(true);
		mlistView.setXListViewListener(this);
		netView.setPullLoadEnable(true);
		netView.setXListViewListener(this);

		// 设置空布局
		View mEmptyView = LayoutInflater.from(this).inflate(
				R.layout.empty_list, null, false);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mEmptyView.setLayoutParams(params);
		mEmptyView.findViewById(R.id.id_empty_list).setOnClickListener(this);
		TextView txtBottom = (TextView) mEmptyView
				.findViewById(R.id.id_empty_txt_bottom);
		txtBottom.setText("您还没有转让项目哦！点击屏幕刷新！");

		((ViewGroup) mlistView.getParent()).addView(mEmptyView);
		mlistView.setEmptyView(mEmptyView);
		mViewStub = (ViewStub) findViewById(R.id.product_list_empty);
		// This second setEmptyView replaces the inflated view set just above, so the ViewStub
		// becomes the list's empty view; getListData makes it visible when totalCount is "0".
		mlistView.setEmptyView(mViewStub);

	}

	/**
	 * Unlike initData, this request sends no category id; only the page and the page size go to
	 * the server.
	 */
	private void initDataTrans(final int pageIndex) {// 获取转让项目
		LoadingDialog.showDialog(this, "");
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("page", pageIndex);
		map.put("pageSize", "10");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String jsonStr = HttpUtil.post(
							"api_public_transfer_project", map);
					Message msg = Message.obtain();
					msg.arg1 = arg2;
					msg.obj = jsonStr;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void initData(final int pageIndex) { // 获取项目列表
		LoadingDialog.showDialog(this, "");
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("productCateId", cateID);
		map.put("page", pageIndex);
		map.put("pageSize", "10");
		map.put("mCouponsId", "");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String jsonStr = HttpUtil.post("api_public_project", map);
					Message msg = Message.obtain();
					msg.arg1 = arg;
					msg.obj = jsonStr;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Only the "data" entry is used; its value arrives as JSON text from optString and is parsed
	 * again in getListData. The false result for text that is not a JSON object is not read by the
	 * handler.
	 */
	private boolean getData(String result) {// 接收返回的json数据
		JSONObject json;
		try {
			json = new JSONObject(result);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return false;
		}

		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			String objValue = json.optString(objKey);
			if (objKey.equals("data")) {
				getListData(objValue);
			}
		}
		return true;
	}

	private void getListData(String result) {
		JSONObject json = null;
		try {
			json = new JSONObject(result);
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}

		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			try {
				String objValue = json.optString(objKey);
				if (objKey.equals("menuName")) {
				}
				// The count is trimmed before comparing, so "0 " also shows the empty layout.
				if (objKey.equals("totalCount")) { // 拿到该请求下的总数
					String cnt = objValue.trim();
					if ("0".equals(cnt)) {
						mViewStub.setVisibility(View.VISIBLE); // 显示空布局
					}
				}
				if (objKey.equals("totalPage")) { // 拿到总页数
					// totalPage is the limit that onLoadMore compares the next page number
					// against.
					totalPage = Integer.parseInt(objValue);
				}
				if (objKey.equals("list")) {
					// An empty list on page 1 shows netView without parsing anything. On later
					// pages "[]" adds nothing, and the adapter is only notified.
					if (pageindex == 1 && objValue.equals("[]")) { // 请求第一页时返回为空数据时
						netView.setVisibility(View.VISIBLE);
					} else { // 否则
						JSONArray arr = new JSONArray(objValue);
						// listItems holds only the current page, and listItemsAll collects every
						// page. The first reply builds an adapter over the whole collected list;
						// later replies notify it.
						listItems.clear();
						for (int i = 0; i < arr.length(); i++) {
							ProductItem item = new ProductItem();
							JSONObject objdata = arr.getJSONObject(i);
							item.setProjectId(objdata.optString("projectId")); // 项目编号
							item.setProjectName(objdata
									.optString("projectName"));
							item.setRate(objdata.optString("rate")); // 年收益率
							item.setDeadline(objdata.optString("deadline")); // 投标期限
							item.setThreshold(objdata.optString("threshold")); // 投标门槛
							item.setReturnName(objdata.optString("returnName")); // 回报方式
							item.setGrantAmount(objdata
									.optString("grantAmount")); // 授权金额
							item.setIshot(objdata.optString("ishot")); // 是否热销
							item.setTransferId(objdata.optString("transferId"));
							item.setIsNew(objdata.optString("isNew")); // 是否新手专享
							item.setIsState(objdata.optString("isState")); // 是否转让
							item.setMenuId(objdata.optString("menuId"));
							item.setEarningsTime(objdata
									.optString("earningsTime")); // 收益起算时间
							item.setAccountTime(objdata
									.optString("accountTime")); // 募集期截止时间
							item.setFinancialSigns(objdata
									.optString("financialSigns"));
							item.setPurchased(objdata.optString("purchased")); // 已购份额
							item.setFinancingRatio(objdata
									.optString("financingRatio")); // 已融资比例
							listItems.add(item);
						}
						listItemsAll.addAll(listItems);
						// Whichever adapter type is built first is the one notified on later
						// pages.
						BaseAdapter adapter = istrans ? transAdapter : proAdapter;
						if (adapter != null) { // 已有适配器（加载更多、刷新）时只通知它，列表停在原处
							adapter.notifyDataSetChanged();
						} else if (istrans) {
							// The transfer adapter is also given the item count at build time, for
							// example 10 after a full first page.
							transAdapter = new ProductTransAdapter(this,
									listItemsAll, listItemsAll.size());
							mlistView.setAdapter(transAdapter);
						} else {
							proAdapter = new ProductListAdapter(this,
									listItemsAll, false);
							mlistView.setAdapter(proAdapter);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_action_left_layout:
			finish();
			// The closing animation is set right after finish, as the screen leaves.
			overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;
		}
	}

	@Override
	public void onRefresh() { // 下拉刷新时触发
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Collected items are dropped before page 1 is requested again; the adapter shows
				// the change when the reply is appended and it is notified.
				listItemsAll.clear();
				pageindex = 1;
				if (istrans) {
					initDataTrans(pageindex);
				} else {
					initData(pageindex);
				}
				// onLoad runs right after the request starts, so the indicators stop before the
				// reply arrives.
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() { // 上拉加载时触发
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page number is raised before the check. With totalPage 3 and pageindex 3,
				// index becomes 4, the toast shows and pageindex stays at 4.
				index = ++pageindex;
				if (index > totalPage) { // 已经没有更多数据
					Toast.makeText(ProductListActivity.this, "已经没有更多了",
							Toast.LENGTH_SHORT).show();
				} else {
					if (istrans) {
						initDataTrans(pageindex);
					} else
						initData(pageindex);
				}
				onLoad();
			}
		}, 1000);
	}

	private void onLoad() {
		// Both lists are stopped, because either one may be on screen and have fired the pull.
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
		netView.stopRefresh();
		netView.stopLoadMore();
		mlistView.setRefreshTime(TimeUtil.getTime());

	}
}
