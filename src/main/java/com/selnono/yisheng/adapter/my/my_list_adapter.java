/*
 * Shows a fixed menu of strings, each with an icon from a parallel array of drawable ids and a
 * divider under every row but the last. The constructor loads a logo bitmap from FileUtils only
 * when islogo is true. updateLogo reloads that bitmap and redraws the list.
 */
package com.selnono.yisheng.adapter.my;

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

public class my_list_adapter extends BaseAdapter {

	Context ctx;
	String[] items;
	Bitmap bplogo;
	int[] drawlist;
	
	
	boolean ISLOGO;
	
	
	public my_list_adapter(Context context, String[] listitem, int[] imglist,boolean islogo) {
		this.ctx = context;
		this.items = listitem;
		this.bplogo = islogo?FileUtils.getBitLogo():null;
		// drawlist is indexed by the same position as items, so it needs at least as many entries.
		this.drawlist = imglist;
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
	
	public void updateLogo(){
		
		
		// Reloads whatever FileUtils.getBitLogo returns, even when the adapter was built with
		// islogo false.
		bplogo = FileUtils.getBitLogo();
		notifyDataSetChanged();
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.simple_list_my,
					null);
		}
		TextView tvname = (TextView) convertView.findViewById(R.id.my_list_txt);
		tvname.setText(items[position]);
		ImageView imlogo = (ImageView)convertView.findViewById(R.id.my_list_logo);
		// A row layout without the logo view skips the icon instead of failing.
		if (imlogo!=null) {
			imlogo.setImageDrawable(ctx.getResources().getDrawable(drawlist[position]));
		}
		
		View lineView = convertView.findViewById(R.id.my_list_line);
		
		// With five items, only position 4 hides the divider.
		if (position == (items.length-1)) {
			lineView.setVisibility(View.GONE);
		} else {
			lineView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
}
