package com.selnono.yisheng.widget.imagechoice;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selnono.yisheng.R;

/**
 * Cover over the image picker while it loads: a spinner, or a message when there is nothing to
 * show or loading failed. showLoading(false) removes the cover.
 */
public class LoadingLayout extends FrameLayout {

	private View progress;
	private TextView message;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.imagechoice_loading, this, true);
		progress = findViewById(R.id.progressBar);
		message = (TextView) findViewById(R.id.message);
	}

	public void showLoading(boolean show) {
		setVisibility(show ? VISIBLE : GONE);
		progress.setVisibility(VISIBLE);
		message.setText("加载中...");
	}

	public void showEmpty(String msg) {
		showMessage(msg);
	}

	public void showFailed(String msg) {
		showMessage(msg);
	}

	private void showMessage(String msg) {
		setVisibility(VISIBLE);
		progress.setVisibility(GONE);
		message.setText(msg);
	}
}
