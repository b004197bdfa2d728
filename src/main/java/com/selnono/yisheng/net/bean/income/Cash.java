/*
 * Two int values, account_id and price, stored as given; price is an int, so it can hold no
 * fraction, and no range is checked here.
 */
package com.selnono.yisheng.net.bean.income;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Request of order/get_the_cash: withdraw price to a card.
 */
public class Cash extends BasePostBean {

    private int account_id;
    private int price;

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
