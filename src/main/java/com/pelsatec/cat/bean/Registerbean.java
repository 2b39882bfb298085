package com.pelsatec.cat.bean;

public class Registerbean {

    /**
     * Inside this class, Header and MemberLogin name the nested classes below, not
     * com.pelsatec.cat.bean.Header or com.pelsatec.cat.bean.MemberLogin. Reaching the top-level ones here
     * needs their full names.
     */
    public Header header;
    public MemberLogin memberLogin;

    /**
     * Here operTag is a String, not an int as in the other headers. The class is package-private
     * while its fields are public.
     */
    class Header {
//        operDesc (string, optional): 方法 = 方法,
//                method (string, optional): 方法名 = 方法名,
//                operTag (string, optional): 标志 = 标志
        public String operDesc;
        public String method;
        public String operTag;
    }

    /**
     * Besides the fields listed in the comment, this also carries forzenState and telephone.
     */
    public class MemberLogin {
//        comments (string, optional): 备注 = 备注,
//                createTime (string, optional): 创建时间 = 创建时间,
//                devicesNumber (string, optional): 设备号 = 设备号,
//                devicestype (string, optional): 设备类型 = 设备类型,
//                forzenTime (string, optional): 冻结时间 = 冻结时间,
//                identity (string, optional): 身份证 = 身份证,
//                isVip (string, optional): vip = vip,
//                isnew (string, optional): 是否新手 = 是否新手,
//                myCode (string, optional): 我的推荐码 = 我的推荐码,
//                session (string, optional): 用户session = 用户session,
//                twoDimensionCode (string, optional): 二维码 = 二维码,
//                updateTime (string, optional): 更新时间 = 更新时间,
//                userID (string, optional): 用户编码 = 用户编码,
//                userName (string, optional): 用户昵称 = 用户昵称,
//                userPassword (string, optional): 用户密码 = 用户密码
        public String comments;
        public String createTime;
        public String devicesNumber;
        public String devicestype;
        public String forzenState;
        public String forzenTime;
        public String identity;
        public String isVip;
        public String isnew;
        public String myCode;
        public String session;
        public String telephone;
        public String twoDimensionCode;
        public String updateTime;
        public String userID;
        public String userName;
        public String userPassword;

    }
}
