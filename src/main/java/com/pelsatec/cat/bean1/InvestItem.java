/*
 * Mutable holder for one investment row, filled through setters. projectId and rate can be set but
 * have no getter in this class. The other fields are strings that can be read back unchanged.
 */
package com.pelsatec.cat.bean1;

/**
 * 投资详情列表的一项
 */
public class InvestItem {
	private String projectId;
	private String projectName;
	private String rate;
	private String principal; // 本金
	private String expectedReturn; // 预期收益
	private String maturityDate; // 到期日
	/**
	 * This value, not projectId, is the key sent when opening a single record.
	 */
	private String accountIncome; // 投资记录的键，打开单笔详情时上送
	private String isNew;

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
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

	public String getAccountIncome() {
		return accountIncome;
	}

	public void setAccountIncome(String accountIncome) {
		this.accountIncome = accountIncome;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
}
