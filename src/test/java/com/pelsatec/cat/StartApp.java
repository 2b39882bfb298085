/*
 * Runs the app under Robolectric with native graphics and saves a PNG of each screen it reaches,
 * rather than asserting anything. The first launch pages through the three-page guide, presses the
 * one visible start button and opens MainActivity, then presses each of the four tabs; the second
 * launch waits out the splash and its animation on the fake clock. Each next activity is built
 * from the intent the previous one started, and screenshots go beside the resource package in the
 * build directory.
 */
package com.pelsatec.cat;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.pelsatec.cat.activity.IndexActivity;

/**
 * 启动 app（不是测试，surefire 默认不跑）：Robolectric 经 MyApplication 打开启动页 IndexActivity，
 * 第一次走三页引导，点最后一页的按钮进 MainActivity，逐个点四个 tab；第二次走闪屏和动画进 MainActivity。
 * 每到一屏存一张 PNG 到构建目录（target/start-*.png）。
 * mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dcat.server=http://127.0.0.1:8080/v1.0.1/interface.php
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private File dir;

	@Test
	public void start() throws Exception {
		Properties config = new Properties();
		// Robolectric's generated test config names the resource package; its path fixes where
		// screenshots are written.
		try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		// 资源包所在的目录就是构建目录
		dir = new File(config.getProperty("android_resource_apk")).getParentFile();
		System.out.println("cat.server = " + System.getProperty("cat.server"));
		// Must run before the first activity is built, since image-loading threads may start with
		// it.
		initNativeConstants();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.pelsatec.cat");

		// 第一次启动：引导页
		Activity index = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
		ViewPager guide = (ViewPager) index.findViewById(R.id.id_viewpager_index);
		for (int i = 0; i < 3; i++) {
			// No animation, so the page is in place once the looper has been drained.
			guide.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			save(index, "start-guide" + (i + 1));
		}
		// 三页都有这个按钮，只有最后一页显示它
		for (int i = 0; i < guide.getChildCount(); i++) {
			View button = guide.getChildAt(i).findViewById(R.id.id_img_index);
			if (button.getVisibility() == View.VISIBLE) {
				// Clicking the visible button makes IndexActivity start the next activity, which
				// next() then builds.
				button.performClick();
			}
		}
		Activity main = next(index);

		// 四个 tab
		int[] tabs = { R.id.home_btn_recommend, R.id.home_btn_product, R.id.home_btn_mymoney, R.id.home_btn_more };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			// Each tab may load data on request threads; settle gives them time before the
			// screenshot.
			settle();
			save(main, "start-tab" + (i + 1));
		}

		// 第二次启动：闪屏，2 秒后换第二张图并播放动画，动画结束进 MainActivity
		index = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
		save(index, "start-splash");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		save(index, "start-splash2");
		// 600 ms more on the fake clock, 2600 ms in all, lets the animation end and MainActivity
		// be started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		main = next(index);
		settle();
		save(main, "start-main");
	}

	/**
	 * Robolectric 的 native 图形库在第一次用到 FileDescriptor 和 nio Buffer 类时才找这些类，
	 * 找类时用的是最后一个调用者留下的 JNIEnv。AQuery 的几个线程同时第一次按文件描述符解码图片时，
	 * 一个线程会拿另一个线程的 JNIEnv 去找类，找不到就中止整个 JVM（Class not found: java/nio/...）。
	 * 所以先在主线程按文件描述符解码一张图，让这次初始化在请求线程开始之前做完。
	 */
	private static void initNativeConstants() throws IOException {
		File file = File.createTempFile("start", ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (FileInputStream in = new FileInputStream(file)) {
			BitmapFactory.decodeFileDescriptor(in.getFD());
		}
		file.delete();
	}

	/** 打开 from 刚启动的 Activity */
	@SuppressWarnings("unchecked")
	private Activity next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new IllegalStateException(from.getClass().getSimpleName() + " started nothing");
		}
		System.out.println(from.getClass().getSimpleName() + " -> " + intent.getComponent().getShortClassName());
		// The class is loaded by name from the started intent, so any activity the app starts can
		// be built.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 让请求线程回来、翻页滚完（3 秒） */
	private static void settle() throws InterruptedException {
		// 30 rounds of 100 ms fake time plus 100 ms real sleep: about 3 seconds on each clock.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
	}

	/** 把整个窗口画成 PNG */
	private void save(Activity activity, String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// Uses the laid-out size of the decor view; a window with zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(dir, name + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file);
	}
}
