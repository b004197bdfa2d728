/*
 * Bundles one outgoing message with its sender, source, chat, patient and attachment fields, plus
 * two begin dates that bound what comes back; every field is a plain value that the caller sets
 * before sending.
 */
package com.selnono.yisheng.net.bean.pictxt;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Request that sends a doctor message (chat_id 0 opens a new chat); the reply
 * brings everything newer than the two begin dates.
 */
public class ChatRecorderBean extends BasePostBean {

    private int doctor_id;
    private int source_type;
    private String name;
    private String message;
    /**
     * 0 is both the int default and the value that opens a new chat, so a caller that never sets
     * chat_id starts a new chat instead of adding to an existing one.
     */
    private int chat_id;
    private int patient_id;
    /**
     * free_care is an int, not a boolean, and no value is checked here.
     */
    private int free_care;
    private String relate_file;
    /**
     * Both begin dates are longs that default to 0, so leaving them unset makes the reply include
     * everything newer than 0.
     */
    private long summary_begin_date;
    private long detail_begin_date;

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public int getSource_type() {
        return source_type;
    }

    public void setSource_type(int source_type) {
        this.source_type = source_type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public int getFree_care() {
        return free_care;
    }

    public void setFree_care(int free_care) {
        this.free_care = free_care;
    }

    public String getRelate_file() {
        return relate_file;
    }

    public void setRelate_file(String relate_file) {
        this.relate_file = relate_file;
    }

    public long getSummary_begin_date() {
        return summary_begin_date;
    }

    public void setSummary_begin_date(long summary_begin_date) {
        this.summary_begin_date = summary_begin_date;
    }

    public long getDetail_begin_date() {
        return detail_begin_date;
    }

    public void setDetail_begin_date(long detail_begin_date) {
        this.detail_begin_date = detail_begin_date;
    }
}
