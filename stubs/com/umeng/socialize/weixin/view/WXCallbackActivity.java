// 替身：友盟分享 SDK 的微信回调页（com.umeng.socialize.weixin.view.WXCallbackActivity）。
// 替身不调起微信客户端，没有回调要处理，打开后直接关闭。
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Umeng's own page receives the WeChat client's response and reports it to the share
		// listener; this one closes without doing so.
		finish();
	}
}
