/*
 * Shows the member's reservation list, fetched in one request with no paging. initData posts the
 * request on a new thread and sends the raw reply to mHandler as code 105. mHandler checks the
 * header and then calls setData, which finds the "data" object and passes it to getDataList, which
 * finds its "list" array. getDataList clears listItems, refills them, and sets a new adapter, so
 * each load replaces the list. A pull-down runs the same load again after a one-second delay.
 */
package com.pelsatec.cat.activity.hotfragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatec.cat.R;
import com.pelsatec.cat.adapter.ReservationAdapter;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean1.ReservationItem;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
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

public class ReservationActivity extends Activity implements
		View.OnClickListener, PullToRefreshListView.IXListViewListener {

	private PullToRefreshListView listView;
	private ImageView imgView;
	private TextView topTv;
	private ReservationAdapter reAdapter;
	private List<ReservationItem> listItems = new ArrayList<ReservationItem>();
	private String mSession;
	private String mUserID;

	/**
	 * Only code 105 is handled. The body is parsed only when the header's operTag is "0"; any
	 * other header is shown in a dialog. Any exception from setData is swallowed, and the old list
	 * stays.
	 */
	private Handler mHandler = new Handler() {
		// Kept as a field, so it holds the most recent reply's header.
		Header header = null;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 105) {
				header = AnalysisUtil.getHeader(msg.obj.toString());
				if (header != null && "0".equals(header.getOperTag())) {
					try {
						setData(msg.obj.toString());
					} catch (Exception e) {
					}
				} else {
					Dialog.show(header, ReservationActivity.this, "确定", false);
				}
			}

		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_reservation_financing);

		// Session and user id are read once here, with null defaults, and reused for every later
		// refresh.
		mSession = LoginService.getString(ReservationActivity.this, "session",
				null);
		mUserID = LoginService.getString(ReservationActivity.this, "userID",
				null);
		initView();
		initData();
	}

	private void initView() {
		this.findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);

		topTv = (TextView) findViewById(R.id.id_action_bar_center);
		topTv.setText(R.string.home_text_appointment);

		listView = (PullToRefreshListView) findViewById(R.id.home_reservation_list);
		listView.setHeaderDividersEnabled(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		listView.setPullRefreshEnable(true); // 下拉刷新
	}

	/**
	 * If the request or message building throws, nothing is posted: no dialog appears and the
	 * shown list stays.
	 */
	private void initData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("session", mSession);
					map.put("userID", mUserID);

					String str = HttpUtil.post("api_member_reservationList", map);
					Message msg = Message.obtain();
					msg.what = 105;
					msg.obj = str;
					mHandler.sendMessage(msg);
				} catch (Exception e) {

				}
			}
		}).start();
	}

	/**
	 * Walks every top-level key and acts only on "data"; replies without it leave the list
	 * unchanged.
	 */
	private void setData(String str) {

		JSONObject jsonObj = null;
		try {
			// 将String对象转成json对象
			jsonObj = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Iterator<String> it = jsonObj.keys();
		// 遍历jsonObject的键
		while (it.hasNext()) {
			String key = it.next();
			String value = jsonObj.optString(key);
			if (key.equals("data")) {
				getDataList(value);
			}
		}

	}

	/**
	 * data节点数据
	 * 
	 * @param str
	 */
	private void getDataList(String str) {
		JSONObject jsonObj = null;
		try {
			// 将String对象转成json对象
			jsonObj = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Looks for the "list" key inside the data object; each array element becomes one
		// ReservationItem.
		Iterator<String> it = jsonObj.keys();
		// 遍历jsonObject的键
		while (it.hasNext()) {
			String key = it.next();
			String value = jsonObj.optString(key);
			if (key.equals("list")) {
				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(value);

					// Clearing before refilling makes a refresh replace the old rows instead of
					// appending to them.
					listItems.clear();
					for (int i = 0; i < jsonArray.length(); i++) {
						ReservationItem itemData = new ReservationItem();
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						// optString gives an empty string for a missing field, so absent values
						// show as blanks instead of failing.
						itemData.setInvestmentPeriod(jsonObject
								.optString("investmentPeriod"));
						itemData.setProjectName(jsonObject
								.optString("projectName"));
						itemData.setStartingInvestmentAmount(jsonObject
								.optString("startingInvestmentAmount"));
						itemData.setItemAmount(jsonObject
								.optString("itemAmount"));
						itemData.setSubscribeID(jsonObject
								.optString("subscribeID"));
						itemData.setImgUrl(jsonObject.optString("imgUrl"));
						itemData.setEndTime(jsonObject.optString("endTime"));
						itemData.setIntro(jsonObject.optString("intro"));
						itemData.setExpectedAnnual(jsonObject
								.optString("expectedAnnual"));
						itemData.setSubscribeID(jsonObject
								.optString("subscribeID"));
						listItems.add(itemData);

					}

					// A new adapter is created and set on every load instead of notifying the old
					// one.
					reAdapter = new ReservationAdapter(this, listItems);
					listView.setAdapter(reAdapter);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every click is first logged through ClickUtil with the view id as the label.
		ClickUtil.onClickEvent(this, "reservtion", "click",
				String.valueOf(v.getId()));

		switch (v.getId()) {
		case R.id.id_action_left_layout:
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;

		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// After one second, a new load is started and the refresh indicator stops at once, before
		// that load's reply arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				initData();
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {
		// Pull-up loading is disabled in initView; this only resets the indicators.
		onLoad();

	}

	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// The refresh time shown under the list is the moment the indicator is stopped, not when
		// data arrived.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		listView.setRefreshTime(str);
	}

}
