package com.selnono.yisheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.net.bean.AdresBack;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.List;

/**
 * One name per row for the level pickers (city, hospital, department, title, bank ...). Rows that
 * carry a header letter show it above the first row of that letter.
 */
public class Simple_list_adapter extends BaseAdapter {
	private Context ctx;
	private List<AdresBack> list;
	int sid;
	int leave;

	public Simple_list_adapter(Context ctx, List<AdresBack> list, int sid, int leave) {
		this.ctx = ctx;
		this.list = list;
		this.sid = sid;
		this.leave = leave;
	}

	public void setlivelid(int leave) {
		this.leave = leave;
	}

	public void updateTips(List<AdresBack> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.simple_list_adapter, parent, false);
		}
		TextView header = (TextView) convertView.findViewById(R.id.sm_lv_tp);
		TextView name = (TextView) convertView.findViewById(R.id.sm_lv_txt);
		AdresBack item = list.get(position);
		name.setText(item.getName());
		String letter = item.getHeaderString();
		if (!CommonUtils.stringIsNullOrEmpty(letter)
				&& (position == 0 || !letter.equals(list.get(position - 1).getHeaderString()))) {
			header.setText(letter);
			header.setVisibility(View.VISIBLE);
		} else {
			header.setVisibility(View.GONE);
		}
		return convertView;
	}
}
