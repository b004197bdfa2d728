/*
 * Carries one entry of an address list. Every field except headerString mirrors the reply, so
 * headerString stays null until the client sets it.
 */
package com.selnono.yisheng.net.bean;

/**
 * One entry of a get_address list; headerString is the pinyin header the client adds.
 */
public class AdresBack {

    private int id;
    private String name;
    private String s_name; // short name
    /**
     * A primitive int, so an absent value reads as 0.
     */
    private int next_level;
    /**
     * Null until the client assigns it, so sorting or grouping by it has to run after it is filled
     * in.
     */
    private String headerString;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getS_name() {
        return s_name;
    }

    public void setS_name(String s_name) {
        this.s_name = s_name;
    }

    public int getNext_level() {
        return next_level;
    }

    public void setNext_level(int next_level) {
        this.next_level = next_level;
    }

    public String getHeaderString() {
        return headerString;
    }

    public void setHeaderString(String headerString) {
        this.headerString = headerString;
    }
}
