package com.pelsatec.cat.bean;

/**
 * 修改星耀会员
 */
public class ImemberBean {
    /**
     * The header carries the outcome, and data carries the member flag.
     */
    public HeaderEntity Header;
    public DataEntity data;

    public class HeaderEntity {
//        method (string, optional): 修改方法名 = 方法名,
//                operDesc (string, optional): 操作描述(提示信息) = 操作描述(提示信息),
//                operTag (integer, optional): 操作标志(0:成功，1：失败) = 操作标志
        public String method;
        public String operDesc;
        public int  operTag;

    }
    /**
     * isMember is a String, so compare it as text.
     */
    public class DataEntity {
  //       isMember (string, optional): 是否星耀会员 = 是否星耀会员
       public String isMember;

    }
}
