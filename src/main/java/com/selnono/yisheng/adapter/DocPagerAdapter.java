package com.selnono.yisheng.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * Pages of fragments for a ViewPager. The constructor binds itself to the pager, so its callers
 * never call setAdapter.
 */
public class DocPagerAdapter extends FragmentPagerAdapter {
	ArrayList<Fragment> fragmentList;

	public DocPagerAdapter(FragmentManager fm, ArrayList<Fragment> list, ViewPager pager) {
		super(fm);
		fragmentList = list;
		pager.setAdapter(this);
		pager.setCurrentItem(0);
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentList.size();
	}
}
