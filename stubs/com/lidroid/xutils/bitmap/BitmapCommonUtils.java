package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Stand-in for xUtils 2's BitmapCommonUtils (not served by any registry): the screen size, as
 * the Universal Image Loader size that BitmapDisplayConfig.setBitmapMaxSize takes.
 */
public class BitmapCommonUtils {

	public static ImageSize getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new ImageSize(metrics.widthPixels, metrics.heightPixels);
	}
}
