/*
 * Holds a single xUtils BitmapUtils for the app, built from the application context.
 */
package com.selnono.yisheng.utils;

import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;

public class BitmapHelp {

	// 设置全局标识
	private static BitmapUtils bitmapUtils;


	/**
	 * The private constructor leaves the static accessor as the only entry point.
	 */
	private BitmapHelp() {}


	// 获得异步加载对象
	public static BitmapUtils getBitmapUtils() {
		// Built on the first call, when the default load-failure image is also set; later calls
		// return that same instance.
		if (bitmapUtils == null) {
			bitmapUtils =new BitmapUtils(MDApplication.getInstance().getApplicationContext());
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.doc_defualt_avar);
		}
		return bitmapUtils;

	}

}
