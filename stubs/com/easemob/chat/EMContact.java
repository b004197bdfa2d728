/*
 * Stand-in for the chat SDK's contact (com.easemob.chat.EMContact): the common type of chat
 * partners; the code only holds groups (EMGroup) under it.
 */
package com.easemob.chat;

public class EMContact {
}
