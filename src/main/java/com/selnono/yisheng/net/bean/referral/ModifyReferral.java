/*
 * Holds an int condition and a string contents; condition is not range-checked, so a value outside
 * 1 to 3 is stored as is.
 */
package com.selnono.yisheng.net.bean.referral;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Request of user/add_refer (condition 1 create, 2 edit, 3 withdraw).
 */
public class ModifyReferral extends BasePostBean {

    private int condition;
    private String contents;

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
