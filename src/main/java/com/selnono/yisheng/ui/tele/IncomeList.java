/*
 * Plain data holder for one income entry: a text field and three int values (non_payment, payment,
 * price) read and written through getters and setters. No validation, so any int, including
 * negatives, is stored as given.
 */
package com.selnono.yisheng.ui.tele;

public class IncomeList {
	 private String income_list;
	 private int non_payment;
	 private int payment;
	 private int price;
	public int getPrice() {
		return price;
	}
	public void setPrice(int price) {
		this.price = price;
	}
	public String getIncome_list() {
		return income_list;
	}
	public void setIncome_list(String income_list) {
		this.income_list = income_list;
	}
	public int getNon_payment() {
		return non_payment;
	}
	public void setNon_payment(int non_payment) {
		this.non_payment = non_payment;
	}
	public int getPayment() {
		return payment;
	}
	public void setPayment(int payment) {
		this.payment = payment;
	}
}
