/*
 * Carries the parameters of one medical-record search on top of the common token and user id.
 * Which of the id fields matters depends on type; the others are simply left at 0.
 */
package com.selnono.yisheng.net.bean;

/**
 * Request of search/search_medical_record (type 2 list, 3 one record, 4 a chat's summary).
 */
public class GetHealth extends BasePostBean {

    /**
     * Selects the kind of search; the values are listed on the class.
     */
    private int type;
    private int patient_id;
    private int medical_id;
    private int chat_id;
    /**
     * A primitive long that reads as 0 when unset.
     */
    private long medical_time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(int patient_id) {
        this.patient_id = patient_id;
    }

    public int getMedical_id() {
        return medical_id;
    }

    public void setMedical_id(int medical_id) {
        this.medical_id = medical_id;
    }

    public int getChat_id() {
        return chat_id;
    }

    public void setChat_id(int chat_id) {
        this.chat_id = chat_id;
    }

    public long getMedical_time() {
        return medical_time;
    }

    public void setMedical_time(long medical_time) {
        this.medical_time = medical_time;
    }
}
