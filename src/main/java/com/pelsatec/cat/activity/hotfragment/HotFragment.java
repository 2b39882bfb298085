/*
 * Shows the home "hot" tab: a pull-to-refresh list whose header holds an auto-cycling ad carousel
 * with dot indicators and four shortcut buttons. initData posts two requests on a background
 * thread and hands each JSON reply to mHandler. The handler either builds the carousel pages
 * (onStartViewPager, then onStartPager, then onStartRun) or parses the activity list into hotLists
 * for HotAdapter. The tick runnable and the handler share goNext and forward to bounce the pager
 * back and forth. onCreateView runs initView before initData so the list and the header pager
 * exist before any reply is handled.
 */
package com.pelsatec.cat.activity.hotfragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.login.LoginActivity;
import com.pelsatec.cat.adapter.HotAdapter;
import com.pelsatec.cat.adapter.HotViewPageAdapter;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.HomeViewPage;
import com.pelsatec.cat.bean1.HotItem;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.TimeUtil;
import com.pelsatec.cat.util.Utils;
import com.pelsatec.cat.view.pulltofreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热门fragment
 * 
 */
public class HotFragment extends Fragment implements View.OnClickListener,
		PullToRefreshListView.IXListViewListener {
	/**
	 * One dot indicator per carousel page, rebuilt by onStartPager with the same length as
	 * mPageViews.
	 */
	private ImageView[] mImgViews;
	private ViewPager mViewPager;
	private ViewGroup mGroup;
	private List<View> mPageViews;
	private HotViewPageAdapter mViewPageAdapter;
	/**
	 * The ad reply sets only arg1 to this code and the activity reply sets only arg2 to
	 * activityMsgCode, leaving the other argument 0, so handleMessage can tell the two apart.
	 */
	private int adMsgCode = 100;
	private int activityMsgCode = 101;
	/**
	 * The carousel tick, created once by onStartRun and kept so onRemoveRun and onAddRun can
	 * cancel and repost it.
	 */
	private Runnable run;
	/**
	 * Current carousel index, moved one step per tick; together with forward it bounces between 0
	 * and the last page.
	 */
	private int goNext = 0;
	private List<HotItem> hotLists = new ArrayList<HotItem>();
	private PullToRefreshListView listView;
	private HotAdapter hotAdapter;
	private View mHeader, mFooter;
	/**
	 * Direction of the carousel bounce; true moves goNext upward.
	 */
	private boolean forward = true;
	/**
	 * Set on the first pull-to-refresh so that later loads skip the loading dialog; nothing here
	 * sets it back to false.
	 */
	private boolean isRefresh = false;
	/**
	 * Created on the first ad reply and reused to load every page image after that.
	 */
	private AQuery aquery;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Messages are routed by arg1/arg2: arg1 == adMsgCode is the ad response, arg2 ==
			// activityMsgCode is the activity list, and arg1 == arg2 is a carousel tick whose what
			// is the page index. A reply is handled only when obj is non-null and the header's
			// operTag is "0"; a tick carries no obj. Messages that arrive after the fragment has left
			// its activity are dropped.
			if (getActivity() == null) {
				return;
			}
			if (msg.obj != null) {
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				if (header != null) {
					if ("0".equals(header.getOperTag())) {
						if (msg.arg1 == adMsgCode) {
							onStartViewPager(null, AnalysisUtil.getViewPager(msg.obj.toString()));
						} else if (msg.arg2 == activityMsgCode) {
							getActivityData(msg.obj.toString());
						}
					} else {
						// Any other operTag is shown to the user instead of being parsed, and the
						// loading dialog is closed.
						Utils.closeDialog();
						Dialog.show(header, getActivity(), "确定", false);
					}
				}
			} else if (msg.arg1 == msg.arg2) {
				mViewPager.setCurrentItem(msg.what);
			}
		}

	};

	/**
	 * Walks the top-level keys of an activity reply and passes only the value of "data", as text,
	 * to getListData.
	 */
	private void getActivityData(String json) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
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

	/**
	 * Replaces hotLists with items built from the "list" array inside data. optString turns any
	 * missing field into an empty string, and clearing first makes a refresh replace the list
	 * instead of appending to it.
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
				String objValue = jsonObject.getString(objKey);
				if (objKey.equals("list")) {
					JSONArray list = new JSONArray(objValue);
					hotLists.clear();
					for (int i = 0; i < list.length(); i++) {
						HotItem item = new HotItem();
						JSONObject obj = list.getJSONObject(i);
						item.setTitle(obj.optString("title"));
						item.setType(obj.optString("type"));
						item.setRate(obj.optString("rate"));
						item.setProjectId(obj.optString("projectId"));
						item.setProjectName(obj.optString("projectName"));
						item.setDeadline(obj.optString("deadline"));
						item.setImageUrl(obj.optString("imageUrl"));
						item.setH5Url(obj.optString("h5Url"));
						item.setProductCateId(obj.optString("productCateId"));
						item.setFinancingRatio(obj.optString("financingRatio"));
						item.setIsState(obj.optString("isState"));
						hotLists.add(item);
					}
					// A fresh adapter is attached for every reply rather than notifying the old
					// one.
					hotAdapter = new HotAdapter(getActivity(), hotLists);
					listView.setAdapter(hotAdapter);
					// A successful reply closes the loading dialog only when a "list" key is present.
					Utils.closeDialog();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.cat_fragment_home, null);
		listView = (PullToRefreshListView) v.findViewById(R.id.home_list);
		// When the device is offline at creation, a full-size empty view is shown in place of the
		// list; tapping it retries through onClick, which calls initData.
		if (!Utils.isConnect()) {
			View emptyView = inflater.inflate(R.layout.empty_list, null,
					false);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			emptyView.setLayoutParams(params);
			emptyView.findViewById(R.id.id_empty_list).setOnClickListener(this);
			((ViewGroup) listView.getParent()).addView(emptyView);
			listView.setEmptyView(emptyView);
		}
		// initView must come first: it creates the header, the pager and mPageViews that the
		// replies fill.
		initView(v);
		initData();
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so analytics times the "hot" page while it is visible.
		MobclickAgent.onPageStart("hot");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("hot");
	}

	private void initView(View v) {
		mHeader = View.inflate(getActivity(), R.layout.home_header, null);
		mFooter = View.inflate(getActivity(), R.layout.home_footer, null);
		mHeader.findViewById(R.id.home_appiontment_btn).setOnClickListener(
				this);
		mHeader.findViewById(R.id.home_personal_btn).setOnClickListener(this);
		mHeader.findViewById(R.id.home_sign_btn).setOnClickListener(this);
		mHeader.findViewById(R.id.home_safe_btn).setOnClickListener(this);
		// With a null object this only builds the empty pager inside the header; the pages are
		// added when the ad reply arrives.
		onStartViewPager(mHeader, null);
		listView.addHeaderView(mHeader);
		listView.addFooterView(mFooter);
		listView.setHeaderDividersEnabled(false);
		listView.setXListViewListener(this);
		// Only pull-down refresh is enabled, which is why onLoadMore is left empty.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		mPageViews = new ArrayList<View>();
	}

	private void initData() {
		// The loading dialog appears only on the first load; refreshes rely on the list's own pull
		// header instead.
		if(!isRefresh){
			Utils.showDialog(getActivity());
		}
		// Both requests run in sequence on one thread, and each is caught on its own so a failed
		// ad request still lets the activity request run. Replies are delivered to mHandler, which
		// runs on the looper of the thread that created the fragment.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String str = HttpUtil.post("api_index_adsence", null);
					Message msg = Message.obtain();
					msg.obj = str;
					msg.arg1 = adMsgCode;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String str = HttpUtil.post("api_public_activity", null);
					Message msg = Message.obtain();
					msg.obj = str;
					msg.arg2 = activityMsgCode;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 滑轮初始化
	 */
	private void onStartViewPager(View view, Object obj) {
		// Only initView passes a view; replies pass null and only rebuild the pages.
		if (view != null) {
			onInitPager(view);
		}
		// A parsed HomeViewPage rebuilds the pages; any other object is shown as a Header dialog.
		if (obj instanceof HomeViewPage) {
			HomeViewPage pages = (HomeViewPage) obj;
			final List<Map<String, Object>> maps = pages.getList();
			if (mPageViews == null) {
				mPageViews = new ArrayList<View>();
			}
			// Cleared so that a refresh replaces the old pages instead of adding to them.
			mPageViews.clear();
			if (aquery == null) {
				aquery = new AQuery(getActivity());
			}
			for (final Map<String, Object> map : maps) {
				ImageView img = new ImageView(getActivity());
				// The image is cached in memory and on file, with a height/width ratio of
				// 0.546875, which equals 3.5/6.4 and so matches the pager height set in
				// onInitPager.
				aquery.id(img).image(map.get("adImgUrl").toString(), true,
						true, 0, 0, null,
						0,
						0.546875F);
				// Each listener captures its own map, so every page opens its own h5Url and
				// adTitle.
				img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						ClickUtil.onClickEvent(getActivity(), "kClickAd",
								"click", String.valueOf(view.getId()));
						Intent intent = new Intent(getActivity(), H5WebViewActivity.class);
						intent.putExtra("H5Url", map.get("h5Url").toString());
						intent.putExtra("title", map.get("adTitle").toString());
						startActivity(intent);
					}
				});
				mPageViews.add(img);
			}
			onStartPager(maps);
			// onStartRun starts ticking only once; later replies reuse the existing runnable.
			onStartRun();
		} else {
			Dialog.show((Header) obj, getActivity(), "确定",
					false);
		}
	}

	/**
	 * With 3 pages, starting at goNext 0 going forward, the ticks send 1, 2, 2, 1, 0, 0, 1 and so
	 * on. Reaching 3 or -1 steps back one and flips the direction, so each end page is shown for
	 * two ticks.
	 */
	private void onStartRun() {
		if (run == null) {
			run = new Runnable() {
				@Override
				public void run() {
					if (forward && goNext < mPageViews.size()) {
						goNext += 1;
						if (goNext == mPageViews.size()) {
							goNext -= 1;
							forward = false;
						}
					} else if (!forward && goNext > -1) {
						goNext -= 1;
						if (goNext == -1) {
							goNext += 1;
							forward = true;
						}
					}
					// Equal arg1 and arg2 with no obj mark this as a tick for handleMessage, and
					// what carries the page index.
					Message msg = mHandler.obtainMessage();
					msg.what = goNext;
					msg.arg1 = goNext;
					msg.arg2 = goNext;
					msg.sendToTarget();
					// The first tick runs on the new thread, but every later tick is reposted on
					// mHandler every 5 seconds. onRemoveRun cancels the pending repost and
					// onAddRun posts it again.
					mHandler.postDelayed(this, 5 * 1000);
				}
			};
			new Thread(run).start();
		}
	}

	private void onInitPager(View view) {
		LinearLayout content = (LinearLayout) view
				.findViewById(R.id.view_pager_content);
		// The pager is sized in code to the full screen width, with a height of width times
		// 3.5/6.4, truncated. For example, a width of 1080 px gives a height of 590.
		mViewPager = new ViewPager(getActivity());
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		mViewPager.setLayoutParams(new ViewGroup.LayoutParams(width,
				(int)(3.5 * width / 6.4)));
		content.addView(mViewPager);
		mGroup = (ViewGroup) view.findViewById(R.id.viewGroup);
	}

	private void onStartPager(List<Map<String, Object>> maps) {
		// Old dots are removed first so that their count matches the new page count.
		mGroup.removeAllViews();
		// The adapter receives this array before the loop below fills it, and it is set on the
		// pager only after the dots exist.
		mImgViews = new ImageView[mPageViews.size()];
		mViewPageAdapter = new HotViewPageAdapter(mPageViews, mImgViews,
				mViewPager, maps);
		// 小圆点
		for (int i = 0; i < mImgViews.length; i++) {
			ImageView imgView = new ImageView(getActivity());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = 5;
			params.rightMargin = 5;
			imgView.setLayoutParams(params);
			mImgViews[i] = imgView;
			// The first dot is solid because the pager starts on page 0.
			if (i == 0) {
				mImgViews[i].setBackgroundResource(R.drawable.solid_circle);
			} else {
				mImgViews[i].setBackgroundResource(R.drawable.hollow_circle);
			}
			mGroup.addView(mImgViews[i]);
		}
		mViewPager.setAdapter(mViewPageAdapter); // 设置适配器
	}

	@Override
	public void onClick(View v) {
		// Both values are read on every click, and the user counts as logged in only when both are
		// non-null.
		String session = LoginService.getSession(getActivity(), "session", null);
		String userID = LoginService.getString(getActivity(), "userID", null);
		switch (v.getId()) {
		// 预约理财
		case R.id.home_appiontment_btn:
			ClickUtil.onClickEvent(getActivity(), "kClickYueyue", "click", String.valueOf(v.getId()));
			if (session != null && userID != null) {
				Intent intent = new Intent(getActivity(), ReservationActivity.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
			  	intent.setClass(getActivity(), LoginActivity.class);
			  	startActivity(intent);
			  	// For login, the screen slides in from the bottom while the current one fades out.
			  	getActivity().overridePendingTransition(R.anim.activity_from_bottom_in, R.anim.fade_out);
			}
			break;
		// 个性化养猫
		case R.id.home_personal_btn:
			ClickUtil.onClickEvent(getActivity(), "kClickCat", "click", String.valueOf(v.getId()));
			if (session != null && userID != null) {
				Intent intent = new Intent(getActivity(), HotIndividualityCat.class);
				startActivity(intent);
			} else {
				Intent intent = new Intent();
			  	intent.setClass(getActivity(), LoginActivity.class);
			  	startActivity(intent);
			  	getActivity().overridePendingTransition(R.anim.activity_from_bottom_in, R.anim.fade_out);
			}
			break;
		// 签到有礼
		case R.id.home_sign_btn:
			ClickUtil.onClickEvent(getActivity(), "kClickSingnin",
					"click", String.valueOf(v.getId()));
			if (session != null && userID != null) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SignActivity.class);
				getActivity().startActivity(intent);
			} else {
				Intent intent = new Intent();
			  	intent.setClass(getActivity(), LoginActivity.class);
			  	startActivity(intent);
			  	getActivity().overridePendingTransition(R.anim.activity_from_bottom_in, R.anim.fade_out);
			}
			break;
		// 安全保障
		case R.id.home_safe_btn:
			// The safety screen opens without the login check.
			ClickUtil.onClickEvent(getActivity(), "kClickSecurity",
					"click", String.valueOf(v.getId()));
			Intent intent = new Intent();
			intent.setClass(getActivity(), SafetyActivity.class);
			getActivity().startActivity(intent);
			break;
		// 空白页面的点击
		case R.id.id_empty_list:
			// Retry from the offline empty view reloads both requests.
			initData();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// After 1 s the reload starts and the refresh header collapses at once, without waiting
		// for the replies; the list changes when the activity reply arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				isRefresh = true;
				initData();
				// hotAdapter is null until the first activity reply has been parsed.
				if (hotAdapter != null) {
					hotAdapter.notifyDataSetChanged();
				}
				onLoad();
			}
		}, 1000);
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * Collapses the pull header and stamps the last refresh time.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.setRefreshTime(TimeUtil.getTime());
	}

	/**
	 * 移除消息队列
	 */
	public void onRemoveRun() {
		if (run != null) {
			mHandler.removeCallbacks(run);
		}
	}

	/**
	 * Clears any queued tick and posts one 5 s out, which resumes the carousel after onRemoveRun;
	 * if run was never created, onStartRun creates it and starts it at once.
	 */
	public void onAddRun() {
		onRemoveRun();
		if (run != null) {
			mHandler.postDelayed(run, 5 * 1000);
		}
		onStartRun();
	}
}
