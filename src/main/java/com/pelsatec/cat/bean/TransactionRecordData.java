/*
 * Read-only holder for the transaction-record reply: integer page and totalPage plus rows as maps.
 */
package com.pelsatec.cat.bean;

import java.util.List;
import java.util.Map;

/**
 * 交易记录（api_member_transactionRecord 的 data）
 */
public class TransactionRecordData {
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
