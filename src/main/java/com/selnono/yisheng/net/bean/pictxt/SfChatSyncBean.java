/*
 * Holds five long begin times on top of BasePostBean: an evaluate one, the summary and detail pair
 * also found in ChatSyncBean, and an sf-prefixed summary and detail pair. Each value is
 * independent, starts at 0, and is read and written only through its own getter and setter.
 */
package com.selnono.yisheng.net.bean.pictxt;

import com.selnono.yisheng.net.bean.BasePostBean;

public class SfChatSyncBean extends BasePostBean {

    private long evaluate_begin_date;
    private long summary_begin_date;
    private long detail_begin_date;
    /**
     * The sf_ pair is stored apart from the unprefixed pair, so setting one never changes the
     * other.
     */
    private long sf_summary_begin_date;
    private long sf_detail_begin_date;

    public long getEvaluate_begin_date() {
        return evaluate_begin_date;
    }

    public void setEvaluate_begin_date(long evaluate_begin_date) {
        this.evaluate_begin_date = evaluate_begin_date;
    }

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

    public long getSf_summary_begin_date() {
        return sf_summary_begin_date;
    }

    public void setSf_summary_begin_date(long sf_summary_begin_date) {
        this.sf_summary_begin_date = sf_summary_begin_date;
    }

    public long getSf_detail_begin_date() {
        return sf_detail_begin_date;
    }

    public void setSf_detail_begin_date(long sf_detail_begin_date) {
        this.sf_detail_begin_date = sf_detail_begin_date;
    }
}
