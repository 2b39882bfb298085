/*
 * Holds app-wide state in static fields that onCreate fills once: the application Context, the
 * device's ANDROID_ID and a default for the gesture-password switch. A lifecycle callback
 * registered in onCreate adds each created Activity to a static list and removes it when that
 * Activity is destroyed. clearAllActivity walks that list to finish every Activity still open. The
 * static fields are null until onCreate has run.
 */
package com.pelsatec.cat.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局 Application：保存全局 Context、设备号，并记录所有存活的 Activity 以便退出时一并关闭。
 */
public class MyApplication extends Application {
	/** 全局 Context，onCreate 后可用 */
	public static Context mContext;
	/** 设备号（ANDROID_ID），登录时作为 devicesNumber 上送 */
	public static String device_token;
	/** 手势密码开关的默认值 */
	public static boolean GESTURE_SET = false;

	// 存活的 Activity，只在主线程上增删
	private static final List<Activity> sActivities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		// Read once at startup and cached, so every later reader gets the same string for the life
		// of the process.
		device_token = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Every Activity in the process is tracked, whatever its class, from creation
				// until onActivityDestroyed removes it.
				sActivities.add(activity);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				sActivities.remove(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * 关闭所有存活的 Activity（双击返回退出前调用）
	 */
	public static void clearAllActivity() {
		// Walks a snapshot of the list and skips activities already finishing, so finish() is
		// called at most once per Activity from here.
		for (Activity activity : new ArrayList<Activity>(sActivities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Emptied at once instead of waiting for each onActivityDestroyed; those later remove
		// calls find nothing and leave the list unchanged.
		sActivities.clear();
	}
}
