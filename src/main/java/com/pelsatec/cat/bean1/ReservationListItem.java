/*
 * Mutable holder for one reservation row: title, amount, expected return and maturity date, all
 * strings.
 */
package com.pelsatec.cat.bean1;

/**
 * 我的预约列表的一项
 */
public class ReservationListItem {
	private String title;
	private String amount; // 金额
	private String expectedReturn; // 预期收益
	private String maturityDate; // 到期日

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getExpectedReturn() {
		return expectedReturn;
	}

	public void setExpectedReturn(String expectedReturn) {
		this.expectedReturn = expectedReturn;
	}

	public String getMaturityDate() {
		return maturityDate;
	}

	public void setMaturityDate(String maturityDate) {
		this.maturityDate = maturityDate;
	}
}
