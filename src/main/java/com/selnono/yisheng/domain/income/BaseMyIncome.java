/*
 * Carries one income entry as plain fields with getters and setters. It does no parsing, so
 * create_time and price stay text and any conversion to numbers or dates is left to the code that
 * reads them.
 */
package com.selnono.yisheng.domain.income;

/**
 * One income entry (create_time in seconds, as text).
 */
public class BaseMyIncome {

    /**
     * Seconds held as a String, so a reader has to parse it, for example with Long.parseLong,
     * before building a date from it.
     */
    private String create_time;
    private int doctor_id;
    private String order_sn;
    private int product_type;
    /**
     * Text, not a number: no rounding or arithmetic is done here.
     */
    private String price;
    private String real_name;
    /**
     * A single String, not a collection; any list inside it must be parsed by the caller.
     */
    private String income_list;

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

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

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getIncome_list() {
        return income_list;
    }

    public void setIncome_list(String income_list) {
        this.income_list = income_list;
    }
}
