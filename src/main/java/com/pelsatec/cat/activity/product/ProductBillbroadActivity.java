/*
 * Shows an investment ranking on three pages (a ViewPager of three ListViews), switched by three
 * tab buttons or by swiping, along with platform totals and the current user's own rank and
 * amounts. Choosing a page goes through resetPager, which highlights that page's button, stores
 * the page index as the string field days, and starts a background POST carrying the user id and
 * days. The reply reaches mHandler on the UI thread. The handler drops the reply unless its day
 * still equals days, then passes the JSON down through getData, getListData, getMyList and
 * getMyData, each of which parses one nesting level and fills views. The field days is the shared
 * state that ties a request, its reply and the target page together.
 */
package com.pelsatec.cat.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.cat.R;
import com.pelsatec.cat.adapter.BillbroadAdapter;
import com.pelsatec.cat.adapter.ViewPagerAdapter;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean1.BillBraoadItem;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;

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
 * ClassName: ProductBillBroad Activity <br/>
 * Function: 投资排行. <br/>
 *
 */
public class ProductBillbroadActivity extends Activity  implements View.OnClickListener{
	private ImageView imgView;
	private TextView topTv;
	private ViewPager viewPager;
	private ListView list1,list2,list3;
	//用户总人数
	private TextView usertotalTv;
	//平台累计投资
	private TextView totalMoneyTv;
	
	//顶部导航栏
	private TextView btn1,btn2,btn3;
	private ViewPagerAdapter vpAdapter;
	/**
	 * Holds the three ListViews in page order and is handed to the pager adapter.
	 */
	private List<View> vplists = new ArrayList<View>();
	/**
	 * Starts empty and backs the first shared adapter; getMyList replaces it with a fresh list for
	 * each reply.
	 */
	private List<BillBraoadItem> broadlist = new ArrayList<BillBraoadItem>();
	/**
	 * Shared by all three lists at first, and afterwards the adapter of the page filled last;
	 * resetPager notifies it, so it must exist before the first resetPager call.
	 */
	private BillbroadAdapter listAdapter;
	
	/**
	 * Values for msg.arg1; the handler acts only on ALL, which every response carries, and only
	 * while msg.arg2 (the request's days) is still the selected tab.
	 */
	private int ALL = 100;
	private int SEVENEDAYS = 101;
	private int TODAYS = 102;
	
