/*
 * Shows up to eight labels from the server on shuffled backgrounds and lets the user pick three.
 * It sends the picks to the server and opens HotIndividualityCatCenter with the result. Network
 * posts run on a HandlerThread through MyHandler, which passes each raw reply back to mHandler on
 * the main thread under the same code: 100 for loading labels and 101 for submitting picks.
 * mListTxtViews, mSelTxtViews, mTags and mColors are only touched on the main thread. initView
 * must fill mListTxtViews before onStartNet runs, and onStartNet must create myHandler before
 * goToNext can send anything.
 */
package com.pelsatec.cat.activity.hotfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.MyApplication;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.HotCatPersonality;
import com.pelsatec.cat.bean.HotIndividualityCatBean;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 个性猫 -- 热门第一页
 * 
 * select 1:第一页选择好了标签--- client ----> server
 * return 2:返回第一页的数据--- server -----> client
 * 
 * show 3:结果返回后跳往下一页
 */
public class HotIndividualityCat extends Activity implements View.OnClickListener{
	
	/**
	 * Shows the user count carried in the label reply.
	 */
	private TextView popNumTv;
	/**
	 * The eight label views in grid order; index i matches the position onClick passes to
	 * addTxtViews, the i-th entry of mTags and mColors[i].
	 */
	private List<TextView> mListTxtViews;
	/**
	 * Label maps from the last successful load; while it is still null, goToNext reports a page
	 * load error instead of sending.
	 */
	private List<Map<String, Object>> mTags;
	/**
	 * Action bar title; its text is also the page name used for MobclickAgent page timing in
	 * onResume and onPause.
	 */
	private TextView txtView;
	/**
	 * Currently picked label views, at most three, kept in tap order.
	 */
	private List<TextView> mSelTxtViews; 
	
	/**
	 * Background thread that runs the HTTP posts; created once in onStartNet and quit in
	 * onDestroy.
	 */
	private HandlerThread mThread;
	private MyHandler myHandler;
	/**
	 * Background index per slot from getRandom, each value from 0 to 7.
	 */
	private int[] mColors;
	
	/**
	 * Runs on the main looper and receives the raw server reply from MyHandler: 100 carries the
	 * label list, 101 carries the result for the chosen labels. A null reply (the post threw)
	 * reaches setData and setDataToNext as null.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				// 返回第一页的数据
				setData(msg.obj == null ? null : AnalysisUtil.getHotIndividualityCat(msg.obj.toString()));
				break;
			case 101:
				// 返回结果
				setDataToNext(msg.obj == null ? null : AnalysisUtil.getHotCatPersonality(msg.obj.toString()));
				break;
			
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_individuality_cat);
		mListTxtViews = new ArrayList<TextView>();
		mSelTxtViews = new ArrayList<TextView>();
		// initView must run before onStartNet and onResume, because it fills mListTxtViews and
		// sets txtView, which both rely on.
		initView();
		onStartNet();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// 统计时长 -- 个性猫
		MobclickAgent.onPageStart( txtView.getText().toString() );
		MobclickAgent.onResume(this);
	}

	@Override 
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd( txtView.getText().toString() );
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 结束服务线程
		mThread.quit();
	}
	
	/**
	 * A parsed HotCatPersonality opens the progress page; anything else, including null when the
	 * post threw, is cast to Header and shown in a dialog.
	 */
	protected void setDataToNext(Object object) {
		if( object instanceof HotCatPersonality ){
			HotCatPersonality personality = (HotCatPersonality) object;
			Intent showIntent = new Intent(this, HotIndividualityCatCenter.class);
			showIntent.putExtra("personality", personality);
			startActivity(showIntent);
		}else {
			// 错误处理
			Dialog.show((Header) object, this, "确定", false);
		}
	}

