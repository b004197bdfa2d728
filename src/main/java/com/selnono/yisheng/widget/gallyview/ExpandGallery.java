/*
 * Replaces the fling with a single arrow-key press, so each fling moves by one item whatever its
 * speed.
 */
package com.selnono.yisheng.widget.gallyview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Image gallery that moves exactly one picture per fling, like a pager.
 */
public class ExpandGallery extends Gallery {

	public ExpandGallery(Context context) {
		super(context);
	}

	public ExpandGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive velocityX (finger moving right) goes to the previous picture; zero or
		// negative goes to the next. Returning true consumes the fling.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, null);
		return true;
	}
}
