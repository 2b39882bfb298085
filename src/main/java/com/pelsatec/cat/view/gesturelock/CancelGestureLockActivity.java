/*
 * Checks the stored gesture before letting the user either remove it or go on to set a new one.
 * init reads the pattern from the default preferences and passes it to GestureLockView, whose
 * finish callback drives the rest. A match clears the gesture flags in the my_gesure preferences
 * and then acts on the change extra. Each miss counts toward a limit; once it is reached, the
 * pattern, the login flag and the session are wiped and the screen closes.
 */
package com.pelsatec.cat.view.gesturelock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsatec.cat.R;
import com.pelsatec.cat.util.LoginService;

public class CancelGestureLockActivity extends Activity {

	private GestureLockView gestureLockView;// 手势密码控件

	private TextView textview;// 提示显示

	private Animation animation;// 提示文字飞动

	/**
	 * Once this many misses are reached the lockout path runs; with 5, the label counts down from
	 * 4 to 0.
	 */
	private int limitErrorNum = 5;// 限制操作错误次数

	private int errorNum;// 操作错误次数统计
	
	/**
	 * Only "0" and "1" lead anywhere on success; any other value, or none, leaves this screen
	 * open.
	 */
	private String change;//标记

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_gesturelock);
		init();
		//0表示取消手势，1标示修改手势
		change = getIntent().getStringExtra("change");
	}

	/**
	 * 初始化组件和数据
	 * 
	 */
	public void init() {
		gestureLockView = (GestureLockView) findViewById(R.id.gestureLockView);
		textview = (TextView) findViewById(R.id.textview);
		textview.setTextColor(Color.parseColor("#FFFFFF"));
		textview.setVisibility(View.VISIBLE);
		textview.setText("验证取消手势");
		//文字晃动
		animation = new TranslateAnimation(-20, 20, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(2);
		animation.setRepeatMode(Animation.REVERSE);
		// 从应用中获取手势密码
		String key = LockPatternUtils.getLockPattern(this,
				"gesture_key");
		// 没有手势情况下，关闭当前界面
		if (TextUtils.isEmpty(key)) {
			// finish() only schedules closing, so init still goes on to install the listener
			// below.
			finish();
		} else {
			gestureLockView.setKey(key);
		}

		gestureLockView
				.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {

					@Override
					public void OnGestureFinish(boolean success, String key) {
						SharedPreferences sp = getSharedPreferences("my_gesure", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						if (success) {
							// Only the my_gesure store is written here; the pattern under
							// gesture_key in the default preferences is left as it is.
							editor.putString("key", "");
							editor.putBoolean("Myapplication", false);
							editor.commit();
							textview.setTextColor(Color.parseColor("#FFFFFF"));
							textview.setVisibility(View.VISIBLE);
							textview.startAnimation(animation);
							if("0".equals(change)){
								textview.setText("取消成功");
								Intent intent = new Intent();
								intent.putExtra("Myapplication", false);
								// Result code 1 with Myapplication set to false tells the caller
								// that the gesture was turned off.
								setResult(1, intent);
								finish();
							}else if("1".equals(change)){
								textview.setText("验证成功");
								Intent intent = new Intent();
								intent.setClass(CancelGestureLockActivity.this, SetGestureLockActivity.class);
								startActivity(intent);
								finish();
							}

						} else {
							errorNum++;
							// 超过错误次数
							if (errorNum >= limitErrorNum) {
								// Lockout resets the login flag, the saved pattern, the gesture
								// flags and the session. Only the phone number is kept, so it can
								// be passed back into setSession.
								LockPatternUtils.setLogin(getApplicationContext(), false);
								//操作错误超过一定次数，清除手势密码Key
								LockPatternUtils.saveLockPattern(
										getApplicationContext(),
										"gesture_key", "");
								editor.remove("key");
								editor.remove("Myapplication");
								editor.commit();
								String phonelNumber = LoginService.getSession(CancelGestureLockActivity.this, "phonelNumber","");
								LoginService.setSession(CancelGestureLockActivity.this, phonelNumber, null, null, null, null, null, null, null, null, null, null, null);
								//清除会话信息
								SharedPreferences sp_session = getSharedPreferences("sessionfile", MODE_PRIVATE);
								SharedPreferences.Editor edit_session = sp_session.edit();
								edit_session.putString("phoneid", null);
								edit_session.commit();
								Toast.makeText(getApplicationContext(),
										"错误次数超过" + limitErrorNum + "次，请重新登录",
										Toast.LENGTH_SHORT).show();
								// finish() does not end this callback, so the remaining-count text
								// below is still set, showing 0 on the fifth miss.
								finish();
							}

							textview.setTextColor(Color.parseColor("#FF2525"));
							textview.setVisibility(View.VISIBLE);
							// For example, after 2 misses it shows 3.
							textview.setText("剩余" + (limitErrorNum - errorNum) + "次");
							textview.startAnimation(animation);

						}

					}
				});

	}
}
