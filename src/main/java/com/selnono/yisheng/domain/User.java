package com.selnono.yisheng.domain;

/**
 * A chat user as the older login and register screens keep it.
 */
public class User {

    private String username;
    private String nick;
    private String header; // first letter for sorting

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
