/*
 * Callback receiving a success flag, a command code and any extra result values.
 */
package com.selnono.yisheng.net;

public interface NetCallBack {
    void CallBack(boolean success, int cmd, Object... args);
}
