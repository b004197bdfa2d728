/*
 * Image loading and caching go through Universal Image Loader's single shared instance, not a
 * loader of this class's own. The first BitmapUtils built sets it up with the default
 * configuration for the whole process, and later instances share its memory and disk caches. Only
 * the loading image, the load-failed image and the bitmap format belong to each instance.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

/**
 * Stand-in for xUtils 2's BitmapUtils (not served by any registry). Loads and caches through
 * Universal Image Loader: display() is ImageLoader.displayImage with options made from the
 * configured loading and load-failed images and bitmap format; clearCache drops a URL from
 * its memory and disk caches.
 */
public class BitmapUtils {

	private final Context context;
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext();
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this.context));
		}
	}

	public void configDefaultLoadingImage(int resId) {
		loadingImage = resId;
	}

	public void configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
	}

	public void configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
	}

	/**
	 * This overload takes only an ImageView, while xUtils 2 declares display for any View and
	 * shows the image on other views as their background.
	 */
	public void display(ImageView container, String uri) {
		ImageLoader.getInstance().displayImage(uri(uri), container, options(null).build());
	}

	/** The callback gets the bitmap, or the failure, in place of the view. */
	public <T extends ImageView> void display(final T container, final String uri,
			final BitmapDisplayConfig config, final BitmapLoadCallBack<T> callBack) {
		DisplayImageOptions.Builder options = options(config);
		options.displayer(new BitmapDisplayer() {
			@Override
			public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom) {
				callBack.onLoadCompleted(container, uri, bitmap, config,
						BitmapLoadFrom.valueOf(loadedFrom.name()));
			}
		});
		final DisplayImageOptions built = options.build();
		ImageLoader.getInstance().displayImage(uri(uri), new ImageViewAware(container), built,
				config == null ? null : config.getBitmapMaxSize(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						callBack.onLoadStarted(container, uri, config);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						callBack.onLoadFailed(container, uri,
								built.getImageOnFail(context.getResources()));
					}
				}, null);
	}

	public void clearCache(String uri) {
		if (uri == null) {
			return;
		}
		MemoryCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getMemoryCache());
		DiskCacheUtils.removeFromCache(uri, ImageLoader.getInstance().getDiskCache());
	}

	/** xUtils takes a local path as well as a URL; Universal Image Loader wants file:// for it. */
	private static String uri(String uri) {
		return uri != null && uri.startsWith("/") ? "file://" + uri : uri;
	}

	private DisplayImageOptions.Builder options(BitmapDisplayConfig config) {
		Bitmap.Config format = config == null || config.getBitmapConfig() == null ? bitmapConfig
				: config.getBitmapConfig();
		return new DisplayImageOptions.Builder().showImageOnLoading(loadingImage)
				.showImageOnFail(loadFailedImage).showImageForEmptyUri(loadFailedImage)
				.bitmapConfig(format).cacheInMemory(true).cacheOnDisk(true);
	}
}
