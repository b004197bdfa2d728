/*
 * Shows one row per income kind. Each row has the kind's name, the paid and unpaid counts, and the
 * price with a leading "+". The divider hides under the last row. updateItem swaps in a new list
 * and refreshes the rows.
 */
package com.selnono.yisheng.adapter.tele;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.tele.IncomeList;

import java.util.List;

/**
 * One row per income kind of the month: its name, the paid and unpaid counts and the amount.
 */
public class TelMyCountAdapter extends BaseAdapter {
	LayoutInflater inflater;
	List<IncomeList> listIncome;

	public TelMyCountAdapter(Context context, List<IncomeList> list) {
		this.inflater = LayoutInflater.from(context);
		this.listIncome = list;
	}

	public void updateItem(List<IncomeList> list) {
		this.listIncome = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return listIncome.size();
	}

	@Override
	public Object getItem(int position) {
		return listIncome.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated against parent without attaching, so the row keeps its layout params.
			convertView = inflater.inflate(R.layout.row_income_mycount, parent, false);
		}
		// Payment 3 and non-payment 1 show "已支付3 未支付1".
		IncomeList income = listIncome.get(position);
		((TextView) convertView.findViewById(R.id.tv_type)).setText(income.getIncome_list());
		((TextView) convertView.findViewById(R.id.row_mcount_time)).setText("已支付" + income.getPayment() + " 未支付"
				+ income.getNon_payment());
		((TextView) convertView.findViewById(R.id.row_mcount_money)).setText("+" + income.getPrice());
		// With 4 rows only position 3 hides the divider; it is set on every bind because rows are
		// recycled.
		convertView.findViewById(R.id.my_view_line).setVisibility(
				position == listIncome.size() - 1 ? View.GONE : View.VISIBLE);
		return convertView;
	}
}
