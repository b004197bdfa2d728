package com.selnono.yisheng.ui;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;

/**
 * 滑动返回基类: a swipe to the right that starts at the left edge closes the screen, as the
 * back key would.
 */
public class SwipeActivity extends FragmentActivity {
	private float downX, downY;
	private boolean fromEdge;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float density = getResources().getDisplayMetrics().density;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			fromEdge = downX < 24 * density;
			break;
		case MotionEvent.ACTION_UP:
			// Far enough to the right and mostly horizontal.
			if (fromEdge && ev.getX() - downX > 100 * density
					&& Math.abs(ev.getY() - downY) < ev.getX() - downX) {
				fromEdge = false;
				onBackPressed();
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
