/*
 * Describes a savings card through an account id and seven strings for the number, bank, branch,
 * holder and location; the class only stores values and does not check the card number's format.
 */
package com.selnono.yisheng.net.bean.income;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * A bank card; sent as is by user/add_savings_card.
 */
public class BankCard extends BasePostBean {

    /**
     * Stays 0 until setAccount_id is called.
     */
    private int account_id;
    private String card_number;
    private String opening_address; // bank name
    private String card_address; // branch
    private String card_name; // holder
    /**
     * The location is kept both as one combined string and as separate province and city fields;
     * nothing here keeps the three in step, so the caller sets each one.
     */
    private String card_province_city;
    private String card_province;
    private String card_city;

    public int getAccount_id() {
        return account_id;
    }

    public void setAccount_id(int account_id) {
        this.account_id = account_id;
    }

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

    public String getCard_address() {
        return card_address;
    }

    public void setCard_address(String card_address) {
        this.card_address = card_address;
    }

    public String getCard_name() {
        return card_name;
    }

    public void setCard_name(String card_name) {
        this.card_name = card_name;
    }

    public String getCard_province_city() {
        return card_province_city;
    }

    public void setCard_province_city(String card_province_city) {
        this.card_province_city = card_province_city;
    }

    public String getCard_province() {
        return card_province;
    }

    public void setCard_province(String card_province) {
        this.card_province = card_province;
    }

    public String getCard_city() {
        return card_city;
    }

    public void setCard_city(String card_city) {
        this.card_city = card_city;
    }
}
