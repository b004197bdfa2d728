/*
 * Groups a doctor's outpatient data: a list of integer time slots, a list of OutPatient clinics, a
 * notice text with its end time, and a list of address strings.
 */
package com.selnono.yisheng.net.bean.user;

import com.selnono.yisheng.domain.my.OutPatient;
import java.util.List;

/**
 * The outpatient schedule: time slots, clinics and notice (end time in seconds).
 */
public class UserOutPatientBean {

    /**
     * Each list is stored by reference and is null until set.
     */
    private List<Integer> out_call_time;
    private List<OutPatient> call_list;
    private String notice_content;
    /**
     * notice_end_time counts seconds, so compare it with System.currentTimeMillis() / 1000, not
     * with the raw milliseconds.
     */
    private long notice_end_time;
    private List<String> address;

    public List<Integer> getOut_call_time() {
        return out_call_time;
    }

    public void setOut_call_time(List<Integer> out_call_time) {
        this.out_call_time = out_call_time;
    }

    public List<OutPatient> getCall_list() {
        return call_list;
    }

    public void setCall_list(List<OutPatient> call_list) {
        this.call_list = call_list;
    }

    public String getNotice_content() {
        return notice_content;
    }

    public void setNotice_content(String notice_content) {
        this.notice_content = notice_content;
    }

    public long getNotice_end_time() {
        return notice_end_time;
    }

    public void setNotice_end_time(long notice_end_time) {
        this.notice_end_time = notice_end_time;
    }

    public List<String> getAddress() {
        return address;
    }

    public void setAddress(List<String> address) {
        this.address = address;
    }
}
