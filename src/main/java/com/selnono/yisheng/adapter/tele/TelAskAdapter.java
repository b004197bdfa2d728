/*
 * Renders telephone consultation orders, each row showing the service time, patient avatar, name,
 * age, province and order status. Service times and patient birthdays arrive in seconds and are
 * multiplied by 1000 into milliseconds before formatting or comparison. Paid orders also show a
 * day, hour and minute countdown to the service time. The countdown is computed from the clock at
 * bind time, so it changes only when the list redraws.
 */
package com.selnono.yisheng.adapter.tele;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.R;
import com.selnono.yisheng.enums.OrderStatusEnum;
import com.selnono.yisheng.net.bean.tele.TeleSeachOrder;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TelAskAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    List<TeleSeachOrder> listOrder;
    /**
     * The pattern gives a two-digit day of month, then 日, the weekday name, the AM/PM marker and a
     * 24-hour time, all in the device locale.
     */
    SimpleDateFormat dateFm = new SimpleDateFormat("dd日EEEaaHH:mm", Locale.getDefault());
    BitmapUtils bitmapUtils;

    public TelAskAdapter(Context content, List<TeleSeachOrder> list) {
        inflater = LayoutInflater.from(content);
        listOrder = list;
        bitmapUtils = BitmapHelp.getBitmapUtils();
        // Configures the instance returned by BitmapHelp to show the default avatar while loading.
        // It also decodes bitmaps as RGB_565, which uses two bytes per pixel.
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_avatar);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    public void updateItem(List<TeleSeachOrder> list) {
        listOrder = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listOrder.size();
    }

    @Override
    public Object getItem(int position) {
        return listOrder.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against parent with attachToRoot false keeps the layout params from the
            // row XML without adding the row to the list.
            convertView = inflater.inflate(R.layout.row_tele_ask, parent, false);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.orderTime = (TextView) convertView.findViewById(R.id.row_tele_time);
            holder.logo = (ImageView) convertView.findViewById(R.id.row_tele_logo);
            holder.name = (TextView) convertView.findViewById(R.id.row_tele_name);
            holder.age = (TextView) convertView.findViewById(R.id.row_tele_age);
            holder.ads = (TextView) convertView.findViewById(R.id.row_tele_ads);
            holder.llbackTime = (LinearLayout) convertView.findViewById(R.id.row_tele_backtime);
            holder.backday = (TextView) convertView.findViewById(R.id.row_tele_backday);
            holder.backhour = (TextView) convertView.findViewById(R.id.row_tele_backhour);
            holder.backmin = (TextView) convertView.findViewById(R.id.row_tele_backmin);
            holder.status = (TextView) convertView.findViewById(R.id.row_tele_status);
            convertView.setTag(holder);
        }
        TeleSeachOrder orderinfo = listOrder.get(position);

        // Seconds become milliseconds, and the long literal keeps the multiplication in long
        // arithmetic.
        holder.orderTime.setText(dateFm.format(orderinfo.getService_time() * 1000L));
        bitmapUtils.display(holder.logo, orderinfo.getPatient_info().logo);
        holder.name.setText(orderinfo.getPatient_info().real_name);
        Date date = new Date(orderinfo.getPatient_info().birthday * 1000L);//秒
        // The age comes from CommonUtils.getAge, using the birthday and the current time, and is
        // shown as plain digits.
        int age = CommonUtils.getAge(date, new Date(System.currentTimeMillis()));
        holder.age.setText(new StringBuilder(String.valueOf(age)).toString());
        // A sex value of 0 gets the girl-styled background, and any other value gets the
        // boy-styled one.
        if (orderinfo.getPatient_info().sex == 0) {
            holder.age.setBackgroundResource(R.drawable.group_sexgril_shape);
        } else {
            holder.age.setBackgroundResource(R.drawable.group_sexboy_shape);
        }
        holder.ads.setText(orderinfo.getPatient_info().province);
        // Only paid and completed orders set the status and countdown. Any other status clears the
        // status text and hides the countdown.
        if (orderinfo.getOrder_status() == OrderStatusEnum.已付款.getIndex()) {
            holder.status.setText("已付款");
            holder.llbackTime.setVisibility(View.VISIBLE);
            // Once the service time is reached or passed, the countdown is frozen at 00 00 00.
            // Those fields use group_time_shape backgrounds instead of the yellow shape.
            if (orderinfo.getService_time() * 1000L <= System.currentTimeMillis()) {
                holder.backday.setBackgroundResource(R.drawable.group_time_shape);
                holder.backhour.setBackgroundResource(R.drawable.group_time_shape);
                holder.backmin.setBackgroundResource(R.drawable.group_time_shape);
                holder.backday.setText("00");
                holder.backhour.setText("00");
                holder.backmin.setText("00");
            } else {
                holder.backday.setBackgroundResource(R.drawable.group_yellow_shape);
                holder.backhour.setBackgroundResource(R.drawable.group_yellow_shape);
                holder.backmin.setBackgroundResource(R.drawable.group_yellow_shape);
                Date d1 = new Date(orderinfo.getService_time() * 1000L);
                Date d2 = new Date(System.currentTimeMillis());
                long diff = d1.getTime() - d2.getTime();
                // Splits the remaining milliseconds into whole days, then leftover hours, then
                // leftover minutes, dropping the seconds. For example, a diff of 90,061,000 ms
                // gives day 1, hours 1 and minutes 1, shown as 01 01 01.
                long day = diff / (24 * 60 * 60 * 1000);
                int hours = (int) ((diff - day
                        * (24 * 60 * 60 * 1000)) / (60 * 60 * 1000));
                int minutes = (int) ((diff - day
                        * (24 * 60 * 60 * 1000) - hours * (60 * 60 * 1000)) / (60 * 1000));
                String dayString = String.valueOf(day);
                // Single digits are padded to two. A day count of 100 or more stays at three
                // digits, because only length 1 is padded.
                if (dayString.length() == 1) {
                    dayString = "0".concat(dayString);
                }
                String huorString = String.valueOf(hours);
                if (huorString.length() == 1) {
                    huorString = "0".concat(huorString);
                }
                String minuteString = String.valueOf(minutes);
                if (minuteString.length() == 1) {
                    minuteString = "0".concat(minuteString);
                }
                holder.backday.setText(dayString);
                holder.backhour.setText(huorString);
                holder.backmin.setText(minuteString);
            }

        } else if (orderinfo.getOrder_status() == OrderStatusEnum.已完成.getIndex()) {
            holder.status.setText("已完成");
            // Completed orders show their label but hide the countdown.
            holder.llbackTime.setVisibility(View.GONE);
        } else {
            holder.status.setText("");
            holder.llbackTime.setVisibility(View.GONE);
        }


        return convertView;
    }

    /**
     * Cached in the row tag, with one field per view looked up from row_tele_ask.
     */
    public class ViewHolder {
        public TextView orderTime;
        public ImageView logo;
        public TextView name;
        public TextView age;
        public TextView ads;
        public LinearLayout llbackTime;
        public TextView backday;
        public TextView backhour;
        public TextView backmin;

        public TextView status;
    }
}
