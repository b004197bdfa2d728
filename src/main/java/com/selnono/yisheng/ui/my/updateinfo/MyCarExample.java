/*
 * Shows a fixed, title-less example screen built from the my_car_example layout, reading no input
 * and setting no result.
 */
package com.selnono.yisheng.ui.my.updateinfo;

import android.os.Bundle;
import android.view.Window;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

/**
 * Function: 我的车辆范例
 **/
public class MyCarExample extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_car_example);
	}
}
