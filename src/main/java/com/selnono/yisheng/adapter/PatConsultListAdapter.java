/*
 * Binds consultation records into list rows: patient avatar and sex/age parsed from a JSON patient
 * string, a status label, a new-message dot, the first answer's text with its images in a grid,
 * and a creation time. Avatars load through the shared ImageLoader with rounded, memory- and
 * disk-cached options and a default placeholder. Rows are recycled through GroupHolder; for a
 * non-null record every holder view is set on each bind, so a recycled row shows nothing from its
 * previous record. updateItem swaps in a new list and redraws.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.ExpandGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Date;
import java.util.List;

public class PatConsultListAdapter extends BaseAdapter {
	/** 数据 */
	List<PicAnswer> palist;

	Context context;
	
	private LayoutInflater layoutInflater;
	
	private DisplayImageOptions options;

	/**
	 * Captured once in the constructor; getFormatTime judges "today" against this moment, not the
	 * time of each bind.
	 */
	private Date currDate;

	public PatConsultListAdapter(Context context,List<PicAnswer> lists) {
		this.palist = lists;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		
		// The same placeholder shows while loading, for an empty URI and on failure;
		// RoundedBitmapDisplayer(50) rounds corners with a 50-pixel radius.
		options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.client_defualt_avar_help)
			.showImageForEmptyUri(R.drawable.client_defualt_avar_help)
			.showImageOnFail(R.drawable.client_defualt_avar_help)
			.cacheInMemory(true)
			.cacheOnDisk(true)  	//缓存到磁盘
			.displayer(new RoundedBitmapDisplayer(50))// 圆角图片
			.build();
		currDate=new Date(System.currentTimeMillis());
	}

	@Override
	public int getCount() {
		return palist.size();
	}

	@Override
	public Object getItem(int position) {
		return palist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateItem(List<PicAnswer> lists){
		this.palist=lists;
		// Replaces the reference instead of merging, then asks the list to rebind its visible
		// rows.
		notifyDataSetChanged();
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = layoutInflater.inflate(R.layout.row_pat_consult_list, null);
			holder.imglogo = (ImageView) convertView.findViewById(R.id.row_pictxt_logo);
			holder.illness = (TextView) convertView.findViewById(R.id.row_pictxt_illness);
			holder.time = (TextView) convertView.findViewById(R.id.pictxt_service_time);
			holder.gridView = (ExpandGridView) convertView.findViewById(R.id.row_pictxt_gridview);
			holder.redPoint = (ImageView) convertView.findViewById(R.id.row_red_point);
			holder.picStatus = (TextView) convertView.findViewById(R.id.row_pictxt_status);
			holder.tvclientname =(TextView) convertView.findViewById(R.id.txt_pictxt_clientname);
			//gridView本身不响应点击
			holder.gridView.setClickable(false);
			holder.gridView.setPressed(false);
			holder.gridView.setEnabled(false);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		
		final PicAnswer picAnswer = palist.get(position);
		if (picAnswer != null) {
			
			/** 用户信息**/
			if(CommonUtils.checkNetString(picAnswer.getPatient_info())){
				// patient_info holds a JSON object that fastjson maps onto ClientPerson's fields.
				ClientPerson cp=JSON.parseObject(picAnswer.getPatient_info(),ClientPerson.class);
				if(!CommonUtils.stringIsNullOrEmpty(cp.logo)){					
					ImageLoader.getInstance().displayImage(cp.logo, holder.imglogo, options);
				}else{
					String imgUrl="drawable://"+R.drawable.client_defualt_avar;
					ImageLoader.getInstance().displayImage(imgUrl, holder.imglogo, options);
				}
				// The name line shows sex and age joined by a space, not the patient's name.
				holder.tvclientname.setText(cp.str_sex+" "+cp.str_age);
			}else{
				ClientPerson cp=new ClientPerson();
				holder.imglogo.setImageResource(R.drawable.client_defualt_avar);
				holder.tvclientname.setText("");
			}
			
			/** 状态 **/
			holder.picStatus.setTextColor(context.getResources().getColor(R.color.gray_txt));
			// Color and text are reset first because only the awaiting-reply branch turns the
			// label blue; otherwise a recycled row could keep blue or stale text.
			holder.picStatus.setText("");
			// Stage codes 3, 5, 6 and 101 win over reply state. Otherwise the last answer's
			// source_type decides: 1 shows replied, 2 shows awaiting reply in blue. Any other
			// value leaves the text empty.
			if (picAnswer.getStage() == 3) {
				holder.picStatus.setText("已完成");
			} else if (picAnswer.getStage() == 5) {
				holder.picStatus.setText("退款中");
			} else if (picAnswer.getStage() == 6) {
				holder.picStatus.setText("已退款");
			} else if(picAnswer.getStage()==101){
				holder.picStatus.setText("已关闭");
			}
			else if (picAnswer.getLastAnswer() != null) {
				if (picAnswer.getLastAnswer().getSource_type() == 1) {
					holder.picStatus.setText("已回复");
				} else if (picAnswer.getLastAnswer().getSource_type() == 2) {
					holder.picStatus.setText("待回复");
					holder.picStatus.setTextColor(context.getResources().getColor(R.color.common_botton_bar_blue));
				}
			}
			/** 新消息标识 **/
			if (picAnswer.isHasNewAnswer()) {
				holder.redPoint.setVisibility(View.VISIBLE);
			}else {
				holder.redPoint.setVisibility(View.GONE);
			}			
			
			/** 问诊内容（取首条病情信息）** 图片 **/
			if (picAnswer.getFirstAnswer() !=null) {
				holder.illness.setText(picAnswer.getFirstAnswer().getMessage());
				//图片内容
				if (CommonUtils.checkNetString(picAnswer.getFirstAnswer().getRelate_file())) {
					// relate_file is a JSON object whose "image" value is a list of URLs; for
					// {"image":["a.jpg","b.jpg"]}, getString returns the array's JSON text and
					// parseArray turns it into two URL strings.
					String imageString = JSON.parseObject(picAnswer.getFirstAnswer().getRelate_file()).getString("image");
					if (CommonUtils.checkNetString(imageString)) {
						holder.gridView.setVisibility(View.VISIBLE);
						List<String> imagelist =JSON.parseArray(imageString, String.class);
						// A fresh adapter is built on every bind, holding just this record's image
						// list.
						HorizontalListViewAdapter medicalrecorder=new HorizontalListViewAdapter(context,imagelist);						
						holder.gridView.setAdapter(medicalrecorder);
					} else {
						holder.gridView.setVisibility(View.GONE);
					}

				}else {
					holder.gridView.setVisibility(View.GONE);
				}				
			} else {
				holder.illness.setText("");
				holder.gridView.setVisibility(View.GONE);
			}
			
			/** 时间 */
			holder.time.setText(getFormatTime(palist.get(position).getCreate_time() * 1000L));
			
		}
		return convertView;
	}

	/**
	 * Compares year, month and day of month using Date's local-time getters; a record from earlier
	 * on the same day as currDate shows only "HH:mm", and anything from another day shows the full
	 * "yyyy-MM-dd HH:mm".
	 */
	String getFormatTime(long curtime) {
		Date fomatdate = new Date(curtime);
		String showtime = "";
		if (fomatdate.getYear() == currDate.getYear() &&fomatdate.getMonth() == currDate.getMonth() &&fomatdate.getDate() == currDate.getDate()) {// 今天的发消息
			showtime = CommonUtils.getFormatCurrnetTime(curtime, "HH:mm");
		} else {// 以前的信息显示日期+时间
			showtime = CommonUtils.getFormatCurrnetTime(curtime,"yyyy-MM-dd HH:mm");
		}
		return showtime;
	}
	
	/**
	 * Cached child views of one row, kept in the row's tag between binds.
	 */
	public class GroupHolder {
		/**客户头像**/
		public ImageView imglogo;
		/**病情内容**/
		public TextView illness;
		/**创建时间**/
		public TextView time;
		/**图片展示**/
		public ExpandGridView gridView;
		/**新消息标识**/
		public ImageView redPoint;
		/**图文状态**/
		public TextView picStatus;
		/**顾客名称**/
		public TextView tvclientname;
	}
}
