/*
 * Shows AdresBack names, with a header letter above the first row of each run of equal non-empty
 * headers. A letter appears once only when the list is sorted by header. getSections collects the
 * distinct non-empty headers in order of first appearance, and rebuilds them on every call.
 * getPositionForSection and getSectionForPosition map between those sections and rows for the
 * index bar.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.net.bean.AdresBack;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One name per row for the level pickers (city, hospital, department, title, bank ...). Rows that
 * carry a header letter show it above the first row of that letter; the letters are the sections
 * the side index bar scrolls to.
 */
public class Simple_list_adapter extends BaseAdapter implements SectionIndexer {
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
		// A null list counts as empty.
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
	public Object[] getSections() {
		List<String> letters = new ArrayList<String>();
		for (int i = 0; i < getCount(); i++) {
			// Headers A, A, B, "", C give the sections [A, B, C].
			String letter = list.get(i).getHeaderString();
			if (!CommonUtils.stringIsNullOrEmpty(letter) && !letters.contains(letter)) {
				letters.add(letter);
			}
		}
		return letters.toArray();
	}

	@Override
	public int getPositionForSection(int section) {
		Object[] letters = getSections();
		// Returns the first row whose header equals the section's letter. With sections [A, B, C],
		// section 1 gives the first B row; a section out of range or without a match gives 0.
		for (int i = 0; section < letters.length && i < getCount(); i++) {
			if (letters[section].equals(list.get(i).getHeaderString())) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public int getSectionForPosition(int position) {
		// indexOf gives -1 for a row with no header, and max turns that into section 0.
		return Math.max(0, Arrays.asList(getSections()).indexOf(list.get(position).getHeaderString()));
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
		// Headers A, A, B show A on row 0 and B on row 2 only.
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
