/*
 * Binds ClientPerson records to rows with an avatar, name, sex icon and age. Each inflated row
 * gets a ViewHolder stored in its tag, and the holder field only carries the one for the row being
 * bound. Avatars load through the shared BitmapUtils from BitmapHelp, and the age is worked out at
 * bind time from the stored birthday.
 */
package com.selnono.yisheng.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.Date;
import java.util.List;

public class my_funs_adapter extends BaseAdapter {
	
	LayoutInflater inflater;
	ViewHolder holder;
	
	BitmapUtils bitmapUtils;
	
	List<ClientPerson> cpList;
	
	public my_funs_adapter(Context content,List<ClientPerson> cp) {
		inflater = LayoutInflater.from(content);
		
		bitmapUtils = BitmapHelp.getBitmapUtils();
		
		cpList = cp;
	}
	
	@Override
	public int getCount() {
		return cpList.size();
	}
	
	@Override
	public Object getItem(int position) {
		return cpList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.row_contact_funs, null);
		}
		// The tag check replaces the usual null-convertView branch, so both a freshly inflated row
		// and a recycled one without a holder get one.
		holder = (ViewHolder)convertView.getTag();
		if(holder == null){
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.row_funs_name);
			holder.age = (TextView)convertView.findViewById(R.id.row_funs_age);
			holder.imFuns = (ImageView)convertView.findViewById(R.id.row_funs_logo);
			holder.sex = (ImageView)convertView.findViewById(R.id.my_qrcode_sex);
			
			convertView.setTag(holder);
		}
		
		// With an empty logo the avatar view is cleared.
		if(!CommonUtils.stringIsNullOrEmpty(cpList.get(position).logo)){
			//加载网络图片
			bitmapUtils.display(holder.imFuns, cpList.get(position).logo);
		}else{
			// Clearing is needed because a recycled row would otherwise keep the previous person's
			// avatar.
			holder.imFuns.setImageDrawable(null);
		}
		
		holder.name.setText(cpList.get(position).real_name);
		
		//1表示男2表示女
		holder.sex.setImageResource(cpList.get(position).sex == 1 ?R.drawable.my_qrcode_boy:R.drawable.my_qrcode_girl);
		
		// birthday is in seconds, so it is scaled to milliseconds; for example, 1000000000 seconds
		// becomes 1000000000000 ms. The 1000L literal keeps the product in long arithmetic.
		Date date = new Date(cpList.get(position).birthday*1000L);
		// Age is measured against the current time on every bind, so it follows the clock rather
		// than a stored value.
		int age = CommonUtils.getAge(date, new Date(System.currentTimeMillis()));
		holder.age.setText(age + "");
		
		return convertView;
	}
	
	public class ViewHolder{
		public TextView name;
		public TextView age;
		public ImageView imFuns;
		public ImageView sex;
	}

}
