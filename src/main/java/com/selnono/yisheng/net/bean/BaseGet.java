package com.selnono.yisheng.net.bean;

/**
 * Request that looks a user up by id, mobile or WeChat QR text.
 */
public class BaseGet extends BasePostBean {

    private int search_id;
    private String mobile;
    private String wx_qrcode;

    public int getSearch_id() {
        return search_id;
    }

    public void setSearch_id(int search_id) {
        this.search_id = search_id;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWx_qrcode() {
        return wx_qrcode;
    }

    public void setWx_qrcode(String wx_qrcode) {
        this.wx_qrcode = wx_qrcode;
    }
}
