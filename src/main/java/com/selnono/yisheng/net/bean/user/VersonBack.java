package com.selnono.yisheng.net.bean.user;

/**
 * Reply of setting/check_version when a newer version exists.
 */
public class VersonBack {

    private String android_url;

    public String getAndroid_url() {
        return android_url;
    }

    public void setAndroid_url(String android_url) {
        this.android_url = android_url;
    }
}
