/*
 * Eighteen setting codes. TYPE_NONE is 0 and the rest run from 100 upward with gaps, since 105 and
 * 114 to 119 have no constant.
 */
package com.selnono.yisheng.enums;

public enum TelSettingEnum {
    TYPE_NONE(0),
    TYPE_OPEN_SERVICE(100),
    TYPE_CHAT_PRICE(101),
    TYPE_PHONE_PRICE(102),
    TYPE_PHONE_SERVICE_TIME(103),
    TYPE_ACCOUNT_INFO(104),
    TYPE_CHAT_SUIFANGPRICE(106),   //随访
    TYPE_CHAT_SUIFANGREMIND(107),   //随访
    TYPE_CHAT_SUIFANGSWITCH(108),   //随访
    TYPE_CHAT_SUIFANGNOTIFYF(109),
    TYPE_PHONE_SERVICE(110),
    TYPE_CHAT_INFO(111),
    TYPE_REFERRAL_APPLY(112),   //转诊申请
    TYPE_REFERRAL_COMMISSION(113),   //转诊分润
    /**
     * Codes skip from 113 to 120, so a loop over a numeric range would reach values that have no
     * constant.
     */
    TYPE_OUTPATIENT_SET(120),
    TYPE_NOTICE_INFO(121),  // 发布公告
    TYPE_LINE_NOTICE(122),
    TYPE_RECEIVER_PATCONSULT(123);      //接受患者请求


    private int index;
    private TelSettingEnum(int idx){
        index = idx;
    }
    public int getIndex(){
        return index;
    }

}
