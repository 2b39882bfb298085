// 替身：友盟分享 SDK 分享面板上的一个平台（com.umeng.socialize.shareboard.SnsPlatform），页面只把它传来传去。
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
	/**
	 * Umeng's SnsPlatform also carries the board's keyword, label and icon; only the platform is
	 * kept here.
	 */
	public final SHARE_MEDIA mPlatform;

	public SnsPlatform(SHARE_MEDIA platform) {
		mPlatform = platform;
	}
}
