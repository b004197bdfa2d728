/*
 * Shows the randomsaq layout full-screen without a title bar; it reads no extras and sets no
 * handlers.
 */
package com.selnono.yisheng.ui.saq;

import android.os.Bundle;
import android.view.Window;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

public class SaqPreview  extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
         this.setContentView(R.layout.randomsaq);		
	}
}
