// 替身：友盟分享 SDK 的新浪微博回调页（com.umeng.socialize.media.WBShareCallBackActivity）。
// 替身不调起微博客户端，没有回调要处理，打开后直接关闭。
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Umeng's own page passes the Weibo client's share result back to the share listener; this
		// one closes without doing so.
		finish();
	}
}
