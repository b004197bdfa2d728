/*
 * Drives an expandable list of titled groups, each with one child holding a three-column
 * ExpandGridView of time options backed by a tele_timeset_child adapter. Selections are kept in
 * timeSetMap, keyed by group position. Each group's child adapter is created once, seeded from
 * that map, and writes its selection back through its timechildclick callback. GetAllSet exposes
 * the live map to the owner, and taps on a group header or its arrow go to the onTimeSetClick
 * delegate with the group position.
 */
package com.selnono.yisheng.adapter.tele;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class tele_timeset_adapter extends BaseExpandableListAdapter {
    List<String> tele_titles = new ArrayList<String>();
    LayoutInflater mInflater;
    /**
     * Maps a group position to its selected items. This is the caller's own map, so callback
     * writes are visible to the caller as well.
     */
    Map<Integer, List<Integer>> timeSetMap = new HashMap<Integer, List<Integer>>();
    /**
     * Child adapters are cached per group position. A group's grid therefore keeps the same
     * adapter, with its state, across collapse, expand and row recycling.
     */
    Map<Integer, tele_timeset_child> childAdapter = new HashMap<Integer, tele_timeset_child>();
    Context content;

    public tele_timeset_adapter(Context ctx, List<String> title, Map<Integer, List<Integer>> timemap) {
        mInflater = LayoutInflater.from(ctx);
        tele_titles = title;
        content = ctx;
        timeSetMap = timemap;
    }

    @Override
    public int getGroupCount() {
        return tele_titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return tele_titles.get(groupPosition);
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

    /**
     * Returns the live map, not a copy. Each edited group holds the list from its latest callback,
     * and other groups hold only what the constructor's map supplied.
     */
    public Map<Integer, List<Integer>> GetAllSet() {
        return timeSetMap;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.row_teltimeset_title, null);
            holder = new GroupViewHolder();
            holder.rowtop = (LinearLayout) convertView.findViewById(R.id.row_timeset_top);
            holder.mGroupName = (TextView) convertView.findViewById(R.id.group_title);
            holder.ibexpand = (ImageButton) convertView.findViewById(R.id.group_expand);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.mGroupName.setText(tele_titles.get(groupPosition));

        // The position is stored under the R.id.row_group_top key on both header views, so the
        // shared listener can read it from either one.
        holder.rowtop.setTag(R.id.row_group_top, groupPosition);
        holder.rowtop.setOnClickListener(itemOnClickListener);
        holder.ibexpand.setTag(R.id.row_group_top, groupPosition);
        holder.ibexpand.setOnClickListener(itemOnClickListener);
        // The arrow drawable follows the expansion state that the list passes in.
        if (isExpanded) {
            holder.ibexpand.setBackgroundResource(R.drawable.group_jiangtou_expand);
        } else {
            holder.ibexpand.setBackgroundResource(R.drawable.group_jiangtou);
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ExpandGridView toolbarGrid;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.tele_time_setting_details, null);
            toolbarGrid = (ExpandGridView) convertView.findViewById(R.id.tele_timeset_gridview);
            // Grid settings are applied only when the child view is first inflated, and recycled
            // views keep them.
            toolbarGrid.setNumColumns(3);
            toolbarGrid.setGravity(Gravity.CENTER);
            toolbarGrid.setHorizontalSpacing(10);
            convertView.setTag(toolbarGrid);
        } else {
            toolbarGrid = (ExpandGridView) convertView.getTag();
        }
        // A group's first render builds its adapter. Later renders reattach the cached adapter to
        // whichever grid view is being reused.
        if (!childAdapter.containsKey(groupPosition)) {
            List<Integer> listcheck = new ArrayList<Integer>();
            // A group absent from timeSetMap starts from an empty selection. That empty list is
            // not put into the map until the callback fires.
            if (timeSetMap.containsKey(groupPosition)) {
                listcheck = timeSetMap.get(groupPosition);
            }
            tele_timeset_child childAdpater = new tele_timeset_child(content, listcheck);
            toolbarGrid.setAdapter(childAdpater);
            toolbarGrid.setTag(groupPosition);
            childAdpater.onTimeChildClick = new tele_timeset_child.timechildclick() {
                @Override
                public void clickpostion(List<Integer> items) {
                    if (timeSetMap.containsKey(groupPosition)) {
                        timeSetMap.remove(groupPosition);
                    }
                    // The list reported by the child adapter replaces the group's entry.
                    timeSetMap.put(groupPosition, items);
                }
            };
            childAdapter.put(groupPosition, childAdpater);
        } else {
            toolbarGrid.setAdapter(childAdapter.get(groupPosition));
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupViewHolder {
        ImageButton ibexpand;
        TextView mGroupName;
        LinearLayout rowtop;
    }

    /**
     * Shared by both header views. The switch on view id sends the arrow button and the header row
     * to the same delegate call, and any other id is ignored.
     */
    View.OnClickListener itemOnClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.group_expand: {
                    int postion = Integer.parseInt(v.getTag(R.id.row_group_top).toString());
                    if (onTimeSetClick != null) {
                        onTimeSetClick.clickpostion(postion);
                    }
                }
                break;
                case R.id.row_timeset_top: {
                    int postion = Integer.parseInt(v.getTag(R.id.row_group_top).toString());
                    if (onTimeSetClick != null) {
                        onTimeSetClick.clickpostion(postion);
                    }
                }
                break;
            }
        }
    };

    /**
     * Receives the group position of a header or arrow tap; it is called only when onTimeSetClick
     * is non-null.
     */
    public interface timesetclick {
        void clickpostion(int postion);
    }

    public timesetclick onTimeSetClick;

}
