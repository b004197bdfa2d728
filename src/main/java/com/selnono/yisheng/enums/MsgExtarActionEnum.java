/*
 * Six action codes numbered 1 to 6 in declaration order. Unlike MsgEnum, each index is one more
 * than ordinal(), so the two values cannot be swapped.
 */
package com.selnono.yisheng.enums;

/**
 * 内部消息中心消息 跳转动作的类型
 *
 */
public enum MsgExtarActionEnum {
    MD_ACTION_XIAOMAI(1),  // 1 . 小麦
    MD_ACTION_MSGCENTER(2),  // 2 . 消息中心
    MD_ACTION_TUWEN(3),  // 3. 图文
    MD_ACTION_SUIFANGCHAT(4),  // 4. 随访
    MD_ACTION_PATMSGCENTER(5),  // 5，患者消息中心，
    MD_ACTION_PATQUESTION(6);  // 6,患者首次提问

    private int index;

    private MsgExtarActionEnum(int idx) {
        index = idx;
    }

    public int getIndex() {
        return index;
    }
}
