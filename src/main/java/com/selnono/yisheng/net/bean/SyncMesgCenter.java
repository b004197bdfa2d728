/*
 * Carries a reply whose list holds message-centre entries; there is no errmsg field, so only the
 * code and the list are kept.
 */
package com.selnono.yisheng.net.bean;

import java.util.List;

/**
 * Reply whose response is a list of message-centre entries.
 */
public class SyncMesgCenter {

    private int errcode;
    /**
     * Null when the reply carries no list; check it before iterating.
     */
    private List<MessageCenter> response;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public List<MessageCenter> getResponse() {
        return response;
    }

    public void setResponse(List<MessageCenter> response) {
        this.response = response;
    }
}
