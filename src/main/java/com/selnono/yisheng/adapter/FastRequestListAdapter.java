/*
 * Shows quick-apply entries as text rows, each with an arrow icon that is visible only in action
 * type 2. UpdateItem replaces both the list and the action type, then redraws.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.net.bean.QuickApplyBean;

import java.util.ArrayList;
import java.util.List;

public class FastRequestListAdapter extends BaseAdapter {
	private List<QuickApplyBean> listQA=new ArrayList<QuickApplyBean>();
	private LayoutInflater inflater;
	private int actionType=1;//2 时显示箭头
	/**
	 * A single holder field is reused as scratch for each getView call; it is reassigned from the
	 * row's tag every time, so it never carries data between rows.
	 */
	private ViewHolder holder;
	public FastRequestListAdapter(Context content,List<QuickApplyBean> listQA, int actionType){
		inflater = LayoutInflater.from(content);
		this.listQA=listQA;
		this.actionType=actionType;
	}
	@Override
	public int getCount() {
		return listQA.size();
	}

	@Override
	public Object getItem(int position) {
		return listQA.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void UpdateItem(List<QuickApplyBean> list,int actionType){
		this.listQA =list;
		this.actionType=actionType;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)  convertView = inflater.inflate(R.layout.row_fast_request_list, null);
		// Holders are created only when a row's tag is empty and are then cached on the view,
		// which saves findViewById calls on recycled rows.
		holder=(ViewHolder) convertView.getTag();
		if(holder==null) {
			holder = new ViewHolder();
			holder.fastTxt = (TextView) convertView.findViewById(R.id.row_fast_request_txt);
			holder.jiantou = (ImageView) convertView.findViewById(R.id.row_fast_request_jiantou);
			convertView.setTag(holder);
		}

		holder.fastTxt.setText(listQA.get(position).getContents());
		// Visibility is set on every bind so that a recycled row does not keep the arrow state of
		// the mode it was last drawn in.
		if(actionType ==2 ){
			holder.jiantou.setVisibility(View.VISIBLE);
		}else{
			holder.jiantou.setVisibility(View.GONE);
		}

		return convertView;
	}

	public class ViewHolder {
		public TextView fastTxt;
		public ImageView jiantou;
	}
}
