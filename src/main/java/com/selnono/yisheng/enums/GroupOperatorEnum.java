/*
 * Six operation codes numbered 1 to 6 in declaration order and read with getIndex. No constant
 * uses 0, the default value of an unset int field.
 */
package com.selnono.yisheng.enums;

public enum GroupOperatorEnum {

    GROUP_ACTION_CODE_CREATE(1),	//创建分组
    GROUP_ACTION_CODE_REMOVE(2),	//删除分组
    GROUP_ACTION_CODE_RENAME(3),	//重命名分组
    GROUP_ACTION_CODE_ADD_MEMBER(4),	//将人加入分组
    GROUP_ACTION_CODE_REMOVE_MEMBER(5),	//将人从分组删除
    GROUP_ACTION_CODE_MOVE_MEMBER(6);	//将人从某个分组移到另一个分组

    private int index;

    private GroupOperatorEnum(int idx){
        index = idx;
    }

    public int getIndex(){
        return index;
    }

}
