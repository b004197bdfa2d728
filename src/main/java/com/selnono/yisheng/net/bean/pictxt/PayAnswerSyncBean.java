/*
 * Holds two long times, one for pay answers and one for pay details, on top of BasePostBean; each
 * starts at 0 and is set through a plain setter with no checks.
 */
package com.selnono.yisheng.net.bean.pictxt;

import com.selnono.yisheng.net.bean.BasePostBean;

public class PayAnswerSyncBean extends BasePostBean{

    private long pay_answer_time;
    private long pay_detail_time;

    public long getPay_answer_time() {
        return pay_answer_time;
    }

    public void setPay_answer_time(long pay_answer_time) {
        this.pay_answer_time = pay_answer_time;
    }

    public long getPay_detail_time() {
        return pay_detail_time;
    }

    public void setPay_detail_time(long pay_detail_time) {
        this.pay_detail_time = pay_detail_time;
    }
}
