/*
 * Lists referral-center doctors: each row shows a BaseReferralDoc's name, title, hospital,
 * department, acceptance conditions and avatar. The list given to the constructor or to UpdateItem
 * is read directly by getCount, getItem and getView, so the caller owns it and its order sets the
 * row order. Avatars load through the xUtils BitmapUtils set up in the constructor. Rows reuse
 * inflated views through a ViewHolder kept in each view's tag.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.referral.BaseReferralDoc;
import com.selnono.yisheng.utils.BitmapHelp;

import java.util.List;

public class ReferralCenterAdapter extends BaseAdapter {
	BitmapUtils bitmapUtils;
	Context context;
	List<BaseReferralDoc> listReferral;

	public ReferralCenterAdapter(Context context, List<BaseReferralDoc> reflist) {
		this.context = context;
		bitmapUtils = BitmapHelp.getBitmapUtils();
		// RGB_565 uses two bytes per pixel instead of four for ARGB_8888, so avatars take half the
		// memory but lose transparency.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		// This drawable is shown when a logo cannot be loaded.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.doc_defualt_avar);
		listReferral = reflist;

	}

	@Override
	public int getCount() {
		return listReferral.size();
	}

	@Override
	public Object getItem(int position) {
		return listReferral.get(position);
	}

	/**
	 * Swaps in the new list reference without copying it, then notifyDataSetChanged makes the list
	 * view call getCount and getView again against that list.
	 */
	public void UpdateItem(List<BaseReferralDoc> list) {
		listReferral = list;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private class ViewHolder {
		ImageView avator;
		ImageView msg_v;
		TextView name, title, hospital, department, reason;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a freshly inflated row looks up its child views; a recycled row gets the same
		// ViewHolder back from its tag, which skips repeated findViewById calls.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.row_online_referral_center, null);
			holder.avator = (ImageView) convertView.findViewById(R.id.referral_center_logo);
			holder.name = (TextView) convertView.findViewById(R.id.referral_center_name);
			holder.title = (TextView) convertView.findViewById(R.id.referral_center_title);

			holder.hospital = (TextView) convertView.findViewById(R.id.referral_center_hosptail);
			holder.department = (TextView) convertView.findViewById(R.id.referral_center_department);
			holder.msg_v = (ImageView) convertView.findViewById(R.id.referral_center_v);

			holder.reason = (TextView) convertView.findViewById(R.id.referral_center_reason);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		BaseReferralDoc referrdoc = listReferral.get(position);

		holder.name.setText(referrdoc.getReal_name());
		holder.title.setText(referrdoc.getTitle());
		holder.hospital.setText(referrdoc.getHospital());
		holder.department.setText(referrdoc.getDepartment());
		// The contents field is shown after a fixed label.
		holder.reason.setText("接收条件：" + referrdoc.getContents());

		// The avatar is set on every call, so a recycled row never keeps the image of the position
		// it last showed.
		bitmapUtils.display(holder.avator, referrdoc.getLogo());

		return convertView;
	}
}