	/**
	 * Only the first mListTxtViews.size() entries (8) are shown, and extra server entries are
	 * ignored. mColors also has 8 slots, so mColors[i] stays in range.
	 */
	protected void setData(Object object) {
		if( object instanceof HotIndividualityCatBean ){
			HotIndividualityCatBean catBean = (HotIndividualityCatBean) object;
			popNumTv.setText("小猫已成功为" + catBean.getCount() + "位用户私人订制");
			
			// 第一页的数据
			mTags = catBean.getList();
			
			// 颜色随机
			mColors = getRandom();
			
			for( int i = 0; i < mTags.size() ; i++ ){
				if( i < mListTxtViews.size() ){
					// 每个标签的值--- text
					TextView labelView = mListTxtViews.get(i);
					Map<String,Object> map = mTags.get(i);
					labelView.setText( map.get("title") == null ? "" : map.get("title").toString() );
					// mColors[i] is always one of the eight unselected backgrounds, so reloading
					// also drops the selected look from every slot it fills.
					setBgForTxt(labelView, mColors[i]);
				}
			}
		}else {
			// 错误处理
			Dialog.show((Header) object, this, "确定", false);
		}
		
	}
	
	// 设置textView选中的bg 和每次刷新的颜色
	private void setBgForTxt(TextView txtView,int value){
		// Values 0 to 7 give the eight label backgrounds and 8 repeats the last one; any other
		// value, such as the 100 passed by addTxtViews, gives the selected background.
		switch (value) {
		case 0:
			txtView.setBackgroundResource(R.drawable.cat_bg1);
			break;
		case 1:
			txtView.setBackgroundResource(R.drawable.cat_bg2);
			break;
		case 2:
			txtView.setBackgroundResource(R.drawable.cat_bg3);
			break;
		case 3:
			txtView.setBackgroundResource(R.drawable.cat_bg4);
			break;
		case 4:
			txtView.setBackgroundResource(R.drawable.cat_bg5);
			break;
		case 5:
			txtView.setBackgroundResource(R.drawable.cat_bg6);
			break;
		case 6:
			txtView.setBackgroundResource(R.drawable.cat_bg7);
			break;
		case 7:
			txtView.setBackgroundResource(R.drawable.cat_bg8);
			break;
		case 8:
			txtView.setBackgroundResource(R.drawable.cat_bg8);
			break;

		default:
			// 选中的textView背景
			txtView.setBackgroundResource(R.drawable.cat_bg_sel);
			break;
		}
	}
	
	// 对textView的选中与取消
	private void addTxtViews(View view,int position){
		if( mSelTxtViews == null ){
			mSelTxtViews = new ArrayList<TextView>();
		}else if( mSelTxtViews.size() >= 3 && !mSelTxtViews.contains(view)  ){
			  Toast.makeText(this, "最多选三个标签", Toast.LENGTH_SHORT).show();
		}else if( mSelTxtViews.contains(view) ){
			// 取消选中
			// Deselecting uses the slot position as the colour value, so the restored background
			// follows the position rather than mColors.
			setBgForTxt((TextView) view,position);
			mSelTxtViews.remove(view);
		}else{
			// 可以加入
			mSelTxtViews.add( (TextView)view );
			// 100 falls to the default case of setBgForTxt, which applies the selected background.
			setBgForTxt((TextView) view,100);
		}
		
	}
	
	
	/**
	 * This runs on create and on every refresh. The selection is cleared because the labels are
	 * about to be replaced. The service thread is started once and quit in onDestroy.
	 */
	private void onStartNet(){
		// 启动服务线程
		if( mThread == null ){
			mThread = new HandlerThread("individualitycat");
			mThread.start();
			myHandler = new MyHandler(mHandler, mThread.getLooper());
		}
		
		if( mSelTxtViews != null ){
			mSelTxtViews.clear();
		}else {
			mSelTxtViews = new ArrayList<TextView>();
		}
		
		// The load request is only sent when Dialog.getFlag returns true; otherwise the old labels
		// stay on screen and only the selection is emptied.
		if( Dialog.getFlag(this) ){
			// 网络开始
			myHandler.sendEmptyMessage(100);
		}
	}
	
