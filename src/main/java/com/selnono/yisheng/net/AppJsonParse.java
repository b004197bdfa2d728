/*
 * Turns a login reply string into a UserLoginBack bean with fastjson.
 */
package com.selnono.yisheng.net;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.net.bean.user.UserLoginBack;

public class AppJsonParse {
    private static final String TAG = AppJsonParse.class.getSimpleName();

    /**
     * Logs the exception message and returns null when parsing throws, so callers must check for
     * null.
     */
    public static UserLoginBack parseLoginBackJson(String jsonstr) {
        UserLoginBack back = null;
        try {
            back = JSON.parseObject(jsonstr, UserLoginBack.class);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return back;
    }
}
