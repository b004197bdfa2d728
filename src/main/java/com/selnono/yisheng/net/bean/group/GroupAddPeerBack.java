/*
 * Has the same shape as GroupAddClienBack, but its list holds DocPerson records; errcode stays 0
 * and the list null until a setter runs.
 */
package com.selnono.yisheng.net.bean.group;

import com.selnono.yisheng.domain.DocPerson;
import java.util.List;

/**
 * Reply whose response is a list of doctors.
 */
public class GroupAddPeerBack {

    private int errcode;
    private List<DocPerson> response;

    public int getErrcode() {
        return errcode;
    }

    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    public List<DocPerson> getResponse() {
        return response;
    }

    public void setResponse(List<DocPerson> response) {
        this.response = response;
    }
}
