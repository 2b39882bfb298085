/*
 * Drives the points-mall screen against the server that the test base holds. Each test logs a
 * member in, opens the screen and waits for the points label and the list to fill, then redeems a
 * reward or pulls for the next page. The redeem helper clicks a list row and confirms the latest
 * alert dialog, so it can only run after the list has loaded. Assertions read the server's store
 * directly to check points, stock and exchanges.
 */
package com.pelsatec.cat.activity.hotfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import android.content.DialogInterface;
import android.os.HandlerThread;
import android.widget.ListView;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;

import backend.Store;

public class HotIntegralMallTest extends AppCase {

	/** 点第 row 个商品（下拉头占第 0 行），在确认框里点确定 */
	private static void redeem(HotIntegralMall mall, int row) {
		ListView list = (ListView) mall.findViewById(R.id.id_integral_mall_list);
		// The row view is built fresh from the adapter, and row is passed as both position and id.
		// Because the pull header takes row 0, row 2 is the second store item, which is mallItems
		// index 1.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void redeemingLowersThePoints() throws Exception {
		login("13900000001", "1");
		HotIntegralMall mall = open(HotIntegralMall.class);
		waitUntil(() -> "520".equals(text(mall, R.id.id_integral_mall_num)));
		// The adapter holds the five store items plus two extra rows, one of them the pull header.
		assertEquals(5 + 2, ((ListView) mall.findViewById(R.id.id_integral_mall_list)).getAdapter().getCount());
		redeem(mall, 2);	// 20元京东卡，200 积分
		// 520 points minus the 200-point price leaves 320. The redeemed item's stock also drops by
		// one.
		waitUntil(() -> "320".equals(text(mall, R.id.id_integral_mall_num)));
		assertEquals(1, server.store.exchanges.size());
		assertEquals(29, server.store.mallItems.get(1).stock);
	}

	@Test
	public void tooDearRewardIsRefused() throws Exception {
		login("13900000001", "1");
		HotIntegralMall mall = open(HotIntegralMall.class);
		waitUntil(() -> "520".equals(text(mall, R.id.id_integral_mall_num)));
		redeem(mall, 4);	// 小猫抱枕，800 积分
		waitForToast("积分不够");
		// 800 is more than 520, so the refusal must leave both the member's points and the
		// exchange list untouched.
		assertEquals(520, server.store.memberById("1001").scores);
		assertEquals(0, server.store.exchanges.size());
	}

	@Test
	public void pullDownAddsTheNextPageAndLeavingEndsTheThread() throws Exception {
		login("13900000001", "1");
		for (int i = 6; i <= 12; i++) {	// 12 件商品，每页 10 件
			Store.MallItem item = new Store.MallItem();
			item.id = String.valueOf(i);
			item.title = "商品" + i;
			item.img = "mall1";
			item.scores = 100;
			server.store.mallItems.add(item);
		}
		ActivityController<HotIntegralMall> controller = Robolectric.buildActivity(HotIntegralMall.class).setup();
		HotIntegralMall mall = controller.get();
		ListView list = (ListView) mall.findViewById(R.id.id_integral_mall_list);
		// Twelve items at ten per page means the first load shows ten. The pull that follows
		// brings the other two.
		waitUntil(() -> list.getAdapter().getCount() == 10 + 2);
		mall.onRefresh();
		waitUntil(() -> list.getAdapter().getCount() == 12 + 2);
		// The handler thread is read out before destroy so the test still holds it after teardown.
		// join waits at most two seconds before aliveness is checked.
		HandlerThread thread = ReflectionHelpers.getField(mall, "mThread");
		controller.pause().stop().destroy();
		thread.join(2000);
		assertFalse(thread.isAlive());
	}
}
