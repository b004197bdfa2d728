/*
 * Shows a string array as a list with one row per entry. It reuses the recycled row view when the
 * list passes one and otherwise inflates row_telprice_setting. Each item is the array entry and
 * its id is its position, so the array must not be null and positions must stay below its length.
 */
package com.selnono.yisheng.adapter.tele;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnono.yisheng.R;

/**
 * One row per entry of the price (or choice) list, shown as its text.
 */
public class TelPriceSettingAdapter extends BaseAdapter {
	LayoutInflater inflater;
	String[] lists;

	public TelPriceSettingAdapter(Context context, String[] lists) {
		this.inflater = LayoutInflater.from(context);
		this.lists = lists;
	}

	@Override
	public int getCount() {
		return lists.length;
	}

	@Override
	public Object getItem(int position) {
		return lists[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false gives the row its layout params from the
			// parent but leaves adding the row to the list view itself.
			convertView = inflater.inflate(R.layout.row_telprice_setting, parent, false);
		}
		TextView tvprice = (TextView) convertView.findViewById(R.id.row_telprice_setting);
		tvprice.setText(lists[position]);
		return convertView;
	}
}
