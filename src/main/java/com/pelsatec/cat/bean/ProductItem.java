/*
 * Represents one project row in a product list: name, rate, term, threshold, status flags, timing,
 * amounts and, for transfer entries, a transfer ID with principal and income. All values are
 * Strings behind plain getters and setters, with nothing parsed, validated or defaulted, so unset
 * fields read as null. Per its comment, flag picks the page a tap opens, and transferId names the
 * transfer for that case.
 */
package com.pelsatec.cat.bean;

public class ProductItem {

	private String projectId;
	private String projectName;
	private String rate;
	private String deadline;
	private String threshold;
	private String returnName;
	private String ishot;
	private String isNew;
	/**
	 * isState, ishot and isNew hold status text rather than booleans; their values pass through
	 * unchanged.
	 */
	private String isState;
	private String menuId;

	private String earningsTime; // 收益时间

	private String accountTime; // 记息时间

	private String financialSigns;// 金融属性

	private String financingRatio;// 融资占比

	private String grantAmount;// 项目额度

	private String isBuy; // 是否购买

	private String flag; // 类型标识（为1时，点击跳转债权转让页，为2时点击跳转项目详情，定期标跳债权转让，非定期跳项目详情）

	private String transferId; // 债权转让ID

	/**
	 * principal and accountIncome are independent strings; nothing here sums them or ties them to
	 * grantAmount.
	 */
	private String principal;// 项目本金

	private String accountIncome;// 项目收益

	/**
	 * Returns flag as text, so a check against the values its comment names should compare
	 * strings, as "1".equals(getFlag()), which also copes with null.
	 */
	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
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

	public String getReturnName() {
		return returnName;
	}

	public void setReturnName(String returnName) {
		this.returnName = returnName;
	}

	

	public String getGrantAmount() {
		return grantAmount;
	}

	public void setGrantAmount(String grantAmount) {
		this.grantAmount = grantAmount;
	}

	public String getIshot() {
		return ishot;
	}

	public void setIshot(String ishot) {
		this.ishot = ishot;
	}

	public String getIsNew() {
		return isNew;
	}

	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getIsState() {
		return isState;
	}

	public void setIsState(String isState) {
		this.isState = isState;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getEarningsTime() {
		return earningsTime;
	}

	public void setEarningsTime(String earningsTime) {
		this.earningsTime = earningsTime;
	}

	public String getAccountTime() {
		return accountTime;
	}

	public void setAccountTime(String accountTime) {
		this.accountTime = accountTime;
	}

	public String getFinancialSigns() {
		return financialSigns;
	}

	public void setFinancialSigns(String financialSigns) {
		this.financialSigns = financialSigns;
	}

	/**
	 * purchased is declared midway through the class next to its accessors; declaration order has
	 * no effect on how the field is used.
	 */
	private String purchased;

	public String getPurchased() {
		return purchased;
	}

	public void setPurchased(String purchased) {
		this.purchased = purchased;
	}

	public String getFinancingRatio() {
		return financingRatio;
	}

	public void setFinancingRatio(String financingRatio) {
		this.financingRatio = financingRatio;
	}

	public String getIsBuy() {
		return isBuy;
	}

	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}

	public String getPrincipal() {
		return principal;
	}

	public void setPrincipal(String principal) {
		this.principal = principal;
	}

	public String getTransferId() {
		return transferId;
	}

	public void setTransferId(String transferId) {
		this.transferId = transferId;
	}

	public String getAccountIncome() {
		return accountIncome;
	}

	public void setAccountIncome(String accountIncome) {
		this.accountIncome = accountIncome;
	}
}
