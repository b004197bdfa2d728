/*
 * Carries the parameters of one address lookup as plain fields. It does not extend BasePostBean,
 * so it carries no token or user id.
 */
package com.selnono.yisheng.net.bean;

/**
 * Request of user/get_address: the list of a level under parent id.
 */
public class Adres {

    private int id;
    /**
     * The level being asked for; no range is checked here.
     */
    private int level;
    private String department_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getDepartment_name() {
        return department_name;
    }

    public void setDepartment_name(String department_name) {
        this.department_name = department_name;
    }
}
