package com.pelsatec.cat.activity.hotfragment;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.DialogInterface;
import android.widget.ListView;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;

public class HotIntegralMallTest extends AppCase {

	/** 点第 row 个商品（下拉头占第 0 行），在确认框里点确定 */
	private static void redeem(HotIntegralMall mall, int row) {
		ListView list = (ListView) mall.findViewById(R.id.id_integral_mall_list);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void redeemingLowersThePoints() throws Exception {
		login("13900000001", "1");
		HotIntegralMall mall = open(HotIntegralMall.class);
		waitUntil(() -> "520".equals(text(mall, R.id.id_integral_mall_num)));
		assertEquals(5 + 2, ((ListView) mall.findViewById(R.id.id_integral_mall_list)).getAdapter().getCount());
		redeem(mall, 2);	// 20元京东卡，200 积分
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
		assertEquals(520, server.store.memberById("1001").scores);
		assertEquals(0, server.store.exchanges.size());
	}
}
