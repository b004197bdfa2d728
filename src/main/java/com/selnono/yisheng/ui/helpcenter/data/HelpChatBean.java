/*
 * Request body for a doctor's reply in a help-centre chat: the chat and patient ids, the reply
 * text, an attached file reference and the cutoff time, added to the common fields of
 * BasePostBean.
 */
package com.selnono.yisheng.ui.helpcenter.data;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Request of pat_help/doctor_reply: a doctor answer, and the messages newer than
 * begin_date back.
 */
public class HelpChatBean extends BasePostBean {

    private int chat_id;
    private int patient_id;
    private String message;
    private String relate_file;
    /**
     * The ids and begin_date are primitives, so any of them left unset reads as 0, never null.
     */
    private long begin_date;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRelate_file() {
        return relate_file;
    }

    public void setRelate_file(String relate_file) {
        this.relate_file = relate_file;
    }

    public long getBegin_date() {
        return begin_date;
    }

    public void setBegin_date(long begin_date) {
        this.begin_date = begin_date;
    }
}
