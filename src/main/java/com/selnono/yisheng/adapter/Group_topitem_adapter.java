/*
 * Supplies fixed top rows from an array of titles. Row 0 shows a message-center icon with an
 * unread badge, and row 1 shows another icon without a badge. The count is held in notifycout and
 * changed through updateNFCOUNT, which redraws the rows.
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

public class Group_topitem_adapter extends BaseAdapter {
	Context ctx;
	String[] titles;
	int notifycout;

	public Group_topitem_adapter(Context context, String[] tils, int msgcout) {
		ctx = context;
		titles = tils;
		notifycout = msgcout;
	}

	public int getCount() {
		return titles.length;
	}

	public Object getItem(int position) {
		return titles[position];
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only the badge in row 0 depends on the count; the redraw applies it.
	 */
	public void updateNFCOUNT(int ct) {
		notifycout = ct;
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// There is no holder, so the three child views are looked up on every call, whether the
		// row is new or recycled.
		if (v == null) {
			v = LayoutInflater.from(ctx).inflate(R.layout.group_msg_top, null);
		}
		TextView tvtitle = (TextView) v.findViewById(R.id.gp_title);
		ImageView imgview = (ImageView) v.findViewById(R.id.gp_msgcent);
		TextView vcount = (TextView) v.findViewById(R.id.unread_msg_number);
		tvtitle.setText(titles[position]);

		if (position == 0) {
			imgview.setImageResource(R.drawable.group_msgcenter);
			// The badge is hidden for zero or negative counts; 0 hides it and 3 shows "3".
			if (notifycout > 0) {
				vcount.setVisibility(View.VISIBLE);
				vcount.setText(notifycout + "");
			} else {
				vcount.setVisibility(View.GONE);
			}
		} else if (position == 1) {
			imgview.setImageResource(R.drawable.group_xiaomai);
			vcount.setVisibility(View.GONE);
		}
		return v;
	}
}
