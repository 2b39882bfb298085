package com.pelsatec.cat.bean;

/**
 * 手机验证码
 */
public class PhoneCode {
    public HeaderEntity Header;
    /**
     * The code is read from verifyCode, not from a data field as in the other beans. All three of
     * its values, including time, are Strings.
     */
    public VerifyCodeEntity verifyCode;


    public class HeaderEntity {

//        method (string, optional): 方法 = 方法,
//                operDesc (string, optional): 描述 = 描述,
//                operTag (integer, optional): 标志 = 标志
        public String method;
        public String operDesc;
        public int operTag;
    }

    public class VerifyCodeEntity {

//        code (string, optional): 验证码 = 验证码,
//                phone (string, optional): 手机号 = 手机号,
//                time (string, optional): 时间 = 时间
        public String code;
        public String phone;
        public String time;

    }
}
