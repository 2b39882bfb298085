/*
 * Shows the user agreement: the action bar gets a centered title and a visible back arrow whose
 * surrounding layout closes the screen, and the WebView renders a local HTML page.
 */
package com.pelsatec.cat.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsatec.cat.R;

public class AgreementActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agreement);
		TextView cat =(TextView) findViewById(R.id.id_action_bar_center);
		cat.setText("用户协议");
		ImageView imgBtn = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setBackgroundResource(R.drawable.arrowleft);
		findViewById(R.id.id_action_left_layout).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		WebView wView = (WebView) findViewById(R.id.id_agreement_show);
		wView.loadUrl("file:///android_asset/disclaimer.html");
	}

}
