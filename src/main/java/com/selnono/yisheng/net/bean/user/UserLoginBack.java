package com.selnono.yisheng.net.bean.user;

import com.selnono.yisheng.net.bean.BaseError;

/**
 * Login or register reply: the envelope, and token and user_id.
 */
public class UserLoginBack extends BaseError {

    private String token;
    private int user_id;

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
}
