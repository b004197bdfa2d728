/*
 * Holds the same summary and detail begin times as ChatDocReqBean, but with no target id, on top
 * of BasePostBean.
 */
package com.selnono.yisheng.net.bean.pictxt;

import com.selnono.yisheng.net.bean.BasePostBean;

public class ChatSyncBean extends BasePostBean{
    /**
     * Each value starts at 0 until its setter is called.
     */
    private long summary_begin_date;
    private long detail_begin_date;

    public long getSummary_begin_date() {
        return summary_begin_date;
    }

    public void setSummary_begin_date(long summary_begin_date) {
        this.summary_begin_date = summary_begin_date;
    }

    public long getDetail_begin_date() {
        return detail_begin_date;
    }

    public void setDetail_begin_date(long detail_begin_date) {
        this.detail_begin_date = detail_begin_date;
    }
}
