/*
 * Converts the branch-query result, parsed as ProvinceBean elements, into the list of maps the
 * cash-withdrawal page reads. Each map has brabank_name and prcptcd.
 */
package com.pelsatec.cat.bean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 支行查询结果（api_public_queryBranch 的 data 数组，解析时包成 list）。
 * 提现页面按 InitProvinceBean 处理地址类应答，所以这里继承它；每项转成含
 * brabank_name、prcptcd 的 Map。
 */
public class CashQueryBankBean extends InitProvinceBean {

	@Override
	public List<Map<String, Object>> getList() {
		// A reply that had no list gives null here as well, not an empty list.
		List<?> branches = super.getList();
		if (branches == null) {
			return null;
		}
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		for (Object o : branches) {
			// Every element must be a ProvinceBean, as the superclass field declares. The
			// package-private branch fields are readable because both classes are in the same
			// package.
			ProvinceBean branch = (ProvinceBean) o;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("brabank_name", branch.brabank_name);
			map.put("prcptcd", branch.prcptcd);
			result.add(map);
		}
		return result;
	}
}
