/*
 * Lists the user's bound bank cards and lets one be unbound. onCreate reads session and userID,
 * wires the title bar and pull-to-refresh list, and fetches the first page. The list request and
 * the unbind request both post the shared map on a worker thread and hand the reply to mHandler,
 * tagged with listTaskId or unbindTaskId. A list reply replaces the card list and installs a fresh
 * adapter. Tapping a row records it in chosen and opens a popup whose unbind button posts its
 * bankId; on success the card is removed and a dialog whose button closes the page is shown.
 */
package com.pelsatec.cat.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.MybankBean;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.view.MyDialog;
import com.pelsatec.cat.view.SelectPicPopupWindow;
import com.pelsatec.cat.view.pulltofreshlistview.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支付管理
 */
public class PaymentManagementActivity extends Activity implements
		View.OnClickListener, PullToRefreshListView.IXListViewListener {
	/**
	 * Points straight at the parsed reply's list, and the adapter reads this field, so removing an
	 * entry and notifying the adapter updates the rows.
	 */
	private List<MybankBean.ListEntity> listEntity;
	private MybankBean datas;
	private MybankAdapter adapternew;
	private PullToRefreshListView mylistView;
	private SelectPicPopupWindow menuWindow;
	/**
	 * One map serves both requests and keys are never removed, so after an unbind its bankId is
	 * still present when the list is fetched again.
	 */
	private Map<String, Object> map;
	private String session,userID;
	private ImageButton iLeft_top,iRight_top;
	private TextView tCenter_top;
	private Header header;
	private LinearLayout	mBack;
	/**
	 * Written to msg.arg1 by the worker threads and matched in handleMessage to choose how a reply
	 * is parsed.
	 */
	private int listTaskId = 1,unbindTaskId=2;
	private MyDialog dialog;
	private AQuery aQuery;
	private MybankBean.ListEntity chosen;// 点选要解绑的卡
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment_management_activity);
		// Both default to null when absent from the stored session and are put into the request
		// map unchanged.
		session = LoginService.getSession(this, "session",null);
		userID =  LoginService.getSession(this, "userID",null);
		map = new HashMap<String, Object>();
		aQuery = new AQuery(this);
		intiTop();
		initView();
		initData();
	}	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tCenter_top.getText().toString());
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tCenter_top.getText().toString());
		MobclickAgent.onPause(this);
	}
	/**
	 * 网络接口请求
	 */
	private void initData() {
		// When Dialog.getFlag returns false, no request is made and no message is posted, so the
		// list stays as it was.
		if (Dialog.getFlag(PaymentManagementActivity.this)) {
			map.put("session", session);
			map.put("userID", userID);
			// The first page of 20 is always requested; onLoadMore fetches nothing further.
			map.put("page", "1");
			map.put("pageSize", "20");
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						String rs = HttpUtil.post("api_mybank_bankList",
								map);
						Message msg = Message.obtain();
						msg.obj = rs;
						msg.arg1 = listTaskId;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	private Handler mHandler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			// 数据请求
			if (msg.arg1 == listTaskId) {
				header = AnalysisUtil.getHeader(msg.obj.toString());
				if (header == null || !"0".equals(header.getOperTag())) {
					// The header, which may be null, is handed to Dialog.show for both kinds of
					// failure.
					Dialog.show(header,PaymentManagementActivity.this, "确定", false);
				} else {
				datas = AnalysisUtil.getMybankBean(msg.obj.toString());
				setDatabankBean(datas);
				}
			}else if(msg.arg1 == unbindTaskId){
				header = AnalysisUtil.getHeader(msg.obj.toString());
				if (header == null || !"0".equals(header.getOperTag())) {
					Dialog.show(header,PaymentManagementActivity.this, "确定", false);
				} else {
					  // On success the chosen card's entry is dropped. With an empty list
					  // nothing is removed. The confirm button of the dialog then closes the page.
					  Success();
					   if(listEntity.size()>0){
						   listEntity.remove(chosen);
						      //更新adapter
							   adapternew.notifyDataSetChanged();
					   }
			       }
			}
		};
	};
	/**
	 * 解除绑定成功
	 */
	private  void Success(){
		// Kept in a field so the button listener can dismiss this same dialog before finishing.
		dialog=new MyDialog(PaymentManagementActivity.this);
		dialog.setTitle("恭喜您!");
		dialog.setMessage("解绑成功");
		dialog.setButtons("确定");
		dialog.setOnAlertViewClickListener(new MyDialog.OnAlertViewClickListener() {
			public void cancel() {
				dialog.dismiss();
				//关闭当前页面
				finish();
			}
		});
		dialog.show();
	}
	/**
	 * 返回值设置到页面上
	 * */
	private void setDatabankBean(MybankBean datas) {
		// Each list reply replaces both the data and the adapter rather than appending, so a
		// refresh shows only the newest page.
		listEntity = datas.data.list;
		adapternew = new MybankAdapter();
		//适配
		mylistView.setAdapter(adapternew);
	}
	/**
	 * 我的银行卡适配器
	 * */
	class MybankAdapter extends BaseAdapter {
		private ImageView iv_bankz;
		private TextView tv_bankname,tv_banknumer;
		@Override
		public int getCount() {
			return listEntity.size();
		}

		@Override
		public Object getItem(int position) {
			return listEntity.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when a convertView is given, but their child views are looked up
			// again on every call.
			if(convertView==null){
				convertView = View.inflate(getApplicationContext(), R.layout.itme_bank, null);
			}
				iv_bankz = (ImageView) convertView.findViewById(R.id.iv_bankz);
				tv_bankname = (TextView) convertView.findViewById(R.id.tv_bankname);
				tv_banknumer = (TextView) convertView.findViewById(R.id.tv_banknumer);
				MybankBean.ListEntity entity = listEntity.get(position);
				tv_bankname.setText(entity.icBlankName);
				aQuery.id(iv_bankz).image(entity.logo);
				// Only the last four characters are shown: for icNumber "12345678", length 8 gives
				// substring(4, 8) = "5678", displayed as "尾号5678 借记卡".
				String icNumber=entity.icNumber;
				int length=icNumber.length();
				String icNumbersub=icNumber.substring(length-4, length);
				tv_banknumer.setText("尾号"+icNumbersub+" 借记卡");
			// The click listener is set on the whole list from inside getView, so it is replaced
			// on every row render; each copy behaves the same.
			mylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int possition, long id) {
					// Stored for initUnbind, which sends its bankId, and for removal from
					// listEntity after a successful unbind.
					chosen = (MybankBean.ListEntity) parent.getItemAtPosition(possition);
					//实例化SelectPicPopupWindow  
					menuWindow = new SelectPicPopupWindow(PaymentManagementActivity.this,itemsOnClick,null);
					//显示窗口  
					menuWindow.showAtLocation((View) PaymentManagementActivity.this.findViewById(R.id.item_bank_layout),  
					Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置  
				}
			});
			return convertView;
		}
	}
	
	//为弹出窗口实现监听类  
	 private View.OnClickListener  itemsOnClick = new View.OnClickListener(){  
	   public void onClick(View v) {  
	   // The popup closes before any action runs, whichever button was pressed.
	   menuWindow.dismiss();  
	   switch (v.getId()) {  
	     //解除绑定
	   case R.id.btn_take_photo:
			initUnbind();
			// The unbind reply arrives asynchronously, so this refresh runs before the card is
			// removed; the removal itself happens in handleMessage.
			adapternew.notifyDataSetChanged();
		   break;  
	   default:  
	   break;  
	  }  
	  }  
	 };
	/**
	 * 初始化listivew
	 * */
	private void initView() {
		mylistView = (PullToRefreshListView) findViewById(R.id.mylistView);
		// Load-more is enabled, but onLoadMore only stops the spinners.
		mylistView.setPullLoadEnable(true);
		mylistView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		// The fetch starts after a 1000 ms delay on the main thread; onLoad then stops the refresh
		// indicator at once without waiting for the reply.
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
		onLoad();
	}

	@SuppressLint("SimpleDateFormat")
	private void onLoad() {
		mylistView.stopRefresh();
		mylistView.stopLoadMore();
		// 以当前时刻作为刷新时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());
		String time = formatter.format(curDate);
		mylistView.setRefreshTime(time);
	}

	private void intiTop() {
		mBack = (LinearLayout) findViewById(R.id.id_img_left_back);
		iLeft_top = (ImageButton)findViewById(R.id.id_img_left_top);
		tCenter_top = (TextView) findViewById(R.id.id_txt_center_top);
		tCenter_top.setText(R.string.more_mybank);
		iLeft_top.setImageResource(R.drawable.arrowleft);
		mBack.setOnClickListener(this);
		iLeft_top.setOnClickListener(this);
		iLeft_top.setOnClickListener(this);
	}

	/**
	 * 解除绑定资金中心
	 */
	private void initUnbind() {
		if (Dialog.getFlag(PaymentManagementActivity.this)) {
			map.put("session", session);
			map.put("userID", userID);
			// chosen is set by the row tap that opened the popup, and that popup is the only path
			// into this method.
			map.put("bankId", chosen.bankId);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String rs = HttpUtil.post("api_mybank_unbind_bank", map);
						Message msg = Message.obtain();
						msg.obj = rs;
						msg.arg1 = unbindTaskId;
						mHandler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
			// Both back controls fall through to the same close with the slide-out animation.
			case R.id.id_img_left_top:
			case R.id.id_img_left_back:
				finish();
				overridePendingTransition(R.anim.close_activity_in_from_right,
						R.anim.close_activity_out_to_left);
				break;
			}
	}
}
