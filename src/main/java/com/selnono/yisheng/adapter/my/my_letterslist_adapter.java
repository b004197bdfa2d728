/*
 * Binds UserLetters to rows with a patient name, date, title and a detail text that can expand and
 * collapse. Holders are cached in each row's tag. Long text first shows five lines tall with a
 * down arrow. Tapping the row container toggles between full height and five lines, and the
 * container's own tag records which state it is in.
 */
package com.selnono.yisheng.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.net.bean.user.UserLetters;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.List;

public class my_letterslist_adapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	List<UserLetters> listLetters;
	
	public my_letterslist_adapter(Context content,List<UserLetters> list) {
		inflater = LayoutInflater.from(content);
		listLetters = list;
	}
	
	@Override
	public int getCount() {
		return listLetters.size();
	}
	
	@Override
	public Object getItem(int position) {
		return listLetters.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.my_row_thanks_letter, null);
		}
		
		holder = (ViewHolder)convertView.getTag();
		if(holder == null){
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.my_row_thanks_name);
			holder.time = (TextView)convertView.findViewById(R.id.my_row_thanks_time);
			holder.thankstip = (TextView)convertView.findViewById(R.id.my_row_thanks_tip);
			holder.introUpDownt= (LinearLayout) convertView.findViewById(R.id.my_row_thanks_total);
			holder.thanksdetail = (TextView)convertView.findViewById(R.id.my_row_thanks_detail);
			holder.imMore = (ImageView)convertView.findViewById(R.id.im_more);
			convertView.setTag(holder);
		}
		
		UserLetters letters = listLetters.get(position);
		
		holder.name.setText(letters.getPatient_name());
		// create_time is in seconds and is scaled to milliseconds before being formatted as
		// year-month-day.
		holder.time.setText(CommonUtils.getFormatCurrnetTime(letters.getCreate_time()*1000L,"yyyy-MM-dd"));//如：2015-03-01
		holder.thankstip.setText(letters.getTitle());
		holder.thanksdetail.setText(letters.getContent());
		
		// Content must be non-null. Text no longer than the threshold from
		// CommonUtils.GetScreenLenSize(5) is shown in full with no arrow. The container is also
		// made non-clickable, so a listener left from an earlier bind of a recycled row cannot
		// fire.
		if (letters.getContent().length()<=CommonUtils.GetScreenLenSize(5)) {
			holder.imMore.setVisibility(View.GONE);
			holder.thanksdetail.setMaxLines(Integer.MAX_VALUE);
			holder.introUpDownt.setClickable(false);
		}else{
			holder.imMore.setVisibility(View.VISIBLE);
			holder.imMore.setImageResource(R.drawable.intro_down);
			holder.thanksdetail.setMaxLines(5);
			
			// Tag 1 means collapsed and 0 means expanded. It is reset to 1 on each bind so a
			// recycled row starts collapsed, in step with setMaxLines(5) above.
			holder.introUpDownt.setTag(1);//设置手动添加的tag标编号
			holder.introUpDownt.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The handler relies on the container's layout: its first child must be the
					// detail TextView and its second the arrow ImageView, or the casts fail.
					LinearLayout LinTop = (LinearLayout) v;
					TextView tip = (TextView) LinTop.getChildAt(0);
					ImageView imtip = (ImageView) LinTop.getChildAt(1);
					// setTag stores an Integer; toString followed by parseInt turns it back into a
					// number.
					int tag = Integer.parseInt(v.getTag().toString());
					
					// From collapsed, the text goes to full height with an up arrow; from
					// expanded, it goes back to five lines with a down arrow.
					if (tag==1) {
						tip.setMaxLines(Integer.MAX_VALUE);
						imtip.setImageResource(R.drawable.intro_up);
						v.setTag(0);
						
					}else{							
						v.setTag(1);
						tip.setMaxLines(5);
						imtip.setImageResource(R.drawable.intro_down);
					}
				}
			});
			
			
		}
		
		return convertView;
	}
	
	private ViewHolder holder;
	boolean expandmode = false;
	public class ViewHolder{
		public TextView name;
		public TextView time;
		public TextView thankstip;
		public TextView thanksdetail;
		public ImageView imMore;
		public LinearLayout introUpDownt;
	}

}
