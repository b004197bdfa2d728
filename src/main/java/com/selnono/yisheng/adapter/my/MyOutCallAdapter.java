/*
 * Binds a list of OutPatient records to rows that show a time slot label, a type and a price. A
 * view holder is created once per inflated row and stored in the view's tag, so recycled rows skip
 * the id lookups. The time slot is a number, turned into a label through a fixed table built in
 * the constructor.
 */
package com.selnono.yisheng.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.my.OutPatient;

import java.util.List;

public class MyOutCallAdapter extends BaseAdapter{

	private LayoutInflater layoutInflater;
	List<OutPatient> listOutPatient;
	
	String[] timeStrings = null;
	
	
	public MyOutCallAdapter(Context context, List<OutPatient> lists) {
		listOutPatient = lists;
		layoutInflater = LayoutInflater.from(context);
		
		// 21 labels, one per weekday and part of day (morning, afternoon, evening), Monday first.
		// Slot n maps to index n-1, so valid slots run from 1 to 21.
		timeStrings = new String[] { 
				"周一上午","周一下午","周一晚上",
				"周二上午","周二下午","周二晚上",
				"周三上午","周三下午","周三晚上",
				"周四上午","周四下午","周四晚上",
				"周五上午","周五下午","周五晚上",
				"周六上午","周六下午","周六晚上",
				"周日上午","周日下午","周日晚上",};
	}
	
	@Override
	public int getCount() {
		return listOutPatient.size();
	}
	
	@Override
	public Object getItem(int position) {
		return listOutPatient.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = layoutInflater.inflate(R.layout.row_my_out_call, null);
			holder.time = (TextView)convertView.findViewById(R.id.row_my_outcall_time);
			holder.type = (TextView)convertView.findViewById(R.id.row_my_outcall_type);
			holder.money = (TextView)convertView.findViewById(R.id.row_my_outcall_money);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		
		OutPatient op = listOutPatient.get(position);
		
		// A value of 0 or less clears the time text.
		if(op.getOut_call_time() > 0){
			// Worked example: slot 4 gives index 3, the second day's morning label, and slot 21
			// gives index 20, the last label.
			holder.time.setText(timeStrings[op.getOut_call_time()-1]);
		} else {
			holder.time.setText("");
		}
		
		holder.type.setText(op.getOut_patient_type());
		// Concatenating with an empty string turns the price into its text form.
		holder.money.setText(op.getOut_patient_price() + "");
		
		return convertView;
	}
	
	public class GroupHolder{
		public TextView time;
		public TextView type;
		public TextView money;
	}

}
