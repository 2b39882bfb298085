/*
 * Read-only holder for the question-list reply. Its page, totalPage and totalCount are strings,
 * and its rows are maps from field name to value.
 */
package com.pelsatec.cat.bean;

import java.util.List;
import java.util.Map;

/**
 * 问答列表（api_public_ask 的 data）
 */
public class AskBean {
	private String page;
	private String totalPage;
	private String totalCount;
	private List<Map<String, Object>> list;

	public String getPage() {
		return page;
	}

	public String getTotalPage() {
		return totalPage;
	}

	public String getTotalCount() {
		return totalCount;
	}

	public List<Map<String, Object>> getList() {
		return list;
	}
}
