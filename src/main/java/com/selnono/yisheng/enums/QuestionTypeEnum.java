/*
 * Six constants, each pairing an index from 1 to 6 with a description string identical to its own
 * name, so getDescription returns the same text as name().
 */
package com.selnono.yisheng.enums;

public enum QuestionTypeEnum {
    单选(1,"单选"),
    多选(2,"多选"),
    单行文本(3,"单行文本"),
    多行文本(4,"多行文本"),
    图片(5,"图片"),
    评价(6,"评价");

    private int index;
    private String deString;

    private QuestionTypeEnum(int idx, String sel) {
        index = idx;
        deString = sel;
    }

    public int getIndex() {
        return index;
    }

    public String getDescription() {
        return deString;
    }
}
