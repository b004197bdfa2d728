/*
 * A plain data holder for the phone service's payee account: ID card number, bank card number and
 * bank details, each stored as text with no checks.
 */
package com.selnono.yisheng.domain;

/**
 * Payee account of the phone service (setting_type 104).
 */
public class TeleAccount {

    private String id_card_number;
    private String bank_card_number;
    private String bank_info;

    public String getId_card_number() {
        return id_card_number;
    }

    public void setId_card_number(String id_card_number) {
        this.id_card_number = id_card_number;
    }

    public String getBank_card_number() {
        return bank_card_number;
    }

    public void setBank_card_number(String bank_card_number) {
        this.bank_card_number = bank_card_number;
    }

    public String getBank_info() {
        return bank_info;
    }

    public void setBank_info(String bank_info) {
        this.bank_info = bank_info;
    }
}
