/*
 * Mutable holder for one coupon, filled one field at a time through setters. Every field is a
 * string, including the codes typeId, isExpire and status, so a check against those codes compares
 * text such as "0" rather than numbers.
 */
package com.pelsatec.cat.bean;

/**
 * 优惠券（api_member_coupons / api_member_project_coupons 的一项），由页面逐项填入
 */
public class TicketItem {
	private String couponsName; // 名称
	private String overTime; // 使用日期
	private String value; // 面值
	private String menuId; // 可用产品分类
	private String title;
	private String typeId; // 1 现金券，2 加息券，3 转让券，4 体验券
	private String isExpire; // 0 未过期
	private String status; // 0 未使用
	private String couponsId; // 接口中的 id
	private String typeName;

	public void setCouponsName(String couponsName) {
		this.couponsName = couponsName;
	}

	public String getOverTime() {
		return overTime;
	}

	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getIsExpire() {
		return isExpire;
	}

	public void setIsExpire(String isExpire) {
		this.isExpire = isExpire;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCouponsId() {
		return couponsId;
	}

	public void setCouponsId(String couponsId) {
		this.couponsId = couponsId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
