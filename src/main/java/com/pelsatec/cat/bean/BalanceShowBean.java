/*
 * Read-only holder for the asset summary: total money, today's income and total income, all kept
 * as strings.
 */
package com.pelsatec.cat.bean;

/**
 * 我的资产（api_mybank_index 的 data）
 */
public class BalanceShowBean {
	private String totalMoney;
	private String todayIncome;
	private String totalIncome;

	public String getTotalMoney() {
		return totalMoney;
	}

	public String getTodayIncome() {
		return todayIncome;
	}

	public String getTotalIncome() {
		return totalIncome;
	}
}
