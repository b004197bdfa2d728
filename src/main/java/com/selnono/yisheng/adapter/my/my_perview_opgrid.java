/*
 * Shows a fixed read-only grid of 21 cells. A cell shows the mark when mapList has an OutPatient
 * under that cell's 0-based position.
 */
package com.selnono.yisheng.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.my.OutPatient;

import java.util.HashMap;
import java.util.Map;

/**
 * 主页的出诊时间表（只读）：21格，格子 position 对应 out_call_time - 1，有出诊的格子显示标记
 */
public class my_perview_opgrid extends BaseAdapter {

	LayoutInflater inflater;
	Map<Integer, OutPatient> mapList = new HashMap<Integer, OutPatient>();

	public my_perview_opgrid(Context context, Map<Integer, OutPatient> map) {
		this.inflater = LayoutInflater.from(context);
		this.mapList = map;
	}

	@Override
	public int getCount() {
		return 21;
	}

	@Override
	public Object getItem(int position) {
		// The OutPatient of that cell, or null for a cell with no entry.
		return mapList.get(position);
	}

	@Override
	public long getItemId(int id) {
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.perview_row_outpatie_gvitem1, null);
		}
		ImageView imgselected = (ImageView) convertView.findViewById(R.id.img_gridview_selected);
		// A key 3 marks the fourth cell; keys outside 0 to 20 never show.
		imgselected.setVisibility(mapList.containsKey(position) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
