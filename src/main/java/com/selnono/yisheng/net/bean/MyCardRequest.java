/*
 * Carries a business-card order on top of the common token and user id. Every order field is a
 * String, and none is trimmed, validated or required here, so an omitted field stays null and a
 * blank one is sent as typed.
 */
package com.selnono.yisheng.net.bean;

/**
 * Request of setting/submit_doctor_card: a paper business-card order.
 */
public class MyCardRequest extends BasePostBean {

    /**
     * The name, hospital, department and titles make up what is printed on the card.
     */
    private String real_name;
    private String hospital;
    private String department;
    private String title;
    /**
     * A second title line beside title; nothing here merges the two.
     */
    private String more_title;
    private String specialty;
    /**
     * Contact fields for the order; neither mobile nor email is format-checked here.
     */
    private String mobile;
    private String email;
    /**
     * The city and street together form the delivery address.
     */
    private String city;
    private String street;
    /**
     * Free text; it may be null.
     */
    private String remark;

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMore_title() {
        return more_title;
    }

    public void setMore_title(String more_title) {
        this.more_title = more_title;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
