/*
 * Read-only holder for a recommended product. Every field is a string, and the object is
 * Serializable so it can be passed inside an Intent.
 */
package com.pelsatec.cat.bean;

import java.io.Serializable;

/**
 * 个性化推荐的产品（api_member_personality 的 data），经 Intent 传递
 */
public class HotCatPersonality implements Serializable {
	/**
	 * Fixed so that an instance written to an Intent reads back with the same class version.
	 */
	private static final long serialVersionUID = 1L;

	private String rate;
	private String projectName;
	private String deadline;
	private String threshold;
	private String purchased;
	private String productCateId;

	public String getRate() {
		return rate;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getDeadline() {
		return deadline;
	}

	public String getThreshold() {
		return threshold;
	}

	public String getPurchased() {
		return purchased;
	}

	public String getProductCateId() {
		return productCateId;
	}
}
