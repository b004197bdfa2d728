/*
 * Binds a list of doctor records into list rows: each row shows name, title, hospital, department
 * and an avatar loaded through bitmapUtils, plus an optional last-login time and one tag button
 * per space-separated specialty word. Rows are recycled through a ViewHolder kept in the row's
 * tag, and a recycled row has its old tag buttons removed before new ones are added. Tapping a row
 * opens MyPreView with the doctor's user id and the whole record serialized to JSON.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ParseException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.FlowLayout2;

import java.util.List;

public class OnLineDocAdapter extends BaseAdapter{
	private Context context;
	public BitmapUtils bitmapUtils;
	
	/**
	 * The list is kept by reference, so getCount, getItem and the click listener all read whatever
	 * it holds at the time of the call.
	 */
	List<DocPerson> doclist;
	int typeid=0;//为0时显示登录时间，否则隐藏
	public OnLineDocAdapter(Context context,  List<DocPerson> objects,int type_id) {
		this.context = context;
		this.doclist = objects;
		this.typeid=type_id;
		bitmapUtils = BitmapHelp.getBitmapUtils();
		// RGB_565 stores 2 bytes per pixel instead of 4, halving avatar memory at the cost of
		// alpha.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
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
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// 每个itemView缓存控件引用
		ViewHolder holder;
		// convertView缓存itemView
		if (convertView == null) {
			holder = new ViewHolder();
			// 将xml布局转换为view
			convertView = View.inflate(context, R.layout.row_onlinedoc, null);
			// findviewbyid
			holder.lintop = (LinearLayout) convertView
					.findViewById(R.id.row_invmsg);
			holder.avator = (ImageView) convertView
					.findViewById(R.id.avatar);
			holder.name = (TextView) convertView
					.findViewById(R.id.name);
			holder.title = (TextView) convertView
					.findViewById(R.id.msg_title);
			holder.hospital = (TextView) convertView
					.findViewById(R.id.msg_hos);
			holder.department = (TextView) convertView
					.findViewById(R.id.online_department);
			holder.time = (TextView) convertView
					.findViewById(R.id.use_time);
			holder.flowLayout=(FlowLayout2) convertView.findViewById(R.id.flow1);
			// itemView记录holder缓存对象
			convertView.setTag(holder);
		} else {
			// getTag从缓存view中获取holder对象
			holder = (ViewHolder) convertView.getTag();
			// Tag buttons are only ever appended, so without this a recycled row would keep the
			// previous doctor's specialties and add the new ones after them.
			holder.flowLayout.removeAllViews();
		}		
		// 设置view控件数据
		DocPerson dp=doclist.get(position);
		
		if (dp!=null) {
			
			holder.name.setText(dp.real_name);
			holder.title.setText(dp.title);
			if(typeid==0){
				// last_login_time is in seconds; the long literal makes the product long, so a
				// value such as 1700000000 becomes 1700000000000 ms without int overflow.
				holder.time.setText(CommonUtils.getFormatCurrnetTime(dp.last_login_time*1000L,"HH:mm"));
			}else{
				holder.time.setVisibility(View.GONE);
			}
			holder.hospital.setText(dp.hospital);
			holder.department.setText(dp.department);
			//处理TAG
			if (dp.specialty != null && dp.specialty.length()>0) {
				// Splitting on one space means two spaces in a row produce an empty string, which
				// becomes an empty tag button.
				String [] specialties = dp.specialty.split(" ");
				for(int i=0;i<specialties.length;i++){
					CreateAddresButton(holder.flowLayout, specialties[i]);	
				}				
			}
			bitmapUtils.display(holder.avator, dp.logo);
			
		}
		// A new listener is attached on every bind and captures this row's position, so the record
		// is fetched again from doclist when the click happens.
		holder.lintop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if(position<0){
						return;
					}
				} catch (ParseException e) {
					return;
				}
				DocPerson dp= doclist.get(position);
				if(dp!=null){
					Intent itAdd=new Intent(context,MyPreView.class);
					itAdd.putExtra("ID", dp.user_id);
					itAdd.putExtra("DOC", JSON.toJSONString(dp));
					context.startActivity(itAdd);
				}
			}
		});
		return convertView;
	}
	/**
	 * 生成擅长标签按钮并加入flowLayout
	 * @param nameString
	 */
	Button CreateAddresButton(FlowLayout2 flowLayout,String nameString) {
		// 添加tag
		Button addresssView = new Button(context);
		// 1、生成按钮
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins takes pixels, so the gap between tags does not scale with screen density.
		layoutParams.setMargins(10, 10, 10, 10);
		addresssView.setLayoutParams(layoutParams);
		addresssView.setClickable(false);
		addresssView.setBackgroundResource(R.drawable.flowlayout_select);

		// 设置文本
		addresssView.setText(nameString);
		// The single-argument setTextSize is in sp, so the tag text follows the user's font scale.
		addresssView.setTextSize(16);
		addresssView.setSingleLine();
		addresssView.setEllipsize(TextUtils.TruncateAt.END);
		addresssView.setTextColor(context.getResources().getColor(R.color.white));
		flowLayout.addView(addresssView);
		// Selected state is set after adding, so a state-based background such as
		// flowlayout_select can draw its selected look.
		addresssView.setSelected(true);
		return addresssView;
	}

	/**
	 * Holds one row's child views so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder {
		LinearLayout lintop;
		/** 用户头像 */
		ImageView avator;
		/** 用户名 */
		TextView name;
		/** 职称 */
		TextView title;
		/** 医院 */
		TextView hospital;
		/** 科室 */
		TextView department;
		/** 登录时间 */
		TextView time;
		/**擅长   grid**/
		public FlowLayout2 flowLayout;
	}

}
