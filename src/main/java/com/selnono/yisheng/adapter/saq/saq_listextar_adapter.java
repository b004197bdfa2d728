/*
 * Backs an expandable list where each group row shows a title and its reply count, and each group
 * has exactly one child row of four image buttons. Titles and counts live in two parallel lists
 * read by the same group index, so they must stay equal in length and aligned. Clicks on the child
 * buttons go through the public OnSaqItemClick field, which receives the group position and an
 * action code. With no delegate assigned, the clicks are only logged.
 */
package com.selnono.yisheng.adapter.saq;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;

import java.util.ArrayList;
import java.util.List;

public class saq_listextar_adapter extends BaseExpandableListAdapter {

    /**
     * Used only in the constructor to obtain the LayoutInflater.
     */
    Context ctx;
    LayoutInflater mInflater;
    /**
     * Both lists are stored by reference rather than copied, both by the constructor and by
     * updateItem. RemoveItem therefore also shrinks the caller's lists, and getGroupView reads the
     * count at the same index as the title.
     */
    List<String> saqtitle = new ArrayList<String>();
    List<Integer> saqanswercount = new ArrayList<Integer>();


    public saq_listextar_adapter(Context content, List<String> title, List<Integer> count) {
        ctx = content;
        saqtitle = title;
        saqanswercount = count;
        mInflater = LayoutInflater.from(ctx);
    }

    /**
     * Swaps in new lists and redraws. Both lists need the same size, or getGroupView fails on
     * indexes past the end of the shorter one.
     */
    public void updateItem(List<String> title, List<Integer> count) {
        saqtitle = title;
        saqanswercount = count;
        this.notifyDataSetChanged();
    }

    public void RemoveItem(int postion) {
        saqtitle.remove(postion);
        // With an int argument, List<Integer>.remove resolves to remove(int index). This drops the
        // count at the same position rather than searching for an equal value.
        saqanswercount.remove(postion);
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return saqtitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Every group has a single child, which is the row of action buttons.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return saqtitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            holder = new GroupHolder();
            // A row is inflated only the first time. Recycled rows reuse the GroupHolder stored in
            // the tag and skip the findViewById lookups.
            convertView = mInflater.inflate(R.layout.row_saq_listgroup, null);
            holder.title = (TextView) convertView.findViewById(R.id.saq_row_txt);
            holder.aswerlen = (TextView) convertView.findViewById(R.id.saq_row_msg);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        holder.title.setText(saqtitle.get(groupPosition));
        // The count is followed by the reply label, so a count of 3 is shown as "3 回复".
        holder.aswerlen.setText(String.valueOf(saqanswercount.get(groupPosition)) + " 回复");
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;
        if (convertView == null) {
            holder = new ChildHolder();
            convertView = mInflater.inflate(R.layout.row_saq_listchild, null);
            holder.imageCopy = (ImageView) convertView.findViewById(R.id.saq_row_copy);
            holder.imageSend = (ImageView) convertView.findViewById(R.id.saq_row_send);
            holder.imageAnswer = (ImageView) convertView.findViewById(R.id.saq_row_anwser);
            holder.imageDel = (ImageView) convertView.findViewById(R.id.saq_row_del);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Tags and listeners are reassigned on every call because a recycled child row may have
        // belonged to another group. Each handler reads the position back from the view tag when
        // the click happens.
        holder.imageCopy.setTag(groupPosition);
        holder.imageCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("saq", "copy");
                // The action codes are 1 for copy, 2 for send, 3 for answer and 4 for delete. If
                // no delegate is set, the click is only logged.
                int pint = Integer.parseInt(v.getTag().toString());
                if (OnSaqItemClick != null) {
                    OnSaqItemClick.clickpostion(pint, 1);
                }
            }
        });
        holder.imageSend.setTag(groupPosition);
        holder.imageSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("saq", "send");
                int pint = Integer.parseInt(v.getTag().toString());
                if (OnSaqItemClick != null) {
                    OnSaqItemClick.clickpostion(pint, 2);
                }
            }
        });
        holder.imageAnswer.setTag(groupPosition);
        holder.imageAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("saq", "answer");
                int pint = Integer.parseInt(v.getTag().toString());
                if (OnSaqItemClick != null) {
                    OnSaqItemClick.clickpostion(pint, 3);
                }
            }
        });
        holder.imageDel.setTag(groupPosition);
        holder.imageDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.i("saq", "del");
                int pint = Integer.parseInt(v.getTag().toString());
                if (OnSaqItemClick != null) {
                    OnSaqItemClick.clickpostion(pint, 4);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public class GroupHolder {
        TextView title;
        TextView aswerlen;
    }

    public class ChildHolder {
        ImageView imageCopy;
        ImageView imageSend;
        ImageView imageAnswer;
        ImageView imageDel;
    }

    /**
     * Implemented by the list's owner and assigned to OnSaqItemClick. The position is the group
     * index from when the child row was last bound.
     */
    public interface SaqItemclick {
        /**
         * 1拷贝,2发送,3回答,4删除
         *
         * @param postion
         * @param action
         */
        void clickpostion(int postion, int action);
    }

    /**
     * saq点击事件委托
     */
    public SaqItemclick OnSaqItemClick;
}
