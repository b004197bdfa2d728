/*
 * Carries one quick reply, its id and its text.
 */
package com.selnono.yisheng.net.bean;

/**
 * One quick reply.
 */
public class QuickApplyBean {

    /**
     * A String id, matching QuickApplyOperator.id, so it can be copied there unchanged.
     */
    private String id;
    private String contents;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
