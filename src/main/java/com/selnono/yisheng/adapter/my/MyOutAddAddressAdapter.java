/*
 * Renders a list of address strings as rows with a title, a check mark and a divider. The
 * constructor fixes both the list and the one string to mark, and UpdateItems swaps the list and
 * asks the view to redraw. Each getView call inflates a row only when no recycled view is given.
 * It then looks up the row's views by id and sets the text, check mark and divider for that
 * position.
 */
package com.selnono.yisheng.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnono.yisheng.R;

import java.util.List;

public class MyOutAddAddressAdapter extends BaseAdapter {
	
	Context ctx;
	List<String> titles;
	
	/**
	 * The entry equal to this string gets the check mark. It is set only in the constructor, so
	 * UpdateItems never changes which address is marked.
	 */
	String ads_select;

	public MyOutAddAddressAdapter(Context context, List<String> tils,String ads_select) {
		this.ctx = context;
		this.titles = tils;
		this.ads_select = ads_select;
	}

	@Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void UpdateItems(List<String> its) {
		this.titles = its;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.row_my_out_address,
					null);
		}
		RelativeLayout layout = (RelativeLayout)convertView.findViewById(R.id.my_out_address_rl);
		TextView tvtitle = (TextView) convertView.findViewById(R.id.my_out_address_txt);
		ImageView imgselect = (ImageView)convertView.findViewById(R.id.img_gridview_selected);
		tvtitle.setText(titles.get(position));
		
		// The match calls equals on the list entry, so entries must be non-null; a null ads_select
		// simply marks nothing. Both branches set visibility because a recycled row may still show
		// an earlier mark.
		if(titles.get(position).equals(ads_select)){
			imgselect.setVisibility(View.VISIBLE);
		}else{
			imgselect.setVisibility(View.GONE);
		}
		
		View lineview = convertView.findViewById(R.id.my_out_address_line);
		// The last row hides its divider; with three entries, only position 2 does.
		if (position == this.titles.size() - 1) {
			lineview.setVisibility(View.GONE);
		} else {
			lineview.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
