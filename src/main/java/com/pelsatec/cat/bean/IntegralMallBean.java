/*
 * Read-only holder for the points mall: the user's points, the total page count and the item rows
 * as maps.
 */
package com.pelsatec.cat.bean;

import java.util.List;
import java.util.Map;

/**
 * 积分商城（api_member_malls 的 data）：我的积分、总页数与商品列表
 */
public class IntegralMallBean {
	private int scores;
	private int totalPage;
	private List<Map<String, Object>> list;

	public int getScores() {
		return scores;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public List<Map<String, Object>> getList() {
		return list;
	}
}
