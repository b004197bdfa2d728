/*
 * On each broadcast, reads the Wi-Fi network info from the system connectivity service. It logs
 * only when Wi-Fi is both available and connected, and does nothing otherwise.
 */
package com.selnono.yisheng.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.selnono.yisheng.LogUtil;

/**
 * Wifi状态的切换的情况
 */
public class WifiNetworkReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// 获取WIFI状态
		NetworkInfo wifi = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// getNetworkInfo returns null when there is no Wi-Fi network, so null is tested before the
		// state checks.
		if (wifi != null && wifi.isAvailable() && wifi.isConnected()) {
			// wifi连上了
			LogUtil.i("wifi", "open");
		}
	}
}
