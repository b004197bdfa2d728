/*
 * Lists DocPerson rows, each with avatar, name, title, and hospital plus department. In select
 * mode every row also gets a checkbox, whose listener adds or removes that row's position in
 * selected. getSelectList turns those positions into strings in the order they were checked.
 * updateItem swaps the list and drops the selection.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 同行列表：头像、姓名、职称、医院科室；选择模式下每行带勾选框，getSelectList 返回选中行的位置
 */
public class GroupDocAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<DocPerson> doclist;
	/**
	 * Fixed at construction and picks the row layout, so rows of the two modes never get mixed by
	 * recycling.
	 */
	private boolean isSelect;
	private BitmapUtils bitmapUtils;
	// 选中的行位置
	private List<Integer> selected = new ArrayList<Integer>();

	public GroupDocAdapter(Context context, List<DocPerson> list, boolean isSelect) {
		this.inflater = LayoutInflater.from(context);
		this.doclist = list;
		this.isSelect = isSelect;
		bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.doc_defualt_avar);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.doc_defualt_avar);
	}

	public void updateItem(List<DocPerson> list) {
		this.doclist = list;
		// Selections are positions, so they go with the old list; otherwise position 2 would mark
		// whichever doctor now sits there.
		selected.clear();
		notifyDataSetChanged();
	}

	/**
	 * 选中行的位置（字符串形式），按选中的先后
	 */
	public List<String> getSelectList() {
		List<String> list = new ArrayList<String>();
		for (Integer i : selected) {
			list.add(String.valueOf(i));
		}
		return list;
	}

	@Override
	public int getCount() {
		return doclist.size();
	}

	@Override
	public Object getItem(int position) {
		return doclist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(isSelect ? R.layout.row_contact_with_checkbox : R.layout.row_contact, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.title = (TextView) convertView.findViewById(R.id.msg_title);
			holder.hospital = (TextView) convertView.findViewById(R.id.msg_hos);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DocPerson dp = doclist.get(position);
		holder.name.setText(dp.real_name);
		holder.title.setText(dp.title);
		// A missing part becomes empty; hospital "A" with no department gives "A ".
		holder.hospital.setText((dp.hospital == null ? "" : dp.hospital) + " " + (dp.department == null ? "" : dp.department));
		// With no logo the default is set directly; otherwise bitmapUtils shows its loading image
		// until the logo arrives.
		if (CommonUtils.stringIsNullOrEmpty(dp.logo)) {
			holder.avatar.setImageResource(R.drawable.doc_defualt_avar);
		} else {
			bitmapUtils.display(holder.avatar, dp.logo);
		}
		if (isSelect) {
			// Cleared before setChecked so restoring a recycled row's state does not fire the
			// previous row's listener and change the wrong position.
			holder.checkBox.setOnCheckedChangeListener(null);
			holder.checkBox.setChecked(selected.contains(position));
			holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The contains check keeps duplicates out of selected.
						if (!selected.contains(position))
							selected.add(position);
					} else {
						// Integer.valueOf makes this remove(Object), which removes the value,
						// instead of remove(int), which would drop the element at that index.
						selected.remove(Integer.valueOf(position));
					}
				}
			});
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView title;
		TextView hospital;
		CheckBox checkBox;
	}
}
