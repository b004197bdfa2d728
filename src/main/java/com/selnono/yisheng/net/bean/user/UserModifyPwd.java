/*
 * Holds two password strings, src_pass and des_pass, stored as given; the class does no hashing,
 * length check or comparison of the two.
 */
package com.selnono.yisheng.net.bean.user;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Request of setting/reset_password.
 */
public class UserModifyPwd extends BasePostBean {

    private String src_pass;
    private String des_pass;

    public String getSrc_pass() {
        return src_pass;
    }

    public void setSrc_pass(String src_pass) {
        this.src_pass = src_pass;
    }

    public String getDes_pass() {
        return des_pass;
    }

    public void setDes_pass(String des_pass) {
        this.des_pass = des_pass;
    }
}
