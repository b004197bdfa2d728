/*
 * Holds a mobile number, a password and a user type, plus two int flags, first_notice and
 * first_login, as a standalone bean.
 */
package com.selnono.yisheng.net.bean.user;

public class UserLogin {
    private String mobile;
    /**
     * Defaults to 1 rather than 0 until set, like the user type in UerRegister and VerifyMsg.
     */
    private int user_type = 1;
    private String pass;

    public int getFirst_notice() {
        return first_notice;
    }

    public void setFirst_notice(int first_notice) {
        this.first_notice = first_notice;
    }

    /**
     * Both first flags start at 0 until set, and this class places no limit on their values.
     */
    private int first_notice;

    public int getFirst_login() {
        return first_login;
    }

    public void setFirst_login(int first_login) {
        this.first_login = first_login;
    }

    private int first_login;

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getUser_type() {
        return this.user_type;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getPass() {
        return this.pass;
    }
}
