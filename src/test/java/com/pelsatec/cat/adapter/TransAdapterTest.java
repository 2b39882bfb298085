/*
 * Builds TransAdapter rows for two investments and rebinds the first row view to the second item.
 * Both the title and the button's click, which starts an activity with an accountIncome extra,
 * must follow the new item.
 */
package com.pelsatec.cat.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import com.pelsatec.cat.R;
import com.pelsatec.cat.bean1.InvestItem;

/** 我的投资列表：滚动时复用的行显示并打开它自己那一笔 */
@RunWith(RobolectricTestRunner.class)
public class TransAdapterTest {

	/**
	 * Each investment's id is stored with setAccountIncome, and the row click is expected to send
	 * it back as the accountIncome extra.
	 */
	private static InvestItem invest(String name, String mrID) {
		InvestItem item = new InvestItem();
		item.setProjectName(name);
		item.setPrincipal("10000.00");
		item.setExpectedReturn("61.64");
		item.setMaturityDate("2025-06-01");
		item.setAccountIncome(mrID);
		return item;
	}

	@Test
	public void recycledRowShowsAndOpensItsOwnInvestment() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView parent = new ListView(activity);
		TransAdapter adapter = new TransAdapter(activity,
				Arrays.asList(invest("小猫稳赢1号", "30010"), invest("小猫稳赢2号", "30011")), 2);
		// A view is created for the second item first, then the first view is passed in as
		// convertView, as a list does when it reuses a row that has scrolled off.
		View first = adapter.getView(0, null, parent);
		adapter.getView(1, null, parent);
		adapter.getView(1, first, parent);	// 第一行复用给第二笔
		assertEquals("小猫稳赢2号", ((TextView) first.findViewById(R.id.id_item_button_title)).getText().toString());
		first.findViewById(R.id.id_item_button).performClick();
		// The started intent must carry the second investment's id, which proves the click
		// listener was rebound along with the row.
		assertEquals("30011", shadowOf(activity).getNextStartedActivity().getStringExtra("accountIncome"));
	}
}
