/*
 * Request bean naming a doctor, an action code and a page id for a fans operation, on top of
 * BasePostBean.
 */
package com.selnono.yisheng.net.bean;

public class FansOperator extends BasePostBean {

    private int doctor_id;
    /**
     * An unset instance holds 0 and so reads as an add; LettersOperator numbers its actions from 1
     * instead.
     */
    private int action_id;//	添加分组时填 0，编辑时填1，删除填2
    private int page_id;//	分组id

    public int getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(int doctor_id) {
        this.doctor_id = doctor_id;
    }

    public int getAction_id() {
        return action_id;
    }

    public void setAction_id(int action_id) {
        this.action_id = action_id;
    }

    public int getPage_id() {
        return page_id;
    }

    public void setPage_id(int page_id) {
        this.page_id = page_id;
    }
}
