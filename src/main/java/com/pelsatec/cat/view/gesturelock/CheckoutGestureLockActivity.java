/*
 * Guards entry to the app with the stored gesture: a match opens MainActivity, and repeated misses
 * force a new login. init loads the pattern from the default preferences through LockPatternUtils
 * and passes it to GestureLockView; everything after that happens in the finish callback. Each
 * miss raises errorNum. When errorNum reaches limitErrorNum, the callback clears the login flag,
 * the pattern, the my_gesure flags and the session, then opens LoginActivity.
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
import com.pelsatec.cat.activity.MainActivity;
import com.pelsatec.cat.activity.login.LoginActivity;
import com.pelsatec.cat.util.LoginService;

public class CheckoutGestureLockActivity extends Activity {
	
	private GestureLockView gestureLockView;//手势密码控件
	
	private TextView textview;//提示显示
	
	private Animation animation;//提示文字飞动
	
	/**
	 * Five misses trigger the lockout; before it, the label shows 4, 3, 2 and 1 remaining.
	 */
	private int limitErrorNum = 5;//限制操作错误次数
	
	private int errorNum;//操作错误次数统计

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_gesturelock);
		init();
	}

	/**
	 * 初始化组件和数据
	 * 
	 */
	public void init(){
		gestureLockView = (GestureLockView)findViewById(R.id.gestureLockView);
		textview = (TextView)findViewById(R.id.textview);

		//文字晃动
		animation = new TranslateAnimation(-20, 20, 0, 0);
		animation.setDuration(50);
		animation.setRepeatCount(2);
		animation.setRepeatMode(Animation.REVERSE);
		//从应用中获取手势密码
		String key = LockPatternUtils.getLockPattern(this, "gesture_key");
		//没有手势情况下，关闭当前界面
		if(TextUtils.isEmpty(key)){
			// With no stored pattern there is nothing to check, so the screen closes; the rest of
			// init still runs, because finish() only schedules closing.
			finish();
		}else{
			gestureLockView.setKey(key);
		}
		
		gestureLockView.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
			
			@Override
			public void OnGestureFinish(boolean success,String key) {
				if(success){
					textview.setTextColor(Color.parseColor("#FFFFFF"));
					textview.setVisibility(View.VISIBLE);
					textview.setText("密码正确");
					textview.startAnimation(animation);
					//跳转到主界面
					startActivity(new Intent(CheckoutGestureLockActivity.this,MainActivity.class));
					// MainActivity is started before finish(), so this screen leaves the back
					// stack once the gesture is passed.
					finish();
					
				}else{
					errorNum++;
					//超过错误次数
					if(errorNum>=limitErrorNum){
						//操作错误超过一定次数，清除手势密码Key
						Toast.makeText(getApplicationContext(), "错误次数超过" + limitErrorNum + "次，请重新登录", Toast.LENGTH_SHORT).show();
						LockPatternUtils.setLogin(getApplicationContext(), false);
						LockPatternUtils.saveLockPattern(getApplicationContext(), "gesture_key", "");
						SharedPreferences sp = getSharedPreferences("my_gesure", MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.remove("key");
						editor.remove("Myapplication");
						editor.commit();
						// The phone number is read before setSession overwrites the other session
						// fields with null, so it survives the reset.
						String phonelNumber = LoginService.getSession(CheckoutGestureLockActivity.this, "phonelNumber","");
						LoginService.setSession(CheckoutGestureLockActivity.this, phonelNumber, null, null, null, null, null, null, null, null, null, null, null);
						//清除会话信息
						SharedPreferences sp_session = getSharedPreferences("sessionfile", MODE_PRIVATE);
						SharedPreferences.Editor edit_session = sp_session.edit();
						edit_session.putString("phoneid", null);
						edit_session.commit();
						//跳转到登录界面
						Intent intent = new Intent(CheckoutGestureLockActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}
					// Also runs on the lockout miss, after LoginActivity has been started, and
					// then shows 0 remaining.
					textview.setTextColor(Color.parseColor("#FF2525"));
					textview.setVisibility(View.VISIBLE);
					textview.setText("剩余"+(limitErrorNum-errorNum)+"次");
					textview.startAnimation(animation);
				}
				
			}
		});
		
	}

	

	
	
}
