/*
 * Request body for an evaluation of one order: the action, service and order ids, added to
 * whatever fields BasePostBean supplies. None of the values are checked.
 */
package com.selnono.yisheng.domain;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Request of setting/estimate_operator: the evaluation of one order.
 */
public class UserEstimate extends BasePostBean {

    private int action_id;
    private int service_id;
    private int order_id;

    public int getAction_id() {
        return action_id;
    }

    public void setAction_id(int action_id) {
        this.action_id = action_id;
    }

    public int getService_id() {
        return service_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }
}
