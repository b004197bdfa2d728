/*
 * Carries the fields of one SMS code check. It does not extend BasePostBean, so no token or user
 * id is sent with it.
 */
package com.selnono.yisheng.net.bean;

/**
 * Request of setting/check_sms (temp_id 1 register, 2 reset).
 */
public class ChekSmsPostBean {

    private String mobile;
    private int temp_id;
    private int user_type;
    /**
     * Held as an int, so a code typed as 0123 is stored as 123.
     */
    private int verify_code;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getTemp_id() {
        return temp_id;
    }

    public void setTemp_id(int temp_id) {
        this.temp_id = temp_id;
    }

    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(int verify_code) {
        this.verify_code = verify_code;
    }
}
