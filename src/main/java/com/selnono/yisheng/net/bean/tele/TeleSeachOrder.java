/*
 * Holds an order's status, its service time and two ClientPerson records, one for the patient and
 * one for the sick person; it has no base class and no logic.
 */
package com.selnono.yisheng.net.bean.tele;

import com.selnono.yisheng.domain.ClientPerson;

/**
 * A phone-consult order (service_time in seconds).
 */
public class TeleSeachOrder {

    private int order_status;
    /**
     * service_time counts seconds, so multiply it by 1000 before handing it to APIs that take
     * milliseconds, such as java.util.Date.
     */
    private long service_time;
    private ClientPerson patient_info;
    private ClientPerson sick_person_info;

    public int getOrder_status() {
        return order_status;
    }

    public void setOrder_status(int order_status) {
        this.order_status = order_status;
    }

    public long getService_time() {
        return service_time;
    }

    public void setService_time(long service_time) {
        this.service_time = service_time;
    }

    public ClientPerson getPatient_info() {
        return patient_info;
    }

    public void setPatient_info(ClientPerson patient_info) {
        this.patient_info = patient_info;
    }

    public ClientPerson getSick_person_info() {
        return sick_person_info;
    }

    public void setSick_person_info(ClientPerson sick_person_info) {
        this.sick_person_info = sick_person_info;
    }
}
