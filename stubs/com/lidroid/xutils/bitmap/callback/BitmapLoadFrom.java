package com.lidroid.xutils.bitmap.callback;

/**
 * Stand-in for xUtils 2's BitmapLoadFrom (not served by any registry): where a bitmap shown by
 * BitmapUtils came from, named as Universal Image Loader's LoadedFrom.
 */
public enum BitmapLoadFrom {
	MEMORY_CACHE, DISC_CACHE, NETWORK
}
