/*
 * Request holder that adds three int ids to BasePostBean. Each id is a primitive, so any id that
 * is never set reads as 0 rather than null.
 */
package com.selnono.yisheng.ui.helpcenter.data;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Request of a help-centre question's answers, or of one doctor's thread.
 */
public class HelpDetailGet extends BasePostBean {

    private int chat_id;
    private int patient_id;
    private int doctor_id;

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
}
