/*
 * Carries one project's detail record as plain string properties: identity, rate, term, threshold,
 * repayment mode, descriptive texts, company, timing fields, amounts and history counts. Every
 * field is a String read and written through a matching getter and setter with no parsing,
 * defaults or checks, so unset fields stay null and numeric or date text is kept exactly as
 * supplied. Callers that compute with rate, amounts or times must parse them and handle null
 * themselves.
 */
package com.pelsatec.cat.bean;

public class Detail {

	private String projectId;
	private String projectName;
	private String rate;
	private String deadline;
	private String threshold;
	private String returnModeName;
	private String generalSituation;
	private String introduction;
	private String safeGuardMeasures;
	private String guarantee;
	private String companyId;
	private String companyName;
	private String buyOrStartInterest;
	private String isBuyOrStart;
	private String iscopes;
	private String ishot;
	private String grantAmount;
	private String paymentTime;
	private String accountTime;
	/**
	 * earningsTime and earningsTime_show are two independent fields; nothing here derives one from
	 * the other, so each must be set on its own.
	 */
	private String earningsTime;
	/**
	 * overTime is a separate field from the lower-case overtime declared further down; getOverTime
	 * and getOvertime read different values, so filling one leaves the other null.
	 */
	private String overTime;
	private String createTime;

	private String surplusAmount; // 剩余面额
	
	private String overtime; //募集时间
	private String earningsTime_show; //起息时间
	
	/**
	 * History count and amount are kept as text; summing or comparing them needs parsing first,
	 * e.g. Integer.parseInt("3") gives 3, while a null value throws NumberFormatException.
	 */
	private String historyNumber; 
	private String historyAmount;
	
	
	/**
	 * These accessors sit above the field they use; Java resolves a field by name regardless of
	 * declaration order, so moving either part changes nothing.
	 */
	public String getIsState() {
		return isState;
	}

	public void setIsState(String isState) {
		this.isState = isState;
	}

	private String isState; // 标状态

	/**
	 * 金融属性
	 * */
	private String financialSigns;
	/**
	 * Stored exactly as given with no normalisation, so whatever format the setter received is
	 * what every reader gets back.
	 */
	private String financingRatio;

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getThreshold() {
		return threshold;
	}

	public void setThreshold(String threshold) {
		this.threshold = threshold;
	}

	public String getReturnModeName() {
		return returnModeName;
	}

	public void setReturnModeName(String returnModeName) {
		this.returnModeName = returnModeName;
	}

	public String getGeneralSituation() {
		return generalSituation;
	}

	public void setGeneralSituation(String generalSituation) {
		this.generalSituation = generalSituation;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getSafeGuardMeasures() {
		return safeGuardMeasures;
	}

	public void setSafeGuardMeasures(String safeGuardMeasures) {
		this.safeGuardMeasures = safeGuardMeasures;
	}

	public String getGuarantee() {
		return guarantee;
	}

	public void setGuarantee(String guarantee) {
		this.guarantee = guarantee;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getGrantAmount() {
		return grantAmount;
	}

	public void setGrantAmount(String grantAmount) {
		this.grantAmount = grantAmount;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getBuyOrStartInterest() {
		return buyOrStartInterest;
	}

	public void setBuyOrStartInterest(String buyOrStartInterest) {
		this.buyOrStartInterest = buyOrStartInterest;
	}

	public String getIsBuyOrStart() {
		return isBuyOrStart;
	}

	public void setIsBuyOrStart(String isBuyOrStart) {
		this.isBuyOrStart = isBuyOrStart;
	}

	public String getIscopes() {
		return iscopes;
	}

	public void setIscopes(String iscopes) {
		this.iscopes = iscopes;
	}

	public String getIshot() {
		return ishot;
	}

	public void setIshot(String ishot) {
		this.ishot = ishot;
	}

	public String getPaymentTime() {
		return paymentTime;
	}

	public void setPaymentTime(String paymentTime) {
		this.paymentTime = paymentTime;
	}

	public String getAccountTime() {
		return accountTime;
	}

	public void setAccountTime(String accountTime) {
		this.accountTime = accountTime;
	}

	public String getEarningsTime() {
		return earningsTime;
	}

	public void setEarningsTime(String earningsTime) {
		this.earningsTime = earningsTime;
	}

	public String getOverTime() {
		return overTime;
	}

	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	public String getFinancialSigns() {
		return financialSigns;
	}

	public void setFinancialSigns(String financialSigns) {
		this.financialSigns = financialSigns;
	}

	public String getFinancingRatio() {
		return financingRatio;
	}

	public void setFinancingRatio(String financingRatio) {
		this.financingRatio = financingRatio;
	}

	/**
	 * surplusAmount is independent of grantAmount; no method here keeps the two consistent with
	 * each other.
	 */
	public String getSurplusAmount() {
		return surplusAmount;
	}

	public void setSurplusAmount(String surplusAmount) {
		this.surplusAmount = surplusAmount;
	}

	/**
	 * Reads the lower-case overtime field, not overTime; getOverTime returns the other value.
	 */
	public String getOvertime() {
		return overtime;
	}

	public void setOvertime(String overtime) {
		this.overtime = overtime;
	}

	/**
	 * Returns earningsTime_show untouched; getEarningsTime returns the separate earningsTime
	 * field.
	 */
	public String getEarningsTime_show() {
		return earningsTime_show;
	}

	public void setEarningsTime_show(String earningsTime_show) {
		this.earningsTime_show = earningsTime_show;
	}

	
	public String getHistoryNumber() {
		return historyNumber;
	}

	public void setHistoryNumber(String historyNumber) {
		this.historyNumber = historyNumber;
	}

	public String getHistoryAmount() {
		return historyAmount;
	}

	public void setHistoryAmount(String historyAmount) {
		this.historyAmount = historyAmount;
	}

	
	
}
