/*
 * Feeds a grid-style list in which each mg_mebs record becomes four cells in a row: the weight
 * range, then the before, middle and later surgery values. getCount and getView use the same index
 * arithmetic: position / 4 picks the record and position % 4 picks the cell. Because of this, the
 * two must be changed together.
 */
package com.selnono.yisheng.adapter.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.utils.xlttools.mg_mebs;

import java.util.List;

/**
 * 每行数据占四个单元格：体重范围、术前、术中、术后
 */
public class TJNTableAdapter extends BaseAdapter{
	List<mg_mebs> mebs;
	LayoutInflater inflater;	
	
	public TJNTableAdapter(List<mg_mebs> lists, Context ctx)
	{
		mebs=lists;
		inflater =LayoutInflater.from(ctx);
	}
	@Override
	public int getCount() {
		// Four cells per record, so an empty list gives zero cells and getView is never called.
		return mebs.size()*4;
	}

	@Override
	public Object getItem(int position) {
		return mebs.get(position / 4);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView==null){
			// A recycled view is reused as it is, and only its text and background are reset
			// below.
			convertView = inflater.inflate(R.layout.row_taijn_reference_listview_item, null);
		}
		TextView timeview = (TextView) convertView.findViewById(R.id.tv_gridview_time);
		
		// Example: position 9 gives record 2 and cell 1, so it shows that record's before_surgery
		// value.
		int index=position/4;
		
		mg_mebs meb=mebs.get(index);
		int postion=position%4;
		if (postion==0) {
			timeview.setText(meb.min_weight+"-"+meb.max_weight);
		}else if (postion==1) {
			timeview.setText(meb.before_surgery+"");
		}else if (postion==2) {
			timeview.setText(meb.middle_surgery+"");
		}else if (postion==3) {
			timeview.setText(meb.later_surgery+"");
		}
		
		// 行间交替背景色
		if (index%2==0) {
			// The colour follows the record index, not the cell position, so all four cells of one
			// record share the same background.
			timeview.setBackgroundColor(MDApplication.getInstance()
					.getApplicationContext().getResources()
					.getColor(R.color.white));
		}else {
			timeview.setBackgroundColor(MDApplication.getInstance()
					.getApplicationContext().getResources()
					.getColor(R.color.gray_tjn));
		}
		
		return convertView;
	}

}
