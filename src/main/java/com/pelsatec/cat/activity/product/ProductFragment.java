/*
 * Shows the product categories as a pull-to-refresh list. initData fetches them on a background
 * thread and hands the reply to mHandler; a non-zero operTag shows a dialog, otherwise getData
 * finds the "data" object and getListData rebuilds cateLists, which the adapter shares, then
 * notifies it. Tapping a row opens that category's product list, the right action button opens a
 * separate activity, and pulling down repeats the fetch.
 */
package com.pelsatec.cat.activity.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatec.cat.R;
import com.pelsatec.cat.adapter.ProductAdapter;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean1.ProductCateItem;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.TimeUtil;
import com.pelsatec.cat.util.Utils;
import com.pelsatec.cat.view.pulltofreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品界面tab
 */
public class ProductFragment extends Fragment implements View.OnClickListener, PullToRefreshListView.IXListViewListener{

	private PullToRefreshListView mListView;
	
	private ProductAdapter mProductAdapter;

	private int arg = 100;

	/**
	 * Shared by reference with mProductAdapter, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<ProductCateItem> cateLists = new ArrayList<ProductCateItem>();

	private Header header;

	/**
	 * Receives the reply from initData, recognised by arg in arg1.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == arg) {
				header = AnalysisUtil.getHeader(msg.obj.toString());
				if (!"0".equals(header.getOperTag())) {
					Dialog.show(header, getActivity(), "确定", false);
				}else{
					getData(msg.obj.toString());
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.product_list, null, false);
		View mEmptyView = inflater.inflate(R.layout.empty_list, null, false);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		mEmptyView.setLayoutParams(params);
		mEmptyView.findViewById(R.id.id_empty_list).setOnClickListener(this);
		mListView = (PullToRefreshListView) v.findViewById(R.id.id_product_list);
		((ViewGroup) mListView.getParent()).addView(mEmptyView);
		if (!Utils.isConnect()) {
			mListView.setEmptyView(mEmptyView);
		}
		initView(v);
		initData();
		return v;
	}

	private void initView(View v) {
		((TextView) v.findViewById(R.id.id_action_bar_center))
				.setText(R.string.home_text_product);
		v.findViewById(R.id.id_action_right_layout).setOnClickListener(this);
		ImageView imgView = (ImageView) v.findViewById(R.id.id_action_bar_right_btn);
		imgView.setBackgroundResource(R.drawable.cup);
		imgView.setVisibility(View.VISIBLE);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Positions are offset by one, so position 1 is cateLists[0], and only the last
				// category (position == size) opens with istrans true; e.g. with 4 categories,
				// position 4 opens cateLists[3] with istrans true.
				boolean isTrans = false;
				int size = cateLists.size();
				if (position == size) {
					isTrans = true;
				}
				String cateId = cateLists.get(position - 1).getProductCateId();
				String title = cateLists.get(position - 1).getTitle();
				Intent intent = new Intent(getActivity(), ProductListActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("productCateId", cateId);
				intent.putExtra("istrans", isTrans);
				startActivity(intent);
			}
		});
		mProductAdapter = new ProductAdapter(getActivity(), cateLists);
		mListView.setAdapter(mProductAdapter);
		mListView.setXListViewListener(this);
	    // Only pull-to-refresh is enabled, which is why onLoadMore can stay empty.
	    mListView.setPullLoadEnable(false);
	    mListView.setPullRefreshEnable(true);
	}

	private void initData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String s = HttpUtil.post("api_public_product", null);
					Message msg = Message.obtain();
					msg.obj = s;
					msg.arg1 = arg;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Scans the top-level keys and passes on only the "data" value; other keys are ignored.
	 */
	private void getData(String json) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		@SuppressWarnings("unchecked")
		Iterator<String> it = jsonObject.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			try {
				String objValue = jsonObject.getString(objKey);
				if (objKey.equals("data")) {
					getListData(objValue);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void getListData(String data) {
		JSONObject dataObject = null;
		try {
			dataObject = new JSONObject(data);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		@SuppressWarnings("unchecked")
		Iterator<String> it = dataObject.keys();
		while (it.hasNext()) {
			String objKey = it.next();
			try {
				String objValue = dataObject.getString(objKey);
				if (objKey.equals("list")) {
					JSONArray list = new JSONArray(objValue);
					// Cleared only when a "list" key is present, so a reply without one keeps the
					// old rows; optString yields "" for any missing field.
					cateLists.clear();
					for (int i = 0; i < list.length(); i++) {

						// 赋值
						ProductCateItem item = new ProductCateItem();
						JSONObject obj = list.getJSONObject(i);
						item.setProductCateId(obj.optString("productCateId"));
						item.setTitle(obj.optString("title"));
						item.setImageUrl(obj.optString("imageUrl"));
						item.setMemo(obj.optString("memo"));
						cateLists.add(item);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Runs after the scan whether or not any rows changed.
		mProductAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Every click is recorded under "product", and the right button is recorded again under
		// its own event name.
		ClickUtil.onClickEvent(getActivity(), "product", "click", v.getId() + "");
		switch (v.getId()) {
		case R.id.id_empty_list:
			initData();
			break;
		case R.id.id_action_right_layout:
			ClickUtil.onClickEvent(getActivity(), "kClickProminent", "click", v.getId() + "");
			Intent intent = new Intent();
			intent.setClass(getActivity(), ProductBillbroadActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.new_activity_in_from_right, R.anim.new_activity_out_to_left);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		// After a one-second delay a new fetch starts and onLoad closes the refresh header at
		// once, without waiting for the reply.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
					initData();
				onLoad();
			}
		}, 1000);
	}
	
	@Override
	public void onLoadMore() {}
	
	@SuppressLint("SimpleDateFormat") 
	private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // Stamps the refresh header with the time from TimeUtil.
        mListView.setRefreshTime(TimeUtil.getTime());
	}
}
