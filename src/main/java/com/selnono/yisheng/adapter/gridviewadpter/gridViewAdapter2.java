/*
 * Draws a fixed 21-cell grid where each cell shows either a default or a selected image, depending
 * on whether its slot number is in the selection list. updateNewSelect replaces that list and
 * redraws the grid.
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

public class gridViewAdapter2 extends BaseAdapter {

	LayoutInflater inflater;
	List<Integer> listSelect = new ArrayList<Integer>();
	private Context context;

	public gridViewAdapter2(Context context, List<Integer> lists) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.listSelect = lists;
	}

	@Override
	public int getCount() {
		return 21;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int id) {
		// The item id is the position itself.
		return id;
	}

	public void updateNewSelect(List<Integer> newSelect) {
		this.listSelect = newSelect;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.perview_row_outpatie_gvitem2, null);
		}
		ImageView imgselected = (ImageView) convertView.findViewById(R.id.img_gridview_add_selected);
		ImageView imgDefualt = (ImageView) convertView.findViewById(R.id.img_gridview_add_default);
		// Selected slots are stored 1-based
		if (listSelect.contains(position + 1)) {
			// Both images are set on every call, so a recycled cell never keeps the previous
			// slot's state.
			imgDefualt.setVisibility(View.GONE);
			imgselected.setVisibility(View.VISIBLE);
		} else {
			imgDefualt.setVisibility(View.VISIBLE);
			imgselected.setVisibility(View.GONE);
		}
		return convertView;

	}
}
