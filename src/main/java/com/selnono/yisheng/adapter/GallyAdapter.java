/*
 * Feeds a Gallery with full-screen images loaded from a list of URIs through xUtils BitmapUtils.
 * Each item is a GallyImageView sized to the app's screen dimensions. The caller passes in one
 * ProgressBar, which is shown when any load starts and hidden when a load finishes or fails.
 * Loaded bitmaps are capped at the screen size, and the bitmap's width and height are handed to
 * the view before the bitmap is set.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ProgressBar;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.widget.gallyview.GallyImageView;

import java.util.ArrayList;
import java.util.List;

public class GallyAdapter extends BaseAdapter {
    Context ctx;
    public List<String> imagelist = new ArrayList<String>();
    ProgressBar PBload;
    BitmapDisplayConfig bigPicDisplayConfig;
    public BitmapUtils bitmapUtils;
    /**
     * One callback serves every row; its container argument identifies which GallyImageView a load
     * belongs to.
     */
    BitmapLoadCallBack<GallyImageView> callback = new DefaultBitmapLoadCallBack<GallyImageView>() {
        @Override
        public void onLoadStarted(GallyImageView container, String uri, BitmapDisplayConfig config) {
            super.onLoadStarted(container, uri, config);
            PBload.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadCompleted(GallyImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
            super.onLoadCompleted(container, uri, bitmap, config, from);
            PBload.setVisibility(View.GONE);
            // The view is given the bitmap's own pixel size, not the view's size, ahead of the
            // image itself.
            container.setImageWidth(bitmap.getWidth());
            container.setImageHeight(bitmap.getHeight());
            container.setImageBitmap(bitmap);
        }

        @Override
        public void onLoadFailed(GallyImageView container, String uri, Drawable drawable) {
            super.onLoadFailed(container, uri, drawable);
            PBload.setVisibility(View.GONE);
        }
    };

    public GallyAdapter(Context content, List<String> imlist, ProgressBar pbload) {
        this.imagelist = imlist;
        this.ctx = content;
        this.PBload = pbload;

        bigPicDisplayConfig = new BitmapDisplayConfig();
        // Caps decoded bitmaps at the device screen size, so a large source image is not held at a
        // larger resolution than the screen shows.
        bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(content));
        bitmapUtils = BitmapHelp.getBitmapUtils();
        // The same black placeholder is shown while an image loads and after a load fails.
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_black);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_black);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    public int getCount() {
        return imagelist.size();
    }

    @Override
    public Object getItem(int position) {
        return imagelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GallyImageView im;
        // A recycled view is reused as it is. Only a new view is built with the screen width and
        // height from Config and set to fill the gallery cell.
        if (null == convertView) {
            im = new GallyImageView(ctx, Config.APP_SCREN_WIDTH, Config.APP_SCREN_HEIGHT);
            im.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
        } else {
            im = (GallyImageView) convertView;
        }
        // The display config and callback are passed on each call, so every load gets the
        // screen-size cap and drives the shared progress bar.
        bitmapUtils.display(im, imagelist.get(position), bigPicDisplayConfig, callback);

        return im;
    }


}
