package com.pelsatec.cat.bean;

public class OptionBean {

    /**
     * There is only a status header and no data part, so the outcome is read from operTag alone.
     */
    public HeaderEntity Header;


    public class HeaderEntity {
//        method (string, optional): 方法名 = 方法名,
//                operDesc (string, optional): 操作描述(提示信息) = 操作描述(提示信息),
//                operTag (integer, optional): 操作标志(0:成功，1：失败) = 操作标志
        public String method;
        public String operDesc;
        public int operTag;
    }
}
