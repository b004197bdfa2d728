/*
 * Holds a begin time and a list of ContactParam entries on top of BasePostBean.
 */
package com.selnono.yisheng.net.bean.user;

import com.selnono.yisheng.net.bean.BasePostBean;

import java.util.List;

public class UserContactsSync extends BasePostBean {
    private long begin_date;

    public long getBegin_date() {
        return begin_date;
    }

    public void setBegin_date(long begin_date) {
        this.begin_date = begin_date;
    }

    public List<ContactParam> getContacts() {
        return contacts;
    }

    public void setContacts(List<ContactParam> contacts) {
        this.contacts = contacts;
    }

    /**
     * Null until set; the setter keeps the caller's list reference, so later changes to that list
     * show through the getter.
     */
    private List<ContactParam> contacts;

}
