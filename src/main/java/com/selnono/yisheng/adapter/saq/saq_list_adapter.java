/*
 * Shows questionnaire titles with their reply counts. Tapping a row's top area expands or
 * collapses a bar of four action icons. `saqtitle`, `saqanswercount` and `extandlist` are parallel
 * lists indexed by row position, so they must keep equal lengths: `updateItem` rebuilds the flags
 * with every row collapsed, and `RemoveItem` removes the same index from all three. Each icon
 * reports its row position and a type code from 1 to 4 to `OnSaqItemClick`.
 */
package com.selnono.yisheng.adapter.saq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;

import java.util.ArrayList;
import java.util.List;

public class saq_list_adapter extends BaseAdapter {
	Context ctx;
	LayoutInflater layout;
	List<String> saqtitle = new ArrayList<String>();
	List<Integer> saqanswercount = new ArrayList<Integer>();
	/**
	 * One flag per title; true means that row's action bar is shown.
	 */
	List<Boolean> extandlist;
	/**
	 * The count list must have an entry for every title index, because `getView` reads it at each
	 * position.
	 */
	public saq_list_adapter(Context content, List<String> title,List<Integer> count)
	{
		ctx = content;
		saqtitle = title;
		saqanswercount = count;
		this.layout = LayoutInflater.from(ctx);
		extandlist = new ArrayList<Boolean>();
		for(String s : saqtitle)
		{
			extandlist.add(false);
		}
	}
	
	@Override
	public int getCount() {
		return saqtitle.size();
	}

	@Override
	public Object getItem(int position) {
		return saqtitle.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Replaces both lists by reference and collapses every row.
	 */
	public void updateItem(List<String> title,List<Integer> count)
	{
		saqtitle = title;
		saqanswercount = count;
		extandlist.clear();
		for(String s : saqtitle)
		{
			extandlist.add(false);
		}
		notifyDataSetChanged();
	}
	/**
	 * With an int argument, `remove` picks the index overload even on the `List<Integer>`. The
	 * lists are the caller's own, so the caller sees these removals.
	 */
	public void RemoveItem(int postion)
	{
		saqtitle.remove(postion);
		saqanswercount.remove(postion);
		extandlist.remove(postion);
		notifyDataSetChanged();
	}
	
		/**
		 * The type codes are 1 for copy, 2 for send, 3 for answer and 4 for delete, matching the
		 * icon listeners below.
		 */
		public interface itemclick{
		 void clickpostion(int position, int type);
	}
		/**
		 * A null listener means icon clicks are only logged.
		 */
		public itemclick OnSaqItemClick;
	public class ViewHolder{
		RelativeLayout rtltop;
		TextView title;
		TextView aswerlen;
		LinearLayout linMore;
		
		ImageView imageCopy;
		ImageView imageSend;
		ImageView imageAnswer;
		ImageView imageDel;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			// Passing the parent with false applies its layout params without attaching the row,
			// which ListView does itself.
			convertView = layout.inflate(R.layout.row_saq_listui,parent,false);
			holder.rtltop = (RelativeLayout) convertView.findViewById(R.id.saq_row_top);
			holder.title = (TextView) convertView.findViewById(R.id.saq_row_txt);
			holder.aswerlen = (TextView) convertView.findViewById(R.id.saq_row_msg);
			holder.linMore = (LinearLayout) convertView.findViewById(R.id.saq_row_linmore);
			holder.imageCopy = (ImageView) convertView.findViewById(R.id.saq_row_copy);
			holder.imageSend = (ImageView) convertView.findViewById(R.id.saq_row_send);
			holder.imageAnswer = (ImageView) convertView.findViewById(R.id.saq_row_anwser);
			holder.imageDel = (ImageView)convertView.findViewById(R.id.saq_row_del);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.title.setText(saqtitle.get(position));
		// The count is followed by a fixed suffix.
		holder.aswerlen.setText(String.valueOf(saqanswercount.get(position))+" 回复");
		if(extandlist.get(position))
		{
			holder.linMore.setVisibility(View.VISIBLE);
		}else {
			holder.linMore.setVisibility(View.GONE);
		}
		//点击列表
		holder.rtltop.setTag(position);
		holder.rtltop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int pint = Integer.parseInt(v.getTag().toString());
				// Toggles only this row; several rows can be expanded at once.
				extandlist.set(pint, !extandlist.get(pint));
				notifyDataSetChanged();
			}
		});
		//复制
		holder.imageCopy.setTag(position);
		holder.imageCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.i("saq", "copy");
				int pint = Integer.parseInt(v.getTag().toString());
				// Each icon handler sends its current tag position and its own type code.
				if(OnSaqItemClick != null)
					OnSaqItemClick.clickpostion(pint, 1);
			}
		});
		//发送给患者
		holder.imageSend.setTag(position);
		holder.imageSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.i("saq", "send");
				int pint = Integer.parseInt(v.getTag().toString());
				if(OnSaqItemClick != null)
					OnSaqItemClick.clickpostion(pint, 2);
			}
		});
		//回复
		holder.imageAnswer.setTag(position);
		holder.imageAnswer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.i("saq", "answer");
				int pint = Integer.parseInt(v.getTag().toString());
				if(OnSaqItemClick != null)
					OnSaqItemClick.clickpostion(pint, 3);
			}
		});

		//删除
		holder.imageDel.setTag(position);
		holder.imageDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.i("saq", "del");
				int pint = Integer.parseInt(v.getTag().toString());
				if(OnSaqItemClick != null)
					OnSaqItemClick.clickpostion(pint, 4);
			}
		});
		return convertView;
	}

}
