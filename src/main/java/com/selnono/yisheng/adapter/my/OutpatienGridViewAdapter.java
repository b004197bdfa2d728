/*
 * Drives a fixed grid of 21 time-slot cells, each of which shows or hides a check mark. The caller
 * supplies two lists of 1-based slot ids and one 0-based position. listSelect marks slots already
 * taken and locks them, listNewSelect marks fresh picks and can be swapped through
 * updateNewSelect, and selectid marks a single position. getView folds these three sources into
 * one visibility per cell.
 */
package com.selnono.yisheng.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.my.OutPatient;

import java.util.ArrayList;
import java.util.List;

public class OutpatienGridViewAdapter extends BaseAdapter {
	private Context context;
	
	int selectid;
	List<Integer> listSelect = new ArrayList<Integer>(); //[1,2,5,7] 对应gridview选中项上下标

	List<Integer> listNewSelect = new ArrayList<Integer>();
	
	List<OutPatient> listOutprs = new ArrayList<OutPatient>();
	LayoutInflater inflater;

	public OutpatienGridViewAdapter(Context context, int sid, List<Integer> lists, List<Integer> listnew, List<OutPatient> listOutprs) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.selectid = sid;
		this.listSelect = lists;
		this.listNewSelect = listnew;
	}

	public int getCount() {
		// The count is fixed at 21 whatever lists are passed in, so slot ids 1 to 21 map to
		// positions 0 to 20.
		return 21;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int id) {
		return id;
	}
	
	public void updateNewSelect(List<Integer> newSelect){
		this.listNewSelect = newSelect;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.perview_row_outpatie_gvitem, null);
		}
		RelativeLayout timeview = (RelativeLayout)convertView.findViewById(R.id.ll_gridview_time);
		ImageView imgselected = (ImageView)convertView.findViewById(R.id.img_gridview_selected);

		// List ids are 1-based while positions are 0-based, so position 0 checks id 1. A taken
		// slot shows its mark and its time view is disabled. Every other cell is re-enabled,
		// because rows are recycled.
		if (listSelect.contains(position+1)) {
			imgselected.setVisibility(View.VISIBLE);
			timeview.setEnabled(false);
		}else{
			timeview.setEnabled(true);
		}
		
		// Unlike the lists, selectid is compared with the 0-based position itself. Cells in
		// listSelect fall through every branch and keep the mark set above; only cells in none of
		// the three sources hide it. Example: listSelect [2], listNewSelect [5] and selectid 0
		// show marks at positions 0, 1 and 4.
		if(position == selectid){
			imgselected.setVisibility(View.VISIBLE);
		}else if(listNewSelect.contains(position+1)){
			imgselected.setVisibility(View.VISIBLE);
		}else if(!listSelect.contains(position+1)){
			imgselected.setVisibility(View.GONE);
		}
		
		return convertView;
	}

}
