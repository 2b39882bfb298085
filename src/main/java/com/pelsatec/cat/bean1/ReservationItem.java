/*
 * Holds one reservation entry as nine strings: end time, expected annual yield, image URL, intro,
 * investment period, item amount, project name, starting investment amount and subscribeID.
 * Amounts, yields, periods and times all stay as text, so any formatting or arithmetic is left to
 * the code that reads them. The accessors only store and return values, and toString lists every
 * field by name for logging.
 */
package com.pelsatec.cat.bean1;

public class ReservationItem {
	private String endTime;//到期时间
	private String expectedAnnual;//预期年化
	private String imgUrl;//图片
	private String intro;//简介
	private String investmentPeriod;//投资期限
	private String itemAmount;//项目金额
	private String projectName;
	private String startingInvestmentAmount;//起投金额
	//预约id
	private String subscribeID;
	
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getExpectedAnnual() {
		return expectedAnnual;
	}
	public void setExpectedAnnual(String expectedAnnual) {
		this.expectedAnnual = expectedAnnual;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getInvestmentPeriod() {
		return investmentPeriod;
	}
	public void setInvestmentPeriod(String investmentPeriod) {
		this.investmentPeriod = investmentPeriod;
	}
	public String getItemAmount() {
		return itemAmount;
	}
	public void setItemAmount(String itemAmount) {
		this.itemAmount = itemAmount;
	}
	public String getProjectName() {
		return projectName;
	}
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}
	public String getStartingInvestmentAmount() {
		return startingInvestmentAmount;
	}
	public void setStartingInvestmentAmount(String startingInvestmentAmount) {
		this.startingInvestmentAmount = startingInvestmentAmount;
	}
	public String getSubscribeID() {
		return subscribeID;
	}
	public void setSubscribeID(String subscribeID) {
		this.subscribeID = subscribeID;
	}
	@Override
	public String toString() {
		return "ReservationItem [endTime=" + endTime + ", expectedAnnual="
				+ expectedAnnual + ", imgUrl=" + imgUrl + ", intro=" + intro
				+ ", investmentPeriod=" + investmentPeriod + ", itemAmount="
				+ itemAmount + ", projectName=" + projectName
				+ ", startingInvestmentAmount=" + startingInvestmentAmount
				+ ", subscribeID=" + subscribeID + "]";
	}
	
}
