/*
 * Mutable holder for five int fields and one string, each read and written only through its own
 * getter and setter, which store and return the value unchanged with no checks. A new object
 * starts with every int at 0 and relate_file null.
 */
package com.selnono.yisheng.domain;

public class ActionRelateFileEntity {
    private int main_id;
    private int user_id;
    /**
     * ActionRelateEnum.getIndex yields ints 1 to 11, but this plain int field accepts any value,
     * so nothing here keeps it inside that range.
     */
    private int action_id;
    private int action_mainid;
    private int action_status;
    private String relate_file;
    public int getMain_id() {
        return main_id;
    }
    public void setMain_id(int main_id) {
        this.main_id = main_id;
    }
    public int getUser_id() {
        return user_id;
    }
    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
    public int getAction_id() {
        return action_id;
    }
    public void setAction_id(int action_id) {
        this.action_id = action_id;
    }
    public int getAction_mainid() {
        return action_mainid;
    }
    public void setAction_mainid(int action_mainid) {
        this.action_mainid = action_mainid;
    }
    public int getAction_status() {
        return action_status;
    }
    public void setAction_status(int action_status) {
        this.action_status = action_status;
    }
    public String getRelate_file() {
        return relate_file;
    }
    public void setRelate_file(String relate_file) {
        this.relate_file = relate_file;
    }


}
