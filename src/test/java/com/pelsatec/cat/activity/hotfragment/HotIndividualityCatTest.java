/*
 * Exercises the personality-tag flow: eight tag views filled from the backend, choosing exactly
 * three, the analysis screen's timed progress, and buying the recommended product. Counts and
 * project ids are read back from the backend's store to check what the app sent, and the purchase
 * path checks amount validation, a double click and a member who is not authenticated. The last
 * test checks that leaving the tag screen ends its worker thread and that leaving the analysis
 * screen stops or pauses its progress.
 */
package com.pelsatec.cat.activity.hotfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;
import com.pelsatec.cat.activity.pay.BuyAuthenticationActivity;
import com.pelsatec.cat.bean.HotCatPersonality;
import com.pelsatec.cat.util.AnalysisUtil;
import com.pelsatec.cat.util.HttpUtil;
import com.pelsatec.cat.util.llpay.MobileSecurePayer;

import backend.Store;

public class HotIndividualityCatTest extends AppCase {

	private static final int[] TAGS = { R.id.id_hot_top_left, R.id.id_hot_top_center, R.id.id_hot_top_right,
			R.id.id_hot_center_left, R.id.id_hot_center_right, R.id.id_hot_bottom_left, R.id.id_hot_bottom_center,
			R.id.id_hot_bottom_right };

	private HotIndividualityCat openTags() throws Exception {
		HotIndividualityCat cat = open(HotIndividualityCat.class);
		// The bottom text showing the store's count means the tag reply has been shown.
		waitUntil(() -> ("小猫已成功为" + server.store.tagCount + "位用户私人订制").equals(text(cat,
				R.id.home_indi_cat_bottom_text)));
		return cat;
	}

	/** 点标题为这些的标签；返回排在最前（服务端按它优先推荐）的那个的项目 */
	private String pick(HotIndividualityCat cat, String... titles) {
		String first = null;
		// Tags are clicked in TAGS order; first ends up as the project of the earliest clicked
		// title, taken from the first store tag with that title.
		for (int id : TAGS) {
			String title = text(cat, id);
			if (Arrays.asList(titles).contains(title)) {
				click(cat, id);
				for (Store.Tag t : server.store.tags) {
					if (first == null && t.title.equals(title)) {
						first = t.projectId;
					}
				}
			}
		}
		return first;
	}

