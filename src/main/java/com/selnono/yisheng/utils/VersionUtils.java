/*
 * True on API level 14 (Ice Cream Sandwich) or newer.
 */
package com.selnono.yisheng.utils;

import android.os.Build;

public class VersionUtils {

	public static boolean hasIceCreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
}
