/*
 * Holds a page number and a search string on top of BasePostBean.
 */
package com.selnono.yisheng.net.bean.referral;

import com.selnono.yisheng.net.bean.BasePostBean;

public class BaseReferralNet extends BasePostBean {
    private int pages;
    /**
     * Starts at null until set, while pages starts at 0.
     */
    private String search_words;

    public int getPages() {
        return pages;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public String getSearch_words() {
        return search_words;
    }

    public void setSearch_words(String search_words) {
        this.search_words = search_words;
    }
}
