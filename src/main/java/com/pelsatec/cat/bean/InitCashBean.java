/*
 * Carries the data for the withdrawal screen: balance, bank and branch details, location codes,
 * the holder's name and identifiers, and the day's withdrawal count. Every value is a String with
 * a plain getter and setter, and toString lists all ten fields.
 */
package com.pelsatec.cat.bean;

/**
 * 初始化提现界面(cma.pgCashInit)
 */
public class InitCashBean {

	private String balance; // 账户余额
	private String icBlankName; // 银行名称
	private String identity; // 用户身份证号码(3DES 加密)
	private String icNumber; // 银行账号(3DES 加密)
	private String name; // 出借人姓名
	private String provinceCode;// 省份
	private String cityCode; // 城市
	private String brabankName; // 开户行支行名字
	private String bankCode;// 银行代码
	/**
	 * The field name starts with a capital letter while its accessors are getTodayWithdrawalTimes
	 * and setTodayWithdrawalTimes; the count is text, so any limit check must parse it first.
	 */
	private String TodayWithdrawalTimes; // 今日提现次数

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getIcBlankName() {
		return icBlankName;
	}

	public void setIcBlankName(String icBlankName) {
		this.icBlankName = icBlankName;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getIcNumber() {
		return icNumber;
	}

	public void setIcNumber(String icNumber) {
		this.icNumber = icNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(String provinceCode) {
		this.provinceCode = provinceCode;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getBrabankName() {
		return brabankName;
	}

	public void setBrabankName(String brabankName) {
		this.brabankName = brabankName;
	}

	public String getBankCode() {
		return bankCode;
	}

	public void setBankCode(String bankCode) {
		this.bankCode = bankCode;
	}

	public String getTodayWithdrawalTimes() {
		return TodayWithdrawalTimes;
	}

	public void setTodayWithdrawalTimes(String todayWithdrawalTimes) {
		// No this. is needed: the parameter todayWithdrawalTimes differs in case from the field
		// TodayWithdrawalTimes, so this name resolves to the field.
		TodayWithdrawalTimes = todayWithdrawalTimes;
	}

	@Override
	public String toString() {
		// Prints identity and icNumber exactly as stored, in whatever form their setters received.
		return "InitCashBean [balance=" + balance + ", icBlankName="
				+ icBlankName + ", identity=" + identity + ", icNumber="
				+ icNumber + ", name=" + name + ", provinceCode="
				+ provinceCode + ", cityCode=" + cityCode + ", brabankName="
				+ brabankName + ", bankCode=" + bankCode
				+ ", TodayWithdrawalTimes=" + TodayWithdrawalTimes + "]";
	}
}
