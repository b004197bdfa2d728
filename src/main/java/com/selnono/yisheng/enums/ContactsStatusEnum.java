/*
 * Five constants with indices 0 to 4 in declaration order. Index 0 equals the default value of an
 * unset int field.
 */
package com.selnono.yisheng.enums;

public enum ContactsStatusEnum {
    PERPARE_INVITE(0),    // 可以邀请
    ALREADY_INVITE(1),    // 已经邀请
    PREPADRE_ADD(2),    // 可以添加
    PENDING_ADD(3),       //已申请添加
    ALREAD_ADD(4);      //已添加

    private int index;

    private ContactsStatusEnum(int idx) {
        index = idx;
    }

    public int getIndex() {
        return index;
    }
}
