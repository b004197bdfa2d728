/*
 * Backs a settings menu list: each row shows one string from the array and, when a logo bitmap is
 * loaded, shows that bitmap in the row's image view. The logo is read from FileUtils.getBitLogo at
 * construction only when islogo is true. updateLogo reads it again and redraws.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.utils.FileUtils;

public class more_setting_adapter extends BaseAdapter {
	Context ctx;
	String[] items;
	Bitmap bplogo;
	boolean ISLOGO;

	public more_setting_adapter(Context context, String[] listitem, boolean islogo) {
		this.ctx = context;
		this.items = listitem;
		bplogo = islogo ? FileUtils.getBitLogo() : null;
		this.ISLOGO = islogo;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void updateLogo() {
		// Reloads whether or not islogo was set, so a list built without a logo can gain one here.
		bplogo = FileUtils.getBitLogo();
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			// The row is inflated with no parent, so layout parameters on the row's root element
			// are not applied.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.row_more_setting, null);
		}

		TextView tvname = (TextView) convertView.findViewById(R.id.row_more_setting);
		tvname.setText(items[position]);
		ImageView view = (ImageView) convertView.findViewById(R.id.my_list_logo);
		// With a null logo the image view keeps whatever it showed before, such as the image set
		// in its layout.
		if (bplogo != null) {
			view.setImageBitmap(bplogo);
		}

		View lineView = (View) convertView.findViewById(R.id.row_setting_view);
		// The last row has no divider line
		if (position == items.length - 1) {
			lineView.setVisibility(View.GONE);
		} else {
			lineView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
}
