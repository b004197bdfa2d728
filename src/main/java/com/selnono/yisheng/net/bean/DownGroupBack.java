/*
 * Carries a reply whose list holds group rows; no errmsg field exists, so only the code and the
 * list are kept.
 */
package com.selnono.yisheng.net.bean;

import com.selnono.yisheng.net.bean.group.GroupSyncBean;
import java.util.List;

/**
 * Reply whose response is a list of group rows.
 */
public class DownGroupBack {

    private int errcode;
    /**
     * Null when the reply carries no list; check errcode and null before use.
     */
    private List<GroupSyncBean> response;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public List<GroupSyncBean> getResponse() {
        return response;
    }

    public void setResponse(List<GroupSyncBean> response) {
        this.response = response;
    }
}
