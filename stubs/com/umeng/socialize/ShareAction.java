// 替身：友盟分享 SDK 的分享构建器（com.umeng.socialize.ShareAction），只有页面调用的成员。
// open() 弹出一个列出平台的简单面板，点选后交给面板回调；share() 不连第三方平台，
// 在主线程上向回调报告所选平台分享成功。
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.LinkedHashSet;
import java.util.Set;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA[] displayList = new SHARE_MEDIA[0];
	private ShareBoardlistener boardListener;
	private SHARE_MEDIA platform;
	// 同一个回调只通知一次
	private final Set<UMShareListener> listeners = new LinkedHashSet<UMShareListener>();

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
		return this;
	}

	public ShareAction setListenerList(UMShareListener... list) {
		for (UMShareListener listener : list) {
			setCallback(listener);
		}
		return this;
	}

	// 分享的内容：替身不连第三方平台，不需要保留
	public ShareAction setContentList(ShareContent... list) {
		return this;
	}

	/**
	 * Each of these ignores its argument. In Umeng's SDK they set the title, text, image and link
	 * that get shared.
	 */
	public ShareAction withTitle(String title) {
		return this;
	}

	public ShareAction withText(String text) {
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		return this;
	}

	public ShareAction withTargetUrl(String url) {
		return this;
	}

	/** 分享面板：列出 displayList 中的平台，点选一个即调用面板回调 */
	public void open() {
		String[] names = new String[displayList.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = displayList[i].getLabel();
		}
		new AlertDialog.Builder(activity).setTitle("分享到")
				.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SHARE_MEDIA chosen = displayList[which];
						if (boardListener != null) {
							boardListener.onclick(new SnsPlatform(chosen), chosen);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 分享：在主线程上向每个回调报告所选平台的结果 */
	public void share() {
		// onResult is the only callback ever made, even if setPlatform was never called. Umeng's
		// SDK calls onError or onCancel when sharing fails or is cancelled.
		final SHARE_MEDIA chosen = platform;
		final UMShareListener[] targets = listeners.toArray(new UMShareListener[0]);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (UMShareListener listener : targets) {
					listener.onResult(chosen);
				}
			}
		});
	}
}
