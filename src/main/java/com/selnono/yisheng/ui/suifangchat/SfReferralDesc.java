/*
 * Shows the referral description layout opened from the service settings screen, with no logic of
 * its own.
 */
package com.selnono.yisheng.ui.suifangchat;

import android.os.Bundle;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

public class SfReferralDesc extends BaseActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sf_servicce_refdesc);
	}
}
