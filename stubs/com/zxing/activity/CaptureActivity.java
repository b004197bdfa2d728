package com.zxing.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Stand-in for the app's former zxing scanner screen com.zxing.activity.CaptureActivity (not
 * served by any registry): scanning needs a camera, which this host lacks. It says so and
 * returns RESULT_CANCELED, with no "result" extra.
 */
public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Toast.makeText(this, "没有可用的摄像头，无法扫描二维码", Toast.LENGTH_SHORT).show();
		setResult(RESULT_CANCELED);
		finish();
	}
}
