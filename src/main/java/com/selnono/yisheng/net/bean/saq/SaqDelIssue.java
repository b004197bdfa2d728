/*
 * Holds one issue id on top of BasePostBean, starting at 0 until its setter is called.
 */
package com.selnono.yisheng.net.bean.saq;

import com.selnono.yisheng.net.bean.BasePostBean;

public class SaqDelIssue extends BasePostBean{
    private int issue_id;

    public int getIssue_id() {
        return issue_id;
    }

    public void setIssue_id(int issue_id) {
        this.issue_id = issue_id;
    }
}
