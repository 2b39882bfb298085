/*
 * Stores one project entry for a home list: name, rate, term, threshold, flags and repayment name,
 * each a String with a plain getter and setter. No field is parsed or checked, so unset ones read
 * back as null, and flags such as ishot, isBuy and isNew carry whatever text was set rather than
 * booleans.
 */
package com.pelsatec.cat.bean;

public class HomeCenterData {
	
	private String projectName;
	private String rate;
	private String deadline;
	private String threshold;
	private String ishot;
	private String projectId;
	/**
	 * purchased is text like every other field here; comparing or summing it needs parsing by the
	 * caller.
	 */
	private String purchased;
	private String returnName;
	private String isBuy;
	private String isNew;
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
	
	
	public String getPurchased() {
		return purchased;
	}
	public void setPurchased(String purchased) {
		this.purchased = purchased;
	}
	public String getProjectId() {
		return projectId;
	}
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public String getIshot() {
		return ishot;
	}
	public void setIshot(String ishot) {
		this.ishot = ishot;
	}
	public String getReturnName() {
		return returnName;
	}
	public void setReturnName(String returnName) {
		this.returnName = returnName;
	}
	public String getIsBuy() {
		return isBuy;
	}
	public void setIsBuy(String isBuy) {
		this.isBuy = isBuy;
	}
	public String getIsNew() {
		return isNew;
	}
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}
	
	

}
