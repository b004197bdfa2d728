/*
 * Bare activity: onCreate only calls the base class and sets no layout.
 */
package com.selnono.yisheng.ui.chat;

import android.os.Bundle;

import com.selnono.yisheng.ui.BaseActivity;

public class BaiduMapActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
}
