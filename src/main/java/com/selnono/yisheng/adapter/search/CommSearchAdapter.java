/*
 * Binds search results to rows with an avatar, a name and an origin line, in one of two modes
 * fixed at construction. Mode 0 expects MDGroups items and chooses the client or the doctor person
 * by type_id. Mode 1 expects ClientPerson items and hides the origin line. Images are loaded
 * through the BitmapUtils returned by BitmapHelp.
 */
package com.selnono.yisheng.adapter.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.List;

public class CommSearchAdapter extends BaseAdapter {
    LayoutInflater inflater;
    ViewHolder holder;
    List<Object> cpList;
    BitmapUtils bitmapUtils;
    /**
     * Decides how getView casts items: 0 means MDGroups and 1 means ClientPerson. The list
     * contents must match the mode, or the cast throws ClassCastException.
     */
    int VIEWTYPE = 0;

    public CommSearchAdapter(Context content, List<Object> cp, int viewtype) {
        inflater = LayoutInflater.from(content);
        bitmapUtils = BitmapHelp.getBitmapUtils();
        cpList = cp;
        VIEWTYPE = viewtype;
    }

    @Override
    public int getCount() {
        return cpList.size();
    }

    @Override
    public Object getItem(int position) {
        return cpList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list reference without copying it, then redraws.
     */
    public void updateItem(List<Object> cp) {
        cpList = cp;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_search_item, null);
        }
        // The holder is read from the tag and created when missing. A row view that arrives
        // without a holder still gets one.
        holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.imFuns = (ImageView) convertView.findViewById(R.id.search_item_logo);
            holder.name = (TextView) convertView.findViewById(R.id.search_item_name);
            holder.details = (TextView) convertView.findViewById(R.id.search_item_detail);
            convertView.setTag(holder);
        }
        if (VIEWTYPE == 0) {
            MDGroups mdperson = (MDGroups) getItem(position);
            // type_id 1 is a follow-up client, shown by the user's own tag when it is non-empty
            // and otherwise by the client's real name. type_id 2 is a peer doctor, shown by real
            // name.
            if (mdperson.type_id == 1) {
                if (!CommonUtils.stringIsNullOrEmpty(mdperson.usertag)) {
                    holder.name.setText(mdperson.usertag);
                } else {
                    holder.name.setText(mdperson.clientPersion.real_name);
                }
                bitmapUtils.display(holder.imFuns, mdperson.clientPersion.logo);
                holder.details.setText("来自：随访");
            } else if (mdperson.type_id == 2) {
                holder.name.setText(mdperson.docPerson.real_name);
                bitmapUtils.display(holder.imFuns, mdperson.docPerson.logo);
                holder.details.setText("来自：同行");
            }
        } else if (VIEWTYPE == 1) {
            ClientPerson cp = (ClientPerson) getItem(position);
            holder.name.setText(cp.real_name);
            bitmapUtils.display(holder.imFuns, cp.logo);
            // Mode 1 hides the detail line, and mode 0 never changes its visibility. Since the
            // mode is fixed for each adapter, rows never switch between the two.
            holder.details.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder
    {

        public ImageView imFuns;

        public TextView name;

        public TextView details;
    }
}
