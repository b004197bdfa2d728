/*
 * Binds the list of picture-and-text consultations, one row per PicAnswer, using a single layout
 * and a cached GroupHolder. Each row parses the patient_info JSON into a ClientPerson for the
 * avatar and name, and derives a type label from chat_type and source_type. It then shows the
 * price, status text, unread dot, first and last messages and a formatted time. The time shows
 * only hours and minutes when it falls on the same day as the adapter's creation date.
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
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.Date;
import java.util.List;

public class PicTxtListAdapter extends BaseAdapter {

	List<PicAnswer> palist;
	private LayoutInflater layoutInflater;

	public BitmapUtils bitmapUtils;

	public class GroupHolder {
		public TextView illness;
		public ImageView imghealth;
		public ImageView imglogo;

		public TextView time;
		public TextView price;
		public TextView imgtypetag;
		public TextView tvclientname;
		public TextView tvlastmsg;
		public TextView picStatus;
		public ImageView redPoint;

	}
	/**
	 * Captured once in the constructor; getFormatTime compares every row against this day, not
	 * against the day the row is bound.
	 */
	private Date currDate;

	public PicTxtListAdapter(Context context, List<PicAnswer> lists) {

		palist = lists;
		layoutInflater = LayoutInflater.from(context);
		bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_avatar);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_avatar);
		
		currDate = new Date(System.currentTimeMillis());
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

	/**
	 * Swaps in the new list by reference and rebinds the visible rows.
	 */
	public void updateItem(List<PicAnswer> lists) {
		palist = lists;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GroupHolder holder;

		if (convertView == null) {
			// 第一次加载（是视图）
			holder = new GroupHolder();
			// 加载布局
			convertView = layoutInflater.inflate(R.layout.row_pictxt_ask, null);
			holder.imglogo = (ImageView) convertView
					.findViewById(R.id.row_pictxt_logo);
			holder.illness = (TextView) convertView
					.findViewById(R.id.row_pictxt_illness);

			holder.time = (TextView) convertView
					.findViewById(R.id.pictxt_service_time);

			holder.price = (TextView) convertView
					.findViewById(R.id.pictxt_service_price);
			holder.imgtypetag = (TextView) convertView
					.findViewById(R.id.txt_pictxt_typetag);
			holder.redPoint = (ImageView) convertView
					.findViewById(R.id.row_red_point);
			holder.picStatus = (TextView) convertView
					.findViewById(R.id.row_pictxt_status);
			holder.tvclientname = (TextView) convertView
					.findViewById(R.id.txt_pictxt_clientname);
			holder.tvlastmsg = (TextView) convertView
					.findViewById(R.id.row_pictxt_lastmsg);

			// 保存视图缓存
			convertView.setTag(holder);
		} else { // 不是第一次加载（是缓存）
			holder = (GroupHolder) convertView.getTag();
		}

		PicAnswer picAnswer = palist.get(position);

		if (picAnswer != null) {

			ClientPerson cp;
			// Without usable patient info an empty ClientPerson is still created, so the
			// last-message branch can read cp.real_name without a null check.
			if (CommonUtils.checkNetString(picAnswer.getPatient_info())) {
				cp = JSON.parseObject(picAnswer.getPatient_info(),
						ClientPerson.class);

				if (!CommonUtils.stringIsNullOrEmpty(cp.logo)) {
					bitmapUtils.display(holder.imglogo, cp.logo);
				} else {
					holder.imglogo
							.setImageResource(R.drawable.client_defualt_avar);
				}

				if (!CommonUtils.stringIsNullOrEmpty(cp.real_name)) {
					holder.tvclientname.setText(cp.real_name);
				} else {
					holder.tvclientname.setText("");
				}

			} else {
				cp = new ClientPerson();
				holder.imglogo.setImageResource(R.drawable.client_defualt_avar);
				holder.tvclientname.setText("");
			}

			// For chat_type 1 the label comes from source_type when it is positive (1, 2 or 3).
			// Otherwise it comes from the first answer, and a first answer from source 1 also
			// swaps the avatar for the doctor's logo.
			if (picAnswer.getChat_type() == 1) {

				if (picAnswer.getSource_type() > 0) {
					if (picAnswer.getSource_type() == 1) {

						holder.imgtypetag.setText("询问病情");
						bitmapUtils.display(holder.imglogo,
								Config.DOC_PERSON.logo);
					} else if (picAnswer.getSource_type() == 2) {
						holder.imgtypetag.setText("患者咨询");

					} else if (picAnswer.getSource_type() == 3) {
						holder.imgtypetag.setText("企业患者");
					}
				} else if (picAnswer.getFirstAnswer() != null
						&& picAnswer.getFirstAnswer().getSource_type() == 1) {
					holder.imgtypetag.setText("询问病情");
					bitmapUtils.display(holder.imglogo, Config.DOC_PERSON.logo);
				} else {
					holder.imgtypetag.setText("患者咨询");
				}

			} else if (picAnswer.getChat_type() == 2) {
				holder.imgtypetag.setText("粉丝咨询");
			}
			// The price shows with a yuan sign only when positive, so 30 becomes ￥30; zero or less
			// shows blank.
			if (picAnswer.getPrice() > 0) {
				holder.price.setText("￥" + picAnswer.getPrice());
			} else {
				holder.price.setText("");
			}

			// Status codes without a label here, such as 1 or 5, leave the text blank.
			if (picAnswer.getChat_status() == 2) {
				holder.picStatus.setText("待评价");
			} else if (picAnswer.getChat_status() == 3) {
				holder.picStatus.setText("已评价");
			} else if (picAnswer.getChat_status() == 4) {
				holder.picStatus.setText("已拒绝");
			} else if (picAnswer.getChat_status() == 6) {
				holder.picStatus.setText("已关闭");
			} else {
				holder.picStatus.setText("");
			}

			if (picAnswer.isHasNewAnswer()) {
				holder.redPoint.setVisibility(View.VISIBLE);
			} else {
				holder.redPoint.setVisibility(View.GONE);
			}

			if (picAnswer.getFirstAnswer() != null) {

				if (picAnswer.getFirstAnswer().getSource_type() == 1) {
					holder.illness.setText("我：" + picAnswer.getFirstAnswer().getMessage());
				} else {
					holder.illness.setText(picAnswer.getFirstAnswer()
						.getMessage());
				}
			} else {
				holder.illness.setText("");
			}

			// The last message is prefixed with 我 for source 1 and with the patient's name for
			// source 2; other sources show it bare.
			if (picAnswer.getLastAnswer() != null) {

				if (picAnswer.getLastAnswer().getSource_type() == 1) {
					holder.tvlastmsg.setText("我："
							+ picAnswer.getLastAnswer().getMessage());
				} else if (picAnswer.getLastAnswer().getSource_type() == 2) {
					holder.tvlastmsg.setText(cp.real_name + "："
							+ picAnswer.getLastAnswer().getMessage());

				} else {
					holder.tvlastmsg.setText(picAnswer.getLastAnswer()
							.getMessage());
				}
			} else {
				holder.tvlastmsg.setText("");
			}
			 
			// create_time is in seconds and is turned into milliseconds before formatting.
			holder.time
					.setText(getFormatTime(palist.get(position).getCreate_time() * 1000L));
		}

		return convertView;
	}
	
	/**
	 * Returns HH:mm when curtime has the same year, month and day as currDate, and MM/dd HH:mm
	 * otherwise. The deprecated Date getters compare these fields in the default time zone.
	 */
	String getFormatTime(long curtime){
		
		Date fomatdate = new Date(curtime);
		
		if(fomatdate.getYear() == currDate.getYear() && 
			fomatdate.getMonth() == currDate.getMonth() && 
			fomatdate.getDate() == currDate.getDate())
			{
			return CommonUtils.getFormatCurrnetTime(curtime,"HH:mm");
			}
		
		return CommonUtils.getFormatCurrnetTime(curtime,"MM/dd HH:mm");
	}
}
