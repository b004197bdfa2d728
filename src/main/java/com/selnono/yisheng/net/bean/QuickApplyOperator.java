/*
 * Carries one quick-reply operation on top of the common token and user id. The condition code
 * decides which other fields are meaningful.
 */
package com.selnono.yisheng.net.bean;

/**
 * Request of user/quick_apply (condition 1 add, 2 edit, 3 delete, 4 list).
 */
public class QuickApplyOperator extends BasePostBean {

    private int condition;
    /**
     * The id and contents match QuickApplyBean, so a listed entry's values can be copied in to
     * edit or delete it.
     */
    private String id;
    private String contents;
    /**
     * A primitive int that reads as 0 when unset.
     */
    private int pages;

    public int getCondition() {
        return condition;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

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

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
