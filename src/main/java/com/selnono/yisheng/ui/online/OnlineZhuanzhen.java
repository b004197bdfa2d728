/*
 * Shows a fixed layout with no title bar; no data or listeners are attached.
 */
package com.selnono.yisheng.ui.online;

import android.os.Bundle;
import android.view.Window;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

public class OnlineZhuanzhen extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_zhuanzhen_center);
	
	
	}

}
