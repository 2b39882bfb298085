package com.pelsatec.cat.bean;

import java.util.List;
import java.util.Map;

/**
 * 首页轮播图（api_index_adsence 的 data 数组，解析时包成 list）
 */
public class HomeViewPage {
	private List<Map<String, Object>> list;

	public List<Map<String, Object>> getList() {
		return list;
	}
}
