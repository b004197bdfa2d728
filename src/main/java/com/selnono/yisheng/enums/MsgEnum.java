/*
 * Eight message kinds numbered 0 to 7 in declaration order, so each constant's index equals its
 * ordinal().
 */
package com.selnono.yisheng.enums;

public enum MsgEnum {
    TEXT(0),
    IMAGE(1),
    RECORD(2),
    NAMECARD(3),
    ISSUE(4),
    SYSTEM(5),
    Estimate(6),
    FIRSTQUESTION(7);

    private int index;

    private MsgEnum(int idx) {
        index = idx;
    }

    public int getIndex() {
        return index;
    }
}
