package com.tencent.tauth;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's Tencent (not served by any registry; sharing needs the QQ app).
 * With no QQ on the device every share ends as cancelled.
 */
public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Context context, Bundle params, IUiListener listener) {
		listener.onCancel();
	}
}
