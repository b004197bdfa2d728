/*
 * Plain public-field record with no methods. Most strings start as empty text so they can be shown
 * or compared without a null check. description and phone start null, sex starts at 1, and the
 * other numbers start at 0.
 */
package com.selnono.yisheng.domain;

public class ClientPerson {
    public int user_id;
    public String real_name = "";
    public int sex = 1;
    public String blood_type = "";
    public String allergies = "";
    public String province = "";
    public String city = "";
    public String street = "";
    public String trade = "";
    public String sign = "";
    public String logo = "";
    public int age;
    public String description;
    public long birthday;
    public long createtime;
    public String mobile = "";
    /**
     * str_sex and str_age are stored apart from sex and age, and nothing in this class keeps the
     * two forms in step.
     */
    public String str_sex = "";
    public String str_age = "";
    public String usertag = "";
    public String header = "";
    public String phone;
    public int unreadMsg = 0;
    public long msgtime = 0;
}
