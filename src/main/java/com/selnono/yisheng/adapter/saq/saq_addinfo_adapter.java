/*
 * Lists questions, showing each question's title and a description of its type, and highlights at
 * most one selected row. `selectIndex` holds the highlighted position and each bind reads it, so
 * `UpdateSelect` only needs to change it and refresh the list. The last row hides its divider
 * line.
 */
package com.selnono.yisheng.adapter.saq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.Question;
import com.selnono.yisheng.enums.QuestionTypeEnum;

import java.util.List;

public class saq_addinfo_adapter extends BaseAdapter {
	Context ctx;
	/**
	 * A value of -1 means no row is highlighted; it keeps whatever value was last set until
	 * `UpdateSelect` changes it.
	 */
	int selectIndex = -1;
	List<Question> listqus;
	public saq_addinfo_adapter(Context context,List<Question> listitem)
	{
		ctx = context;
		listqus = listitem;
	}
	@Override
	public int getCount() {
		return listqus.size();
	}

	@Override
	public Object getItem(int position) {
		return listqus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	public void UpdateItems(List<Question> its)
	{
		// Keeps the caller's list reference, so later changes to that list show up after the next
		// refresh.
		listqus = its;
		notifyDataSetChanged();
	}
	/**
	 * A value of -1 leaves the current highlight unchanged, refreshes the list and returns false.
	 * Any other index is read from the list first, so an index out of range throws before the
	 * selection changes.
	 */
	public boolean UpdateSelect(int idx)
	{
		if(idx != -1)
		{
			Question question = listqus.get(idx);
			selectIndex = idx;
			notifyDataSetChanged();
			return true;
		}
		notifyDataSetChanged();
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null)
		{
			convertView = LayoutInflater.from(ctx).inflate(R.layout.simple_list_saqtemplate, null);
		}
		RelativeLayout lltotal = (RelativeLayout)convertView.findViewById(R.id.ll_total);
		TextView tvtitle = (TextView)convertView.findViewById(R.id.my_list_txt);
		tvtitle.setText(listqus.get(position).getTitle());
		TextView tvcontent = (TextView)convertView.findViewById(R.id.my_list_msg);
		// The selected row gets a flat color; every other row gets the drawable background.
		if(selectIndex == position)
			lltotal.setBackgroundResource(R.color.item_select);
		else {
			lltotal.setBackgroundResource(R.drawable.bg_item_select);
		}
		
		// Type codes 1 to 6 map to enum descriptions; any other code leaves `tvcontent` holding
		// the text the recycled view last showed.
		switch (listqus.get(position).getQuestion_type()) {
		case 1:
			tvcontent.setText(QuestionTypeEnum.单选.getDescription());
			break;
		case 2:
			tvcontent.setText(QuestionTypeEnum.多选.getDescription());
			break;
		case 3:
			tvcontent.setText(QuestionTypeEnum.单行文本.getDescription());
			break;
		case 4:
			tvcontent.setText(QuestionTypeEnum.多行文本.getDescription());
			break;
		case 5:
			tvcontent.setText(QuestionTypeEnum.图片.getDescription());
			break;
		case 6:
			tvcontent.setText(QuestionTypeEnum.评价.getDescription());
			break;

		default:
			break;
		}
		View lineview = (View)convertView.findViewById(R.id.my_list_line);
		ImageView tvtp = (ImageView)convertView.findViewById(R.id.list_my_tp);
		// The trailing icon is hidden on every row.
		tvtp.setVisibility(View.INVISIBLE);
		// The last row hides its divider, so no line is drawn below the list's end.
		if(position == listqus.size()-1)
		{
			lineview.setVisibility(View.GONE);
		}else {
			lineview.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

}
