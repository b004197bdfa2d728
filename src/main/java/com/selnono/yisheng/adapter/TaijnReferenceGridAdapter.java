/*
 * Fills a fixed 21-cell grid of outpatient slots from a map keyed by cell position. A cell whose
 * 0-based position has an OutPatient entry shows its type and price and is enabled; every other
 * cell is blank and disabled.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.my.OutPatient;

import java.util.Map;

public class TaijnReferenceGridAdapter extends BaseAdapter {
	LayoutInflater inflater;
	Map<Integer,OutPatient> outMap; 
	public TaijnReferenceGridAdapter(Context context,Map<Integer,OutPatient> outkey) {
		this.inflater = LayoutInflater.from(context);
		this.outMap = outkey;
	}

	@Override
	public int getCount() {
		// The cell count does not depend on the map, so keys outside 0 to 20 are never shown.
		return 21;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {

			convertView = inflater.inflate(R.layout.row_taijn_reference_listview_item, null);
		}
		TextView timeview = (TextView) convertView.findViewById(R.id.tv_gridview_time);
		if (outMap.containsKey(position)) {
			// For example, key 3 fills the fourth cell with the type followed by the price in
			// parentheses.
			timeview.setText(outMap.get(position).getOut_patient_type() + "(" + outMap.get(position).getOut_patient_price() + ")");
			timeview.setEnabled(true);
		} else {
			// Clearing and disabling are needed because a recycled cell may still carry text from
			// an earlier position.
			timeview.setText("");
			timeview.setEnabled(false);
		}
		return convertView;

	}
}
