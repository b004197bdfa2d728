/*
 * Wraps one list of strings under the medical_record name; the list is null until a setter runs.
 */
package com.selnono.yisheng.net.bean;

import java.util.List;

/**
 * 关联文件类
 */
public class HealthRelateList {

    private List<String> medical_record  ;

    public List<String> getMedical_record() {
        return medical_record;
    }

    public void setMedical_record(List<String> medical_record) {
        this.medical_record = medical_record;
    }
}