	@Test
	public void threeTagsLeadToTheirProductWhichIsBought() throws Exception {
		login("13900000001", "1");
		HotIndividualityCat cat = openTags();
		for (int id : TAGS) {
			// Every displayed title must exist among the store's tags.
			assertNotNull(server.store.tags.stream().filter(t -> t.title.equals(text(cat, id))).findFirst()
					.orElse(null));
		}
		String projectId = pick(cat, "稳重", "长线", "理性");
		click(cat, R.id.id_individuality_cat_bitme);
		Intent next = waitForStarted(cat);
		HotCatPersonality bean = (HotCatPersonality) next.getSerializableExtra("personality");
		assertEquals(projectId, bean.getProductCateId());
		// A successful submission raises the count by one; the refusal test expects it to stay at
		// 1234.
		assertEquals(1235, server.store.tagCount);
		// 分析页走完进度条后打开推荐页
		HotIndividualityCatCenter center = open(next);
		Intent[] shown = new Intent[1];
		// Each round moves the fake clock 200 ms so the progress can finish and the recommendation
		// open.
		waitUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return (shown[0] = shadowOf(center).getNextStartedActivity()) != null;
		});
		HotCatPersonalityShow show = open(shown[0]);
		Store.Project p = server.store.project(projectId);
		assertEquals(p.projectName, text(show, R.id.id_cat_name));
		assertEquals(p.threshold + "起购", text(show, R.id.id_cat_threshold));
		// Waits until icNumber is set by the card reply before buying.
		waitUntil(() -> ReflectionHelpers.getField(show, "icNumber") != null);	// 已认证，卡已读到
		type(show, R.id.id_cat_input, "150");
		click(show, R.id.id_cat_btn);
		// 150 is refused since it is not a multiple of 100.
		waitForToast("要是100的整数倍");
		// Set so the payment completes; AppCase clears it after each test.
		MobileSecurePayer.sTestPaid = true;
		int orders = server.store.orders.size();
		type(show, R.id.id_cat_input, "300");
		click(show, R.id.id_cat_btn);
		click(show, R.id.id_cat_btn);	// 连点第二下不再下单
		waitUntil(() -> ShadowDialog.getLatestDialog() != null && "支付成功".equals(((TextView) ShadowDialog
				.getLatestDialog().findViewById(R.id.messageTextView)).getText().toString()));
		settle();
		// Exactly one order for the double click, for the picked project and 300.
		assertEquals(orders + 1, server.store.orders.size());
		Store.Order o = server.store.orders.get(server.store.orders.size() - 1);
		assertEquals(projectId, o.projectId);
		assertEquals(300, o.money, 0.001);
	}

	@Test
	public void tagCountRefusalsAndUnauthenticatedBuyer() throws Exception {
		login("13900000005", "123456");
		HotIndividualityCat cat = openTags();
		// Two tags fall below the minimum of three.
		pick(cat, "活泼", "稳重");
		click(cat, R.id.id_individuality_cat_bitme);
		waitForToast("标签数不能小于3");
		// Two more would make four; the one past three is refused.
		pick(cat, "冒险", "保守");
		waitForToast("最多选三个标签");
		assertEquals(1234, server.store.tagCount);
		// 未认证的会员在推荐页购买，先去认证
		Map<String, Object> map = new HashMap<String, Object>();
		// Member 1002 is the unauthenticated buyer; its personality reply is fetched directly
		// rather than through the tag screen.
		map.put("session", server.store.memberById("1002").session);
		map.put("userID", "1002");
		map.put("tags", "2,5,7");
		Object bean = AnalysisUtil.getHotCatPersonality(HttpUtil.post("api_member_personality", map));
		HotCatPersonalityShow show = open(new Intent(context(), HotCatPersonalityShow.class).putExtra("personality",
				(HotCatPersonality) bean));
		// Too many digits for an amount.
		type(show, R.id.id_cat_input, "99999999999");
		click(show, R.id.id_cat_btn);
		waitForToast("金额格式不正确");
		type(show, R.id.id_cat_input, "200");
		click(show, R.id.id_cat_btn);
		// A valid amount from an unauthenticated member opens authentication with the project,
		// amount and pay type 1.
		Intent auth = waitForStarted(show);
		assertEquals(BuyAuthenticationActivity.class.getName(), auth.getComponent().getClassName());
		assertEquals("102", auth.getStringExtra("projectId"));
		assertEquals("200", auth.getStringExtra("investmentAmount"));
		assertEquals(1, auth.getIntExtra("payType", 0));
	}

	@Test
	public void leavingEndsTheTagThreadAndStopsTheProgress() throws Exception {
		login("13900000005", "123456");
		// Threads named individualitycat left by earlier tests are the baseline.
		long before = threadsNamed("individualitycat");
		ActivityController<HotIndividualityCat> tags = Robolectric.buildActivity(HotIndividualityCat.class).setup();
		click(tags.get(), R.id.id_hot_refresh);
		// A second refresh must not start a second thread: exactly one more than the baseline.
		click(tags.get(), R.id.id_hot_refresh);
		settle();
		assertEquals(before + 1, threadsNamed("individualitycat"));
		tags.pause().stop().destroy();
		// Destroying the activity must end that thread.
		waitUntil(() -> threadsNamed("individualitycat") == before);
		// 分析页：返回后不再打开推荐页
		Intent intent = new Intent(context(), HotIndividualityCatCenter.class);
		ActivityController<HotIndividualityCatCenter> back = Robolectric.buildActivity(
				HotIndividualityCatCenter.class, intent).setup();
		// 600 ms into the progress before going back.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		click(back.get(), R.id.id_action_left_layout);
		back.pause().stop().destroy();
		// 按 Home 离开时停下，回来后接着走完
		ActivityController<HotIndividualityCatCenter> away = Robolectric.buildActivity(
				HotIndividualityCatCenter.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		away.pause().stop();
		// Three seconds with one closed and one stopped: neither starts the recommendation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertNull(shadowOf(back.get()).getNextStartedActivity());
		assertNull(shadowOf(away.get()).getNextStartedActivity());
		away.restart().resume();
		// Resumed, the progress finishes within three more seconds and opens
		// HotCatPersonalityShow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(HotCatPersonalityShow.class.getName(), shadowOf(away.get()).getNextStartedActivity()
				.getComponent().getClassName());
	}
}
