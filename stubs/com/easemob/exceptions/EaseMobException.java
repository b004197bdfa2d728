/*
 * Stand-in for the chat SDK's exception (com.easemob.exceptions.EaseMobException): a chat relay
 * call failed; the code is the relay's errcode, or -1 when the server could not be reached.
 */
package com.easemob.exceptions;

public class EaseMobException extends Exception {

	private final int errorCode;

	public EaseMobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
