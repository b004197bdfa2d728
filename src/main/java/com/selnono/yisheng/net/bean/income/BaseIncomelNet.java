/*
 * Holds an action id and a creation time on top of BasePostBean; both start at 0 until their
 * setters are called, and each getter returns the stored value unchanged.
 */
package com.selnono.yisheng.net.bean.income;

import com.selnono.yisheng.net.bean.BasePostBean;

public class BaseIncomelNet extends BasePostBean{

    private int action_id;

    private long create_time;

    public int getAction_id() {
        return action_id;
    }

    public void setAction_id(int action_id) {
        this.action_id = action_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
