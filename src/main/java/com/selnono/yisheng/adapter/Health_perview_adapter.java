/*
 * Renders health record rows in a list: each row shows an optional self description, a record-type
 * tag, a relative date header and a grid of attached images parsed from a JSON string. getView
 * reuses row views through a ViewHolder kept in the view tag, then calls getStandardDate.
 * getStandardDate writes the static fields timeNumStr and timeDetails, and getView reads them
 * straight after, so the call must come before those reads. The date header is hidden when the row
 * above gives the same label. Tapping an image turns each attachment entry into a server path and
 * opens GallyImageActivity at that image.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.bean.HealthPerview;
import com.selnono.yisheng.net.bean.HealthRelateList;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.List;

public class Health_perview_adapter extends BaseAdapter {

	Context ctx;
	List<HealthPerview> healthList;
	/**
	 * Shared by all instances and refreshed in every constructor; getStandardDate compares a
	 * record's yyyyMMdd date against it to choose 今天 or 昨天.
	 */
	static String today = "";// 当前年月日yyyymmdd

	public Health_perview_adapter(Context content, List<HealthPerview> list) {
		this.ctx = content;
		this.healthList = list;
		this.healthList = list;
		this.bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_white);
		today = CommonUtils.getFormatCurrnetTime(System.currentTimeMillis(), "yyyyMMdd");
	}

	BitmapUtils bitmapUtils;

	@Override
	public int getCount() {
		return healthList.size();
	}

	@Override
	public Object getItem(int position) {
		return healthList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Swaps in the new list reference and triggers a redraw; the list is not copied.
	 */
	public void UpdateItem(List<HealthPerview> lists) {
		this.healthList = lists;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.row_health_document, parent, false);
		}

		// The tag is null only for a freshly inflated row, so the findViewById lookups run once
		// per row view.
		ViewHolder holder = (ViewHolder) convertView.getTag();

		if (holder == null) {
			holder = new ViewHolder();
			holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_row_hh_time);
			holder.time = (TextView) convertView.findViewById(R.id.row_hh_time);
			holder.time2 = (TextView) convertView.findViewById(R.id.row_hh_time2);
			holder.discription = (TextView) convertView.findViewById(R.id.row_hh_discrip);
			holder.hhTag = (TextView) convertView.findViewById(R.id.hh_blue_tag);
			holder.exGridView = (ExpandGridView) convertView.findViewById(R.id.dt_gv_bl);
			holder.exGridView.setClickable(false);
			holder.exGridView.setPressed(false);
			holder.exGridView.setEnabled(false);
			convertView.setTag(holder);

		}
		// The description view takes no space when the text is null or empty.
		if (CommonUtils.stringIsNullOrEmpty(healthList.get(position).getSelf_description())) {
			holder.discription.setVisibility(View.GONE);
		} else {
			holder.discription.setVisibility(View.VISIBLE);
		}
		holder.hhTag.setText(healthList.get(position).getMedical_record_type());

		if (CommonUtils.stringIsNullOrEmpty(healthList.get(position).getMedical_record_type())) {
			holder.hhTag.setVisibility(View.GONE);
		} else {
			holder.hhTag.setVisibility(View.VISIBLE);
		}

		// create_time is in seconds and is scaled to milliseconds; this call also sets the statics
		// read on the next lines.
		String thisTime = getStandardDate((healthList.get(position).getCreate_time() * 1000L));

		holder.time.setText(timeNumStr);

		// For 今天 and 昨天, getStandardDate leaves timeDetails as the previous call set it, so time2
		// is cleared here instead of showing that leftover suffix.
		if ("今天".equals(timeNumStr) || "昨天".equals(timeNumStr)) {
			holder.time2.setText("");
		} else {
			holder.time2.setText(timeDetails);
		}

		// This call overwrites the statics again, which is why time and time2 are filled above it.
		// For example, two records both three days old give 3天前 twice, so the second header
		// becomes INVISIBLE and still keeps its space.
		if (healthList.size() > 1 && position > 0) {
			String lastTime = getStandardDate((healthList.get(position - 1).getCreate_time() * 1000L));
			if (thisTime.equals(lastTime)) {
				holder.timeLayout.setVisibility(View.INVISIBLE);
			} else {
				holder.timeLayout.setVisibility(View.VISIBLE);
			}
		} else {
			holder.timeLayout.setVisibility(View.VISIBLE);
		}

		holder.discription.setText(healthList.get(position).getSelf_description());
		if (healthList.get(position).getRelate_file() != null && healthList.get(position).getRelate_file().length() > 3) {

			// relate_file holds JSON; its medical_record list supplies the image entries shown in
			// the grid.
			final HealthRelateList hl = JSON.parseObject(healthList.get(position).getRelate_file(), HealthRelateList.class);
			if (hl.getMedical_record() != null && hl.getMedical_record().size() > 0) {
				holder.exGridView.setVisibility(View.VISIBLE);
				if (hl.getMedical_record() == null) {
					hl.setMedical_record(new ArrayList<String>());
				}
				GridViewAdapter gridbl = new GridViewAdapter(ctx, hl.getMedical_record());
				holder.exGridView.setAdapter(gridbl);
				holder.exGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						StartGallyView(hl.getMedical_record(), position);
					}
				});
			} else {
				holder.exGridView.setVisibility(View.GONE);
			}

		} else {
			holder.exGridView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Passes the converted paths as a JSON array under URL and the start index under PT.
	 */
	void StartGallyView(List<String> md5list, int postion) {
		List<String> urllist = new ArrayList<String>();
		for (String s : md5list) {
			urllist.add(CommonUtils.GetServerPath(s, 0));
		}
		Intent intent = new Intent(ctx, GallyImageActivity.class);
		intent.putExtra("URL", JSON.toJSONString(urllist));
		intent.putExtra("PT", postion);
		ctx.startActivity(intent);
	}

	public class ViewHolder {
		public TextView time;
		public TextView time2;
		public RelativeLayout timeLayout;
		public TextView discription;
		public TextView hhTag;
		public ExpandGridView exGridView;
	}

	static String timeNumStr;
	static String timeDetails;

	/**
	 * 计算显示的时间,对应于列表显示的时间规则
	 * 
	 * @param timeStr
	 *            创建的时间(毫秒)
	 */
	public static String getStandardDate(long timeStr) {

		long t = System.currentTimeMillis();

		// The first three divisions are whole-number long divisions, and only the last is float.
		// Example: 36 hours is 129,600,000 ms, which becomes 1,500 and then 1.5, and ceil gives 2.
		long day = (long) Math.ceil((t - timeStr) / 24 / 60 / 60 / 1000f);
		// Also covers future times, since day is then zero or negative.
		if (day <= 1) {
			String curday = CommonUtils.getFormatCurrnetTime(timeStr, "yyyyMMdd");
			if (curday.equals(today)) {
				timeNumStr = "今天";
			} else {
				timeNumStr = "昨天";
			}
		} else if (0 < day - 1 && day - 1 <= 7) {
			// Example: day 2 gives day - 1 = 1, so the label is 2天前.
			timeNumStr = day + "";
			timeDetails = "天前";
		} else if (7 < day - 1 && day - 1 <= 30) {
			// Whole-number division: day 20 gives 20 / 7 = 2, so the label is 2周前.
			timeNumStr = (day / 7) + "";
			timeDetails = "周前";
		} else if (30 < day - 1 && day - 1 <= 360) {
			timeNumStr = (day / 30) + "";
			timeDetails = "个月前";
		} else if (360 < day - 1) {
			// Example: day 400 gives 400 / 360 = 1, so the label is 1年前.
			timeNumStr = (day / 360) + "";
			timeDetails = "年前";
		}

		// getView compares these joined strings between neighbouring rows to decide whether to
		// show the header.
		return timeNumStr + timeDetails;
	}
}
