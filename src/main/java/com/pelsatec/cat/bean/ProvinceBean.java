/*
 * Holds one area entry, either a name and code pair or a bank branch name and number. Area entries
 * are read through getters, while branch entries are read directly by CashQueryBankBean.
 */
package com.pelsatec.cat.bean;

/**
 * 省份/城市（api_public_areaCode 的一项）；作为支行查询结果（api_public_queryBranch）的一项时，
 * 填的是 brabank_name 与 prcptcd。
 */
public class ProvinceBean {
	private String name;
	private String code;
	// 支行名称与支行行号，只由 CashQueryBankBean 读取
	String brabank_name;
	String prcptcd;

	public ProvinceBean() {
	}

	/**
	 * Sets only name and code; the branch fields stay null.
	 */
	public ProvinceBean(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}
}
