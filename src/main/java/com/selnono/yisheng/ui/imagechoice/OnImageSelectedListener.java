/*
 * Callback reporting a selected image's path together with a boolean flag.
 */
package com.selnono.yisheng.ui.imagechoice;

public interface OnImageSelectedListener
{
	void onImageSeleted(String path, boolean isComed);
}
