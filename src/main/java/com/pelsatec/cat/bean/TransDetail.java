/*
 * Holds the detail of one transferred project: the transfer's ID, user, amount and time alongside
 * the project's own terms, company, texts and timing, plus share counts and status. Every field is
 * a String behind a plain getter and setter, with nothing parsed or checked, so unset values stay
 * null. The explicit no-argument constructor is the only one, and toString prints every field,
 * ending with isState.
 */
package com.pelsatec.cat.bean;

public class TransDetail {
	/**
	 * transferId and projectId are independent; setting one never fills the other.
	 */
	private String transferId;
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
	private String paymentTime;
	private String accountTime;
	private String earningsTime;
	/**
	 * transferAmount is kept as text, separate from threshold and the share counts; no method here
	 * checks them against each other.
	 */
	private String transferAmount;
	private String overTime;
	/**
	 * transfertime and overTime are distinct fields, and toString prints both, so an unset one
	 * shows as null in the output.
	 */
	private String transfertime;
	private String userID;
	private String createTime;
	/**
	 * 金融属性
	 * */
	private String financialSigns;
	private String financingRatio;
	/**
	 * Share counts are strings; deriving shares left, e.g. totalNumber "10" minus dealNumber "4"
	 * giving 6, needs Integer.parseInt on each, which throws NumberFormatException for null or
	 * non-numeric text.
	 */
	private String totalNumber; // 债权项目 总数量
	private String dealNumber;// 成交份数

	private String isState; // 标状态
	

	/**
	 * These accessors come before most others but read the field declared just above; member order
	 * in the class does not matter to Java.
	 */
	public String getIsState() {
		return isState;
	}

	public void setIsState(String isState) {
		this.isState = isState;
	}

	public String getTransferId() {
		return transferId;
	}

	public void setTransferId(String transferId) {
		this.transferId = transferId;
	}

	/**
	 * As the only constructor, it makes every instance start with all 29 fields null; super() only
	 * runs Object's constructor.
	 */
	public TransDetail() {
		super();
	}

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

	public String getTransferAmount() {
		return transferAmount;
	}

	public void setTransferAmount(String transferAmount) {
		this.transferAmount = transferAmount;
	}

	public String getOverTime() {
		return overTime;
	}

	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	/**
	 * Reads transfertime, lower case after transfer, which is separate from overTime.
	 */
	public String getTransfertime() {
		return transfertime;
	}

	public void setTransfertime(String transfertime) {
		this.transfertime = transfertime;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getTotalNumber() {
		return totalNumber;
	}

	public void setTotalNumber(String totalNumber) {
		this.totalNumber = totalNumber;
	}

	public String getFinancialSigns() {
		return financialSigns;
	}

	public void setFinancialSigns(String financialSigns) {
		this.financialSigns = financialSigns;
	}

	public String getDealNumber() {
		return dealNumber;
	}

	public void setDealNumber(String dealNumber) {
		this.dealNumber = dealNumber;
	}

	public String getFinancingRatio() {
		return financingRatio;
	}

	public void setFinancingRatio(String financingRatio) {
		this.financingRatio = financingRatio;
	}

	@Override
	public String toString() {
		// Concatenates all 29 fields, printing null ones as the text null; after createTime the
		// order differs from declaration, e.g. totalNumber comes before financialSigns.
		return "TransDetail [transferId=" + transferId + ", projectId="
				+ projectId + ", projectName=" + projectName + ", rate=" + rate
				+ ", deadline=" + deadline + ", threshold=" + threshold
				+ ", returnModeName=" + returnModeName + ", generalSituation="
				+ generalSituation + ", introduction=" + introduction
				+ ", safeGuardMeasures=" + safeGuardMeasures + ", guarantee="
				+ guarantee + ", companyId=" + companyId + ", companyName="
				+ companyName + ", buyOrStartInterest=" + buyOrStartInterest
				+ ", isBuyOrStart=" + isBuyOrStart + ", iscopes=" + iscopes
				+ ", paymentTime=" + paymentTime + ", accountTime="
				+ accountTime + ", earningsTime=" + earningsTime
				+ ", transferAmount=" + transferAmount + ", overTime="
				+ overTime + ", transfertime=" + transfertime + ", userID="
				+ userID + ", createTime=" + createTime + ", totalNumber="
				+ totalNumber + ", financialSigns=" + financialSigns
				+ ", dealNumber=" + dealNumber + ", financingRatio="
				+ financingRatio + ", isState=" + isState + "]";
	}

}
