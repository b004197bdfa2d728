/*
 * Holder for six values, each with a getter and setter that store and return it unchanged with no
 * validation. A new object has out_call_id 0, out_call_time -1, out_patient_price 0,
 * out_patient_type and address as empty text, and out_call_times null.
 */
package com.selnono.yisheng.domain.my;

public class OutPatient {
    private int out_call_id = 0;
    /**
     * Starts at -1, not 0, so a fresh object reads differently from one explicitly set to 0.
     */
    private int out_call_time = -1;
    /**
     * Unlike the other two strings, this one starts null, so getOut_call_times can return null on
     * a fresh object.
     */
    private String out_call_times;
    private String out_patient_type = "";
    private int out_patient_price;
    private String address = "";

    public int getOut_call_id() {
        return out_call_id;
    }

    public void setOut_call_id(int out_call_id) {
        this.out_call_id = out_call_id;
    }

    public int getOut_call_time() {
        return out_call_time;
    }

    public void setOut_call_time(int out_call_time) {
        this.out_call_time = out_call_time;
    }

    public String getOut_call_times() {
        return out_call_times;
    }

    public void setOut_call_times(String out_call_times) {
        this.out_call_times = out_call_times;
    }

    public String getOut_patient_type() {
        return out_patient_type;
    }

    public void setOut_patient_type(String out_patient_type) {
        this.out_patient_type = out_patient_type;
    }

    public int getOut_patient_price() {
        return out_patient_price;
    }

    public void setOut_patient_price(int out_patient_price) {
        this.out_patient_price = out_patient_price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
