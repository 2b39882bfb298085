package com.pelsatec.cat.bean;

import java.util.List;

/**
 * 省份或城市列表（api_public_areaCode 的 data 数组，解析时包成 list）
 */
public class InitProvinceBean {
	private List<ProvinceBean> list;

	/**
	 * 元素为 ProvinceBean；返回原始类型 List，子类 CashQueryBankBean 才能以 Map 列表覆盖它
	 */
	@SuppressWarnings("rawtypes")
	public List getList() {
		return list;
	}
}
