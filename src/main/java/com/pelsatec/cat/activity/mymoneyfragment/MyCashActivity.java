/*
 * Runs a cash withdrawal screen: on creation it restores the last chosen province and city from
 * preferences, starts a background HandlerThread and asks it for the user's bound bank card and
 * the province list. Every HTTP post runs in MyHandler on that thread, which sends the raw reply
 * back under the same what code to the UI-thread mHandler; mHandler parses it with AnalysisUtil
 * and updates views through initCash or show. Picking a province requests its cities, and typing a
 * branch name queries matching branches into a second picker. The next button saves province and
 * city and posts the withdrawal, and its result header is shown in a dialog. Fields such as
 * mCurProBean, mCurCitBean, bankCode and mBrabankName are written on the UI thread and read by the
 * worker.
 */
package com.pelsatec.cat.activity.mymoneyfragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.bean.CashQueryBankBean;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.bean.InitCashBean;
import com.pelsatec.cat.bean.InitProvinceBean;
import com.pelsatec.cat.bean.ProvinceBean;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.util.Utils;
import com.pelsatec.cat.view.PickerView;
import com.pelsatec.cat.view.PickerViewTwo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的 - 提现
 */
public class MyCashActivity extends Activity implements View.OnClickListener {
	/**
	 * Worker thread whose looper drives MyHandler; started in init and quit in onDestroy.
	 */
	private HandlerThread mThread;
	private RelativeLayout mCashAddress;
	private LinearLayout mCashPC;
	private PickerView mCashPro;
	private ProvinceBean mCurProBean;
	private ProvinceBean mCurCitBean;
	private PickerView mCashCit;
	private RelativeLayout mCashHang;
	private PickerViewTwo mEmptyView;
	private MyHandler myHandler;
	private EditText mCashName;
	private TextView mCashHangTxt;
	private LinearLayout mCashPCB;
	private String mBankCode;
	private TextView leftNumTv;
	/**
	 * Preferences file "cash_sp" that keeps the last chosen province and city between visits.
	 */
	private SharedPreferences mCashSp;
	/**
	 * Branch entry last chosen in the branch picker; copied into the name field only when the
	 * confirm button is pressed.
	 */
	private Map<String, Object> mMap;
	private String mBrabankName;
	/**
	 * Bank code from the bound-card reply; compared with mArrayCash and sent with branch queries.
	 */
	private String bankCode;
	private EditText mCashInput;
	private TextView mCashCard;
	private String mInput;
	private TextView topTv;
	private ImageView imgView;
	/**
	 * Bank codes for which initCash hides the branch row; the loop stops at the first code equal
	 * to bankCode.
	 */
	private String[] mArrayCash = new String[] { "01020000", "01030000",
			"01040000", "03080000", "03030000", "03100000" };
	private MyWatcher myWatcher;
	private String mSession;
	private String mUserID;
	/**
	 * Gates MyWatcher: while true, every edit of the branch-name field triggers a branch query.
	 */
	private boolean mFlag = true;
	/**
	 * Message codes 103 to 105 sit beside the literal codes 100 (bound card) and 101 (province
	 * list); both handlers switch on the same values.
	 */
	private static final int mCLoad = 103;
	private static final int mName = 104;
	private static final int mTiXian = 105;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_cash);
		init();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// topTv is set in init, which runs from onCreate before onResume, so the page is keyed by
		// the screen title.
		MobclickAgent.onPageStart(topTv.getText().toString()); //统计页面
		MobclickAgent.onResume(this);           //统计时长
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(topTv.getText().toString());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the worker looper so it does not outlive the activity; messages still queued there
		// are not handled.
		mThread.quit();
	}

	/**
	 * Handles the bound-card reply; a Header instead of an InitCashBean means the server returned
	 * an error, shown as a dialog.
	 */
	protected void initCash(Object obj) {
		if(!(obj instanceof Header)){
			InitCashBean bean = (InitCashBean) obj;
			bankCode = bean.getBankCode();
			mBrabankName = bean.getBrabankName();
			leftNumTv.setText("每笔提现金额100元起，本日还可转出"
					+ bean.getTodayWithdrawalTimes() + "次");
			String ic = bean.getIcNumber();
			if (ic != null) {
				// Shows only the last four characters, e.g. a 16-character card number yields
				// "尾号(" plus characters 12 to 15; a number of four characters or fewer leaves the
				// text unchanged.
				int len = ic.length();
				if (len > 4) {
					String iccard = ic.substring(len - 4, len);
					mCashCard.setText("尾号(" + iccard + ")");
				}
			}
			// Each code that does not match shows both rows and copies bankCode to mBankCode; a
			// match returns at once. For bankCode "03080000" the first three codes take the else
			// branch, then the fourth hides the branch row, so a matching card never keeps the row
			// visible.
			for (String str : mArrayCash) {
				if (str.equals(bankCode) && "".equals(bean.getBrabankName())) {
					mCashHang.setVisibility(View.GONE);
					mCashAddress.setVisibility(View.VISIBLE);
					// Listed bank with no branch name on file: the branch row is hidden but the
					// address row stays, so the user can still pick a region.
					return;
				} else if (str.equals(bankCode)
						&& !"".equals(bean.getBrabankName())) {
					mCashHang.setVisibility(View.GONE);
					mCashAddress.setVisibility(View.INVISIBLE);
					return;
				} else {
					mBankCode = bankCode;
					mCashHang.setVisibility(View.VISIBLE);
					mCashAddress.setVisibility(View.VISIBLE);

				}
			}
			
		} else{
			Header header = (Header) obj;
			Dialog.show(header,this,"确定",false);
		}

	}

	private void init() {
		mCashSp = getSharedPreferences("cash_sp", Context.MODE_PRIVATE);
		String pro_name = mCashSp.getString("pro_name", null);
		String pro_code = mCashSp.getString("pro_code", null);
		String cit_name = mCashSp.getString("cit_name", null);
		String cit_code = mCashSp.getString("cit_code", null);

		// A missing preference gives a bean whose name and code are null, not a null bean.
		mCurCitBean = new ProvinceBean(cit_name, cit_code);
		mCurProBean = new ProvinceBean(pro_name, pro_code);

		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);
		topTv = (TextView) findViewById(R.id.id_action_bar_center);
		topTv.setText(R.string.my_cash_title);
		mSession = LoginService.getString(this, "session", null);
		mUserID = LoginService.getString(this, "userID", null);
		mCashHang = (RelativeLayout) findViewById(R.id.id_cash_hang);
		mCashAddress = (RelativeLayout) findViewById(R.id.id_cash_address);

		mCashCard = (TextView) findViewById(R.id.id_cash_card);
		mCashHangTxt = (TextView) findViewById(R.id.id_cash_hang_txt);
		mCashHangTxt.setText(pro_name == null ? ""
				: new StringBuilder().append(pro_name).append(",")
						.append(cit_name).toString() == null ? "" : cit_name);
		findViewById(R.id.id_cash_close).setOnClickListener(this);
		findViewById(R.id.id_cash_sure).setOnClickListener(this);

		mCashInput = (EditText) findViewById(R.id.id_cash_input);

		mCashName = (EditText) findViewById(R.id.id_cahsh_hang_name_input);
		mCashName.setOnClickListener(this);

		findViewById(R.id.id_cash_sureb).setOnClickListener(this);
		findViewById(R.id.id_cash_closeb).setOnClickListener(this);
		mCashPC = (LinearLayout) findViewById(R.id.id_cash_pc);
		mCashPro = (PickerView) findViewById(R.id.id_cash_province);

		mCashCit = (PickerView) findViewById(R.id.id_cash_city);

		mCashPCB = (LinearLayout) findViewById(R.id.id_cash_pcb);
		mEmptyView = (PickerViewTwo) findViewById(R.id.id_cash_empty);

		leftNumTv = (TextView) findViewById(R.id.my_cash_left_num);

		findViewById(R.id.id_cash_next).setOnClickListener(this);
		mCashAddress.setOnClickListener(this);
		mCashPC.setOnClickListener(this);

		// Network calls run here rather than on the UI thread; both first requests are queued
		// right after the looper exists.
		mThread = new HandlerThread("cash");
		mThread.start();

		// 创建消息处理器
		myHandler = new MyHandler(mHandler, mThread.getLooper());
		myHandler.sendEmptyMessage(100);
		myHandler.sendEmptyMessage(101);
		myWatcher = new MyWatcher();

		mCashPro.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(ProvinceBean text) {
				// Selecting a province stores it and asks the worker for that province's cities,
				// which replace the city picker data when the reply arrives.
				mCurProBean = text;
				initCit(text);
			}
		});

		mCashCit.setOnSelectListener(new PickerView.onSelectListener() {

			@Override
			public void onSelect(ProvinceBean cit) {
				mCurCitBean = cit;
			}
		});

		mEmptyView
				.setOnSelectListener(new PickerViewTwo.onSelectListenerTwo() {

					@Override
					public void onSelect(Map<String, Object> map) {
						mMap = map;
					}
				});

		mCashName.addTextChangedListener(myWatcher);
	}

	/**
	 * Queries branches only when both region beans are set; the branch query sends the city code
	 * held by mCurCitBean.
	 */
	protected void queryName(String string) {
		if (mCurProBean == null || mCurCitBean == null) {
			Toast.makeText(MyCashActivity.this, "请选择开户行", Toast.LENGTH_SHORT).show();
		} else {

			if (mCashInput.getText() != null) {
				Message msg = new Message();
				msg.what = mName;
				msg.obj = string;
				myHandler.sendMessage(msg);
			}

		}
	}

	/**
	 * Wraps the province code in a map that the worker passes unchanged as the area-code request
	 * body, so the reply lists that province's cities.
	 */
	private void initCit(ProvinceBean type) {
		Message msg = new Message();
		Map<String, Object> map = new HashMap<String, Object>();
		msg.what = mCLoad;
		map.put("code", type.getCode());
		msg.obj = map;
		myHandler.sendMessage(msg);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;
		case R.id.id_cash_address:
			mCashPC.setVisibility(View.VISIBLE);
			break;
		case R.id.id_cash_next:
			String input = mCashInput.getText().toString();
			if (input == null || "".equals(input.trim())) {
				Toast.makeText(this, "请输入提现金额", Toast.LENGTH_SHORT).show();
			} else {
				// The chosen region is saved before the request so init restores it next time,
				// whatever the withdrawal result.
				SharedPreferences.Editor edit = mCashSp.edit();
				edit.putString("pro_name", mCurProBean.getName());
				edit.putString("pro_code", mCurProBean.getCode());
				edit.putString("cit_name", mCurCitBean.getName());
				edit.putString("cit_code", mCurCitBean.getCode());
				edit.commit();
				// The progress dialog opened here is closed by mHandler when the 105 reply
				// arrives.
				Utils.showDialog(this);
				myHandler.sendEmptyMessage(mTiXian);
			}
			break;
		case R.id.id_cash_close:
			mCashPC.setVisibility(View.INVISIBLE);
			break;
		case R.id.id_cash_sure:
			mCashHangTxt.setText(new StringBuilder().append(mCurProBean.getName()).append("、")
					.append(mCurCitBean.getName()).toString());
			mCashPC.setVisibility(View.INVISIBLE);
			break;
		case R.id.id_cahsh_hang_name_input:
			// Tapping the field re-enables live branch search, which confirming a branch had
			// turned off.
			mFlag = true;

			break;
		case R.id.id_cash_closeb:
			mCashPCB.setVisibility(View.GONE);
			break;
		case R.id.id_cash_sureb:
			mCashPCB.setVisibility(View.GONE);
			if (mMap != null) {
				// Cleared before setText so the text change made by filling in the chosen branch
				// does not start another query.
				mFlag = false;
				mCashName
						.setText(mMap.get("brabank_name") == null ? "" : mMap
								.get("brabank_name").toString());
			}
			break;

		}
	}

	/**
	 * Routes parsed replies by code: 101 fills the province picker, 103 the city picker, 104 the
	 * branch picker; any object that is not an InitProvinceBean is treated as an error Header.
	 */
	private void show(Object obj, int what) {
		if(obj instanceof InitProvinceBean){
			InitProvinceBean bean = (InitProvinceBean) obj;
			List<ProvinceBean> list;
			switch (what) {
			case 101:
				mCashPCB.setVisibility(View.GONE);
				mCashPro.setVisibility(View.VISIBLE);
				list = bean.getList();
				mCashPro.setData(list);
				break;
			case mCLoad:
				mCashPCB.setVisibility(View.GONE);
				list = bean.getList();
				if (mCashCit.getVisibility() == View.INVISIBLE) {
					mCashCit.setVisibility(View.VISIBLE);
				}
				mCashCit.setData(list);
				break;
			case mName:
				mCashPC.setVisibility(View.GONE);
				mCashPCB.setVisibility(View.VISIBLE);
				CashQueryBankBean cashBean = (CashQueryBankBean) obj;
				Log.i("main", "bean:\n" + cashBean.getList());

				mEmptyView.setVisibility(View.VISIBLE);

				List<Map<String, Object>> branches = cashBean.getList();
				// A null or empty branch list becomes one placeholder entry with prcptcd "0", so
				// the picker always has a row to show.
				if (branches == null) {
					branches = new ArrayList<Map<String, Object>>();
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("brabank_name", "查询结果为空");
					map.put("prcptcd", "0");
					branches.add(map);
				}else if (branches.size() == 0) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("brabank_name", "查询结果为空");
					map.put("prcptcd", "0");
					branches.add(map);
				}
				mEmptyView.setData(branches);
				break;
			}
		}else{
			Header header = (Header) obj;
			Dialog.show(header,this,"确定",false);
		}

	}

	/**
	 * Runs on the worker looper; each case posts to one endpoint and replies to the UI handler
	 * passed in with the same what code and the response string as obj.
	 */
	class MyHandler extends Handler {

		private Handler mHandler;

		public MyHandler(Handler h, Looper l) {
			super(l);
			this.mHandler = h;
		}

		@Override
		public void handleMessage(Message msg) {
			String post = null;
			Map<String, Object> map;
			Message back_msg;

			switch (msg.what) {
			case 100:
				// The bound-card request is made only when Dialog.getFlag allows it; otherwise no
				// reply is sent and initCash does not run.
				if(Dialog.getFlag(MyCashActivity.this)){
					map = new HashMap<String, Object>();
					map.put("session", mSession);
					map.put("userID", mUserID);
					try {
						post = HttpUtil.post("api_member_bindBank", map);
					} catch (Exception e) {

						e.printStackTrace();
					}
					back_msg = Message.obtain();
					back_msg.what = 100;
					back_msg.obj = post;
					mHandler.sendMessage(back_msg);
				}
	
				break;
			case 101:
				map = new HashMap<String, Object>();
				try {
					post = HttpUtil.post("api_public_areaCode", map);
				} catch (Exception e) {
					e.printStackTrace();
				}
				back_msg = Message.obtain();
				back_msg.what = 101;
				back_msg.obj = post;
				mHandler.sendMessage(back_msg);
				break;
			case mCLoad:
				try {
					post = HttpUtil.post("api_public_areaCode", (Map<String,Object>) msg.obj);
					// For codes 103 to 105 the reply is built inside the try, so a failing post
					// sends nothing back.
					back_msg = Message.obtain();
					back_msg.what = mCLoad;
					back_msg.obj = post;
					mHandler.sendMessage(back_msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case mName:
				try {
					map = new HashMap<String, Object>();
					map.put("brabankName", msg.obj);
					map.put("cityCode", mCurCitBean.getCode());
					map.put("bankCode", bankCode);
					Log.i("main", "map:" + map.toString());
					post = HttpUtil.post("api_public_queryBranch", map);
					back_msg = Message.obtain();
					back_msg.what = mName;
					back_msg.obj = post;
					mHandler.sendMessage(back_msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case mTiXian:
				try {
					map = new HashMap<String, Object>();
					map.put("session", mSession);
					map.put("userID", mUserID);
					map.put("money", mCashInput.getText());
					map.put("provinceCode", mCurProBean.getCode());
					map.put("cityCode", mCurCitBean.getCode());
					// A card without a branch name sends the branch the user picked.
					map.put("brabankName", "".equals(mBrabankName) ? mCashName.getText() : mBrabankName);
					post = HttpUtil.post("api_member_withdrawals", map);
					back_msg = Message.obtain();
					back_msg.what = mTiXian;
					back_msg.obj = post;
					mHandler.sendMessage(back_msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	}

	/**
	 * Only afterTextChanged acts; each edit, including a deletion, sends the whole current text as
	 * a branch query while mFlag is true.
	 */
	class MyWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			if (s != null && mFlag) {
				queryName(s.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

	}
	/**
	 * Created when the activity is constructed on the main thread, so it handles replies on the UI
	 * looper where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object obj;
			switch (msg.what) {
			case 100:
				obj = AnalysisUtil.getInitCash(msg.obj.toString());
				initCash(obj);
				break;
			case 101:
				obj = AnalysisUtil.getInitCashAddress(msg.obj.toString());
				show(obj,101);
				break;
			case mCLoad:
				obj = AnalysisUtil.getInitCashAddress(msg.obj.toString());
				show(obj, mCLoad);
				break;
			case mName:
				obj = AnalysisUtil.getCashQueryBank(msg.obj.toString());
				show(obj, mName);
				break;
			case mTiXian:
				// Closes the progress dialog opened by the next button before showing the server's
				// result header.
				Utils.closeDialog();
				obj = AnalysisUtil.getHeader(msg.obj.toString());
				Dialog.show((Header) obj, MyCashActivity.this, "确定", false);
				break;
			}
		}
	};

}
