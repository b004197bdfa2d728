/*
 * Carries a reply envelope like BaseError, except that response is a typed list and not raw JSON
 * text.
 */
package com.selnono.yisheng.net.bean;

import java.util.List;

/**
 * Reply whose response is a list of blogs.
 */
public class BlogBeanList {

    private int errcode;
    private String errmsg;
    /**
     * Null when the reply carries no list, so callers should check it before iterating.
     */
    private List<BlogBean> response;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public List<BlogBean> getResponse() {
        return response;
    }

    public void setResponse(List<BlogBean> response) {
        this.response = response;
    }
}
