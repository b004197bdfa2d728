package com.selnono.yisheng.adapter;

import android.content.Context;

import com.selnono.yisheng.R;

import java.util.List;

/**
 * 横排图片: the picture thumbnails of GridViewAdapter in a horizontal row.
 */
public class HorizontalListViewAdapter extends GridViewAdapter {

	public HorizontalListViewAdapter(Context context, List<String> list) {
		super(context, list);
		rowLayout = R.layout.row_horizontal_item;
	}
}
