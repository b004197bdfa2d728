package com.selnono.yisheng.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same wrapping tag layout as FlowLayout, under the name the doctor list rows use.
 */
public class FlowLayout2 extends FlowLayout {

	public FlowLayout2(Context context) {
		super(context);
	}

	public FlowLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
