/*
 * Mutable holder for one ranking row: phone, amount invested and total income, all strings.
 */
package com.pelsatec.cat.bean1;

/**
 * 排行榜的一项
 */
public class BillBraoadItem {
	private String telephone;
	private String investmentAmount; // 投资金额
	private String totalIncome; // 总收益

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getInvestmentAmount() {
		return investmentAmount;
	}

	public void setInvestmentAmount(String investmentAmount) {
		this.investmentAmount = investmentAmount;
	}

	public String getTotalIncome() {
		return totalIncome;
	}

	public void setTotalIncome(String totalIncome) {
		this.totalIncome = totalIncome;
	}
}
