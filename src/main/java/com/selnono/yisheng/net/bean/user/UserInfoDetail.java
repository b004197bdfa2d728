/*
 * Holds a user's profile and account values, such as ids, type, token, names, sex, location,
 * hospital and department details, title, summary and sign, plus a modify_type string. It extends
 * nothing, and its fields are spread among the accessors rather than grouped in one place. Most
 * String fields start as empty strings, so their getters return "" rather than null before any
 * setter runs.
 */
package com.selnono.yisheng.net.bean.user;

public class UserInfoDetail {
    private String nickname = "";

    public String getModify_type() {
        return modify_type;
    }

    public void setModify_type(String modify_type) {
        this.modify_type = modify_type;
    }

    /**
     * Starts as "", so a check for an unset modify type has to test for empty, not for null.
     */
    private String modify_type = "";
    /**
     * One of the three String fields with no initialiser, so it is null until set; province and
     * city are the other two.
     */
    private String mobile;
    /**
     * Starts at 0 until set.
     */
    private int is_first;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getApp_from() {
        return app_from;
    }

    public void setApp_from(int app_from) {
        this.app_from = app_from;
    }

    private String email = "";
    /**
     * Defaults to 2 until set, matching the default in UerRegister.
     */
    private int app_from = 2;

    public int getIs_first() {
        return is_first;
    }

    public void setIs_first(int is_first) {
        this.is_first = is_first;
    }

    public String getTech_title() {
        return tech_title;
    }

    public void setTech_title(String tech_title) {
        this.tech_title = tech_title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    private String tech_title = "";
    private String summary = "";
    private String sign = "";
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getUser_type() {
        return this.user_type;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getReal_name() {
        return this.real_name;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSex() {
        return this.sex;
    }

    /**
     * The matching getter, getRecommender, sits below the field list rather than next to this
     * setter.
     */
    public void setRecommender(String recommender) {
        this.recommender = recommender;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getProvince() {
        return this.province;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCity() {
        return this.city;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getHospital() {
        return this.hospital;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getDepartment() {
        return this.department;
    }

    public void setSub_department(String sub_department) {
        this.sub_department = sub_department;
    }

    public String getSub_department() {
        return this.sub_department;
    }

    public String getSpecialty() {
        return specialty;
    }

    public void setSpecialty(String specialty) {
        this.specialty = specialty;
    }

    /**
     * Starts at 0 until set, whereas user_type on the next line starts at 1.
     */
    private int user_id;
    private int user_type = 1;
    /**
     * Starts as "", so getToken does not return null before setToken is called, unless setToken
     * itself is passed null.
     */
    private String token = "";
    private String real_name = "";
    /**
     * Defaults to -1, so a sex that was never set differs from 0 and from any positive value a
     * caller stores.
     */
    private int sex = -1;
    private String recommender = "";
    /**
     * Together with city, it has no initialiser and stays null until set, unlike the empty-string
     * fields around it.
     */
    private String province;
    private String city;
    private String hospital = "";
    private String department = "";
    private String sub_department = "";
    private String specialty = "";
    /**
     * A separate field from tech_title; setting one leaves the other unchanged.
     */
    private String title = "";
    private String relate_file = "";

    public String getRecommender() {
        return recommender;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRelate_file() {
        return relate_file;
    }

    public void setRelate_file(String relate_file) {
        this.relate_file = relate_file;
    }
}
