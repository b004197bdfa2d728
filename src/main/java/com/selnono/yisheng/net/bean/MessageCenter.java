/*
 * Carries one message-centre entry as plain fields, with no parsing or mapping of codes, so
 * callers interpret type and status themselves.
 */
package com.selnono.yisheng.net.bean;

/**
 * One message-centre entry as the server sends it.
 */
public class MessageCenter {

    /**
     * Sender and receiver ids are Strings here, unlike the int ids elsewhere, so compare them as
     * text.
     */
    private String send_id;
    private String recv_id;
    /**
     * Both type and status are bare int codes; nothing here maps them to names.
     */
    private int type;
    private int status;
    private String info;
    /**
     * A long, unlike the String times in other entries, so it can be compared without parsing.
     */
    private long create_time;
    /**
     * Raw text; a caller that needs its contents must parse it.
     */
    private String relate_file;

    public String getSend_id() {
        return send_id;
    }

    public void setSend_id(String send_id) {
        this.send_id = send_id;
    }

    public String getRecv_id() {
        return recv_id;
    }

    public void setRecv_id(String recv_id) {
        this.recv_id = recv_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getRelate_file() {
        return relate_file;
    }

    public void setRelate_file(String relate_file) {
        this.relate_file = relate_file;
    }
}
