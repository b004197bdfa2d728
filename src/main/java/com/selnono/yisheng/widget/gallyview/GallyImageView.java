package com.selnono.yisheng.widget.gallyview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One full-screen page of the image gallery: the picture is fitted inside the screen size given
 * at construction. The loaded bitmap's size is recorded with setImageWidth/setImageHeight.
 */
public class GallyImageView extends ImageView {

	private int imageWidth;
	private int imageHeight;

	public GallyImageView(Context context, int screenWidth, int screenHeight) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		if (screenWidth > 0 && screenHeight > 0) {
			setMaxWidth(screenWidth);
			setMaxHeight(screenHeight);
		}
	}

	public GallyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
	}

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}
}
