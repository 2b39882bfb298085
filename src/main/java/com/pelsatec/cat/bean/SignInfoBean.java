/*
 * Holds sign-in status and day count as plain strings with no parsing, so both stay null until
 * set.
 */
package com.pelsatec.cat.bean;

/**
 * 签到信息浏览
 */
public class SignInfoBean {
	private String isTodaySign; // 0=今日已签到，1=今日未签到
	private String signDays;
	public String getSignDays() {
		return signDays;
	}

	public void setSignDays(String signDays) {
		this.signDays = signDays;
	}

	
	public String getIsTodaySign() {
		return isTodaySign;
	}

	public void setIsTodaySign(String isTodaySign) {
		this.isTodaySign = isTodaySign;
	}

}
