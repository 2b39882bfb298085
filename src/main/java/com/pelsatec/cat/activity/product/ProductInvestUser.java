/*
 * Shows a paged list of the users who invested in one project, identified by the "projectId"
 * intent extra. initView reads that id, starts the request for the first page through initData,
 * and then builds the action bar, the empty view and the adapter over mAllData. initData posts
 * projectId, page and pageSize to "api_public_investment_user" on a background thread. The reply
 * reaches mHandler on the main thread tagged with arg, is parsed by AnalysisUtil.getInvestUser,
 * and is appended by setDataToShow. Pull-down refresh and pull-up load both go through onLoad,
 * which requests the next page until pageindex reaches pageTotal.
 */
package com.pelsatec.cat.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsatec.cat.R;
import com.pelsatec.cat.adapter.ProductInvestUserAdapter;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.InvestUserBean;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.TimeUtil;
import com.pelsatec.cat.view.pulltofreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 投资用户列表
 *
 */
public class ProductInvestUser extends Activity implements PullToRefreshListView.IXListViewListener
{
	/***默认参数*/
	private int arg = 100, pageindex = 1, pageTotal = -1,pageSize = 10;
	private PullToRefreshListView mListView;
	private String projectId;
	/**
	 * Collects the rows of every page loaded so far; the adapter holds this same list, so
	 * appending to it and then notifying the adapter is how new rows appear.
	 */
	private List<Map<String, Object>> mAllData;
	private ProductInvestUserAdapter mInvestUserAdapter;
	
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg)
		{
			// Only replies tagged with arg, the value initData puts in arg1, are parsed.
			if(msg.arg1 == arg)
			{
				Log.i("main", "msg.obj:="+msg.obj.toString());
				Object object = AnalysisUtil.getInvestUser(msg.obj.toString());
				setDataToShow(object);
			}
		}
	};
	
	/**
	 * Runs on the main thread, because mHandler was created on it. The first reply can only be
	 * handled after onCreate returns, so mAllData and the adapter already exist even though
	 * initData is called before they are created.
	 */
	protected void setDataToShow(Object object)
	{
		if(object instanceof InvestUserBean)
		{
			InvestUserBean iub = (InvestUserBean) object;
			List<Map<String, Object>> list = iub.getList();
			// The page and total page count from the server overwrite the local counters, and
			// onLoad later compares them.
			pageindex = iub.getPage();
			pageTotal = iub.getTotalPage();
			mAllData.addAll(list);
			mInvestUserAdapter.notifyDataSetChanged();
			// Scrolls to the start of the new page: page 2 with pageSize 10 gives position
			// (2-1)*10+1 = 11, just past the ten rows of page 1.
			mListView.setSelection((pageindex-1)*pageSize+1);
		}else
		{
			// Any result that is not an InvestUserBean is cast to Header and shown in a dialog
			// with one confirm button.
			Dialog.show((Header) object, this, "确定", false);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_invest_user_list);
		initView();
		
	}
	
	private void initView()
	{
		Intent intent = this.getIntent();
		projectId = intent.getStringExtra("projectId");
		initData();
		ImageView imgBtn = (ImageView)findViewById(R.id.id_action_bar_left_btn);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setBackgroundResource(R.drawable.arrowleft);
		findViewById(R.id.id_action_left_layout).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		TextView tv = (TextView)findViewById(R.id.id_action_bar_center);
		tv.setText(R.string.product_invest_user);
		
		mListView = (PullToRefreshListView) findViewById(R.id.id_product_invest_user_list);
		
		//设置空布局
		View mEmptyView = LayoutInflater.from(this).inflate(R.layout.empty_list, null, false);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mEmptyView.findViewById(R.id.id_empty_txt_bottom).setVisibility(View.GONE);
		TextView mEmptyTxtTop = (TextView) mEmptyView.findViewById(R.id.id_empty_txt_top); 
		mEmptyTxtTop.setText("暂时投有资用户");
		Drawable drawable = getResources().getDrawable(R.drawable.mymoneyisempty);
		// 这一步必须要做,否则不会显示.  
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
		mEmptyTxtTop.setCompoundDrawables(null, drawable, null, null);  
		mEmptyView.setLayoutParams(params);
		((ViewGroup) mListView.getParent()).addView(mEmptyView);
		mListView.setEmptyView(mEmptyView);
		
		mAllData = new ArrayList<Map<String,Object>>();
		mInvestUserAdapter = new ProductInvestUserAdapter(this, mAllData);
		mListView.setAdapter(mInvestUserAdapter);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
	}
	
	private void initData()
	{
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("projectId",projectId );
		map.put("page", pageindex);
		map.put("pageSize", pageSize);
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				try
				{
					// On any exception no message is sent, so the list keeps its rows; the refresh
					// indicators are stopped only by the delayed runnable in onLoad.
					String jsonStr = HttpUtil.post("api_public_investment_user", map);
					Message msg = Message.obtain();
					msg.arg1 = arg;
					msg.obj = jsonStr;
					mHandler.sendMessage(msg);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	@Override
	public void onRefresh()
	{
		// Pull-down does not reload page 1; like load-more, it asks for the next page.
		onLoad();
	}
	@Override
	public void onLoadMore()
	{
		onLoad();
	}
	
	private void onLoad()
	{
		// pageTotal starts at -1, so before the first reply arrives every pull ends here. With
		// pageindex 3 and pageTotal 3 the toast shows and nothing is requested.
		if(pageindex>=pageTotal)
		{
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime(TimeUtil.getTime());
			Toast.makeText(this, "没有更多了", Toast.LENGTH_SHORT).show();
		}else
		{
			// The page number is raised before the request. The reply's page value then replaces
			// it in setDataToShow.
			pageindex++;
			initData();
			// The indicators stop after a fixed 1000 ms, whether or not the reply has arrived by
			// then.
			mHandler.postDelayed(new Runnable() 
			{
				@Override
				@SuppressLint("SimpleDateFormat") 
				public void run()
				{
					mListView.stopRefresh();
					mListView.stopLoadMore();
					mListView.setRefreshTime(TimeUtil.getTime());
				}
			}, 1000);
		}
	}
	
	
}
