/*
 * Request bean for changing the account phone number, holding the new and old numbers, a password
 * and a verification step flag on top of BasePostBean.
 */
package com.selnono.yisheng.net.bean;

public class ChangePhonePostBean extends BasePostBean {

    /**
     * Capitalised field name; the setter assigns it without this because its parameter is spelled
     * in lower case.
     */
    private String Mobile;
    private String old_mobile;
    private String Pass;
    /**
     * Defaults to 0, which is neither -1 nor 1, so it has to be set explicitly.
     */
    private int condition;//	用于相互验证，-1老手机号验证   1新手机号验证

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getOld_mobile() {
        return old_mobile;
    }

    public void setOld_mobile(String old_mobile) {
        this.old_mobile = old_mobile;
    }

    public String getPass() {
        return Pass;
    }

    public void setPass(String pass) {
        Pass = pass;
    }

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }
}
