/*
 * Carries one invitation reward row. The name, date and status come as text, while color and
 * actionType are plain ints for the screen to use.
 */
package com.selnono.yisheng.net.bean;

/**
 * One invitation reward (date in seconds, as text); actionType is set by the client.
 */
public class InvitationList {

    private String name;
    private String date;
    /**
     * Text, not an int code, so it is shown or compared as a String.
     */
    private String status;
    /**
     * An int that reads as 0 when not assigned.
     */
    private int color;
    /**
     * Stays 0 until the client sets it.
     */
    private int actionType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }
}
