/*
 * Read-only holder for the usable-coupons reply: integer paging values plus rows as maps.
 */
package com.pelsatec.cat.bean;

import java.util.List;
import java.util.Map;

/**
 * 可用优惠券列表（api_member_project_coupons 的 data）
 */
public class CouponsBean {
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
