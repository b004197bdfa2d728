package com.tencent.tauth;

/**
 * Stand-in for the QQ SDK's IUiListener (not served by any registry): how Tencent.shareToQQ
 * reports back.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
