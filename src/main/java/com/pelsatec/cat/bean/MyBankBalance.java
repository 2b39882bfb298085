/*
 * Read-only holder carrying only the balance string.
 */
package com.pelsatec.cat.bean;

/**
 * 账户余额（api_mybank_balance 的 data）
 */
public class MyBankBalance {
	private String balance;

	public String getBalance() {
		return balance;
	}
}