	//我的排名
	private TextView myRankTv;
	//我的累计投资
	private TextView mytotalMoneyTv;
	//我的预期收益
	private TextView myincomeTv;
	//排行榜时间范围参数
	private String days = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_product_billboard);
		// Must run before resetPager, which styles btn1 to btn3.
		initView();
		// Sets viewPager and listAdapter, which initPagerListener and resetPager both dereference.
		initListView();
		initPagerListener();
		// Opens on page 0, which also sends the first request.
		resetPager(0);
	}
	
	/**
	 * HttpUtil.post returns the reply synchronously as a string, so the call runs on a new thread
	 * and the result is handed to mHandler.
	 */
	private void initData(String day){
		//通过login服务获取当前用户的id
		String userid = LoginService.getString(this, "userID", null);
		Map<String,Object> map = new HashMap<String, Object>();
		map.put("userID", userid);
		// The request reads the field days, and the reply carries the day argument; resetPager
		// sets days before calling this, so both are the same.
		map.put("days", days);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					String result = HttpUtil.post("api_member_billboard", map);
					Message msg = Message.obtain();
					msg.arg1 = ALL;
					// 记下这次请求的时间范围，回答到时已换了页就不再用它
					msg.arg2 = Integer.parseInt(day);
					msg.obj = result;
					mHandler.sendMessage(msg);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Example: a reply for days "1" that arrives after the user switches to page 2 has
			// arg2 1, which does not equal "2", so the reply is ignored.
			if(msg.arg1 == ALL && String.valueOf(msg.arg2).equals(days)){
				Header head = AnalysisUtil.getHeader(msg.obj.toString());
				// 通过运算工具类去验证返回的头文件是否正确
				if(head!=null){
					// A reply whose operTag is anything other than "0" is ignored without any
					// feedback.
					if("0".equals(head.getOperTag())){
						//各种写入操作
						try {
							// The catch below also absorbs the NullPointerException raised when
							// any nested level fails to parse and its jsonObject stays null.
							getData(msg.obj.toString());
						} catch (Exception e) {
							
						}
					}
				}
			}
		};
	};
	/**
	 * 解析返回的json，取出data部分
	 */
	private void getData(String str){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the string did not parse, jsonObject is null and keys() throws; that exception
		// propagates to the handler's catch.
		Iterator<?> it = jsonObject.keys();
		while(it.hasNext()){
		Object  key = it.next();
		try {
			String body = jsonObject.getString(key.toString());
			// Only the value under "data" is followed; other top-level keys are read and then
			// ignored.
			if(key.equals("data")){
				getListData(body);
			}
		} catch (JSONException e) {
			e.printStackTrace();
	     }
		}
	}

	/**
	 * 解析json
	 */
	private void getListData(String str){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Iterator<?> it = jsonObject.keys();
		while(it.hasNext()){
		Object  key = it.next();
		try {
			String body = jsonObject.getString(key.toString());
			if(key.equals("userTotal")){
				// The head count gets the suffix "人", while the money totals get "元".
				usertotalTv.setText(body + "人");
			}
			if(key.equals("platAccumulatedInvestment")){
				totalMoneyTv.setText(body + "元");
			}
			if(key.equals("list")){
				getMyList(body);
			}
		} catch (JSONException e) {
			e.printStackTrace();
	     }
		}
	}
	
	private void getMyList(String str){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Iterator<?> it = jsonObject.keys();
		while(it.hasNext()){
		Object  key = it.next();
		try {
			String body = jsonObject.getString(key.toString());
			// The user's own figures go to the header views whatever page is shown.
			if(key.equals("my")){
				getMyData(body);
			}
			if(key.equals("mylist")){
				// A JSONException raised inside this block is caught below and moves the loop on
				// to the next key.
				JSONArray list = new JSONArray(body);
				BillBraoadItem  billbraoad= null;
				// Each response fills a new list for its own adapter; the other pages keep their
				// adapters over the lists they were given, so no list changes under another page.
				broadlist = new ArrayList<BillBraoadItem>();
				for(int i = 0 ; i<list.length(); i++){
					billbraoad = new BillBraoadItem();
					JSONObject json = list.getJSONObject(i);
					// optString returns a value even when a field is missing, so an incomplete
					// entry does not throw; a non-object entry does throw at getJSONObject and
					// ends this pass.
					billbraoad.setTelephone(json.optString("telephone"));
					billbraoad.setInvestmentAmount(json.optString("investmentAmount"));
					billbraoad.setTotalIncome(json.optString("totalIncome"));
					broadlist.add(billbraoad);
				}
				listAdapter = new BillbroadAdapter(this,broadlist);
				// The target list is picked by days, which the handler has matched with the
				// request's: "0" list1, "1" list2, "2" list3, matching pages 0 to 2.
				if("0".equals(days)){
					list1.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				}
				if("1".equals(days)){
					list2.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				}
				if("2".equals(days)){
					list3.setAdapter(listAdapter);
					listAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
	     }
		}
	}
	
	private void getMyData(String str){
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Iterator<?> it = jsonObject.keys();
		while(it.hasNext()){
		Object  key = it.next();
		try {
			String body = jsonObject.getString(key.toString());
			if(key.equals("myRank")){
				myRankTv.setText(body);
			}
			if(key.equals("accumulatedInvestment")){
				mytotalMoneyTv.setText(body + "元");
			}
			if(key.equals("expectedReturn")){
				myincomeTv.setText(body + "元");
			}
		} catch (JSONException e) {
			e.printStackTrace();
	     }
		}
	}
	
	private void initView() {
		// The whole left action-bar layout, not only the arrow image, receives the back click.
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);
		
		topTv = (TextView) findViewById(R.id.id_action_bar_center);
		topTv.setText(R.string.product_billboard_title);
		
		
		usertotalTv = (TextView) findViewById(R.id.mymoney_text_usertotal);
		totalMoneyTv = (TextView) findViewById(R.id.mymoney_text_totalmoney);
		
		
		//我的金额
		myRankTv = (TextView) findViewById(R.id.mymoney_text_myrank);
		mytotalMoneyTv = (TextView) findViewById(R.id.mymoney_text_mytotalmoney);
		myincomeTv = (TextView) findViewById(R.id.mymoney_text_myincome);
		
		// The three tabs in page order; onClick maps them to pages 0, 1 and 2.
		btn1 = (TextView) findViewById(R.id.product_billbroad_zong);
		btn1.setOnClickListener(this);
		btn2 = (TextView) findViewById(R.id.product_billbroad_jin7ri);
		btn2.setOnClickListener(this);
		btn3 = (TextView) findViewById(R.id.product_billbroad_today);
		btn3.setOnClickListener(this);
	}
	
	private void initListView(){
		// viewPager is still null here, so inflate returns the inflated ListView itself and the
		// cast holds; moving this below the pager's findViewById would make inflate attach to the
		// pager and return the pager instead.
		list1 = (ListView) getLayoutInflater().inflate(R.layout.item_listview,viewPager);
		list2 = (ListView) getLayoutInflater().inflate(R.layout.item_listview,viewPager);
		list3 = (ListView) getLayoutInflater().inflate(R.layout.item_listview,viewPager);
		vplists.add(list1);
		vplists.add(list2);
		vplists.add(list3);
		// Looked up only after the lists are inflated.
		viewPager = (ViewPager) findViewById(R.id.product_billbroad_viewpager);
		vpAdapter = new ViewPagerAdapter(this);
		viewPager.setAdapter(vpAdapter);
		// The items are set after setAdapter, and the notify that follows makes the pager pick up
		// all three pages.
		vpAdapter.setItems(vplists);
		vpAdapter.notifyDataSetChanged();
		
		// Until the first reply arrives, all three pages show this one empty adapter.
		listAdapter = new BillbroadAdapter(this,broadlist);
		list1.setAdapter(listAdapter);
		list2.setAdapter(listAdapter);
		list3.setAdapter(listAdapter);
	}
	
	@Override
	public void onClick(View v) {
		// Every click, including the back button, is reported with its view id as a string before
		// being dispatched.
		ClickUtil.onClickEvent(this, "ProductBillbroad", "click", v.getId()+"");
		switch (v.getId()) {
		//三个排行按钮
		case R.id.product_billbroad_zong:
			resetPager(0);
			break;
		case R.id.product_billbroad_jin7ri:
			resetPager(1);
			break;
		case R.id.product_billbroad_today:
			resetPager(2);
			break;
		case R.id.id_action_left_layout:
			this.finish();
			// Called right after finish so that the closing uses these animations.
			overridePendingTransition(R.anim.close_activity_in_from_right, R.anim.close_activity_out_to_left);
			break;
		}
	}
	
	// 初始化界面监听
	private void initPagerListener() {
		// Swipes go through resetPager, so swiping fetches data exactly as tapping a tab does.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				resetPager(position);
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	/**重置界面，每次界面变化，都要刷新*/
	private void resetPager(int item) {
		//先把按钮设置成白色状态
		resetBtn();
		// Refreshes whichever adapter was built last, which is the shared initial one before any
		// reply.
		listAdapter.notifyDataSetChanged();
		//设置ViewPager
		viewPager.setCurrentItem(item);
		switch (item) {
		case 0:
			// The string "0", "1" or "2" is both sent as the request parameter and matched against
			// replies; for example, "1" fills list2.
			days = "0";
			initData(days);
			btn1.setBackgroundResource(R.drawable.product_billbroad_btn_bg_yellow);
			btn1.setTextColor(getResources().getColor(R.color.text_white));
			break;
		case 1:
			days = "1";
			initData(days);
			btn2.setBackgroundResource(R.drawable.product_billbroad_btn_bg_yellow);
			btn2.setTextColor(getResources().getColor(R.color.text_white));
			break;	
		case 2:
			days = "2";
			initData(days);
			btn3.setBackgroundResource(R.drawable.product_billbroad_btn_bg_yellow);
			btn3.setTextColor(getResources().getColor(R.color.text_white));
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns all three tabs to the unselected look so that resetPager can highlight just one.
	 */
	private void resetBtn() {
		btn1.setBackgroundResource(R.drawable.product_billbroad_btn_bg_white);
		btn2.setBackgroundResource(R.drawable.product_billbroad_btn_bg_white);
		btn3.setBackgroundResource(R.drawable.product_billbroad_btn_bg_white);
		btn1.setTextColor(getResources().getColor(R.color.product_billbraod_yellow_bg_ljtz));
		btn2.setTextColor(getResources().getColor(R.color.product_billbraod_yellow_bg_ljtz));
		btn3.setTextColor(getResources().getColor(R.color.product_billbraod_yellow_bg_ljtz));
	}
}
