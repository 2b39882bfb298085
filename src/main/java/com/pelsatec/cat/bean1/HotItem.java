/*
 * Holds one item record as plain strings: project id and name, rate, deadline, image and H5 URLs,
 * type, title, a state value, product category id and financing ratio. Each field has its own
 * setter and getter, which store and return the value unchanged, with no parsing or checks. As a
 * result a rate or ratio stays in whatever text form it was given, and a null stays null.
 */
package com.pelsatec.cat.bean1;

public class HotItem {
	private String projectId;
	private String projectName;
	private String rate;
	private String deadline;
	private String imageUrl;
	private String h5Url;
	private String type;
	//标的名
	private String title;

	/**
	 * Kept as a String rather than a boolean, so callers compare text and may also get null back.
	 */
	private String isState;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	/**
	 * These two fields sit below the title and type accessors, but their accessors follow the same
	 * plain store-and-return pattern.
	 */
	private String productCateId ;
	private String financingRatio;
	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public void setRate(String rate) {
		this.rate = rate;
	}
	public void setDeadline(String deadline) {
		this.deadline =deadline;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setH5Url(String h5Url) {
		this.h5Url = h5Url;
	}
	public void setProductCateId(String productCateId) {
		this.productCateId = productCateId;
	}
	public void setFinancingRatio(String financingRatio) {
		this.financingRatio= financingRatio;
	}
	public String getProjectId() {
		return projectId;
	}
	public String getProjectName() {
		return projectName;
	}
	public String getRate() {
		return rate;
	}
	public String getDeadline() {
		return deadline;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getH5Url() {
		return h5Url;
	}
	public String getProductCateId() {
		return productCateId;
	}
	public String getFinancingRatio() {
		return financingRatio;
	}
	public String getIsState() {
		return isState;
	}
	public void setIsState(String isState) {
		this.isState = isState;
	}

	
}
