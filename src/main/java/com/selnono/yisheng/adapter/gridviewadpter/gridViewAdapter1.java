/*
 * Shows a fixed grid of 21 cells and marks the chosen ones. listSelect holds 1-based cell numbers,
 * so position p shows the mark when the list contains p + 1.
 */
package com.selnono.yisheng.adapter.gridviewadpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.selnono.yisheng.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Read-only view of the 21 outpatient cells; the cells whose 1-based number is in the list show
 * the selected mark.
 */
public class gridViewAdapter1 extends BaseAdapter {

	LayoutInflater inflater;
	/**
	 * The empty list is replaced by the constructor's argument.
	 */
	List<Integer> listSelect = new ArrayList<Integer>();

	public gridViewAdapter1(Context context, List<Integer> lists) {
		this.inflater = LayoutInflater.from(context);
		this.listSelect = lists;
	}

	@Override
	public int getCount() {
		// Always 21 cells, however long listSelect is.
		return 21;
	}

	@Override
	public Object getItem(int position) {
		// The cells carry no data object.
		return null;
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
		// A list [1, 8] marks positions 0 and 7; position + 1 is boxed to an Integer, so contains
		// compares by value.
		imgselected.setVisibility(listSelect.contains(position + 1) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
