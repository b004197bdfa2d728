/*
 * Three service codes, numbered 1 to 3 in declaration order and read through getIndex.
 */
package com.selnono.yisheng.enums;

public enum ServiceEnum {
    CHAT(1), PHONE(2),SFCAHT(3);
    private int index;
    private ServiceEnum(int idx){
        index = idx;
    }
    public int getIndex(){
        return index;
    }
}
