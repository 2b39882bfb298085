/*
 * Read-only holder for the tag reply: a count kept as a string, plus the tag rows as maps.
 */
package com.pelsatec.cat.bean;

import java.util.List;
import java.util.Map;

/**
 * 个性化养猫标签（api_public_tags 的 data）；list 每项的第一个键为一位的标签 id
 */
public class HotIndividualityCatBean {
	private String count;
	private List<Map<String, Object>> list;

	public String getCount() {
		return count;
	}

	public List<Map<String, Object>> getList() {
		return list;
	}
}
