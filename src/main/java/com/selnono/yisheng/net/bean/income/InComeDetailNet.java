/*
 * Holds a doctor id, an order number string and a product type on top of BasePostBean, each
 * reached through a plain getter and setter.
 */
package com.selnono.yisheng.net.bean.income;

import com.selnono.yisheng.net.bean.BasePostBean;

public class InComeDetailNet extends BasePostBean {
    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public int getProduct_type() {
        return product_type;
    }

    public void setProduct_type(int product_type) {
        this.product_type = product_type;
    }

    /**
     * Both int fields start at 0 and order_sn at null until set; Java allows the fields to come
     * after the accessors that use them.
     */
    private int doctor_id;
    private String order_sn;
    private int product_type;



}
