/*
 * Stand-in for the chat SDK's callback (com.easemob.EMCallBack): the chat client in stubs/ calls
 * it with the real outcome of a login or a send, on the main thread.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
