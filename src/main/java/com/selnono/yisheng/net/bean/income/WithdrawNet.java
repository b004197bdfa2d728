/*
 * Holds one update time on top of BasePostBean; the setter needs no "this." because the parameter
 * name differs in case from the field.
 */
package com.selnono.yisheng.net.bean.income;

import com.selnono.yisheng.net.bean.BasePostBean;

public class WithdrawNet extends BasePostBean{
    private long Update_time;

    public long getUpdate_time() {
        return Update_time;
    }

    public void setUpdate_time(long update_time) {
        Update_time = update_time;
    }
}
