/*
 * Holds one map of time lists on top of BasePostBean; the values are typed Object, so nothing here
 * checks the shape of each list.
 */
package com.selnono.yisheng.net.bean.tele;

import com.selnono.yisheng.net.bean.BasePostBean;

import java.util.Map;

public class TeleTimeSet extends BasePostBean {
    private Map<String,Object> time_list; //1:[1020,1030] , 2:[...]

    public Map<String, Object> getTime_list() {
        return time_list;
    }

    public void setTime_list(Map<String, Object> time_list) {
        this.time_list = time_list;
    }
}
