package com.pelsatec.cat.bean;

/**
 * 登录
 */
public class MemberLogin {
    /**
     * Login response: a status header plus the logged-in member's record.
     */
    public HeaderEntity Header;
    public MemberLoginEntity memberLogin;

    public class HeaderEntity {
//        method (string, optional): 方法 = 方法,
//        operDesc (string, optional): 描述 = 描述,
//        operTag (integer, optional): 标志 = 标志

        public String method;
        public String operDesc;
        public int operTag;
    }

    /**
     * Every field is a String, so yes/no values such as isBlack, isVip, isnew and isTodaySign, and
     * the count in signDays, must be compared or parsed as text. Any field not set stays null.
     */
    public class MemberLoginEntity {
//        comments (string, optional): 备注 = 备注,
//        createTime (string, optional): 创建时间 = 创建时间,
//        devicesNumber (string, optional): 新设备号 = 新设备号,
//        devicestype (string, optional): 设备类型 = 设备类型,
//        forzenState (string, optional): 解冻状态 = 解冻状态,
//        forzenTime (string, optional): 解冻时间 = 解冻时间,
//        identity (string, optional): 身份证 = 身份证,
//        isBlack (string, optional): 是否是黑名单 = 是否是黑名单,
//        isTodaySign (string, optional): 今天是否签到 = 今天是否签到,
//        isVip (string, optional): vip = vip,
//        isnew (string, optional): 是否新人 = 是否新人,
//        myCode (string, optional): 我的推荐码 = 我的推荐码,
//        purchased (string, optional): 注册密码 = 注册密码,
//        session (string, optional): 用户session = 用户session,
//        signDays (string, optional): 签到天数 = 签到天数,
//        telephone (string, optional): 注册电话 = 注册电话,
//        twoDimensionCode (string, optional): 二维码 = 二维码,
//        updateTime (string, optional): 更新时间 = 更新时间,
//        userID (string, optional): 用户编码 = 用户编码,
//        userName (string, optional): 用户昵称 = 用户昵称,
//        userPassword (string, optional): 用户密码 = 用户密码
        public String comments;
        public String createTime;
        public String devicesNumber;
        public String devicestype;
        public String forzenState;
        public String forzenTime;//解冻时间
        public String identity;
        public String isBlack;
        public String isTodaySign;
        public String isVip;
        public String isnew;
        public String myCode;//我的推荐码
        public String purchased;
        public String session;
        public String signDays;//签到天数
        public String telephone;
        public String twoDimensionCode;
        public String updateTime;
        public String userID;
        public String userName;
        public String userPassword;
    }
}
