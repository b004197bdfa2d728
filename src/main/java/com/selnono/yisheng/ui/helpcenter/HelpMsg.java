/*
 * Holds one help-centre question as private fields with plain getters and setters and no checks,
 * the bean shape that JSON binders such as fastjson fill by property name.
 */
package com.selnono.yisheng.ui.helpcenter;

/**
 * A help-centre question of a patient (stage 1 waiting, 5 in progress, 10 solved).
 */
public class HelpMsg {

    private int chat_id;
    private int patient_id;
    private String sex;
    private String age;
    private String logo;
    /**
     * Read against the values in the class comment; the setter accepts any int.
     */
    private int stage;
    private String message;
    private String relate_file;
    private String ext_message;
    /**
     * price and r_price are ints, so the amounts carry no fraction.
     */
    private int price;
    private int r_price; // reward of the best answer
    /**
     * create_time is a number while update_time is text, so the two times cannot be compared
     * without converting one of them.
     */
    private long create_time;
    private String update_time;
    /**
     * The answer count is kept as a String, so it must be parsed before any arithmetic, and it is
     * null until set.
     */
    private String answer_count;
    private int doc_read_status;

    public int getChat_id() {
        return chat_id;
    }

    public void setChat_id(int chat_id) {
        this.chat_id = chat_id;
    }

    public int getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(int patient_id) {
        this.patient_id = patient_id;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRelate_file() {
        return relate_file;
    }

    public void setRelate_file(String relate_file) {
        this.relate_file = relate_file;
    }

    public String getExt_message() {
        return ext_message;
    }

    public void setExt_message(String ext_message) {
        this.ext_message = ext_message;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getR_price() {
        return r_price;
    }

    public void setR_price(int r_price) {
        this.r_price = r_price;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getAnswer_count() {
        return answer_count;
    }

    public void setAnswer_count(String answer_count) {
        this.answer_count = answer_count;
    }

    public int getDoc_read_status() {
        return doc_read_status;
    }

    public void setDoc_read_status(int doc_read_status) {
        this.doc_read_status = doc_read_status;
    }
}
