package com.selnono.yisheng.net.bean;

/**
 * Request of one page (1-based) of a list.
 */
public class BasePageBean extends BasePostBean {

    private int pages;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }
}
