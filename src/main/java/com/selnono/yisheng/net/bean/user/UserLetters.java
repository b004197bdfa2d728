/*
 * Holds a letter's title, content, patient name and creation time; it has no base class and is
 * filled only through setters.
 */
package com.selnono.yisheng.net.bean.user;

/**
 * A thank-you letter.
 */
public class UserLetters {

    private String title;
    private String content;
    private String patient_name;
    /**
     * create_time is a long and stays 0 when unset.
     */
    private long create_time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }
}
