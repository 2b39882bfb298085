/*
 * Shows a paged list of question-and-answer entries fetched from the "api_public_ask" endpoint.
 * initData posts the current page and page size on a background thread and hands the raw reply to
 * mHandler, tagged with arg in arg1. The handler parses the reply, and setDataToAdapter appends
 * the rows to lists, which the inner adapter renders. Pulling the list down fetches the next page,
 * while pulling up only stops the indicators. lists must be created before initData runs, because
 * the reply appends into it.
 */
package com.pelsatec.cat.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsatec.cat.R;
import com.pelsatec.cat.bean.AskBean;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.view.pulltofreshlistview.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionsActivity extends Activity implements View.OnClickListener,
		PullToRefreshListView.IXListViewListener {
	private LinearLayout mBack;
	private PullToRefreshListView listView;
	private MyAskAdapter adapter;
	private Map<String, Object> map = new HashMap<String, Object>();
	private List<Map<String, Object>> list;
	private AskBean ask;
	private TextView topTv;
	private List<Map<String, Object>> lists;
	private int totalPage;
	private int totalCount;
	/**
	 * Created on the main thread while the activity is constructed, so replies from the worker
	 * thread are handled on the UI thread, where views can be touched.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Only messages tagged with arg are handled, and only a header whose operTag is "0"
			// leads to parsing the list; any other reply is dropped without feedback.
			if (msg.arg1 == arg) {
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				if (header != null) {
					if ("0".equals(header.getOperTag())) {
						ask = AnalysisUtil.getAskBean(msg.obj
								.toString());
						setDataToAdapter(ask);
					}
				}
			}
		}

	};
	protected int arg = 1;
	private int page = 1;
	private int pageSize = 4;

	/**
	 * Syncs the paging state from the server reply, appends the new rows to the accumulated lists
	 * and installs a fresh adapter over it, so rows from earlier pages stay visible.
	 */
	private void setDataToAdapter(AskBean ask) {
		page = Integer.valueOf(ask.getPage());
		totalPage = Integer.valueOf(ask.getTotalPage());
		totalCount = Integer.valueOf(ask.getTotalCount());
		list = ask.getList();
		lists.addAll(list);
		adapter = new MyAskAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_ask);
		initView();
		lists = new ArrayList<Map<String,Object>>();
		initData();
	}

	private void initData() {
		map.put("page", page+"");
		map.put("pageSize", pageSize+"");
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String result = HttpUtil.post("api_public_ask", map);
					Message msg = Message.obtain();
					msg.obj = result;
					msg.arg1 = arg;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					// On failure no message is sent, so the list stays as it was.
					e.printStackTrace();
				}

			}
		}).start();
	}

	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.id_img_left_back);
		listView = (PullToRefreshListView) findViewById(R.id.id_listview);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
		((ImageButton) findViewById(R.id.id_img_left_top))
				.setBackgroundResource(R.drawable.arrowleft);
		mBack.setOnClickListener(this);
		topTv = (TextView) findViewById(R.id.id_txt_center_top);
		topTv.setText(R.string.set_ask_text);
	}

	class MyAskAdapter extends BaseAdapter {

		private TextView id_tv_ask;
		private TextView id_tv_answer;

		@Override
		public int getCount() {
			return lists.size();
		}

		@Override
		public Object getItem(int position) {
			return lists.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(), R.layout.itmeask, null);
			}
			id_tv_ask = (TextView) convertView
					.findViewById(R.id.id_tv_ask);
			id_tv_answer = (TextView) convertView
					.findViewById(R.id.id_tv_answer);
			// Each row map must hold non-null "ask" and "answer" values, since toString is called
			// on both.
			Map<String, Object> m = lists.get(position);
			id_tv_ask.setText(m.get("ask").toString());
			id_tv_answer.setText(m.get("answer").toString());
			return convertView;
		}

	}

	@Override
	public void onRefresh() {
		// Before the first reply both lists.size() and totalCount are 0, so pulling early only
		// shows the toast. With totalCount 10 and 4 rows loaded, the next page is requested after
		// a one-second delay if page is below totalPage.
		if(lists.size()==totalCount){
			listView.stopLoadMore();
			listView.stopRefresh();
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
		}else{
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (page < totalPage) {
					page++;
					initData();// 调用数据包初始化数据
					// Stops the indicators right after the request starts, not when its reply
					// arrives.
					onLoad();
				}
			}

		}, 1000);}
	}

	@Override
	public void onLoadMore() {
		onLoad();
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());
		String str = formatter.format(curDate);
		listView.setRefreshTime(str);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.id_img_left_back:
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right, R.anim.close_activity_out_to_left);
			break;
		}
	}
}
