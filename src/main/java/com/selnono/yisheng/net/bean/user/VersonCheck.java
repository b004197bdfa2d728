/*
 * Holds a single android_version string beside the BasePostBean fields; it is stored as given and
 * not parsed.
 */
package com.selnono.yisheng.net.bean.user;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Request of setting/check_version.
 */
public class VersonCheck extends BasePostBean {

    private String android_version;

    public String getAndroid_version() {
        return android_version;
    }

    public void setAndroid_version(String android_version) {
        this.android_version = android_version;
    }
}
