/*
 * Carries one withdrawal as plain fields with getters and setters. The two times differ in type:
 * update_time stays text, while payment_date is a number that a reader can test directly.
 */
package com.selnono.yisheng.domain.income;

/**
 * One withdrawal (update_time in seconds, as text; payment_date in seconds, 0 if not paid).
 */
public class Drawals {

    private String card_number;
    private String opening_address; // bank name
    private String price;
    /**
     * A bare int code; no meaning is attached to its values in this class.
     */
    private int status;
    /**
     * A primitive long, so a value that is never set reads as 0, the same as not paid.
     */
    private long payment_date;
    /**
     * Unlike payment_date this is text, so it must be parsed before it can be compared with it.
     */
    private String update_time;
    /**
     * Kept as text, like price; no sum or check against price is made here.
     */
    private String balance;
    private String order_sn;

    public String getCard_number() {
        return card_number;
    }

    public void setCard_number(String card_number) {
        this.card_number = card_number;
    }

    public String getOpening_address() {
        return opening_address;
    }

    public void setOpening_address(String opening_address) {
        this.opening_address = opening_address;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getPayment_date() {
        return payment_date;
    }

    public void setPayment_date(long payment_date) {
        this.payment_date = payment_date;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }
}
