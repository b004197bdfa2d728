package com.selnono.yisheng.net.bean.user;

/**
 * One phone-book contact as uploaded (the mobile only as its hash).
 */
public class ContactParam {

    private String mobile_md5;
    private String name;

    public String getMobile_md5() {
        return mobile_md5;
    }

    public void setMobile_md5(String mobile_md5) {
        this.mobile_md5 = mobile_md5;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
