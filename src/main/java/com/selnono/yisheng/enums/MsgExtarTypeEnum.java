/*
 * Twenty constants with int codes in three ranges: the first twelve are numbered 1 to 12, six fall
 * between 10000 and 10012, and the last two are 10100 and 10101.
 */
package com.selnono.yisheng.enums;

public enum MsgExtarTypeEnum {

    ISSUE(1),    //病例信息
    ASSESSMENT(2),   //医生评价
    SYSTEMNOTIFY(3),    //系统通知
    USERHEALTH(4),
    USERCARD(5),   // 发送自己的名片
    COMPLATE_MEDICAL_RECORD(6),
    LAUNCH_SUIFANG_CONSULT(7),
    CHECKMYINCOME(8), // 查看我的收入
    FIVESTAR(9),
    REFERRALAPPLY(10),  // 转诊申请
    AUTHENSUCCESS(11),  // 认证成功
    ERRORWITHDRAW(12),   // 提现打回
    MESSAGECENTER(10000),   //消息中心
    MESSAGEGROUP(10001),
    MSGANDCHAT(10002),
    /**
     * Codes jump from 10002 to 10010, so indices are not contiguous and cannot be derived from
     * ordinal().
     */
    MSGUPDATEMSGCENTER(10010),
    MSGUPDATEGROUP(10011),
    MSGUPDATEGROUPANDMSG(10012),

    /**
     * This constant is separate from AUTHENSUCCESS, which has code 11, so the two codes never
     * match each other.
     */
    AUTHSUCCESS(10100),  // 认证成功
    AUTHERROR(10101);


    private int index;

    private MsgExtarTypeEnum(int idx) {
        index = idx;
    }

    public int getIndex() {
        return index;
    }
}
