/*
 * Holds the patient's mobile plus the inviting doctor's name and hospital beside BasePostBean; no
 * field is checked, so an empty or malformed mobile is stored as is.
 */
package com.selnono.yisheng.net.bean.user;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Request of user/add_patient: invite a patient by mobile.
 */
public class UserAddPatient extends BasePostBean {

    private String patient_mobile;
    private String doctor_name;
    private String hospital;

    public String getPatient_mobile() {
        return patient_mobile;
    }

    public void setPatient_mobile(String patient_mobile) {
        this.patient_mobile = patient_mobile;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }
}
