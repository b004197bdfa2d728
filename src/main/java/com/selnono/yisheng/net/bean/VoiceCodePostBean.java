/*
 * A plain mutable holder: three string fields, each read and written only through its getter and
 * setter, with the other request values coming from BasePostBean.
 */
package com.selnono.yisheng.net.bean;

/**
 * Request of a voice verification code, or of its check.
 */
public class VoiceCodePostBean extends BasePostBean {

    private String mobile;
    private String uuid;
    /**
     * The field name keeps its underscore, so the accessors are getVerify_code and setVerify_code
     * to match.
     */
    private String verify_code;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }
}
