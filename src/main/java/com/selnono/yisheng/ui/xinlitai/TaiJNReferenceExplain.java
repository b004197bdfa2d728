/*
 * Screen that shows the taijn_reference_explain layout without a title bar; TaiJNReferenceCount
 * opens it from its explain button.
 */
package com.selnono.yisheng.ui.xinlitai;

import android.os.Bundle;
import android.view.Window;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

public class TaiJNReferenceExplain extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.taijn_reference_explain);
	}
}
