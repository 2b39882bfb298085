/*
 * Shows a logged-in user's investment records in three swipeable tabs, each a pull-to-refresh list
 * for one record type, "1", "2" or "3". Picking a tab, by tapping its button or swiping the pager,
 * goes through resetBtn, which recolors the buttons, stores the type and calls initData. initData
 * posts the request on a background thread, and mHandler takes the reply on the main thread,
 * checks its header and passes the body to getData and then getListData. getListData builds the
 * rows and attaches them to the list for the type the message carries. onCreate must run initView
 * before initPagerListener and resetBtn, because both use the views it looks up.
 */
package com.pelsatec.cat.activity.mymoneyfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.adapter.TransAdapter;
import com.pelsatec.cat.adapter.ViewPagerAdapter;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean1.InvestItem;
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

public class InvestDetailActivity extends Activity  implements
		View.OnClickListener,PullToRefreshListView.IXListViewListener {

	private TextView back, ing, tansfer;
	private ViewPagerAdapter vpAapter;
	private ViewPager viewPager;
	private TransAdapter transAdapter;
	private RelativeLayout list1,list2,list3;
	private TextView tvEmpty1,tvEmpty2,tvEmpty3;
	private PullToRefreshListView listview1,listview2,listview3;
	/**
	 * ALL is the tag that handleMessage checks in arg1, and pageindex is the page sent with every
	 * request; nothing in this class changes it from 1.
	 */
	private int ALL = 100, pageindex = 1,index=1;
	private List<View> vplists = new ArrayList<View>();
	private List<InvestItem> translist = new ArrayList<InvestItem>();
	private List<InvestItem> translistAll = new ArrayList<InvestItem>();
	/**
	 * Holds the type of the selected tab, so that onRefresh reloads the same kind of records.
	 */
	private String type ="1";
	/**
	 * Holds the page count from the latest response's "totalPage" value.
	 */
	private int totalPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_investdetail);
		// initView assigns viewPager and the three tab buttons, so it has to run before the pager
		// listener is attached and before the first tab is selected.
		initView();
		initPagerListener();
		// Selecting position 0 loads type "1" as soon as the screen opens.
		resetBtn(0);
		
	}
	
	public void onResume() {
		super.onResume();
		// Reports the page start and the session time to Umeng analytics, paired with the calls in
		// onPause.
		MobclickAgent.onPageStart("投资明细"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
	}
	
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("投资明细"); 
	    MobclickAgent.onPause(this);
	}

	/**
	 * Does nothing unless Dialog.getFlag reports a login. Otherwise it sends the stored userID and
	 * session with page pageindex and 60 rows per page.
	 */
	private void initData(String type) {
		Map<String, Object> map = new HashMap<String, Object>();
		String userid = LoginService.getString(this, "userID", null);
		String session = LoginService.getString(this, "session", null);
		boolean isLogin = Dialog.getFlag(this);
		if (isLogin) {
			map.put("session", session);
			map.put("userID", userid);
			map.put("page", pageindex);
			map.put("pageSize","60");
			map.put("type", type);

			// The HTTP call runs off the main thread. An exception is only printed, so no message
			// is sent and the lists keep what they showed before.
			new Thread(new Runnable() {
				public void run() {
					try {
						String result = HttpUtil.post("api_member_investmentDetails", map);
						Message msg = Message.obtain();
						// Tags the message so handleMessage can tell a response from other
						// messages; arg2 carries the type it asked for.
						msg.arg1 = ALL;
						// Here type is the parameter, for example "2", which becomes arg2 = 2.
						msg.arg2 = Integer.parseInt(type);
						msg.obj = result;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();
		}

	}

	@SuppressLint("InflateParams") private void initView() {
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		ImageView imgBtn = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setBackgroundResource(R.drawable.arrowleft);
		TextView title = (TextView) findViewById(R.id.id_action_bar_center);
		title.setText(R.string.mymoney_text_detail);
		ing = (TextView) findViewById(R.id.my_balance_ing);
		back = (TextView) findViewById(R.id.my_balance_back);
		tansfer = (TextView) findViewById(R.id.my_balance_tansfer);
		ing.setOnClickListener(this);
		back.setOnClickListener(this);
		tansfer.setOnClickListener(this);
		list1 = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_empty, viewPager);
		list2 = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_empty, viewPager);
		list3 = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_empty, viewPager);
		listview1 = (PullToRefreshListView) list1.findViewById(R.id.item_detail_listview);
		listview2 = (PullToRefreshListView) list2.findViewById(R.id.item_detail_listview);
		listview3 = (PullToRefreshListView) list3.findViewById(R.id.item_detail_listview);
		tvEmpty1 = (TextView) list1.findViewById(R.id.id_tab1_imgtxt);
		tvEmpty2 = (TextView) list2.findViewById(R.id.id_tab1_imgtxt);
		tvEmpty3 = (TextView) list3.findViewById(R.id.id_tab1_imgtxt);
		listview1.setXListViewListener(this);
		listview1.setXListViewListener(this);
		listview1.setXListViewListener(this);
		list1 = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_empty, viewPager);
		list2 = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_empty, viewPager);
		list3 = (RelativeLayout) getLayoutInflater().inflate(R.layout.item_empty, viewPager);
		listview1 = (PullToRefreshListView) list1.findViewById(R.id.item_detail_listview);
		listview2 = (PullToRefreshListView) list2.findViewById(R.id.item_detail_listview);
		listview3 = (PullToRefreshListView) list3.findViewById(R.id.item_detail_listview);
		tvEmpty1 = (TextView) list1.findViewById(R.id.id_tab1_imgtxt);
		tvEmpty2 = (TextView) list2.findViewById(R.id.id_tab1_imgtxt);
		tvEmpty3 = (TextView) list3.findViewById(R.id.id_tab1_imgtxt);
        // Every list refreshes by pulling and has loading more turned off, and all three report to
        // this activity's onRefresh and onLoadMore.
        listview1.setXListViewListener(this);
        listview2.setXListViewListener(this);
        listview3.setXListViewListener(this);
        listview1.setPullRefreshEnable(true);
        listview2.setPullRefreshEnable(true);
        listview3.setPullRefreshEnable(true);
        listview1.setPullLoadEnable(false);
        listview2.setPullLoadEnable(false);
        listview3.setPullLoadEnable(false);
		// The order of the pages matches the positions used by resetBtn: 0 is type "1", 1 is type
		// "2" and 2 is type "3".
		vplists.add(list1);
		vplists.add(list2);
		vplists.add(list3);
		viewPager = (ViewPager) findViewById(R.id.my_balance_viewpager);
		vpAapter = new ViewPagerAdapter(this);
		viewPager.setAdapter(vpAapter);
		vpAapter.setItems(vplists);

	}

	@Override
	public void onClick(View v) {
		// Logs the tapped view's id to ClickUtil before it acts on the tap.
		ClickUtil.onClickEvent(this, "InvestDetail", "click", v.getId()+	"");
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			finish();
			break;
		case R.id.my_balance_ing:
			resetBtn(0);
			break;
		case R.id.my_balance_back:
			resetBtn(1);
			break;
		case R.id.my_balance_tansfer:
			resetBtn(2);
			break;
		default:
			break;
		}

	}

	private void initPagerListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// A swipe reaches the same path as a button tap, so the highlight and the data
				// follow the visible page.
				resetBtn(position);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * Resets all three buttons and then highlights the chosen one with white text on yellow. A
	 * position outside 0 to 2 only resets the colors and moves the pager, and sends no request.
	 */
	private void resetBtn(int position) {
		initBntcolor();
		viewPager.setCurrentItem(position);
		switch (position) {
		case 0:
			// The response carries the type it asked for, so one that arrives after a tab switch
			// still fills its own tab's page.
			type="1";
			initData(type);
			ing.setTextColor(getResources().getColor(R.color.white));
			ing.setBackgroundResource(R.color.detail_btn_yellow);
			break;
		case 1:
			type="2";
		    initData(type);
			back.setTextColor(getResources().getColor(R.color.white));
			back.setBackgroundResource(R.color.detail_btn_yellow);
			break;
		case 2:
			type="3";
			initData(type);
			tansfer.setTextColor(getResources().getColor(R.color.white));
			tansfer.setBackgroundResource(R.color.detail_btn_yellow);
			break;
		default:
			break;
		}
	}

	/**
	 * Puts all three tab buttons back to black text on white, so that only the button resetBtn
	 * picks stays highlighted.
	 */
	private void initBntcolor() {
		ing.setTextColor(getResources().getColor(R.color.text_black));
		back.setTextColor(getResources().getColor(R.color.text_black));
		tansfer.setTextColor(getResources().getColor(R.color.text_black));
		back.setBackgroundResource(R.color.detail_btn_white);
		ing.setBackgroundResource(R.color.detail_btn_white);
		tansfer.setBackgroundResource(R.color.detail_btn_white);
	}

	/**
	 * Parses the whole response and passes only the string value of its "data" key to getListData.
	 * If the body is not valid JSON, it prints the error and returns without changing anything.
	 */
	private void getData(String data, String type) {
		JSONObject jsonObject = null;
		try {
		    jsonObject = new JSONObject(data);
		} catch (JSONException e1) {
		    e1.printStackTrace();
		}
		if (jsonObject == null) {
		    return;
		}
		Iterator<String> it = jsonObject.keys();
		while (it.hasNext()) {
		    String objKey = it.next();
		    String objValue = null;
		    try {
		        objValue = jsonObject.getString(objKey);
		        if (objKey.equals("data")) {
		            getListData(objValue, type);
		        }
		    } catch (JSONException e) {
		        e.printStackTrace();
		    }
		}
	}
	/**
	 * "totalPage" and "list" are read in whatever order the JSON keys come, and each one is
	 * handled on its own. A "totalPage" that is not a number is not caught here.
	 */
	private void getListData(String data, String type) {
	    JSONObject jsonObject = null;
	    try {
	        jsonObject = new JSONObject(data);
	    } catch (JSONException e1) {
	        e1.printStackTrace();
	    }
	    if (jsonObject == null) {
	        return;
	    }
	    Iterator<String> it = jsonObject.keys();
	    while (it.hasNext()) {
	        String objKey = it.next();
	        String objValue = null;
	        try {
	            objValue = jsonObject.getString(objKey);
	            if (objKey.equals("totalPage")) {
	                totalPage = Integer.parseInt(objValue);
	            }
	            if (objKey.equals("list")) {
	                JSONArray arr = new JSONArray(objValue);
	                // Each response replaces the previous rows in a new list, so the other pages'
	                // adapters keep their own rows.
	                translist = new ArrayList<InvestItem>();
	                for (int i = 0; i < arr.length(); i++) {
	                    InvestItem item = new InvestItem();
	                    JSONObject objdata = arr.getJSONObject(i);
	                    // optString gives "" for a key that is missing, so a row with missing
	                    // fields is still added.
	                    item.setProjectId(objdata.optString("projectId"));
	                    item.setProjectName(objdata.optString("projectName"));
	                    item.setRate(objdata.optString("rate"));
	                    item.setPrincipal(objdata.optString("principal"));
	                    item.setExpectedReturn(objdata.optString("expectedReturn"));
	                    item.setMaturityDate(objdata.optString("maturityDate"));
	                    item.setAccountIncome(objdata.optString("accountIncome"));
	                    item.setIsNew(objdata.optString("isNew"));
	                    translist.add(item);
	                }
	                int size = translist.size();
	                // An empty list hides all three lists and shows all three empty messages,
	                // whatever type was asked for.
	                if (size == 0) {
	                    tvEmpty1.setVisibility(View.VISIBLE);
	                    tvEmpty2.setVisibility(View.VISIBLE);
                        tvEmpty3.setVisibility(View.VISIBLE);
                        listview1.setVisibility(View.GONE);
                        listview2.setVisibility(View.GONE);
                        listview3.setVisibility(View.GONE);
	                } else{
	                    // Only the list whose type matches the message gets the new adapter; a
	                    // type other than "1", "2" or "3" attaches it nowhere.
	                    transAdapter = new TransAdapter(this, translist, size);
	                    if ("1".equals(type)) {
	                        listview1.setVisibility(View.VISIBLE);
	                        tvEmpty1.setVisibility(View.GONE);
	                        listview1.setAdapter(transAdapter);
	                    }
	                    if ("2".equals(type)) {
	                        listview2.setVisibility(View.VISIBLE);
	                        tvEmpty2.setVisibility(View.GONE);
	                        listview2.setAdapter(transAdapter);
                        }
	                    if ("3".equals(type)) {
	                        listview3.setVisibility(View.VISIBLE);
	                        tvEmpty3.setVisibility(View.GONE);
	                        listview3.setAdapter(transAdapter);
                        }
	                    transAdapter.notifyDataSetChanged();
	                }
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	    }

	}

    @Override
    public void onRefresh() {
        // After one second, on the main thread, this sends a new request for the current tab and
        // stops the indicators right away, before the reply comes back.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	initData(type);
            	onLoad();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        // No request is made here; after one second it only stops the indicators.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	onLoad();
            }
        }, 1000);
    }
	/**
	 * This handler is created with the activity on the main thread, so handleMessage can touch
	 * views even though the request runs on a worker thread.
	 */
	private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.arg1 == ALL) {
                Header header = AnalysisUtil.getHeader(msg.obj.toString());
                // An operTag of "0" lets the body through to getData; any other value shows the
                // header through Dialog, and the lists stay as they were.
                if (!"0".equals(header.getOperTag())) {
                    Dialog.show(header, InvestDetailActivity.this, "确定", false);
                } else {
                    // arg2 goes back to the type string, for example 3 becomes "3", to pick the
                    // tab that receives the rows.
                    getData(msg.obj.toString(), String.valueOf(msg.arg2));
                }
            }
        }

    };
    /**
     * Stops loading and refreshing on all three lists, not just the visible one, and stamps each
     * with the same time.
     */
    private void onLoad() {
    	listview1.stopLoadMore();
    	listview2.stopLoadMore();
    	listview3.stopLoadMore();
    	listview1.stopRefresh();
    	listview2.stopRefresh();
    	listview3.stopRefresh();
        // The pattern yyyy-MM-dd HH:mm:ss ends with a space, and that space is part of the shown
        // time.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        listview1.setRefreshTime(str);
        listview2.setRefreshTime(str);
        listview3.setRefreshTime(str);
    }
}
