/*
 * A plain data holder for one message-centre entry, with a getter and setter per field.
 * Implementing Serializable lets it be passed whole, for example in an Intent extra, provided
 * every field stays serializable. Status and type are plain ints that this class neither checks
 * nor interprets.
 */
package com.selnono.yisheng.domain;

import java.io.Serializable;

/**
 * A message-centre entry (friend request and the like), kept in InviteMessgeDao.
 */
public class InviteMessage implements Serializable {

    private int id;
    private String from;
    private String recive;
    private String reason;
    private long time;
    private int status;
    private int type;
    /**
     * Raw JSON text; this class does not parse it.
     */
    private String relate_file; // sender profile JSON text
    private int postion;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getRecive() {
        return recive;
    }

    public void setRecive(String recive) {
        this.recive = recive;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getRelate_file() {
        return relate_file;
    }

    public void setRelate_file(String relate_file) {
        this.relate_file = relate_file;
    }

    public int getPostion() {
        return postion;
    }

    public void setPostion(int postion) {
        this.postion = postion;
    }
}
