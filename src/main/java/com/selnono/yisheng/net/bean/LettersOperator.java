/*
 * Request bean for a group operation that carries a doctor id, an action code and a page id on top
 * of BasePostBean.
 */
package com.selnono.yisheng.net.bean;

/**
 * 分组操作接口数据封装bean
 */
public class LettersOperator  extends BasePostBean{

    private int doctor_id;
    /**
     * The default value 0 matches none of the codes 1, 2 or 3, so this field has to be set;
     * FansOperator treats 0 as add.
     */
    private int action_id;//	1为添加2为编辑3为删除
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
