/*
 * Shows the member's coupons for one project in a pull-to-refresh list and returns the tapped
 * coupon's id and type name to the caller as the activity result. Pages of 20 are requested from
 * the coupons API on a worker thread, and the raw response is posted to mHandler. The handler
 * checks arg1 and the header before getData and getListData turn the list array into TicketItem
 * objects. Each page is appended to listItemsAll, which backs both the adapter and the item-click
 * lookup. Refresh clears it and goes back to page 1, while load-more asks for the next page
 * number.
 */
package com.pelsatec.cat.activity.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * 优惠券列表
 *
 */
public class MyCouponsActivity extends Activity implements View.OnClickListener,
        PullToRefreshListView.IXListViewListener {
    private TextView topTv;
    private ImageView imgView;
    private PullToRefreshListView mlistView;// 下拉刷新布局
    private String projectId, session, userID;

    /**
     * 1-based page number sent as the page parameter; load-more increments it and refresh resets
     * it to 1.
     */
    private int pageindex = 1;

    /**
     * Scratch list for the page being parsed; it is cleared at the start of each list and then
     * copied into listItemsAll.
     */
    private List<TicketItem> listItems = new ArrayList<TicketItem>();// 实体集合
    /**
     * All coupons loaded since the last refresh; list positions index into it.
     */
    private List<TicketItem> listItemsAll = new ArrayList<TicketItem>();// 全部实体集合
    private TicketAdapter ticketAdapter;

    /**
     * Tag placed in arg1 of each response message; the handler ignores messages without it.
     */
    private int arg = 100;
    private static int refreshCnt = 0;
    /**
     * Empty-state layout, shown when no coupons have been loaded.
     */
    private RelativeLayout imgNull;

    private String index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myticket);
        // 获取参数
        userID = LoginService.getString(this, "userID", null);
        session = LoginService.getSession(this, "session", null);
        // 初始化
        initView();
        projectId = getIntent().getStringExtra("projectId");
        index = Integer.toString(pageindex);
        // 网络请求
        initData(index);

        // 单项点击
        mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent();
                // List positions are shifted by one before lookup, so position 1 maps to
                // listItemsAll index 0.
                intent.putExtra("couponsId", listItemsAll.get(position - 1).getCouponsId());
                intent.putExtra("typeName", listItemsAll.get(position - 1).getTypeName());
                // The caller receives couponsId and typeName with RESULT_OK, delivered when the
                // activity finishes right after.
                MyCouponsActivity.this.setResult(Activity.RESULT_OK, intent);
                finish();
                overridePendingTransition(R.anim.close_activity_in_from_right, R.anim.close_activity_out_to_left);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(topTv.getText().toString());// 统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(topTv.getText().toString());
        MobclickAgent.onPause(this);
    }

    private void initView() {
        findViewById(R.id.id_action_left_layout).setOnClickListener(this);// 返回
        imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
        imgView.setBackgroundResource(R.drawable.arrowleft);
        imgView.setVisibility(View.VISIBLE);
        topTv = (TextView) findViewById(R.id.id_action_bar_center);
        topTv.setText(R.string.mymoney_text_ticket);// 标题
        imgNull = (RelativeLayout) findViewById(R.id.item_cat_null_layout);

        // 初始化布局
        mlistView = (PullToRefreshListView) findViewById(R.id.myticket_listview);
        mlistView.setPullLoadEnable(true);
        mlistView.setXListViewListener(this);
    }

    private void initData(final String index) {
        // No request is made unless Dialog.getFlag returns true; otherwise no message reaches the
        // handler and the list keeps its current contents.
        if (Dialog.getFlag(this)) {
            final Map<String, Object> map = new HashMap<String, Object>();
            map.put("session", session);
            map.put("userID", userID);
            // projectId comes from the intent, isTransfer is fixed at "0", and each request asks
            // for 20 entries per page.
            map.put("projectId", projectId);
            map.put("page", index);
            map.put("pageSize", "20");
            map.put("isTransfer", "0");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String post = HttpUtil.post("api_member_project_coupons", map);
                        Message meg = Message.obtain();
                        // arg1 carries the tag the handler checks; what is left unset.
                        meg.arg1 = arg;
                        meg.obj = post;
                        Log.i("post", post);
                        mHandler.sendMessage(meg);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }
    }

    @Override
    public void onClick(View v) { // 点击事件
        switch (v.getId()) {
            case R.id.id_action_left_layout: // 后退
                finish();
                overridePendingTransition(R.anim.close_activity_in_from_right, R.anim.close_activity_out_to_left);
                break;
            default:
                break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { // 处理消息
            // The handler runs on the main thread, so getListData can change views and the adapter
            // from here.
            if ((msg.arg1 == arg)) {
                Header header = AnalysisUtil.getHeader(msg.obj.toString());
                if (header == null) {
                    return;
                }
                // Only operTag "0" responses are parsed; others are dropped without feedback to
                // the user.
                if ("0".equals(header.getOperTag())) {
                    String json = msg.obj.toString();
                    getData(json);

                }
            }

        }
    };

    /**
     * 解析数据
     *
     * @return true 解析成功 false 解析出错
     */
    private boolean getData(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        Iterator<?> it = json.keys();
        while (it.hasNext()) {
            String objKey = (String) it.next();
            String objValue = json.optString(objKey);
            // Only the data key is followed; its text is parsed again as an object that holds
            // list.
            if (objKey.equals("data")) {
                getListData(objValue);
            }
        }
        // Returns true even when getListData failed, because its result is not checked.
        return true;
    }

    /**
     * 解析数据
     * @param data
     *
     */
    private boolean getListData(String data) {
        JSONObject json = null;
        try {
            json = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        Iterator<?> it = json.keys();
        while (it.hasNext()) {
            String objKey = (String) it.next();
            JSONArray list;
            try {
                String objValue = json.optString(objKey);
                if (objKey.equals("list")) {
                    // listItems is cleared per page and then appended to listItemsAll, so pages
                    // add up: after pages 1 and 2 with 20 items each, listItemsAll holds 40.
                    list = new JSONArray(objValue);
                    listItems.clear();
                    for (int i = 0; i < list.length(); i++) {
                        TicketItem item = new TicketItem();
                        // A JSONException on any element returns false before addAll, so none of
                        // that page's items reach listItemsAll.
                        JSONObject obj = list.getJSONObject(i);
                        item.setCouponsName(obj.optString("couponsName"));
                        item.setOverTime(obj.optString("overTime"));
                        item.setValue(obj.optString("value"));
                        item.setMenuId(obj.optString("menuId"));
                        item.setTitle(obj.optString("title"));
                        item.setTypeId(obj.optString("typeId"));
                        item.setIsExpire(obj.optString("isExpire"));
                        item.setStatus(obj.optString("status"));
                        item.setCouponsId(obj.optString("id"));
                        item.setTypeName(obj.optString("typeName"));
                        listItems.add(item);
                    }
                    listItemsAll.addAll(listItems);
                    // Tested on the cumulative list, so an empty later page keeps the earlier
                    // coupons visible.
                    if (listItemsAll.size() == 0) {
                        imgNull.setVisibility(View.VISIBLE);
                    } else {
                        imgNull.setVisibility(View.GONE);
                        // A new adapter over listItemsAll is created and set for every page that
                        // leaves it non-empty.
                        ticketAdapter = new TicketAdapter(this, listItemsAll);
                        mlistView.setAdapter(ticketAdapter);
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
    public void onRefresh() {//刷新
        // The refresh work is delayed by 1000 ms and runs on the main thread through mHandler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Clearing listItemsAll and notifying an existing adapter empties the list until
                // page 1 arrives.
                listItemsAll.clear();
                pageindex = 1;
                String pindex = Integer.toString(pageindex);
                initData(pindex);
                // 无数据时适配器尚未创建
                if (ticketAdapter != null) {
                    ticketAdapter.notifyDataSetChanged();
                }
                // 加载完后调用，停止加载
                onLoad();
            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        // Load-more runs at once with no delay; for example, after the first load pageindex goes
        // from 1 to 2 and page "2" is requested.
        pageindex = pageindex + 1;
        String pindex = Integer.toString(pageindex);
        initData(pindex);
        // onLoad runs as soon as the request is started, not when its response is handled.
        onLoad();
        
    }

    private void onLoad() {
        mlistView.stopRefresh();
        mlistView.stopLoadMore();
        // The refresh label shows the local time at which loading stopped, formatted with this
        // pattern and its trailing space.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        mlistView.setRefreshTime(str);
    }

}
