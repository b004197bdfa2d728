/*
 * Holds one chat id beside the BasePostBean fields; it stays 0 until setChat_id is called.
 */
package com.selnono.yisheng.net.bean.pictxt;

import com.selnono.yisheng.net.bean.BasePostBean;

/**
 * Request that closes a chat.
 */
public class ChatCloseBean extends BasePostBean {

    private int chat_id;

    public int getChat_id() {
        return chat_id;
    }

    public void setChat_id(int chat_id) {
        this.chat_id = chat_id;
    }
}
