/*
 * Shows a static about screen whose action bar has a back arrow and the about title, and tapping
 * the back area closes it. The title text is also the page name sent to Umeng analytics on resume
 * and pause.
 */
package com.pelsatec.cat.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;

public class AboutActivity extends Activity  implements View.OnClickListener {

	private LinearLayout mBack;
	private TextView topTv;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_about_us);
		initView();
	}

	private void initView() {
		// The whole left layout takes the click, not just the arrow image, which gives a larger
		// touch target.
		mBack = (LinearLayout) findViewById(R.id.id_action_left_layout);
		ImageView imgView = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgView.setBackgroundResource(R.drawable.arrowleft);
		imgView.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(this);
		topTv = (TextView) findViewById(R.id.id_action_bar_center);
		topTv.setText(R.string.set_about_us);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_action_left_layout:
			finish();
			break;
		case R.id.id_img_left_back:
			finish();
			overridePendingTransition(R.anim.close_activity_in_from_right,
					R.anim.close_activity_out_to_left);
		break;
		}
	}

	 public void onResume() {
		 super.onResume();
		 // topTv is set in onCreate, which runs before onResume, so the page name is already
		 // available here.
		 MobclickAgent.onPageStart(topTv.getText().toString());
		 MobclickAgent.onResume(this);
		}
		public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(topTv.getText().toString());
		MobclickAgent.onPause(this);
		}
}
