package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's UiError (not served by any registry): the message of a failed share.
 */
public class UiError {

	public String errorMessage;
}
