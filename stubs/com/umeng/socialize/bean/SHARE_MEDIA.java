// 替身：友盟分享 SDK 的平台枚举（com.umeng.socialize.bean.SHARE_MEDIA），只含页面用到的平台。
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA("新浪微博"), QQ("QQ"), QZONE("QQ空间"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈");

	private final String label;

	SHARE_MEDIA(String label) {
		this.label = label;
	}

	/** 分享面板上显示的名称 */
	public String getLabel() {
		return label;
	}
}
