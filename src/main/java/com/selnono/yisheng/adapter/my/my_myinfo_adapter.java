/*
 * Shows pairs of a title and a value from two parallel arrays, with a divider under every row but
 * the last. The title array sets the row count and stays fixed; UpdateItems swaps only the value
 * array and redraws.
 */
package com.selnono.yisheng.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnono.yisheng.R;

public class my_myinfo_adapter extends BaseAdapter {

	Context ctx;
	String[] titles;
	String[] items;

	public my_myinfo_adapter(Context context, String[] tils, String[] listitem) {
		this.ctx = context;
		this.titles = tils;
		this.items = listitem;
	}

	@Override
	public int getCount() {
		// The count follows titles, so items must hold at least titles.length entries or getView
		// will index past its end.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void UpdateItems(String[] its) {
		this.items = its;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.simple_list_myinfo,
					null);
		}
		TextView tvtitle = (TextView) convertView.findViewById(R.id.my_list_txt);
		tvtitle.setText(titles[position]);
		TextView tvcontent = (TextView) convertView.findViewById(R.id.my_list_msg);
		tvcontent.setText(items[position]);
		
		View lineview = convertView.findViewById(R.id.my_list_line);
		// The last row hides its divider; with four titles, only position 3 does.
		if (position == this.titles.length - 1) {
			lineview.setVisibility(View.GONE);
		} else {
			lineview.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
