/*
 * Carries a reply whose list holds medical records; there is no errmsg field, so only the code and
 * the list are kept.
 */
package com.selnono.yisheng.net.bean;

import java.util.List;

/**
 * Reply whose response is a list of medical records.
 */
public class HealthListBack {

    private int errcode;
    /**
     * Null when the reply has no list; callers should check it before iterating.
     */
    private List<HealthPerview> response;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public List<HealthPerview> getResponse() {
        return response;
    }

    public void setResponse(List<HealthPerview> response) {
        this.response = response;
    }
}