	private void initView() {
		txtView = ((TextView) findViewById(R.id.id_action_bar_center));
		txtView.setText(R.string.home_text_personal);
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		ImageView backImg = (ImageView)findViewById(R.id.id_action_bar_left_btn);
		backImg.setVisibility(View.VISIBLE);
		backImg.setBackgroundResource(R.drawable.arrowleft);
		
		// The views go into mListTxtViews in the same order as positions 0 to 7 in onClick, so
		// slot, tag and colour indexes line up.
		TextView txt1 = (TextView) findViewById(R.id.id_hot_top_left);
		TextView txt2 = (TextView) findViewById(R.id.id_hot_top_center);
		TextView txt3 = (TextView) findViewById(R.id.id_hot_top_right);
		TextView txt4 = (TextView) findViewById(R.id.id_hot_center_left);
		TextView txt5 = (TextView) findViewById(R.id.id_hot_center_right);
		TextView txt6 = (TextView) findViewById(R.id.id_hot_bottom_left);
		TextView txt7 = (TextView) findViewById(R.id.id_hot_bottom_center);
		TextView txt8 = (TextView) findViewById(R.id.id_hot_bottom_right);
		TextView refreshTv = (TextView) findViewById(R.id.id_hot_refresh);
		popNumTv = (TextView) findViewById(R.id.home_indi_cat_bottom_text);
		
		findViewById(R.id.id_individuality_cat_bitme).setOnClickListener(this);
		txt1.setOnClickListener(this);
		txt2.setOnClickListener(this);
		txt3.setOnClickListener(this);
		mListTxtViews.add(txt1);
		mListTxtViews.add(txt2);
		mListTxtViews.add(txt3);
		
		txt4.setOnClickListener(this);
		txt5.setOnClickListener(this);
		mListTxtViews.add(txt4);
		mListTxtViews.add(txt5);
		
		txt6.setOnClickListener(this);
		txt7.setOnClickListener(this);
		txt8.setOnClickListener(this);
		mListTxtViews.add(txt6);
		mListTxtViews.add(txt7);
		mListTxtViews.add(txt8);
		
		refreshTv.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_hot_top_left:
			addTxtViews(v, 0);
			break;
		case R.id.id_hot_top_center:
			addTxtViews(v, 1);
			break;
		case R.id.id_hot_top_right:
			addTxtViews(v, 2);
			break;
		case R.id.id_hot_center_left:
			addTxtViews(v, 3);
			break;
		case R.id.id_hot_center_right:
			addTxtViews(v, 4);
			break;
		case R.id.id_hot_bottom_left:
			addTxtViews(v, 5);
			break;
		case R.id.id_hot_bottom_center:
			addTxtViews(v, 6);
			break;
		case R.id.id_hot_bottom_right:
			addTxtViews(v,7);
			break;
		case R.id.id_hot_refresh:
			onStartNet();
			break;
			// 确定
		case R.id.id_individuality_cat_bitme:
			// Logs the submit click with the view id as text before goToNext runs.
			ClickUtil.onClickEvent(HotIndividualityCat.this, "kClickProduct", "click", v.getId() + "");
			// 统计按钮：个性猫
			goToNext();
			break;
		case R.id.id_action_left_layout:
			this.finish();
		default:
			break;
		}
	}

	private void goToNext() {
		StringBuffer bBuffer = new StringBuffer();
		if( mSelTxtViews == null ){
			// 错误
			Toast.makeText(this, "选择标签出错", Toast.LENGTH_SHORT).show();
		}else if(  mSelTxtViews.size() < 3 ){
			Toast.makeText(this, "标签数不能小于3", Toast.LENGTH_SHORT).show();
		}else{
			if( mTags != null ){
				// Tags are walked in server order, so the code string follows tag order rather
				// than tap order.
				for( int i = 0 ; i < mTags.size() ; i++ ){
					Map<String, Object> map = mTags.get(i);
					for( int k = 0 ; k < mSelTxtViews.size() ; k++ ){
						// containsValue compares the label text with every value in the map, not
						// just the title.
						if( map.containsValue(mSelTxtViews.get(k).getText().toString()) ){
							// Takes the text before the first comma in the map's printed form and
							// keeps its last character; for a map printing as {id=5, title=Calm},
							// the piece is {id=5 and the character kept is 5.
							String string = map.toString().split(",")[0] ;
							int length = string.length();
							bBuffer.append(string.substring(length-1, length));
						}
					}
				}
			}else{
				// 错误
				Toast.makeText(this, "页面加载出错", Toast.LENGTH_SHORT).show();
				return;
			}
			String ss = bBuffer.toString().trim();
			// split("") gives one element per character, with no leading empty one. For example,
			// {"5", "2", "7"} becomes "5,2,7".
			String array[] = ss.split("");
			// 标签
			int len = array.length;
			StringBuffer stringBuffer = new StringBuffer();
			for( int j = 0 ; j < len-1 ; j++ ){
				stringBuffer.append(array[j]).append(",");
			}
			// split always returns at least one element, even for an empty string, so array[len-1]
			// exists when nothing matched.
			stringBuffer.append(array[len-1]);
			
			// When Dialog.getFlag returns false, no request is made and the picks stay as they
			// are.
			if( Dialog.getFlag(HotIndividualityCat.this) ){
				// 跳往下一个页面 --- 服务
				// 发送网络监听
				Message msg= new Message();
				msg.what = 101;
				msg.obj = stringBuffer.toString();
				myHandler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Runs on the HandlerThread looper, so HttpUtil.post blocks that thread instead of the UI.
	 * Each reply, or null if the post threw, is posted back to mHandler with the same what code.
	 */
	class MyHandler extends Handler{
		private Handler mHandler;
		public MyHandler(Handler handler,Looper looper) {
			super(looper);
			mHandler = handler;
		}

		@Override
		public void handleMessage(Message msg) {
			
			// The user ID and session code are read fresh for every request, so a change to either
			// applies to the next call.
			String userID = LoginService.getString(HotIndividualityCat.this, "userID", "");
			SharedPreferences mSharedPreferences = MyApplication.mContext.getSharedPreferences("sessionfile", 0); 
			String sSessionCode = mSharedPreferences.getString("phoneid", "");

			switch (msg.what) {
			case 100:
				// 初始化信息
				String tagsReply = null;
				Map<String,Object> map = new HashMap<String, Object>();
				map.put("session", sSessionCode);
				map.put("userID", userID);
				try {
					tagsReply = HttpUtil.post("api_public_tags",map);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message tagsMsg = mHandler.obtainMessage();
				tagsMsg.what = 100;
				tagsMsg.obj = tagsReply;
				tagsMsg.sendToTarget();
				break;
			case 101:
				// 上传选中的标签
				String personalityReply = null;
				Map<String,Object> personalityMap = new HashMap<String, Object>();
				personalityMap.put("session", sSessionCode);
				personalityMap.put("userID", userID);
				// msg.obj is the comma-joined code string built by goToNext.
				personalityMap.put("tags", msg.obj);
				try {
					personalityReply = HttpUtil.post("api_member_personality", personalityMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message personalityMsg = mHandler.obtainMessage();
				personalityMsg.what = 101;
				personalityMsg.obj = personalityReply;
				personalityMsg.sendToTarget();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Fills eight slots with values from 0 to 7, the range setBgForTxt maps to label backgrounds.
	 * When a draw equals an earlier slot, the index is moved back so that a slot is drawn again.
	 * The loop ends once the index passes the last slot.
	 */
	public int[] getRandom(){
		int arr[] = new int[8];	
		Random rm = new Random();

		for(int i=0; i<arr.length; i++) {

			arr[i] = rm.nextInt(8);

			for(int j=0; j<i; j++){
				if (arr[i] == arr[j]) {
					if (i==0 || arr[i]==0) {
						i=0;
						continue;
					}else {
						i--;
					}
				}
			}

		}
		return arr;
	}

}
