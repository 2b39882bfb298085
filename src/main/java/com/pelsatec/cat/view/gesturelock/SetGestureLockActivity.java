/*
 * Lets the user set a gesture pattern by drawing it twice. The first successful draw passes the
 * key to the adapter and the view and sets isSetting. The second successful draw saves the key
 * with LockPatternUtils and in the "my_gesure" preferences, returns result code 1 and closes the
 * screen. A failed draw shakes the prompt and shows red text. The bottom text clears both keys and
 * the flag so the user can start over.
 */
package com.pelsatec.cat.view.gesturelock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.GridView;
import android.widget.TextView;

import com.pelsatec.cat.R;

public class SetGestureLockActivity extends Activity {
	private GestureLockView gestureLockView;

	private GridView gv_lock;
	private LockAdapter lockAdapter;
	private TextView gv_textview;
	private TextView gv_bottem_textview;

	// setting record
	private boolean isSetting;//是否已完成第一遍绘制
	// animation
	private TranslateAnimation animation;//移动 动画
	
	/**
	 * Given to the view in initView, and also used when a draw fails to tell a pattern that is too
	 * short from one that does not match.
	 */
	private int limitNum = 4;//最少连接点数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_gesturelock);
		initView();
		addListener();
	}
	/**
	 * 初始化界面
	 */
	private void initView() {
		gv_lock = (GridView) findViewById(R.id.gv_lock);
		lockAdapter = new LockAdapter(this);
		gv_lock.setAdapter(lockAdapter);
		gv_textview = (TextView) findViewById(R.id.gv_textview);
		gv_textview.setText("请绘制手势密码");
		gv_textview.setVisibility(View.VISIBLE);
		gv_textview.setTextColor(getResources().getColor(R.color.gesture_white));
		gv_bottem_textview = (TextView) findViewById(R.id.gv_botterm_textview);
		gestureLockView = (GestureLockView) findViewById(R.id.gestureLockView);
		gestureLockView.setLimitNum(limitNum);
	}
	/**
	 * 设置监听
	 */
	private void addListener() {
		// animation设置 移动 
		animation = new TranslateAnimation(-20f, 20f, 0, 0);
		// The prompt moves from -20 to +20 px over 50 ms, and with two reversed repeats plays
		// three times in all, a short shake.
		animation.setDuration(50);
		animation.setRepeatCount(2);
		animation.setRepeatMode(Animation.REVERSE);
		// listener里面的动作
		gestureLockView
				.setOnGestureFinishListener(new GestureLockView.OnGestureFinishListener() {
					@Override
					public void OnGestureFinish(boolean success, String key) {
						if (success) {
							lockAdapter.setKey(key);
							if (!isSetting) {// 输入第一遍密码
								gv_textview.setText("再次绘制");
								// The view keeps the first key, so the next draw is judged against
								// it.
								gestureLockView.setKey(key);
								isSetting = true;
							} else {// 验证第二遍密码
								gv_textview
										.setTextColor(getResources().getColor(R.color.white));
								gv_textview.setText("绘制成功");
								LockPatternUtils.saveLockPattern(getApplicationContext(), "gesture_key", key);//保存密码
								// 将手势密码的Key写入到xml文件中
				    			SharedPreferences mySharedPreferences = getSharedPreferences("my_gesure", Activity.MODE_PRIVATE);
				    			SharedPreferences.Editor editor = mySharedPreferences.edit();
				    			editor.putString("key", key);
				    			editor.putBoolean("Myapplication", true);
				    			editor.commit();
				    			
				    			Intent intent = new Intent();
				    			intent.putExtra("Myapplication", true);
				    			// The caller reads code 1 and the "Myapplication" extra as proof
				    			// that a pattern was saved.
				    			setResult(1, intent);
								finish();
							}
						} else {
							// With limitNum 4, a failed 5-point draw counts as a mismatch, while a
							// 3-point draw shows the minimum-count message.
							if(key.length() >= limitNum){
								gv_textview.setText("绘制的密码与上次不一致！");
							}else{
								gv_textview.setText("绘制的个数不能低于"+limitNum+"个");
							}							
							gv_textview.startAnimation(animation);
							gv_textview.setTextColor(getResources().getColor(R.color.gesture_red));
						}
					}
				});
		// button 由于只有一个 所以就直接在这里设置了
		gv_bottem_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lockAdapter.setKey("");
				gv_textview.setText("请重新绘制");
				gestureLockView.setKey("");
				// Clearing the flag along with both keys returns the screen to the first-draw
				// state.
				isSetting = false;
			}
		});
	}
}
