/*
 * Mirrors a detail response as public header and data parts, with no accessors.
 */
package com.pelsatec.cat.bean;

public class HomeDetails {
	public HeaderEntity Header;
	public DataEntity data;
	
	/**
	 * HeaderEntity and DataEntity are inner non-static classes, so Java code creates them through
	 * an instance, as details.new HeaderEntity().
	 */
	public class HeaderEntity {
		public String method;
		public String operDesc;
		/**
		 * operTag is an int here, while the top-level Header keeps it as a String.
		 */
		public int operTag;
	}
	
	public class DataEntity {
		public String accountTime;
		public String buyOrStartInterest;
		public String companyId;
		public String companyName;
		public String createTime;
		public String deadline;
		public String earningsTime;
		public String generalSituation;
		public String grantAmount;
		public String guarantee;
		public String historyAmount;
		public String historyNumber;
		public String introduction;
		public String isBuyOrStart;
		public String iscopes;
		public String ishot;
		public String overtime;
		public String paymentTime;
		public String projectId;
		public String projectName;
		public String rate;
		public String returnModeName;
		public String safeGuardMeasures;
		public String threshold;
		public String earningsTime_show;
	}
}
