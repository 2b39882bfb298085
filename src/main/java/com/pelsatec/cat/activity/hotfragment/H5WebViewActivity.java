/*
 * Shows a web page in a WebView with JavaScript enabled. The URL comes from the Intent extra
 * "H5Url" and the action-bar text comes from "title". The left action-bar area closes the screen.
 * onResume and onPause bracket the page for MobclickAgent analytics, using that same title as the
 * page name.
 */
package com.pelsatec.cat.activity.hotfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelsatec.cat.R;

/**
 * H5页面：在WebView里打开extra "H5Url"的网页，标题为extra "title"，返回键关闭.
 */
public class H5WebViewActivity extends Activity {

	private String title;

	/**
	 * The lint warning is suppressed because setJavaScriptEnabled(true) is called below on
	 * purpose.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_h5);
		ImageView imgBtn = (ImageView) findViewById(R.id.id_action_bar_left_btn);
		imgBtn.setVisibility(View.VISIBLE);
		imgBtn.setBackgroundResource(R.drawable.arrowleft);
		findViewById(R.id.id_action_left_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// Kept in a field because onResume and onPause pass it to MobclickAgent as the page name;
		// it is null when the extra is absent.
		title = getIntent().getStringExtra("title");
		TextView tv = (TextView) findViewById(R.id.id_action_bar_center);
		tv.setText(title);
		WebView webView = (WebView) findViewById(R.id.h5_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("H5Url"));
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(title);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(title);
		MobclickAgent.onPause(this);
	}
}
