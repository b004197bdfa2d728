/*
 * Eleven constants: four with codes 100, 200, 300 and 400, then seven numbered 101 to 107 in
 * declaration order.
 */
package com.selnono.yisheng.enums;

public enum OrderStatusEnum {
    未付款(100),
    已付款(200),
    已完成(300),
    已关闭(400),
    未付款医生取消(101),
    已付款医生取消(102),
    未付款患者取消(103),
    已付款患者取消(104),
    订单超时系统取消(105),
    改约(106),
    客服处理中(107);

    private int index;

    private OrderStatusEnum(int idx) {
        index = idx;
    }

    public int getIndex() {
        return index;
    }
}
