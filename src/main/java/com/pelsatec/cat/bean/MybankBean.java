package com.pelsatec.cat.bean;

import java.util.List;

/**
 *我的银行卡
 */
public class MybankBean {
    /**
     * One page of the member's bank cards, together with a status header.
     */
    public HeaderEntity Header;
    public DataEntity data;

    public class DataEntity {
        public List<ListEntity> list;

//        totalCount (string, optional): 列表总数量 = 列表总数量,
//                totalPage (string, optional): 列表总页数 = 列表总页数,
//                page (string, optional): 列表所在页 = 列表所在页,
//                pageSize (string, optional): 列表每页显示数量 = 列表每页显示数量
        public String totalCount;
        public String totalPage;
        public String page;//列表所在页
        public String pageSize;
    }

    public class HeaderEntity {
//        method (string, optional): 接口名称 = 接口名称,
//                operDesc (string, optional): 返回的消息内容 = 返回的消息内容,
//                operTag (integer, optional): 标识 = 标识

        public String method;
        public String operDesc;
        public int  operTag;

    }

    /**
     * This class is not static: each card entry belongs to an enclosing MybankBean instance.
     */
    public  class ListEntity {

//        userID (string, optional): 用户编码 = 用户编码,
//                bankCode (string, optional): 银行代码 = 银行代码,
//                type (string, optional): 类型 = 类型,
//                name (string, optional): 银行 = 银行,
//                logo (string, optional): logo银行标识 = logo银行标识,
//                icNumber (string, optional): 银行卡号 = 银行卡号(3DES加密),
//                bankId (string, optional): 银行卡主键 = 银行卡主键(3DES加密),
//                createTime (string, optional): 添加时间 = 添加时间,
//                icBlankName (string, optional): 持卡人姓名 = 持卡人姓名
      public  String userID;
        public  String bankCode;
        public  String type;
        public  String name;
        public  String logo;
        public  String icNumber;
        public  String bankId;
        public  String createTime;
        public  String icBlankName;

    }
}
