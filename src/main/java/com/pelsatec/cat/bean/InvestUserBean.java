/*
 * Read-only holder for the investor list: integer page and totalPage plus rows as maps.
 */
package com.pelsatec.cat.bean;

import java.util.List;
import java.util.Map;

/**
 * 投资用户列表（api_public_investment_user 的 data）
 */
public class InvestUserBean {
	private int page;
	private int totalPage;
	private List<Map<String, Object>> list;

	public int getPage() {
		return page;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public List<Map<String, Object>> getList() {
		return list;
	}
}
