// 替身：友盟分享 SDK 的分享内容（com.umeng.socialize.ShareContent），页面只用无参构造。
package com.umeng.socialize;

public class ShareContent {
	public ShareContent() {
	}
}
