/*
 * Holds a reply's int error code and a list of ClientPerson records; they stay at their defaults,
 * 0 and null, until a setter runs.
 */
package com.selnono.yisheng.net.bean.group;

import com.selnono.yisheng.domain.ClientPerson;
import java.util.List;

/**
 * Reply whose response is a list of patients.
 */
public class GroupAddClienBack {

    private int errcode;
    private List<ClientPerson> response;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public List<ClientPerson> getResponse() {
        return response;
    }

    public void setResponse(List<ClientPerson> response) {
        this.response = response;
    }
}
