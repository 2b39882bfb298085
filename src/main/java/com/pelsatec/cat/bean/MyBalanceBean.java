/*
 * Read-only holder for the balance reply: the balance as a string and the recommended projects as
 * maps.
 */
package com.pelsatec.cat.bean;

import java.util.List;
import java.util.Map;

/**
 * 我的余额（api_mybank_balance 的 data）：余额与推荐项目
 */
public class MyBalanceBean {
	private String balance;
	private List<Map<String, Object>> project;

	public String getBalance() {
		return balance;
	}

	public List<Map<String, Object>> getProject() {
		return project;
	}
}
