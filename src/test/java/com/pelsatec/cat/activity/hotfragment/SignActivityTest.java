/*
 * Checks daily sign-in: the day count shown, the points granted, and the refusal of a second sign
 * on the same day. It also checks that the thread named sign, started for each screen, ends once
 * that screen is destroyed. The first test seeds a two-day streak whose last sign was yesterday,
 * so signing today makes three days and also opens the points mall from the top-right action.
 */
package com.pelsatec.cat.activity.hotfragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.pelsatec.cat.AppCase;
import com.pelsatec.cat.R;

public class SignActivityTest extends AppCase {

	@Test
	public void signAddsTodayAndItsPoints() throws Exception {
		login("13900000006", "888888");
		server.store.memberById("1003").signDays = 2;
		// Because the last sign was yesterday the streak continues, so 2 days becomes 3 and 10
		// points are added to a member starting at zero.
		server.store.memberById("1003").lastSign = backend.Store.dayAfter(-1);
		SignActivity sign = open(SignActivity.class);
		waitUntil(() -> "2天".equals(text(sign, R.id.sign_text_days)));
		click(sign, R.id.sign_btn);
		waitForToast("获的10积分");
		assertEquals("3天", text(sign, R.id.sign_text_days));
		assertEquals(10, server.store.memberById("1003").scores);
		// 右上角去积分商城
		click(sign, R.id.id_action_right_layout);
		assertEquals(HotIntegralMall.class.getName(), shadowOf(sign).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void secondSignSameDayIsRefused() throws Exception {
		login("13900000006", "888888");
		SignActivity sign = open(SignActivity.class);
		// 布局里本就写着"0天"：等签到信息回来（按钮重新可点）再签
		waitUntil(() -> sign.findViewById(R.id.sign_btn).isClickable() && "0天".equals(text(sign, R.id.sign_text_days)));
		click(sign, R.id.sign_btn);
		waitForToast("获的10积分");
		click(sign, R.id.sign_btn);
		waitForToast("今天已经签到过了");
		// 再进页面：服务端说今天已签，按钮不再签到；离开后请求线程结束
		ShadowToast.reset();
		// Threads named sign are counted before the second screen opens, so the later checks
		// measure only that screen's thread.
		long threads = threadsNamed("sign");
		ActivityController<SignActivity> controller = Robolectric.buildActivity(SignActivity.class).setup();
		SignActivity again = controller.get();
		// On re-entry the server reports one day already signed today. The button must refuse
		// rather than sign again.
		waitUntil(() -> "1天".equals(text(again, R.id.sign_text_days)));
		click(again, R.id.sign_btn);
		waitForToast("今天已经签到过了");
		// The points are still 10 because neither the refused second tap nor the re-entered screen
		// granted any.
		assertEquals(10, server.store.memberById("1003").scores);
		assertEquals(2, server.store.signIns.size());
		assertEquals(threads + 1, threadsNamed("sign"));
		controller.pause().stop().destroy();
		waitUntil(() -> threadsNamed("sign") == threads);
	}
}
