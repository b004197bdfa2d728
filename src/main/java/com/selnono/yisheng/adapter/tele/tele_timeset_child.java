/*
 * Shows twelve fixed one-hour slots and keeps a caller-owned list of selected slot ids in step
 * with taps. Each tap adds or removes the slot's id in that same list object, redraws every row
 * and then hands the list to onTimeChildClick when one is set. The caller therefore sees each
 * change in its own list, both through the callback and directly.
 */
package com.selnono.yisheng.adapter.tele;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnono.yisheng.R;

import java.util.List;

/**
 * The time slots of one weekday. Slot ids are 1-based (position + 1); a tap toggles the slot in
 * the list and reports the whole list through onTimeChildClick.
 */
public class tele_timeset_child extends BaseAdapter {
	/**
	 * Index i holds slot id i + 1, so "08:00-09:00" is id 1 and "19:00-20:00" is id 12.
	 */
	public static final String[] TIMES = { "08:00-09:00", "09:00-10:00", "10:00-11:00", "11:00-12:00",
			"12:00-13:00", "13:00-14:00", "14:00-15:00", "15:00-16:00", "16:00-17:00", "17:00-18:00",
			"18:00-19:00", "19:00-20:00" };
	LayoutInflater inflater;
	List<Integer> listcheck;

	public tele_timeset_child(Context ctx, List<Integer> list) {
		inflater = LayoutInflater.from(ctx);
		listcheck = list;
	}

	@Override
	public int getCount() {
		return TIMES.length;
	}

	@Override
	public Object getItem(int position) {
		return TIMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_tele_gridview_item, null);
		}
		TextView tvtime = (TextView) convertView.findViewById(R.id.tele_gridview_time);
		tvtime.setText(TIMES[position]);
		// Both branches set background and text colour because a recycled row may still carry the
		// other state's colours.
		if (listcheck.contains(position + 1)) {
			tvtime.setBackgroundResource(R.color.login_top_blue);
			tvtime.setTextColor(0xffffffff);
		} else {
			tvtime.setBackgroundResource(R.color.white);
			tvtime.setTextColor(0xff333333);
		}
		tvtime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Boxing to Integer makes remove(sel) remove the value rather than an index: for
				// position 2 it removes id 3, not the list's fourth element.
				Integer sel = position + 1;
				if (listcheck.contains(sel)) {
					listcheck.remove(sel);
				} else {
					listcheck.add(sel);
				}
				notifyDataSetChanged();
				if (onTimeChildClick != null) {
					onTimeChildClick.clickpostion(listcheck);
				}
			}
		});
		return convertView;
	}

	/**
	 * Receives the selected slot ids of this weekday after each tap.
	 */
	public interface timechildclick {
		void clickpostion(List<Integer> items);
	}

	/**
	 * May stay null, in which case a tap only updates the list and redraws.
	 */
	public timechildclick onTimeChildClick;
}
