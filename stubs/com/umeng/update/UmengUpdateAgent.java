// 替身：友盟自动更新 SDK（com.umeng.update.UmengUpdateAgent）。只有被调用的成员；不联网，什么也不显示。
package com.umeng.update;

import android.content.Context;

/**
 * Umeng's own agent asks its update server for a newer version and may show an update dialog; this
 * one does neither.
 */
public class UmengUpdateAgent {
	/** 检查更新：替身里没有更新服务，不做任何事 */
	public static void update(Context context) {
	}
}
