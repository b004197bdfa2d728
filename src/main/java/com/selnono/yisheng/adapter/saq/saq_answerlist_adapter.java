/*
 * Lists questionnaire answers, one per row. getView first fills the row from the Answer alone:
 * user name, blank age and area, and the creation time. It then looks up the patient in
 * MDApplication's person cache. With a record it overrides name, avatar, age, sex-coloured age
 * badge and area; without one the avatar is the default and the badge background is cleared.
 */
package com.selnono.yisheng.adapter.saq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.Answer;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.Date;
import java.util.List;

/**
 * 问卷回复列表：每行一位患者的一次回复（头像、姓名、年龄、地区、时间）
 */
public class saq_answerlist_adapter extends BaseAdapter {
	LayoutInflater layoutInflater;
	List<Answer> answers;
	BitmapUtils bitmapUtils;

	public saq_answerlist_adapter(Context content, List<Answer> as) {
		layoutInflater = LayoutInflater.from(content);
		answers = as;
		bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_white);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_white);
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public Object getItem(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.row_saq_answertop, null);
		}
		ImageView imlogo = (ImageView) convertView.findViewById(R.id.rowsaq_logo);
		TextView txtname = (TextView) convertView.findViewById(R.id.rowsaq_name);
		TextView txtage = (TextView) convertView.findViewById(R.id.rowsaq_age);
		TextView txtads = (TextView) convertView.findViewById(R.id.rowsaq_ads);
		TextView txttime = (TextView) convertView.findViewById(R.id.row_saq_time);
		Answer answer = answers.get(position);
		txtname.setText(answer.getUser_name());
		// Blanked before the lookup so a recycled row does not show the previous patient's age and
		// area when this record is missing.
		txtage.setText("");
		txtads.setText("");
		// 回复时间以秒存
		txttime.setText(CommonUtils.getFormatCurrnetTime(answer.getCreate_time() * 1000L, null));
		// Type 1 asks for a patient record, the same type used for pat_ accounts in the
		// conversation list.
		MDGroups mdGroups = MDApplication.getInstance().getPersonInfo(answer.getPatient_id(), 1);
		if (mdGroups != null && mdGroups.clientPersion != null) {
			bitmapUtils.display(imlogo, mdGroups.clientPersion.logo);
			txtname.setText(mdGroups.clientPersion.real_name);
			// sex 1 gets the boy shape, and any other value the girl shape.
			txtage.setBackgroundResource(mdGroups.clientPersion.sex == 1 ? R.drawable.group_sexboy_shape : R.drawable.group_sexgril_shape);
			// birthday is in seconds; the long multiplier keeps the milliseconds from overflowing
			// int, e.g. 700000000 s becomes 700000000000 ms.
			Date date = new Date(mdGroups.clientPersion.birthday * 1000L);
			txtage.setText(String.valueOf(CommonUtils.getAge(date, new Date())));
			// Province and city are joined with no separator.
			txtads.setText(new StringBuilder().append(mdGroups.clientPersion.province).append(mdGroups.clientPersion.city).toString());
		} else {
			imlogo.setImageResource(R.drawable.default_white);
			txtage.setBackgroundResource(0);
		}
		return convertView;
	}
}
