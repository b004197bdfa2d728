/*
 * Eleven constants, each fixed at construction to an index from 1 to 11 in declaration order and
 * read back only through getIndex.
 */
package com.selnono.yisheng.enums;

public enum ActionRelateEnum {

    CHAT_TEMP_RECORDER(1),
    ONLINE_TABBAR_TIP(2),
    CHAT_ONLINE_TIP(3),
    SUBMIT_AUTHINFO(4),
    SUIFANG_TEMP_RECORDER(5),
    SUIFANG_PRICE_FIRSTSET(6),
    CHAT_SUIFANG_TIP(7),
    MYINCOME_ADD(8),
    MYMOBILEPERMISE(9),
    ADDFIRENDMESSAGE(10),
    SHOWTJNVIEW(11);

    private int index;

    private ActionRelateEnum(int idx) {
        index = idx;
    }

    public int getIndex() {
        return index;
    }
}
