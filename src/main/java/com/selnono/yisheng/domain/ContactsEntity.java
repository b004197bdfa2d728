/*
 * A plain data holder for one phone-book contact matched with the registered doctors, with a
 * getter and setter per field and no checks. The phone-book name, number and its md5 form sit
 * beside the matched user's id, logo, sort key and status.
 */
package com.selnono.yisheng.domain;

/**
 * A phone-book contact matched against the registered doctors (user_status: ContactsStatusEnum).
 */
public class ContactsEntity {

    private int user_id;
    private String mobile;
    /**
     * Kept beside the plain number; the setter stores whatever text it is given.
     */
    private String mobile_md5;
    private String localname; // name in the phone book
    private String logo;
    private String sortkey;
    private int user_status;
    /**
     * A String here, unlike the long create_time of the other domain classes.
     */
    private String create_time;

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile_md5() {
        return mobile_md5;
    }

    public void setMobile_md5(String mobile_md5) {
        this.mobile_md5 = mobile_md5;
    }

    public String getLocalname() {
        return localname;
    }

    public void setLocalname(String localname) {
        this.localname = localname;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getSortkey() {
        return sortkey;
    }

    public void setSortkey(String sortkey) {
        this.sortkey = sortkey;
    }

    public int getUser_status() {
        return user_status;
    }

    public void setUser_status(int user_status) {
        this.user_status = user_status;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
