/*
 * Binds a list of PicAnswer consultations to list rows, each built only from the item's first
 * answer. A row shows a type label, a text line, a time line and an optional image grid. getView
 * reuses inflated rows through GroupHolder, picks the label from chat_type and source_type, and
 * then hands the row to handleSystemAnser for source types 10 and 4 or to handleDefaultAnswer for
 * everything else. updateItem swaps in a new list and redraws, and StartGallyView turns file names
 * into server URLs and opens the image gallery.
 */
package com.selnono.yisheng.ui.fragment.clientfragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.DateUtils;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.HorizontalListViewAdapter;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClientConsultAdapter extends BaseAdapter {
	/**
	 * The list passed in is stored as is, so getCount and getItem read the caller's list directly.
	 */
	List<PicAnswer> palist;
	Context context;
	private LayoutInflater layoutInflater;

	public ClientConsultAdapter(Context context, List<PicAnswer> lists) {
		palist = lists;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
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

	public void updateItem(List<PicAnswer> lists) {
		palist = lists;
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GroupHolder holder;
		// A new row is inflated only when there is no view to recycle; a recycled row keeps its
		// GroupHolder in the tag.
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = layoutInflater.inflate(
					R.layout.row_pat_consult_chat, null);
			holder.illness = (TextView) convertView
					.findViewById(R.id.pat_consult_chat_illness);
			holder.imageGridView = (ExpandGridView) convertView
					.findViewById(R.id.pictxt_chat_c_grid);
			holder.time = (TextView) convertView
					.findViewById(R.id.pat_consult_chat_time);
			holder.picStatustype = (TextView) convertView
					.findViewById(R.id.pat_consult_chat_type);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// The grid's touch state is reset on every bind, recycled rows included.
		holder.imageGridView.setEnabled(false);
		holder.imageGridView.setPressed(false);
		holder.imageGridView.setClickable(false);

		
		final PicAnswer picAnswer = palist.get(position);
		// chat_type 1 gets one of two labels depending on whether the first answer's source_type
		// is 1; chat_type 2 gets a third label. Any other value sets empty text, which clears a
		// recycled row.
		if (picAnswer.getChat_type() == 1) {
			if (picAnswer.getFirstAnswer().getSource_type() == 1) {
				holder.picStatustype.setText("询问病情");
			} else {
				holder.picStatustype.setText("随访咨询");
			}

		} else if (picAnswer.getChat_type() == 2) {
			holder.picStatustype.setText("粉丝咨询");
		} else {
			holder.picStatustype.setText("");
		}

		// Source types 10 and 4 are shown as system messages with no images; every other type goes
		// through the normal path.
		if (picAnswer.getFirstAnswer().getSource_type() == 10||picAnswer.getFirstAnswer().getSource_type() == 4) {// 系统消息
			handleSystemAnser(holder, picAnswer.getFirstAnswer());
		} else {// 其他的都是普通
			handleDefaultAnswer(holder, picAnswer.getFirstAnswer());
		}
		return convertView;
	}

	/**
	 * Clears both text fields first, then splits the message around the first "(" and the first
	 * ")". For example, "Done(x)later" shows "Done" as the text and "later" as the time, and the
	 * part in brackets is dropped. A message without both marks goes whole into the text field.
	 */
	void handleSystemAnser(GroupHolder holder, PicAnswerDetail answerDetail) {
		holder.imageGridView.setVisibility(View.GONE);
		holder.illness.setVisibility(View.VISIBLE);
		holder.illness.setText("");
		holder.time.setText("");
		if (!CommonUtils.stringIsNullOrEmpty(answerDetail.getMessage())) {
			String sysString = answerDetail.getMessage();
			int startindex = sysString.indexOf("(");
			int endindex = sysString.indexOf(")");
			if (startindex < 0 || endindex <= 0) {
				holder.illness.setText(sysString);
			} else {
				String prefix = sysString.substring(0, startindex);
				String suffix = sysString.substring(endindex + 1);
				holder.illness.setText(prefix);
				holder.time.setText(suffix);
			}
			
			
		}

	}

	/**
	 * Hides the text line when the message is empty, and formats create_time as seconds turned
	 * into milliseconds (×1000L) before DateUtils renders it.
	 */
	void handleDefaultAnswer(GroupHolder holder, PicAnswerDetail answerDetail) {
		if (CommonUtils.stringIsNullOrEmpty(answerDetail.getMessage())) {
			holder.illness.setVisibility(View.GONE);
		} else {
			holder.illness.setVisibility(View.VISIBLE);
		}

		holder.time.setText(DateUtils.getTimestampString(new Date(answerDetail
				.getCreate_time() * 1000L)));
		holder.illness.setText(answerDetail.getMessage());
		// A relate_file of null or at most 3 characters counts as having no attachments, and the
		// grid is hidden.
		if (answerDetail.getRelate_file() == null
				|| answerDetail.getRelate_file().length() <= 3) {
			holder.imageGridView.setVisibility(View.GONE);
			return;
		}
		// relate_file is parsed as a JSON object whose "image" value is itself a JSON array of
		// strings. Values shorter than 4 characters, such as "[]", hide the grid.
		JSONObject object=JSON.parseObject(answerDetail.getRelate_file());
		String imageString=object.getString("image");
		if (imageString == null ||imageString.length()<4) {
			holder.imageGridView.setVisibility(View.GONE);
		}else {
			holder.imageGridView.setVisibility(View.VISIBLE);
			List<String> imagelist = JSON.parseArray(imageString, String.class);
			// A fresh image adapter is built on every bind, so a recycled row never keeps the
			// previous row's images.
			HorizontalListViewAdapter medicalrecorder = new HorizontalListViewAdapter(
					context, imagelist);
			holder.imageGridView.setAdapter(medicalrecorder);
		}
	}

	/**
	 * Maps each name through GetServerPath with argument 0, then starts GallyImageActivity with
	 * the URL list as a JSON string under "URL" and the start index under "PT".
	 */
	void StartGallyView(List<String> md5list, int postion) {
		List<String> urllist = new ArrayList<String>();
		for (String s : md5list) {
			urllist.add(CommonUtils.GetServerPath(s, 0));
		}
		Intent intent = new Intent(context, GallyImageActivity.class);
		intent.putExtra("URL", JSON.toJSONString(urllist));
		intent.putExtra("PT", postion);
		context.startActivity(intent);
	}
	/**
	 * Holds the four views of one row; it is stored as the row's tag so they are looked up only
	 * once per inflated row.
	 */
	public class GroupHolder {

		public TextView picStatustype;

		public TextView time;

		public TextView illness;

		public ExpandGridView imageGridView;

	}
}
