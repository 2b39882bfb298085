/*
 * Hosts the home tab's HotFragment in a bare FragmentActivity and checks it against the test
 * backend. It loads adverts and a featured list, turns the advert carousel every 5 seconds while
 * the tab is active and stops when told it is removed, opens product details and H5 pages, and
 * reloads on pull-to-refresh. Further cases check that unusable or late replies leave the tab
 * standing, that an offline empty view reloads when tapped, and that shortcuts ask for login when
 * no one is signed in.
 */
package com.pelsatec.cat.activity.hotfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.login.LoginActivity;
import com.pelsatec.cat.activity.product.ProductDatailActivity;
import com.pelsatec.cat.view.pulltofreshlistview.PullToRefreshListView;

public class HotFragmentTest extends AppCase {

	private FragmentActivity host;
	private HotFragment fragment;

	private PullToRefreshListView list() {
		return (PullToRefreshListView) host.findViewById(R.id.home_list);
	}

	/** 首页 tab 放进一个 FragmentActivity */
	private void openHome() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		fragment = new HotFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the add at once, so the fragment's views exist before the test looks them up.
		host.getSupportFragmentManager().executePendingTransactions();
	}

	/** 精选列表的行数（去掉下拉头、首页头和两个底部） */
	private int rows() {
		ListAdapter a = list().getAdapter();
		// Four list items are not rows: with seven items there are three rows; no adapter yet
		// counts as zero.
		return a == null ? 0 : a.getCount() - 4;
	}

	@Test
	public void homeShowsAdvertsAndFeaturedListAndReloads() throws Exception {
		login("13900000001", "1");
		openHome();
		waitUntil(() -> rows() == 3);
		// 广告轮播：一页一个广告，点开它的 H5 页
		ViewPager pager = (ViewPager) ((ViewGroup) host.findViewById(R.id.view_pager_content)).getChildAt(0);
		waitUntil(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		assertEquals(3, pager.getAdapter().getCount());
		pager.getChildAt(0).performClick();
		Intent ad = shadowOf(host).getNextStartedActivity();
		assertEquals(H5WebViewActivity.class.getName(), ad.getComponent().getClassName());
		assertEquals("新手专享12%年化", ad.getStringExtra("title"));
		assertEquals(server.store.h5("ad1"), ad.getStringExtra("H5Url"));
		// 轮播：第一下翻到第 1 页，5 秒后第 2 页；切到别的 tab 后不再翻
		waitUntil(() -> pager.getCurrentItem() == 1
				&& shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(2, pager.getCurrentItem());
		fragment.onRemoveRun();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// After onRemoveRun ten further seconds leave the page unchanged.
		assertEquals(2, pager.getCurrentItem());
		// 回到首页 tab：接着翻（2 再停一下，然后 1），再切走又停
		fragment.onAddRun();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, pager.getCurrentItem());
		fragment.onRemoveRun();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, pager.getCurrentItem());
		// 精选第二行：项目 101 的进度由服务端算出，点开产品详情
		View row = list().getAdapter().getView(3, null, list());
		assertEquals("7.5%", ((TextView) row.findViewById(R.id.id_top_img_leftTopTxt)).getText()
				.toString());
		// The row's background view, not the row, carries the click that opens the product.
		row.findViewById(R.id.hot_list_item_bg).performClick();
		Intent detail = shadowOf(host).getNextStartedActivity();
		assertEquals(ProductDatailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("101", detail.getStringExtra("projectId"));
		// 下拉刷新：服务端少了一个活动，一秒后重新加载
		server.store.activities.remove(2);
		fragment.onRefresh();
		// The reload is posted for one second later, so the fake clock is advanced before waiting
		// for the rows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(() -> rows() == 2);
		// 登录后三个入口打开各自的页面
		host.findViewById(R.id.home_sign_btn).performClick();
		assertEquals(SignActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent()
				.getClassName());
		host.findViewById(R.id.home_personal_btn).performClick();
		assertEquals(HotIndividualityCat.class.getName(), shadowOf(host).getNextStartedActivity().getComponent()
				.getClassName());
		host.findViewById(R.id.home_appiontment_btn).performClick();
		assertEquals(ReservationActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent()
				.getClassName());
	}

	private static String dialogMessage() {
		android.app.Dialog d = ShadowDialog.getLatestDialog();
		TextView message = d == null ? null : (TextView) d.findViewById(R.id.messageTextView);
		// Null when no dialog has been shown or the latest one has no message view.
		return message == null ? null : message.getText().toString();
	}

	@Test
	public void unusableOrLateRepliesLeaveTheTabStanding() throws Exception {
		// 活动列表的 data 不是对象：列表空着，不崩
		server.on("api_public_activity", c -> c.data(""));
		openHome();
		settle();
		assertEquals(0, rows());
		// 回复到达前已离开首页（fragment 已不在 Activity 上）：回复被丢下，不崩
		ActivityController<FragmentActivity> left = Robolectric.buildActivity(FragmentActivity.class).setup();
		left.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HotFragment())
				.commit();
		left.get().getSupportFragmentManager().executePendingTransactions();
		// Destroying before settle means the reply reaches a fragment no longer attached; the test
		// passes as long as nothing throws.
		left.pause().stop().destroy();
		settle();
	}

	@Test
	public void offlineEmptyViewReloadsAndLoggedOutShortcutsAskForLogin() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// With no active network and a URL that fails, loading ends in the connection-error
		// dialog.
		System.setProperty("cat.server", server.url().replace("interface.php", "down.php"));	// 请求失败
		openHome();
		View empty = host.findViewById(R.id.id_empty_list);
		waitUntil(() -> "网络连接出错".equals(dialogMessage()));
		assertTrue(empty.isShown());
		// Any loading dialog still showing would fail here.
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {	// 加载框已关
			assertFalse(d.isShowing() && d.findViewById(R.id.loading_process_dialog_text) != null);
		}
		System.setProperty("cat.server", server.url());
		// With the working URL back, tapping the empty view reloads the list.
		empty.performClick();
		waitUntil(() -> rows() == 3);
		assertFalse(empty.isShown());
		// 未登录：预约、养猫、签到去登录页；安全保障照常打开
		for (int id : new int[] { R.id.home_appiontment_btn, R.id.home_personal_btn, R.id.home_sign_btn }) {
			host.findViewById(id).performClick();
			assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent()
					.getClassName());
		}
		host.findViewById(R.id.home_safe_btn).performClick();
		SafetyActivity safety = open(shadowOf(host).getNextStartedActivity());
		assertEquals("安全保障", text(safety, R.id.id_action_bar_center));
	}
}
