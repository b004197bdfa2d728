/*
 * Five constants with indices 1, 2, 4, 8 and 16, each a single distinct bit, so a combination such
 * as 1|8 = 9 decodes uniquely.
 */
package com.selnono.yisheng.enums;

public enum ChatStatus {
    PAY(1),
    QUESTION(2),
    REFUSE(4),
    ESTIMATE(8),
    SUMMARIZE(16);

    private int index;

    private ChatStatus(int idx) {
        index = idx;
    }

    public int getIndex() {
        return index;
    }
}
