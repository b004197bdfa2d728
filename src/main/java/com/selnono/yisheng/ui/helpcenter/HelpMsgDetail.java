/*
 * Holds one message of a help-centre thread, with its sender data and read flags, as private
 * fields with plain getters and setters and no checks. It shares chat_id, patient_id, relate_file,
 * logo, sex, age and create_time with HelpMsg, each with the same type there.
 */
package com.selnono.yisheng.ui.helpcenter;

/**
 * One message of a help-centre thread (msg_type 1 patient, 2 doctor).
 */
public class HelpMsgDetail {

    private int msg_id;
    private int chat_id;
    private int patient_id;
    private int doctor_id;
    /**
     * Read against 1 and 2 as listed in the class comment; the setter accepts any int.
     */
    private int msg_type;
    private String message;
    private String relate_file;
    /**
     * Two separate read flags, each an int that stays 0 until set.
     */
    private int doc_read_status;
    private int pat_read_status;
    /**
     * A long, the same type as create_time in HelpMsg.
     */
    private long create_time;
    private String real_name;
    private String logo;
    private String department;
    private String title;
    private int num;
    private String sex;
    private String age;
    /**
     * Defaults to false. Its getter is isBest, so property-name binders see it as "best".
     */
    private boolean best;

    public int getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(int msg_id) {
        this.msg_id = msg_id;
    }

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

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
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

    public int getDoc_read_status() {
        return doc_read_status;
    }

    public void setDoc_read_status(int doc_read_status) {
        this.doc_read_status = doc_read_status;
    }

    public int getPat_read_status() {
        return pat_read_status;
    }

    public void setPat_read_status(int pat_read_status) {
        this.pat_read_status = pat_read_status;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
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

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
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

    public boolean isBest() {
        return best;
    }

    public void setBest(boolean best) {
        this.best = best;
    }
}
