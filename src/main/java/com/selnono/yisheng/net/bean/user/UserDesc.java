/*
 * Identifies a friend by type_id and friend_id and carries four strings to store for them: desc,
 * remark, mobile and user_tag_img.
 */
package com.selnono.yisheng.net.bean.user;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Request that sets the remark, description and tag images of a patient.
 */
public class UserDesc extends BasePostBean {

    /**
     * Both ids default to 0 when unset.
     */
    private int type_id;
    private int friend_id;
    private String desc;
    private String remark;
    private String mobile;
    /**
     * user_tag_img is a single String, so the caller has to pack more than one image into it.
     */
    private String user_tag_img;

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(int friend_id) {
        this.friend_id = friend_id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getUser_tag_img() {
        return user_tag_img;
    }

    public void setUser_tag_img(String user_tag_img) {
        this.user_tag_img = user_tag_img;
    }
}
