/*
 * Adds three values to what BasePostBean holds: an action id, a text param and a page count, each
 * stored as given with no checks.
 */
package com.selnono.yisheng.net.bean.group;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Request of a patient or doctor search (param is the keyword).
 */
public class GroupAddCline extends BasePostBean {

    private int action_id;
    private String param;
    /**
     * An unset page count stays at the int default of 0.
     */
    private int pages;

    public int getAction_id() {
        return action_id;
    }

    public void setAction_id(int action_id) {
        this.action_id = action_id;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
