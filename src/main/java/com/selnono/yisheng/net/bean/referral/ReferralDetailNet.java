/*
 * Holds one referral apply id on top of BasePostBean; it is 0 until set and has a single getter
 * and setter pair.
 */
package com.selnono.yisheng.net.bean.referral;

import com.selnono.yisheng.net.bean.BasePostBean;

public class ReferralDetailNet extends BasePostBean {

    public int getRefer_apply_id() {
        return refer_apply_id;
    }

    public void setRefer_apply_id(int refer_apply_id) {
        this.refer_apply_id = refer_apply_id;
    }

    private int refer_apply_id;
}
