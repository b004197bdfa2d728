/*
 * Carries a time-range request on top of the common token and user id; its fields match
 * TimeGetBean.
 */
package com.selnono.yisheng.net.bean;

/**
 * Request of the records between two times (seconds).
 */
public class DownDBSync extends BasePostBean {

    /**
     * A primitive long, so an unset bound reads as 0.
     */
    private long begin_date;
    private long end_date;

    public long getBegin_date() {
        return begin_date;
    }

    public void setBegin_date(long begin_date) {
        this.begin_date = begin_date;
    }

    public long getEnd_date() {
        return end_date;
    }

    public void setEnd_date(long end_date) {
        this.end_date = end_date;
    }
}
