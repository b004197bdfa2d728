package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Stand-in for xUtils 2's BitmapDisplayConfig (not served by any registry): the largest size to
 * decode to and the bitmap format, for one BitmapUtils.display call.
 */
public class BitmapDisplayConfig {

	private ImageSize bitmapMaxSize;
	private Bitmap.Config bitmapConfig;

	public ImageSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(ImageSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}
}
