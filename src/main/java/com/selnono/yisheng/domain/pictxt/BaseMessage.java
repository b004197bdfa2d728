/*
 * Abstract base that makes each message subclass report an integer type and whether it is the
 * sending side.
 */
package com.selnono.yisheng.domain.pictxt;

public abstract class BaseMessage {
    /**
     * 消息类型
     * @return
     */
    public abstract int MessageType();

    /**
     * 是否是发送方{true：我发出去的消息}
     * @return
     */
    public abstract boolean IsSend();
}
