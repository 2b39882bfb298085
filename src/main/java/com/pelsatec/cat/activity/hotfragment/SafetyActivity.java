/*
 * Shows a fixed safety-assurance page whose back arrow finishes the activity. It reports page
 * start and end to MobclickAgent under the same title in onResume and onPause.
 */
package com.pelsatec.cat.activity.hotfragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;

public class SafetyActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.safety_assurance);
		ImageView imgBtn=(ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setBackgroundResource(R.drawable.arrowleft);
		// Tapping the back arrow closes the page with no exit animation.
		findViewById(R.id.id_action_left_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		TextView tv=(TextView) findViewById(R.id.id_action_bar_center);
		tv.setText("安全保障");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one given to onPageEnd below for the visit to be paired.
		MobclickAgent.onPageStart("安全保障");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("安全保障");
		MobclickAgent.onPause(this);
	}
}
