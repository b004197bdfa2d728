/*
 * onCreate chooses between two paths. While the app's first-login flag is set, it shows three
 * swipeable welcome pages, and their last page clears the flag and opens login or register.
 * Otherwise it shows the start page and posts toLogin on a handler after START_TIME. On that path
 * toLogin is the only way out: it runs once from the timer, or at once from the skip button after
 * the pending post is removed, and onDestroy removes the post so a closed screen does not open
 * login later.
 */
package com.selnono.yisheng.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.register.RegisterActivityNew;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页. On first use, and again after a logout, the welcome pages are shown with the login and
 * register buttons on the last page. Otherwise the start page (with the start picture from the
 * last app init, if any) is shown briefly and the login screen takes over, which logs in by
 * itself when a session is saved.
 */
public class WelcomeActivity extends Activity {
	/**
	 * 2000 ms, since Handler.postDelayed takes milliseconds.
	 */
	private static final int START_TIME = 2000;
	/**
	 * Created during construction on the main thread, so toLogin runs on the main thread too.
	 */
	private Handler handler = new Handler();
	private Runnable toLogin = new Runnable() {
		@Override
		public void run() {
			startActivity(new Intent(WelcomeActivity.this, LoginActivityNew.class));
			// finish removes this screen so that back from login does not return to it.
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which is why it precedes both
		// layout paths.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (MDApplication.getInstance().getFirstLogin()) {
			initWelcomePages();
			// Returns so that the timer below is never posted; on this path only the two buttons
			// leave the screen.
			return;
		}
		setContentView(R.layout.start_ui);
		TextView version = (TextView) findViewById(R.id.start_ui_vesion);
		// A NameNotFoundException for the app's own package is ignored, and the label keeps its
		// layout text.
		try {
			version.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
		}
		View skip = findViewById(R.id.start_ui_btn);
		String startAd = PreferenceUtils.getInstance(this).getStartAdString();
		// The picture and the skip button appear only when a saved start picture passes
		// checkNetString; otherwise the screen waits the full START_TIME.
		if (CommonUtils.checkNetString(startAd)) {
			ImageLoader.getInstance().displayImage(startAd, (ImageView) findViewById(R.id.start_ui_img));
			skip.setVisibility(View.VISIBLE);
			skip.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Removing the pending post first stops toLogin from running a second time and
					// opening login twice.
					handler.removeCallbacks(toLogin);
					toLogin.run();
				}
			});
		}
		handler.postDelayed(toLogin, START_TIME);
	}

	private void initWelcomePages() {
		setContentView(R.layout.start_welcomepage);
		final List<View> pages = new ArrayList<View>();
		// Each page is inflated with a null parent and added to the pager later in
		// instantiateItem.
		pages.add(getLayoutInflater().inflate(R.layout.start_wclone, null));
		pages.add(getLayoutInflater().inflate(R.layout.start_wcltwo, null));
		View last = getLayoutInflater().inflate(R.layout.start_wclthree, null);
		pages.add(last);
		last.findViewById(R.id.start_login).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the flag before leaving makes the next start take the start-page path.
				MDApplication.getInstance().setFirtLogin(false);
				startActivity(new Intent(WelcomeActivity.this, LoginActivityNew.class));
				finish();
			}
		});
		last.findViewById(R.id.start_register).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MDApplication.getInstance().setFirtLogin(false);
				startActivity(new Intent(WelcomeActivity.this, RegisterActivityNew.class));
				finish();
			}
		});
		ViewPager viewPager = (ViewPager) findViewById(R.id.welcome_viewpager);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns each page view as its own key, so an identity check is
				// enough to match them.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The three views are built up front and reused; destroyItem only detaches them,
				// so instantiateItem can add the same view again.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacks(toLogin);
	}
}
