// 替身：友盟分享 SDK 的分享图片（com.umeng.socialize.media.UMImage）。
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Umeng's UMImage keeps the bitmap to send with the share.
 */
public class UMImage {
	/** 替身不分享图片，不保留它 */
	public UMImage(Context context, Bitmap bitmap) {
	}
}
