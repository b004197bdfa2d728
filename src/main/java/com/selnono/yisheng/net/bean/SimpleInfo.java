/*
 * Response bean holding a status code, a status message and a list of AdresBack entries.
 */
package com.selnono.yisheng.net.bean;

import java.util.ArrayList;
import java.util.List;

public class SimpleInfo {

    /**
     * Has no setter, so apart from direct field access it stays 0.
     */
    private int errcode;//状态值
    private String errmsg;//状态信息
    /**
     * Starts as an empty list, so getResponse never returns null unless null is passed to
     * setResponse.
     */
    private List<AdresBack> response = new ArrayList<>();

    public int getErrcode() {
        return errcode;
    }

    public void setErrmsg(String  mg) {
        this.errmsg = mg;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public List<AdresBack> getResponse() {
        return response;
    }

    public void setResponse(List<AdresBack> response) {
        this.response = response;
    }
}
