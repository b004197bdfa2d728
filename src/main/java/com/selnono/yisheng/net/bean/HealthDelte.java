/*
 * Request bean that carries a single medical record id on top of BasePostBean.
 */
package com.selnono.yisheng.net.bean;

public class HealthDelte  extends BasePostBean {

    private int  medical_id ;

    public int getMedical_id() {
        return medical_id;
    }

    public void setMedical_id(int medical_id) {
        this.medical_id = medical_id;
    }
}
