/*
 * Shows withdrawal records: bank and card tail, the date from update_time, the amount and a status
 * line. Each row's ViewHolder is created on first use and kept in the view's tag, so recycled rows
 * skip the view lookups. The list given to the constructor or to UpdateItem is read directly, and
 * UpdateItem triggers a redraw.
 */
package com.selnono.yisheng.adapter.income;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.income.Drawals;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.List;

public class WithdrawListAdapter extends BaseAdapter {
	Context content;
	ViewHolder holder;
	LayoutInflater inflater;
	List<Drawals> drawalslist;

	public WithdrawListAdapter(Context content, List<Drawals> drawalslist) {
		this.inflater = LayoutInflater.from(content);
		this.drawalslist = drawalslist;
		this.content = content;
	}

	@Override
	public int getCount() {
		return drawalslist.size();
	}

	@Override
	public Object getItem(int position) {
		return drawalslist.get(position);
	}

	public void UpdateItem(List<Drawals> list) {
		this.drawalslist = list;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public class ViewHolder {
		public TextView bank, time, money, lastTime;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_income_withdraw, parent, false);
		}
		// Reading the tag first means a row's holder is set up once, whether the row was just
		// inflated or recycled.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.bank = (TextView) convertView.findViewById(R.id.row_withdraw_bank);
			holder.time = (TextView) convertView.findViewById(R.id.row_withdraw_time);
			holder.money = (TextView) convertView.findViewById(R.id.row_mcount_money);
			holder.lastTime = (TextView) convertView.findViewById(R.id.row_mcount_lasttime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Drawals drawals = drawalslist.get(position);
		// update_time is in seconds, so it is multiplied by 1000 before formatting.
		Long timeLong = Long.parseLong(drawals.getUpdate_time());
		String creatTime = CommonUtils.getFormatCurrnetTime(timeLong * 1000, "yyyy-MM-dd");
		String banknum = drawals.getCard_number();
		if (!CommonUtils.stringIsNullOrEmpty(banknum)) {
			// Show only the last four digits of the card number
			String bankStr = banknum.substring(banknum.length() - 4, banknum.length());
			holder.bank.setText("银行卡:" + drawals.getOpening_address() + "（尾号" + bankStr + ")");
		} else {
			holder.bank.setText("");
		}
		holder.time.setText(creatTime);
		// A fixed .00 is appended to the price, so it is shown as a whole amount.
		holder.money.setText("提现金额:" + drawals.getPrice() + ".00");
		int status = drawals.getStatus();
		// Status 1 shows an expected-arrival message, 2 a success date and 3 a failure message.
		if (status == 1) {
			holder.lastTime.setText("预计到账时间:五个工作日内");
		} else if (status == 2) {
			String sustime;
			// A positive payment_date, in seconds, is used as the success date; otherwise the row
			// falls back to the formatted update_time.
			if (drawals.getPayment_date() > 0) {
				sustime = CommonUtils.getFormatCurrnetTime(drawals.getPayment_date() * 1000, "yyyy-MM-dd");
			} else {
				sustime = creatTime;
			}
			holder.lastTime.setText("提现成功:" + sustime);
		} else if (status == 3) {
			holder.lastTime.setText("提现失败");
		}

		return convertView;
	}
}
