/*
 * Holds an issue time and an answer time on top of BasePostBean; the two longs are set
 * independently and both start at 0.
 */
package com.selnono.yisheng.net.bean.saq;

import com.selnono.yisheng.net.bean.BasePostBean;

public class SaqSyncBean extends BasePostBean {
    private long issue_time;
    private long answer_time;

    public long getIssue_time() {
        return issue_time;
    }

    public void setIssue_time(long issue_time) {
        this.issue_time = issue_time;
    }

    public long getAnswer_time() {
        return answer_time;
    }

    public void setAnswer_time(long answer_time) {
        this.answer_time = answer_time;
    }
}
