package com.pelsatec.cat.bean;

/**
 * 特权列表（AnalysisUtil.getVipListData 的目标类型；没有页面读取其内容）
 */
public class VipListData {
}
