/*
 * Six constants, each holding a fixed account string that getIndex returns as a String rather than
 * an int, unlike the other enums in this package.
 */
package com.selnono.yisheng.enums;

/**
 * 系统消息的发送方账号
 *
 */
public enum MsgSystemFromEnum {

    XIAOMAI("selnono_10001"),  // 小麦
    MESSAGECENTER("selnono_20001"),  // 消息中心
    MESSAGEPATENT("selnono_20002"),  // 患者消息中心
    TUWENZIXUN("selnono_30001"),  // 图文
    SUIFANGZIXUN("selnono_31001"),  // 随访
    PATQUESTION("selnono_32001");  // 患者首次提问
    private String index;

    private MsgSystemFromEnum(String idx) {
        index = idx;
    }

    public String getIndex() {
        return index;
    }
}
