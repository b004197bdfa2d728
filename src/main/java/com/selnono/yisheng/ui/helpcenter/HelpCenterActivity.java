package com.selnono.yisheng.ui.helpcenter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.db.QaChatDetailTable;
import com.selnono.yisheng.ui.helpcenter.fragment.HelpListFragment;
import com.selnono.yisheng.ui.helpcenter.fragment.HelpMyFragment;

/**
 * 帮助中心: 左页 全部问题 (HelpListFragment), 右页 我的回答 (HelpMyFragment, 有未读回复时显示红点)
 */
public class HelpCenterActivity extends FragmentActivity implements View.OnClickListener {
	HelpListFragment listFragment;
	HelpMyFragment myFragment;
	TextView tabList, tabMy;
	View redPoint;
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.helpcenter_activity);
		tabList = (TextView) findViewById(R.id.ct_left_btn);
		tabMy = (TextView) findViewById(R.id.ct_right_btn);
		redPoint = findViewById(R.id.helpcenter_redpoint);
		tabList.setOnClickListener(this);
		tabMy.setOnClickListener(this);
		findViewById(R.id.back_after).setOnClickListener(this);
		listFragment = new HelpListFragment();
		myFragment = new HelpMyFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.rl_helpcenter, listFragment)
				.add(R.id.rl_helpcenter, myFragment).hide(myFragment).commit();
		tabList.setSelected(true);
		RefshPoint();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ct_left_btn:
			changeFragment();
			break;
		case R.id.ct_right_btn:
			showFragment(false);
			break;
		case R.id.back_after:
			finish();
			break;
		}
	}

	void showFragment(boolean list) {
		tabList.setSelected(list);
		tabMy.setSelected(!list);
		if (list) {
			getSupportFragmentManager().beginTransaction().hide(myFragment).show(listFragment).commit();
		} else {
			getSupportFragmentManager().beginTransaction().hide(listFragment).show(myFragment).commit();
		}
	}

	/**
	 * 切到全部问题 (我的回答为空时 "去回答")
	 */
	public void changeFragment() {
		showFragment(true);
	}

	/**
	 * 我的回答里有未读回复时显示红点
	 */
	public void RefshPoint() {
		redPoint.setVisibility(new QaChatDetailTable(this).getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * 首次进入稍后同步我的回答
	 */
	public void DelayHandleMyList() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing())
					myFragment.resfhList();
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}
}
