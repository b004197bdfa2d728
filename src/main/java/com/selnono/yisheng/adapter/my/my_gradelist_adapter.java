/*
 * Binds Estimate records to rating rows with an avatar, patient name, rating bar and review text.
 * Each Estimate carries the patient's details as a JSON string, which fastjson parses into a
 * ClientPerson on every bind. Avatars go through the Universal Image Loader singleton with one set
 * of options built in the constructor. updateItem swaps the list and redraws.
 */
package com.selnono.yisheng.adapter.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.Estimate;
import com.selnono.yisheng.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class my_gradelist_adapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	List<Estimate> listEstimate;
	
	private DisplayImageOptions options;
	
	public my_gradelist_adapter(Context content,List<Estimate> list) {
		inflater = LayoutInflater.from(content);
		
		listEstimate = list;
		
		// Loading, empty and failed loads all show the same default avatar. Images are cached in
		// memory and on disk and drawn with rounded corners of radius 50.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.client_defualt_avar_help)
		.showImageForEmptyUri(R.drawable.client_defualt_avar_help)
		.showImageOnFail(R.drawable.client_defualt_avar_help).cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(50))
		.build();
	}
	
	@Override
	public int getCount() {
		return listEstimate.size();
	}
	
	@Override
	public Object getItem(int position) {
		return listEstimate.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void updateItem(List<Estimate> lists){
		this.listEstimate = lists;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = inflater.inflate(R.layout.my_row_grade, null);
		}
		holder = (ViewHolder)convertView.getTag();
		if(holder == null){
			holder = new ViewHolder();
			holder.logo = (ImageView)convertView.findViewById(R.id.my_row_grade_logo);
			holder.name = (TextView)convertView.findViewById(R.id.my_row_grade_name);
			holder.Rating = (RatingBar)convertView.findViewById(R.id.my_grade_rating_bar);
			holder.gradeDetails = (TextView)convertView.findViewById(R.id.my_row_grade_details);//评价内容
			convertView.setTag(holder);
		}
		Estimate estimate = listEstimate.get(position);
		// The overall score is passed to the bar unchanged; what one unit means depends on the
		// RatingBar's max and step settings in the layout.
		holder.Rating.setProgress(estimate.getOverall());
		holder.gradeDetails.setText(estimate.getContent());
		
		// patient_info is a JSON string parsed on every bind. When it yields null, the avatar shows
		// the placeholder and the name is cleared.
		ClientPerson cp = JSON.parseObject(estimate.getPatient_info(), ClientPerson.class);
		
		if(cp != null){
		
			if(!CommonUtils.stringIsNullOrEmpty(cp.logo)){
				ImageLoader.getInstance().displayImage(cp.logo, holder.logo,options);
			}else{
				String imgUrl = "drawable://" + R.drawable.client_defualt_avar_help;
				ImageLoader.getInstance().displayImage(imgUrl, holder.logo,options);
			}
			
			holder.name.setText(cp.real_name);
		}else{
			// A null URI falls through to showImageForEmptyUri, so the default avatar appears here
			// too.
			ImageLoader.getInstance().displayImage(null, holder.logo,options);
			holder.name.setText("");
		}
		
		//为空时隐藏
		if(CommonUtils.stringIsNullOrEmpty(estimate.getContent())){
			// Review text is hidden when empty and shown otherwise; both branches are set because
			// rows are recycled.
			holder.gradeDetails.setVisibility(View.GONE);
		}else{
			holder.gradeDetails.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	/**
	 * A shared field, overwritten on every getView with the holder from that row's tag.
	 */
	private ViewHolder holder;
	
	public class ViewHolder{
		public ImageView logo;//左边的头像
		public TextView name; //名字
		public RatingBar Rating;
		public TextView gradeDetails;
	}

}
