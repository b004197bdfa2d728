/*
 * Carries the ids and names of one group operation beside the BasePostBean fields; the setters
 * store values unchecked, so the caller fills only the fields its action needs.
 */
package com.selnono.yisheng.net.bean.group;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Request of group/group_operator (action_id: GroupOperatorEnum).
 */
public class GroupBean extends BasePostBean {

    /**
     * Each of the four int ids is 0 when the caller leaves it unset, and the two name strings
     * below are null.
     */
    private int owner_id;
    private int type_id;
    private int action_id;
    private int friend_id;
    private String group_name;
    private String new_name;

    public int getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(int owner_id) {
        this.owner_id = owner_id;
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public int getAction_id() {
        return action_id;
    }

    public void setAction_id(int action_id) {
        this.action_id = action_id;
    }

    public int getFriend_id() {
        return friend_id;
    }

    public void setFriend_id(int friend_id) {
        this.friend_id = friend_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getNew_name() {
        return new_name;
    }

    public void setNew_name(String new_name) {
        this.new_name = new_name;
    }
}
