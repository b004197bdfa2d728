/*
 * Carries a chat id and a service id, a message and the doctor's name beside the BasePostBean
 * fields; nothing here checks them.
 */
package com.selnono.yisheng.net.bean.pictxt;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Request that refuses a consult.
 */
public class ChatRefuse extends BasePostBean {

    private int chat_id;
    private int service_id;
    /**
     * The text is stored as given; an unset message stays null.
     */
    private String message;
    private String doctor_name;

    public int getChat_id() {
        return chat_id;
    }

    public void setChat_id(int chat_id) {
        this.chat_id = chat_id;
    }

    public int getService_id() {
        return service_id;
    }

    public void setService_id(int service_id) {
        this.service_id = service_id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }
}
