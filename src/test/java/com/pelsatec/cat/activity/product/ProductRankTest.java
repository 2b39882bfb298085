/*
 * Checks the investor list of one project and the three leaderboard tabs, using investments
 * written straight into the test server's Store. invest creates records the way a purchase would,
 * and ProductInvestUser pages them ten at a time. ProductBillbroadActivity keeps one ListView per
 * tab in the private fields list1 to list3, which page reads by reflection. The last test steps
 * the main looper one task at a time to make sure an answer for one tab never fills another.
 */
package com.pelsatec.cat.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.bean1.BillBraoadItem;

import backend.Store;

/** 投资用户（分页、打码）与投资排行（总榜、近 7 日、今日，按钮或滑动） */
public class ProductRankTest extends AppCase {

	/** 一笔投资，像购买那样记在 Store 里 */
	private void invest(String userID, String projectId, double principal, String buyTime) {
		// The record gets a fresh id from the store, the project's current rate, and an income of
		// 1% of the principal, so 500 invested earns 5.
		Store.Investment i = new Store.Investment();
		i.mrID = server.store.newId();
		i.userID = userID;
		i.projectId = projectId;
		i.rate = server.store.project(projectId).rate;
		i.principal = principal;
		i.income = principal / 100;
		i.buyTime = buyTime;
		server.store.investments.add(i);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void investorsPageWithMaskedPhones() throws Exception {
		// Eleven investments alternate between users 1002 and 1003, with principals 100 to 110 and
		// buy times one minute apart; the last one, 110 at 10:20, is the newest.
		for (int i = 0; i < 11; i++) {
			invest(i % 2 == 0 ? "1002" : "1003", "109", 100 + i, "2025-03-01 10:" + (10 + i) + ":00");
		}
		ProductInvestUser activity = open(new Intent(context(), ProductInvestUser.class).putExtra("projectId", "109"));
		ListView list = activity.findViewById(R.id.id_product_invest_user_list);
		waitUntil(() -> list.getAdapter().getCount() == 12);	// 10 行加头和脚
		// The newest investment comes first, so the first data row after the header shows 110.00.
		Map<String, Object> newest = (Map<String, Object>) list.getAdapter().getItem(1);
		assertEquals("110.00", newest.get("investmentAmount"));
		TextView phone = list.getAdapter().getView(1, null, list).findViewById(R.id.id_inves_phone);
		// The phone column keeps the first four and last three digits and replaces the middle with
		// four stars.
		assertEquals("1390****005", phone.getText().toString());
		// The second page holds the one remaining investment, growing the adapter from 12 to 13; a
		// further load finds nothing and shows a toast.
		activity.onLoadMore();
		waitUntil(() -> list.getAdapter().getCount() == 13);
		activity.onLoadMore();
		waitForToast("没有更多了");
	}

	/** 排行的一页（总榜 list1、近 7 日 list2、今日 list3） */
	private static ListView page(ProductBillbroadActivity activity, String name) throws Exception {
		// The per-tab lists are private fields, so they are fetched by name and made accessible.
		Field field = ProductBillbroadActivity.class.getDeclaredField(name);
		field.setAccessible(true);
		return (ListView) field.get(activity);
	}

	private static String phone(ListView list, int i) {
		return ((BillBraoadItem) list.getAdapter().getItem(i)).getTelephone();
	}

	@Test
	public void leaderboardAllTimeSevenDaysAndToday() throws Exception {
		login("13900000001", "1");
		// User 1003 invests today and user 1002 three days ago, so both fall within seven days but
		// only the first is from today.
		invest("1003", "101", 5000, Store.now());
		invest("1002", "102", 500, Store.dayAfter(-3) + " 09:00:00");
		ProductBillbroadActivity activity = open(ProductBillbroadActivity.class);
		ViewPager pager = activity.findViewById(R.id.product_billbroad_viewpager);
		ListView all = page(activity, "list1");
		// Waits for both the logged-in user's rank and the all-time list, since the two can arrive
		// separately.
		waitUntil(() -> !text(activity, R.id.mymoney_text_myrank).isEmpty() && all.getAdapter().getCount() == 3);
		assertEquals("2", text(activity, R.id.mymoney_text_myrank));
		assertEquals("18000.00元", text(activity, R.id.mymoney_text_mytotalmoney));
		assertEquals("292.93元", text(activity, R.id.mymoney_text_myincome));
		assertEquals("47500.00元", text(activity, R.id.mymoney_text_totalmoney));
		// The user count shown is the number of members in the store.
		assertEquals(server.store.members.size() + "人", text(activity, R.id.mymoney_text_usertotal));
		assertEquals("13900000006", phone(all, 0));

		// The seven-day tab lists two rows, and the logged-in user shows as not ranked with a
		// total of 0.00元.
		click(activity, R.id.product_billbroad_jin7ri);
		ListView week = page(activity, "list2");
		waitUntil(() -> week.getAdapter().getCount() == 2 && "未上榜".equals(text(activity, R.id.mymoney_text_myrank)));
		assertEquals("13900000005", phone(week, 1));
		assertEquals("0.00元", text(activity, R.id.mymoney_text_mytotalmoney));

		settle();	// 按钮和翻页各发一次近7日的请求，两个回答都到了再滑
		// Setting the pager to index 2 selects today's tab, whose list holds only the investment
		// made today.
		pager.setCurrentItem(2);	// 滑到今日
		ListView today = page(activity, "list3");
		waitUntil(() -> today.getAdapter().getCount() == 1);
		assertEquals("13900000006", phone(today, 0));
	}

	/** 一页的回答不改别的页的列表；换页后才到的回答不进新页 */
	@Test
	public void answersStayOnTheirOwnTab() throws Exception {
		// The dates are swapped from the previous test: user 1003's investment is three days old
		// and user 1002's is today, so seven days gives two rows and today gives one.
		login("13900000001", "1");
		invest("1003", "101", 5000, Store.dayAfter(-3) + " 09:00:00");
		invest("1002", "102", 500, Store.now());
		ProductBillbroadActivity activity = open(ProductBillbroadActivity.class);
		ListView week = page(activity, "list2"), today = page(activity, "list3");
		// After settle the seven-day list is still empty, because that tab has not been asked for
		// yet.
		settle();
		assertEquals(0, week.getAdapter().getCount());
		click(activity, R.id.product_billbroad_jin7ri);
		click(activity, R.id.product_billbroad_today);	// 近7日（两行）的回答到之前换到今日（一行）
		// For two seconds, runs queued main-looper tasks one at a time and checks after each that
		// today's list never holds more than one row; a late seven-day answer landing there would
		// make it two.
		for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				assertTrue(today.getAdapter().getCount() <= 1);
			}
		}
		// The row left is today's investment.
		assertEquals("13900000005", phone(today, 0));
	}
}
