/*
 * Adapts a fixed string array into rows that each have a checkbox, and keeps the texts of checked
 * rows in the public selList. getView reuses recycled rows: it detaches the old checkbox listener,
 * restores the checked state from selList, stores the row position in the checkbox tag, and then
 * attaches a listener that adds or removes that row's text. The divider is hidden on the last row
 * only.
 */
package com.selnono.yisheng.ui.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selnono.yisheng.R;

import java.util.ArrayList;
import java.util.List;

class ReportAdapter extends BaseAdapter {
	Context ctx;

	String[] items;

	/**
	 * Holds item texts, not positions, so two equal strings in the array share one checked state.
	 */
	public List<String> selList = new ArrayList<String>();

	public ReportAdapter(Context context, String[] listitem) {
		ctx = context;
		items = listitem;
	}

	@Override
	public int getCount() {

		return items.length;
	}

	@Override
	public Object getItem(int position) {

		return items[position];
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.simple_list_onetext, null);
		}
		TextView tvname = (TextView) convertView
				.findViewById(R.id.my_list_onetxt);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.row_peer_ck);
		// A recycled row's old listener would fire on setChecked and change the entry for the
		// row's previous position.
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(selList.contains(items[position]));
		tvname.setText(items[position]);
		View lineView = convertView.findViewById(R.id.my_list_oneline);
		if (position == items.length - 1) {
			lineView.setVisibility(View.GONE);
		} else {
			lineView.setVisibility(View.VISIBLE);
		}
		checkBox.setTag(position);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {// 为CheckBox编写选中或未选中的监听事件

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The tag holds the position set just above, and the contains checks keep selList
				// free of duplicates.
				int clickpostion = Integer.parseInt(buttonView.getTag()+"");
				if(isChecked){
					if(!selList.contains(getItem(clickpostion).toString()))
						selList.add(getItem(clickpostion).toString());

				}else{
					if (selList.contains(getItem(clickpostion).toString()))
						selList.remove(getItem(clickpostion).toString());
				}

			}
		});
		return convertView;
	}
}
