/*
 * Process-wide bitmap cache behind a lazily created, synchronized singleton. LruCache evicts the
 * least recently used bitmaps once their total bytes pass the budget.
 */
package com.selnono.yisheng.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory bitmap cache by key (e.g. "LOGO"), sized to an eighth of the heap.
 */
public class ImageCache {

	private static ImageCache instance;
	private LruCache<String, Bitmap> cache;

	private ImageCache() {
		// The budget is in bytes, since sizeOf counts bytes. A 64 MB heap gives 8 MB, which holds
		// about two 1000 by 1000 ARGB_8888 bitmaps of 4,000,000 bytes each.
		int size = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(size) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

	public void put(String key, Bitmap bitmap) {
		cache.put(key, bitmap);
	}

	public void delete(String key) {
		cache.remove(key);
	}
}
