package com.selnono.yisheng.net.bean;

/**
 * Fields every request body carries: the login token and the user id. app_version goes out
 * only where it is set.
 */
public class BasePostBean {

    private String token;
    private int user_id;
    private String app_version;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
}
