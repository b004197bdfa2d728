package com.selnono.yisheng.net.bean;

/**
 * Envelope of every reply: errcode 0 is success, errmsg the text to show, response the
 * payload as JSON text.
 */
public class BaseError {

    private int errcode;
    private String errmsg;
    private String response;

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

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
