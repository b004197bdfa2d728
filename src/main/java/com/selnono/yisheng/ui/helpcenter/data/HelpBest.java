package com.selnono.yisheng.ui.helpcenter.data;

/**
 * A best answer of a help-centre question: its doctor.
 */
public class HelpBest {

    private Integer doctor_id;

    public Integer getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(Integer doctor_id) {
        this.doctor_id = doctor_id;
    }
}
