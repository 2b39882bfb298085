/*
 * Shows and toggles the gesture lock setting and links to the password change screens. The on/off
 * flag gesure is loaded once in onCreate from the "my_gesure" preferences. onResume draws it as
 * the open or close image and shows or hides the set-gesture button. onActivityResult updates it
 * from the two gesture screens. Android calls onActivityResult before onResume when a child screen
 * returns, so the toggle shows the new state as soon as that screen closes.
 */
package com.pelsatec.cat.activity.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.MyApplication;
import com.pelsatec.cat.view.gesturelock.CancelGestureLockActivity;
import com.pelsatec.cat.view.gesturelock.LockPatternUtils;
import com.pelsatec.cat.view.gesturelock.SetGestureLockActivity;

/**
 * 密码管理
 */
public class PasswordManageActivity extends Activity implements View.OnClickListener {
	private boolean gesure;
	private ImageButton iOpen;
	private Button bSetpwdgesture, bAmendpwdmanage, bPwdgesture;
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * the two gesture screens apart.
	 */
	private final static int Set_Gesture_Back = 1; // 设置手势密码返回

	private final static int Cancel_Gesture_Back = 2; // 取消手势密码返回
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_pwdmanage);

		initView();
		SharedPreferences sp =this.getSharedPreferences("my_gesure", Context.MODE_PRIVATE);
		// When nothing is stored under key "Myapplication", MyApplication.GESTURE_SET is used as
		// the starting state.
		gesure = sp.getBoolean("Myapplication",MyApplication.GESTURE_SET);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported under the same name, so this entry pairs with the one in
		// onPause.
		MobclickAgent.onPageStart("密码管理");
		MobclickAgent.onResume(this);
	  if(!gesure){
		 iOpen.setImageResource(R.drawable.close);
			bSetpwdgesture.setVisibility(View.GONE);
		}else{
		iOpen.setImageResource(R.drawable.open);
		bSetpwdgesture.setVisibility(View.VISIBLE);
		}
		
	}	
	
	@Override
	public void onPause() {
		super.onPause();	  
		MobclickAgent.onPageEnd("密码管理");
		MobclickAgent.onPause(this);
	}
	
	private void initView() {
		findViewById(R.id.id_action_left_layout).setOnClickListener(this);
		TextView tCenter_top = (TextView) findViewById(R.id.id_action_bar_center);
		ImageView iLeft_top = (ImageView) findViewById(R.id.id_action_bar_left_btn);

		tCenter_top.setText("密码管理");
		iLeft_top.setImageResource(R.drawable.arrowleft);
		iLeft_top.setVisibility(View.VISIBLE);

		bSetpwdgesture = (Button) findViewById(R.id.id_btn_setpwdgesture);
		bPwdgesture = (Button) findViewById(R.id.id_btn_pwdgesture);
		iOpen = (ImageButton) findViewById(R.id.id_btn_open);
		bAmendpwdmanage = (Button) findViewById(R.id.id_btn_amendpwdmanage);
		bSetpwdgesture.setOnClickListener(this);
		bAmendpwdmanage.setOnClickListener(this);
		bPwdgesture.setOnClickListener(this);
		iOpen.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
			break;
		case R.id.id_btn_open:
			// When the lock is off, the saved pattern is wiped before setup opens; when it is on,
			// the cancel screen opens. The else-if condition is always true here, so exactly one
			// branch runs.
			if(!gesure){
				intent = new Intent();
			//清空手势密码
				 LockPatternUtils.saveLockPattern(getApplicationContext(),"gesture_key", "");
				 intent.setClass(this, SetGestureLockActivity.class);
				 startActivityForResult(intent, Set_Gesture_Back);
			}else if(gesure){
				intent = new Intent();
				intent.setClass(this, CancelGestureLockActivity.class);
				 // The two launches of CancelGestureLockActivity differ only in this extra: "0"
				 // from the toggle and "1" from the set-gesture button.
				 intent.putExtra("change", "0");
				startActivityForResult(intent, Cancel_Gesture_Back);
			}
			break;
		case R.id.id_btn_setpwdgesture:
				 intent = new Intent();
					intent.setClass(this, CancelGestureLockActivity.class);
					intent.putExtra("change", "1");
			    // Started without asking for a result, so returning from this path leaves gesure
			    // unchanged.
			    startActivity(intent);
			break;
		case R.id.id_btn_amendpwdmanage:
			startActivity(new Intent(this, AmendpwdmanageActivity.class));
			break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 updates the flag; a RESULT_CANCELED (0) return keeps the old state.
		if(resultCode==1){
			if (requestCode == Set_Gesture_Back) {
				// 获取返回的手势密码开关状态
			      gesure = data.getBooleanExtra("Myapplication", true);
			}
			if (requestCode == Cancel_Gesture_Back) {
				// 获取返回的手势密码开关状态
			      gesure = data.getBooleanExtra("Myapplication", true);
			}
		}
		
	}
}
