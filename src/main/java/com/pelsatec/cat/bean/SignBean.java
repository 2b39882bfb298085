/*
 * Read-only holder for a sign-in result: day count and points earned, both strings.
 */
package com.pelsatec.cat.bean;

/**
 * 签到结果（api_member_sign 的 data）：连续签到天数与获得积分
 */
public class SignBean {
	private String days;
	private String scores;

	public String getDays() {
		return days;
	}

	public String getScores() {
		return scores;
	}
}
