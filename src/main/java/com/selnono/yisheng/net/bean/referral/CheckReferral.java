/*
 * Holds one friend id on top of BasePostBean; it is 0 until set, and the field is declared after
 * its accessors.
 */
package com.selnono.yisheng.net.bean.referral;

import com.selnono.yisheng.net.bean.BasePostBean;

public class CheckReferral extends BasePostBean {
    public int getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(int friend_id) {
        this.friend_id = friend_id;
    }

    private int friend_id;
}
