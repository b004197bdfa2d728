/*
 * Stand-in for the chat SDK's event listener (com.easemob.EMEventListener): registered with
 * EMChatManager.registerEventListener, called on the main thread for each new message.
 */
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
