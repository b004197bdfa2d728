/*
 * Holds a mobile number, password, verify code, invite code, real name, a uuid, a user type and an
 * app_from number. It extends nothing, and every field has one plain getter and setter.
 */
package com.selnono.yisheng.net.bean.user;

public class UerRegister {
    /**
     * String fields start at null until set, unlike the empty-string defaults in UserInfoDetail.
     */
    private String mobile;
    /**
     * Defaults to 1 rather than 0, so a caller that never sets it still holds type 1.
     */
    private int user_type = 1;
    private String pass;
    private int verify_code;
    private String invite_code;
    private String real_name;
    private String uuid;
    /**
     * Defaults to 2 until set, the same default UserInfoDetail uses for its app_from.
     */
    private int app_from = 2;

    public int getApp_from() {
        return app_from;
    }

    public void setApp_from(int app_from) {
        this.app_from = app_from;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getInvite_code() {
        return invite_code;
    }

    public void setInvite_code(String invite_code) {
        this.invite_code = invite_code;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getUser_type() {
        return this.user_type;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getPass() {
        return this.pass;
    }

    public void setVerify_code(int verify_code) {
        this.verify_code = verify_code;
    }

    public int getVerify_code() {
        return this.verify_code;
    }
}
