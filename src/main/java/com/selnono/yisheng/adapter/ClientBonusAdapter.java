/*
 * Shows invitation records as list rows with name, formatted date, status text coloured by a flag,
 * and an icon chosen by action type. updateItem swaps in a new list and refreshes the view. The
 * adapter uses no view holder, so each bind looks up the four child views again.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.net.bean.InvitationList;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.List;

public class ClientBonusAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    List<InvitationList> listInvitation;

    public ClientBonusAdapter(Context content, List<InvitationList> incomelist) {
        inflater = LayoutInflater.from(content);
        listInvitation = incomelist;
    }

    public void updateItem(List<InvitationList> newitem) {
        listInvitation = newitem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listInvitation.size();
    }

    @Override
    public Object getItem(int position) {
        return listInvitation.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, so ids are unique only within the current list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_client_bonus, parent, false);
        }

        TextView tvname = (TextView) convertView.findViewById(R.id.row_bonus_name);
        TextView tvtime = (TextView) convertView.findViewById(R.id.row_bonus_time);
        TextView tvstatus = (TextView) convertView.findViewById(R.id.row_bonus_status);
        ImageView usertype = (ImageView) convertView.findViewById(R.id.usertype);

        tvname.setText(listInvitation.get(position).getName());

        // The date is a numeric string of seconds scaled to milliseconds, so "86400" becomes
        // 86,400,000. A null, empty or non-positive value shows a dash, and non-numeric text would
        // throw NumberFormatException from parseLong.
        if (!CommonUtils.stringIsNullOrEmpty(listInvitation.get(position).getDate())) {
            long time = Long.parseLong(listInvitation.get(position).getDate()) * 1000;

            if (time > 0) {
                tvtime.setText(CommonUtils.getFormatCurrnetTime(time, "MM月dd日"));
            } else {
                tvtime.setText("—");
            }
        } else {
            tvtime.setText("—");
        }

        tvstatus.setText(listInvitation.get(position).getStatus());
        // A color flag of 1 gives the status the highlight colour; any other value uses the dark
        // default.
        if (listInvitation.get(position).getColor() == 1) {
            tvstatus.setTextColor(Color.parseColor("#f24112"));
        } else {
            tvstatus.setTextColor(Color.parseColor("#303030"));
        }

        int actiontype = listInvitation.get(position).getActionType();
        // Action type 0 uses the chat_doc drawable and any other value uses chat_client, set as
        // the background rather than the image.
        if (actiontype == 0) {
            usertype.setBackgroundResource(R.drawable.chat_doc);
        } else {
            usertype.setBackgroundResource(R.drawable.chat_client);
        }

        return convertView;
    }
}
