/*
 * Exercises the product tab and the list screens it opens, against the test server's store.
 * ProductFragment lists categories and starts ProductListActivity with a category id, a title and
 * an istrans flag. The list screen loads projects or transfers page by page through onLoadMore,
 * and each row opens its detail screen. List rows sit behind a pull-to-refresh header, so adapter
 * positions are shifted by one. pull advances the main looper's clock so that delayed refresh and
 * load results are delivered.
 */
package com.pelsatec.cat.activity.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.adapter.HotAdapter;
import com.pelsatec.cat.bean.ProductItem;
import com.pelsatec.cat.bean1.HotItem;
import com.pelsatec.cat.bean1.ProductCateItem;

/** 产品 tab：分类、项目列表与分页、转让专区、空分类，首页精选行打开列表 */
public class ProductListTest extends AppCase {

	/**
	 * Advances the main looper by one second, so callbacks posted with a delay, such as the end of
	 * a refresh or a page load, actually run.
	 */
	private void pull() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Opens the list screen with the three extras that the category rows send.
	 */
	private ProductListActivity list(String cateId, String title, boolean trans) {
		return open(new Intent(context(), ProductListActivity.class).putExtra("productCateId", cateId)
				.putExtra("title", title).putExtra("istrans", trans));
	}

	/**
	 * Adapter position 0 is the pull header, so the i-th data row is at i + 1.
	 */
	private static ProductItem row(ListView list, int i) {
		return (ProductItem) list.getAdapter().getItem(i + 1);	// 第 0 行是下拉头
	}

	@Test
	public void categoriesOpenListsAndLeaderboard() throws Exception {
		// A bare FragmentActivity hosts the fragment, and executePendingTransactions applies the
		// commit at once so the fragment's views exist before findViewById.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ProductFragment fragment = new ProductFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		ListView list = host.findViewById(R.id.id_product_list);
		// More than 4 adapter entries means the header plus at least four categories have arrived.
		waitUntil(() -> list.getCount() > 4);
		ProductCateItem first = (ProductCateItem) list.getAdapter().getItem(1);
		assertEquals("稳健理财系列", first.getTitle());
		assertEquals(server.store.img("cat1"), first.getImageUrl());

		// Position 1 is the first category: its id goes out as productCateId with istrans false.
		// Position 4 is the transfer zone, sent with istrans true.
		list.performItemClick(null, 1, 0);
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals("1", next.getStringExtra("productCateId"));
		assertEquals(false, next.getBooleanExtra("istrans", true));
		list.performItemClick(null, 4, 0);
		next = shadowOf(host).getNextStartedActivity();
		assertEquals("债权转让专区", next.getStringExtra("title"));
		assertTrue(next.getBooleanExtra("istrans", false));

		// After the store is changed, onRefresh must fetch the categories again so the new title
		// appears.
		server.store.categories.get(0).title = "稳健理财新系列";
		fragment.onRefresh();
		pull();
		waitUntil(() -> "稳健理财新系列".equals(((ProductCateItem) list.getAdapter().getItem(1)).getTitle()));

		// The right action area opens the leaderboard screen.
		host.findViewById(R.id.id_action_right_layout).performClick();
		assertEquals(ProductBillbroadActivity.class.getName(), waitForStarted(host).getComponent().getClassName());
	}

	@Test
	public void projectsPageToTheEnd() throws Exception {
		// Marking project 101 as new makes its row show the newcomer badge.
		server.store.project("101").isNew = "1";
		ProductListActivity activity = list("1", "稳健理财系列", false);
		assertEquals("稳健理财", text(activity, R.id.id_action_bar_center));
		ListView list = activity.findViewById(R.id.product_listview);
		// 12 entries are the first page of 10 projects plus header and footer.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);	// 10 行加头和脚
		assertEquals("小猫稳赢1号", row(list, 0).getProjectName());
		// A row view first bound to the new project shows the badge. Rebinding the same view to an
		// ordinary project must hide it again, so getView has to reset visibility as well as set
		// it.
		View reused = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.id_shop_gv).getVisibility());	// 新手专享
		list.getAdapter().getView(2, reused, list);	// 复用给普通项目
		assertEquals(View.GONE, reused.findViewById(R.id.id_shop_gv).getVisibility());
		// After scrolling to position 6 and loading the next page, 14 entries means two more
		// projects, and the first visible position must still be 6.
		list.setSelection(6);
		activity.onLoadMore();
		pull();
		waitUntil(() -> list.getAdapter().getCount() == 14);
		assertEquals(6, list.getFirstVisiblePosition());	// 加载下一页后列表停在原处
		assertEquals("小猫稳赢12号", row(list, 11).getProjectName());
		// A third load has nothing left to fetch and shows the no-more toast.
		activity.onLoadMore();
		pull();
		waitForToast("已经没有更多了");

		// The detail button inside a row opens the detail screen of that row's project.
		View item = list.getAdapter().getView(1, null, list);
		item.findViewById(R.id.id_to_product_detial).performClick();
		Intent next = waitForStarted(activity);
		assertEquals(ProductDatailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("101", next.getStringExtra("projectId"));
	}

	@Test
	public void transferMarketAndEmptyCategory() throws Exception {
		// Category 4 with istrans true lists transfers: 5 entries are three transfers plus header
		// and footer.
		ProductListActivity trans = list("4", "债权转让专区", true);
		ListView list = trans.findViewById(R.id.product_listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("小猫稳赢3号", row(list, 0).getProjectName());
		assertEquals("1", row(list, 2).getIsState());	// 503 已全部成交
		// A view made for the first transfer is rebound to the second, so both its rate text and
		// its click target must then belong to transfer 502.
		View reused = list.getAdapter().getView(1, null, list);
		list.getAdapter().getView(2, null, list);
		list.getAdapter().getView(2, reused, list);	// 滚动时第一行复用给第二项
		assertEquals("8.5%", ((TextView) reused.findViewById(R.id.trans_button_leftTopTxt)).getText().toString());
		reused.findViewById(R.id.trans_item_button).performClick();
		Intent next = waitForStarted(trans);
		assertEquals(ProductTransferDetail.class.getName(), next.getComponent().getClassName());
		assertEquals("502", next.getStringExtra("transferId"));

		// Category 3 has no projects: the list is hidden, the no-data view is shown and the
		// ViewStub's empty layout is inflated.
		ProductListActivity empty = list("3", "短期灵活系列", false);
		View none = empty.findViewById(R.id.product_net_null_list);
		waitUntil(() -> none.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.product_listview).getVisibility());
		assertEquals(View.VISIBLE, empty.findViewById(R.id.item_detail_listview).getVisibility());	// ViewStub 的空布局
	}

	@Test
	public void hotRowWithoutProjectOpensItsCategory() throws Exception {
		// A HotAdapter row whose item has type 2 and a category id but no project opens that
		// category's list. The started intent is then opened, and it must load the same first page
		// of 12 entries as category 1.
		ProductListActivity activity = list("2", "新手专享系列", false);
		HotItem hot = new HotItem();
		hot.setTitle("稳健理财系列");
		hot.setType("2");
		hot.setIsState("0");
		hot.setFinancingRatio("24%");
		hot.setProductCateId("1");
		ListView parent = activity.findViewById(R.id.product_listview);
		View item = new HotAdapter(activity, java.util.Collections.singletonList(hot)).getView(0, null, parent);
		item.findViewById(R.id.hot_list_item_bg).performClick();
		ProductListActivity opened = open(waitForStarted(activity));
		assertEquals("稳健理财", text(opened, R.id.id_action_bar_center));
		ListView list = opened.findViewById(R.id.product_listview);
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
	}
}
