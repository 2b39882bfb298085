/*
 * Builds the "more" tab: account, feedback, about, rating, service-call and logout entries, under
 * a header that shows either a login label or the masked phone number. Each time the views are set
 * up, prefSession reads the login state from LoginService prefs. The header text then decides in
 * onClick whether an account tap opens the login screen or the account screen. On creation,
 * isOutFlag asks the server off the main thread whether the stored session still holds, and
 * mHandler logs out locally if it does not. User logout and handler logout both use outLogin; the
 * user path also clears the gesture-lock data.
 */
package com.pelsatec.cat.activity.more;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.MainActivity;
import com.pelsatec.cat.activity.MyApplication;
import com.pelsatec.cat.activity.login.LoginActivity;
import com.pelsatec.cat.bean.Header;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.ClickUtil;
import com.pelsatec.cat.util.Dialog;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.LoginService;
import com.pelsatec.cat.view.gesturelock.LockPatternUtils;

import java.util.HashMap;
import java.util.Map;

public class MoreFragment extends Fragment implements View.OnClickListener {

	private TextView tCenter_top;
	private Button myBtn;
	private Button bIdea;
	private Button bAbout;
	private ImageButton iActor;
	private TextView tRegister;
	private String session;
	private String phonelNumber;
	private ImageView iCall;
	private ImageView iUserImage;
	private RelativeLayout idLogin;
	/**
	 * The root view is kept so that onResume can run initView on it again.
	 */
	private View v;
	private String userID;
	/**
	 * Only handles the arg1 100 reply from isOutFlag. A header whose tag is neither "0" nor the
	 * 9999 that HttpUtil makes on a network error means the session is gone: its message is shown
	 * and the user is logged out. A reply with no header is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 100) {
				Header header = AnalysisUtil.getHeader(msg.obj.toString());
				if (header != null && !"0".equals(header.getOperTag()) && !"9999".equals(header.getOperTag())) {
					Dialog.show(header, getActivity(), "确定", false);
					outLogin();
				}
			}
		};
	};

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.cat_set_register, null);
		// The server check starts before initView, but its reply is handled later through the
		// main-thread queue. That happens after onCreateView has returned and the views that
		// outLogin touches are bound.
		isOutFlag();
		initView(v);
		return v;
	}

	public void onResume() {
		super.onResume();
		// mainMore runs first, so when prefSession in initView finds a stored session, the masked
		// number it sets replaces the login label.
		mainMore();
		MobclickAgent.onPageStart("more");
		// Rebinding the views re-reads the stored session, so a login finished in LoginActivity
		// shows up when the user returns to this tab.
		initView(v);
	}

	private void mainMore() {
		// This only sets the label; the other logged-out view changes come from outLogin.
		if (Dialog.getFlag(getActivity())) {
			tRegister.setText("登录");
		}
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("more");
	}

	private void isOutFlag() {
		session = LoginService.getSession(getActivity(), "session", null);
		userID = LoginService.getString(getActivity(), "userID", null);
		// Without both values nothing is sent, so a logged-out user never triggers the check.
		if (session != null && userID != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("session", session);
					map.put("userID", userID);
					String post;
					try {
						post = HttpUtil.post("api_mybank_vip_apply", map);
						Message msg = mHandler.obtainMessage();
						msg.arg1 = 100;
						msg.obj = post;
						msg.sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}).start();

		}
	}

	private void initView(View v) {
		myBtn = (Button) v.findViewById(R.id.id_btn_account);
		bIdea = (Button) v.findViewById(R.id.id_btn_idea);
		bAbout = (Button) v.findViewById(R.id.id_btn_about);
		iActor = (ImageButton) v.findViewById(R.id.id_imb_actor);
		tRegister = (TextView) v.findViewById(R.id.id_tv_register);
		iCall = (ImageView) v.findViewById(R.id.id_img_call);
		iUserImage = (ImageView) v.findViewById(R.id.id_iv_ueImageView);
		idLogin = (RelativeLayout) v.findViewById(R.id.id_login);
		// prefSession may call outLogin, so it has to come after iUserImage, iActor and tRegister
		// are bound.
		prefSession();

		tCenter_top = (TextView) v.findViewById(R.id.id_action_bar_center);
		tCenter_top.setText(R.string.more_title);
		v.findViewById(R.id.id_btn_encourage).setOnClickListener(this);
		myBtn.setOnClickListener(this);
		bIdea.setOnClickListener(this);
		bAbout.setOnClickListener(this);
		idLogin.setOnClickListener(this);
		iCall.setOnClickListener(this);
		iActor.setOnClickListener(this);
	}

	private void prefSession() {
		session = LoginService.getString(getActivity(), "session", null);
		phonelNumber = LoginService
				.getString(getActivity(), "phonelNumber", null);
		// A missing session or phone number resets the screen to the logged-out state.
		if (session == null || phonelNumber == null) {
			outLogin();
		} else {
			// shows the phone number with its middle digits masked
			String loginNumbers = phonelNumber.substring(0, 3) + "****"
					+ phonelNumber.substring(7, phonelNumber.length());
			tRegister.setText(loginNumbers);
			iActor.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Every click is reported under "more" before the switch, and some branches add a second,
		// more specific event.
		ClickUtil.onClickEvent(getActivity(), "more", "click", v.getId()
				+ "");
		// The header label doubles as the login state: the login text means logged out, and
		// anything else is the masked phone number.
		String login = tRegister.getText().toString();
		switch (v.getId()) {
		case R.id.id_login:
			// When the user is logged in, tapping the header does nothing.
			if ("登录".equals(login)) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().overridePendingTransition(
						R.anim.activity_from_bottom_in, R.anim.fade_out);

			}
			break;

		case R.id.id_btn_account:
			if ("登录".equals(login)) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().overridePendingTransition(
						R.anim.activity_from_bottom_in, R.anim.fade_out);
			} else {
				startActivity(new Intent(getActivity(), MyAccountActivity.class));
				getActivity().overridePendingTransition(
						R.anim.new_activity_in_from_right,
						R.anim.new_activity_out_to_left);
			}
			break;
		case R.id.id_btn_idea:
			ClickUtil.onClickEvent(getActivity(), "kFeedback", "click", v.getId()
					+ "");
			startActivity(new Intent(getActivity(), OptionActivity.class));
			getActivity().overridePendingTransition(
					R.anim.new_activity_in_from_right,
					R.anim.new_activity_out_to_left);

			break;
		case R.id.id_btn_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			getActivity().overridePendingTransition(
					R.anim.new_activity_in_from_right,
					R.anim.new_activity_out_to_left);
			break;

		case R.id.id_img_call:
			ClickUtil.onClickEvent(getActivity(), "kCall", "click", v.getId()
					+ "");
			getServicephone();
			break;

		case R.id.id_imb_actor:
			ClickUtil.onClickEvent(getActivity(), "kExit", "click", v.getId()
					+ "");
			loggingOut();
			break;
		case R.id.id_btn_encourage:
			ClickUtil.onClickEvent(getActivity(), "kEncourage", "click", v.getId()
					+ "");
			// startActivity throws when no app can handle the view intent, and the catch keeps
			// that from crashing the fragment.
			try {
				Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.pelsatec.cat");    
				Intent it = new Intent(Intent.ACTION_VIEW, uri);    
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);    
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

	}

	/**
	 * Asks for confirmation first. Only the positive button logs out; the negative one just closes
	 * the dialog.
	 */
	private void loggingOut() {
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
		confirmDialog.setTitle("温馨提示");
		confirmDialog.setMessage("您确定要安全退出当前用户吗");
		confirmDialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Toast.makeText(getActivity(), "退出成功",
								Toast.LENGTH_SHORT).show();
						// Does the same session reset that outLogin performs, then clears the
						// gesture-lock login flag, the saved pattern and the my_gesure entries.
						LoginService.setSession(getActivity(), phonelNumber, null,
								null, null, null, null, null, null, null, null, null, null);
						SharedPreferences sp_session = MyApplication.mContext.getSharedPreferences("sessionfile", Context.MODE_PRIVATE);
						SharedPreferences.Editor edit_session = sp_session.edit();
						edit_session.putString("phoneid", null);
						edit_session.commit();
						LockPatternUtils.setLogin(getActivity(), false);
						LockPatternUtils.saveLockPattern(getActivity(), "gesture_key", "");
						SharedPreferences sp = getActivity().getSharedPreferences("my_gesure", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.remove("key");
						editor.remove("Myapplication");
						editor.commit();
						iUserImage.setImageResource(R.drawable.user);
						iActor.setVisibility(View.GONE);
						tRegister.setText("登录");
						// outLogin repeats the preference and view resets above, and it also signs
						// the profile off in Umeng.
						outLogin();
						// After the local logout, the user is sent back to MainActivity.
						startActivity(new Intent(getActivity(),
								MainActivity.class));
					}
				});
		confirmDialog.setNegativeButton("取消", null);
		confirmDialog.show();
	}

	private void getServicephone() {
		AlertDialog.Builder confirmDialog = new AlertDialog.Builder(getActivity());
		confirmDialog.setTitle("温馨提示");
		confirmDialog.setMessage("服务时间:工作日9:00-21:00");
		confirmDialog.setPositiveButton("呼叫",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_DIAL only opens the dialer with the number filled in. The user
						// still places the call, so no call permission is needed.
						Intent intent = new Intent(Intent.ACTION_DIAL);
						String number = "4000000000";
						intent.setData(Uri.parse("tel:" + number));
						startActivity(intent);
					}
				});

		confirmDialog.setNegativeButton("取消", null);
		confirmDialog.show();
	}

	/**
	 * Resets login state locally only; no request is sent. Callers must run it after initView,
	 * since it uses iUserImage, iActor and tRegister.
	 */
	private void outLogin() {
		// Only phonelNumber is passed; every other argument is null.
		LoginService.setSession(getActivity(), phonelNumber, null, null, null, null, null,
				null, null, null, null, null, null);
		SharedPreferences sp_session = MyApplication.mContext.getSharedPreferences("sessionfile", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit_session = sp_session.edit();
		edit_session.putString("phoneid", null);
		edit_session.commit();

		iUserImage.setImageResource(R.drawable.user);
		iActor.setVisibility(View.GONE);
		tRegister.setText("登录");
		// Ends the signed-in user profile that Umeng analytics tracks.
		MobclickAgent.onProfileSignOff();
	}
}
