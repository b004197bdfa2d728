/*
 * Lists group names, showing the default group "我的随访" as 默认组. In manage mode (actiontype 0) each
 * deletable row has a button. The button records its position in deletePosition, then opens the
 * confirmation dialog for a result. In pick mode every delete button is hidden.
 */
package com.selnono.yisheng.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.chat.AlertDialog;

import java.util.List;

/**
 * 分组管理列表. In manage mode (actiontype 0) every group but the default "我的随访" has a delete
 * button, which asks for confirmation with request code 123; the activity then reads the group
 * through getDeletePosition(). In pick mode (actiontype 1) rows only show the name.
 */
public class TeamManagerAdapter extends BaseAdapter {
	Context ctx;
	List<String> teams;
	/**
	 * 0 manages and 1 picks; grouptype 1 is the only kind where "我的随访" counts as the default
	 * group.
	 */
	int actiontype;
	int grouptype;
	/**
	 * Stays -1 until a delete button is tapped, and then keeps the last tapped position whether or
	 * not the dialog is confirmed.
	 */
	int deletePosition = -1;

	public TeamManagerAdapter(Context context, List<String> list,
			int actiontype, int grouptype) {
		this.ctx = context;
		this.teams = list;
		this.actiontype = actiontype;
		this.grouptype = grouptype;
	}

	@Override
	public int getCount() {
		return teams.size();
	}

	@Override
	public Object getItem(int position) {
		return teams.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getDeletePosition() {
		return deletePosition;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.simple_list_manager_team, null);
		}
		TextView tvname = (TextView) convertView.findViewById(R.id.team_name);
		ImageButton btnDelete = (ImageButton) convertView
				.findViewById(R.id.group_remove);
		final String name = teams.get(position);
		// With any other grouptype every name shows as it is and every row can be deleted.
		boolean isDefault = grouptype == 1 && "我的随访".equals(name);
		tvname.setText(isDefault ? "默认组" : name);
		if (actiontype == 0 && !isDefault) {
			btnDelete.setVisibility(View.VISIBLE);
			btnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored before the dialog opens because the answer arrives later in the
					// activity, which then reads getDeletePosition.
					deletePosition = position;
					// ctx is cast to Activity to start the dialog, so manage mode needs an
					// Activity context.
					Intent intent = new Intent(ctx, AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", true);
					intent.putExtra("msg", "确定删除分组:" + name + "?组内患者将移到默认组");
					((Activity) ctx).startActivityForResult(intent, 123);
				}
			});
		} else {
			btnDelete.setVisibility(View.GONE);
		}
		return convertView;
	}
}
