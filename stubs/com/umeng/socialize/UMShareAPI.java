// 替身：友盟分享 SDK 的入口（com.umeng.socialize.UMShareAPI）。没有第三方授权页面，所以不处理任何返回结果。
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		return INSTANCE;
	}

	/** 第三方客户端的返回结果：替身不启动客户端，没有要处理的结果 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
