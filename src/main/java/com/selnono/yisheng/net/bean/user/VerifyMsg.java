/*
 * Holds a uuid, a name, a user type, a temp id and a message type, as a standalone bean with plain
 * getters and setters.
 */
package com.selnono.yisheng.net.bean.user;

public class VerifyMsg {
    private String uuid;
    private String name;
    private int user_type = 1;
    /**
     * Both user_type and temp_id default to 1, while msg_type starts at 0, and uuid and name stay
     * null until set.
     */
    private int temp_id = 1;
    private int msg_type;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getUser_type() {
        return this.user_type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setTemp_id(int temp_id) {
        this.temp_id = temp_id;
    }

    public int getTemp_id() {
        return this.temp_id;
    }
}
