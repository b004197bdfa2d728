/*
 * Shows income records as rows of type text, date and amount. getView parses each BaseMyIncome's
 * create_time as a number, formats it as year-month-day through CommonUtils and puts a plus sign
 * before the price. The list given to the constructor or to UpdateItem is used directly. A
 * ViewHolder in each row's tag caches its text views and divider.
 */
package com.selnono.yisheng.adapter.income;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.income.BaseMyIncome;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.List;

public class IncomeListAdapter extends BaseAdapter {
	private ViewHolder holder;
	LayoutInflater inflater;
	List<BaseMyIncome> incomelist;

	public IncomeListAdapter(Context content, List<BaseMyIncome> incomelist) {
		this.inflater = LayoutInflater.from(content);
		this.incomelist = incomelist;
	}

	@Override
	public int getCount() {
		return incomelist.size();
	}

	@Override
	public Object getItem(int position) {
		return incomelist.get(position);
	}

	public void UpdateItem(List<BaseMyIncome> list) {
		this.incomelist = list;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolder {
		public TextView tvtip, tvmonery, tvtime;

		public View line;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.row_income_mycount, parent, false);
			holder.tvtip = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvmonery = (TextView) convertView.findViewById(R.id.row_mcount_money);
			holder.tvtime = (TextView) convertView.findViewById(R.id.row_mcount_time);
			holder.line = convertView.findViewById(R.id.my_view_line);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// create_time is in seconds
		Long timeLong = Long.parseLong(incomelist.get(position).getCreate_time());
		// Long.parseLong throws NumberFormatException on a null or non-numeric value; multiplying
		// by 1000 turns seconds into milliseconds, so 86400 becomes 86400000.
		String creatTime = CommonUtils.getFormatCurrnetTime(timeLong * 1000, "yyyy-MM-dd");
		holder.tvtime.setText(creatTime);
		holder.tvtip.setText(incomelist.get(position).getIncome_list());
		holder.tvmonery.setText("+" + incomelist.get(position).getPrice());
		// The divider is hidden on the last position and shown on all others, so a row that was
		// last and is reused in the middle of the list gets its line back.
		if (position == incomelist.size() - 1) {
			holder.line.setVisibility(View.GONE);
		} else {
			holder.line.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
