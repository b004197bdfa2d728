/*
 * Feeds an expandable list of patient groups. groupitem holds the group names, and groupchild at
 * the same index holds that group's PatList. A group row shows the name, the patient count in
 * brackets and an unread mark when getUnReadSize is above zero. A child row shows tag or name, the
 * unread count and a rounded avatar. Clicks on a header or its arrow go through
 * itemOnClickListener to onGroupClientList, which the owner sets after construction; while it is
 * null these clicks do nothing.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.selnono.yisheng.R;
import com.selnono.yisheng.classoverload.PatList;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 随访患者分组列表: group names matched by index with their patient lists. Every row carries its
 * group index under R.id.group_item_logo and its child index under R.id.group_item_name (-1 on a
 * group row), which the long-press handlers read.
 */
public class GroupPatientAdapter extends BaseExpandableListAdapter {
	/**
	 * The callback receives the clicked group's position.
	 */
	public interface groupclick {
		void clickpostion(int postion);
	}

	Context ctx;
	LayoutInflater mInflater = null;
	List<String> groupitem = new ArrayList<String>();
	/**
	 * Must match groupitem in length and order, since every lookup indexes both lists by the same
	 * group position.
	 */
	List<PatList> groupchild = new ArrayList<PatList>();
	public groupclick onGroupClientList;
	private DisplayImageOptions options;

	public GroupPatientAdapter(Context content, List<String> gpitem,
			List<PatList> gps) {
		ctx = content;
		mInflater = LayoutInflater.from(ctx);
		groupitem = gpitem;
		groupchild = gps;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20))
				.build();
	}

	public int getGroupCount() {
		return groupitem.size();
	}

	public int getChildrenCount(int groupPosition) {
		return groupchild.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groupitem.get(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return groupchild.get(groupPosition).get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_group, null);
			holder = new GroupViewHolder();
			holder.mGroupName = (TextView) convertView
					.findViewById(R.id.group_title);
			holder.mGroupCount = (TextView) convertView
					.findViewById(R.id.group_count);
			holder.mUnread = (TextView) convertView
					.findViewById(R.id.unread_group_item_number);
			holder.item = (LinearLayout) convertView
					.findViewById(R.id.row_group_top);
			holder.ibexpand = (ImageView) convertView
					.findViewById(R.id.group_expand);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// Row tags keyed by view ids. A header of group 2 carries (2, -1), and the third patient
		// of group 2 carries (2, 2), so a handler can tell headers from patients.
		convertView.setTag(R.id.group_item_logo, groupPosition);
		convertView.setTag(R.id.group_item_name, -1);
		// If the lists are out of step, the row is returned with its position tags set but with no
		// new text and no click listeners.
		try {
			// "我的随访" is the default group and shows as 默认组
			String name = groupitem.get(groupPosition);
			holder.mGroupName.setText("我的随访".equals(name) ? "默认组" : name);
			holder.mGroupCount.setText("( "
					+ groupchild.get(groupPosition).size() + " )");
			holder.mUnread.setVisibility(groupchild.get(groupPosition)
					.getUnReadSize() > 0 ? View.VISIBLE : View.GONE);
		} catch (IndexOutOfBoundsException e) {
			return convertView;
		}
		// The same key is read back by itemOnClickListener to find the group.
		holder.item.setTag(R.id.row_group_top, groupPosition);
		holder.item.setOnClickListener(itemOnClickListener);
		holder.ibexpand.setTag(R.id.row_group_top, groupPosition);
		holder.ibexpand.setOnClickListener(itemOnClickListener);
		// Set on every bind because a recycled header may come from a group in the other state.
		if (isExpanded)
			holder.ibexpand
					.setBackgroundResource(R.drawable.group_jiangtou_expand);
		else
			holder.ibexpand.setBackgroundResource(R.drawable.group_jiangtou);
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_group_item, null);
			childHolder = new ChildViewHolder();
			childHolder.mIcon = (ImageView) convertView
					.findViewById(R.id.group_item_logo);
			childHolder.mChildName = (TextView) convertView
					.findViewById(R.id.group_item_name);
			childHolder.mUnread = (TextView) convertView
					.findViewById(R.id.unread_group_item_number);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		convertView.setTag(R.id.group_item_logo, groupPosition);
		convertView.setTag(R.id.group_item_name, childPosition);
		try {
			ClientPerson pr = groupchild.get(groupPosition).get(childPosition);
			// Shows usertag when it is set, otherwise real_name.
			if (!CommonUtils.stringIsNullOrEmpty(pr.usertag)) {
				childHolder.mChildName.setText(pr.usertag);
			} else {
				childHolder.mChildName.setText(pr.real_name);
			}
			if (pr.unreadMsg > 0) {
				childHolder.mUnread.setText(String.valueOf(pr.unreadMsg));
				childHolder.mUnread.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the badge's space, so names stay aligned whether or not a
				// patient has unread messages.
				childHolder.mUnread.setVisibility(View.INVISIBLE);
			}
			// A null or empty logo shows the default avatar via showImageForEmptyUri.
			ImageLoader.getInstance().displayImage(pr.logo,
					childHolder.mIcon, options);
		} catch (IndexOutOfBoundsException e) {
		}
		return convertView;
	}

	private class GroupViewHolder {
		TextView mGroupName;
		TextView mGroupCount;
		TextView mUnread;
		LinearLayout item;
		ImageView ibexpand;
	}

	private class ChildViewHolder {
		ImageView mIcon;
		TextView mChildName;
		TextView mUnread;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * The header and the arrow both report their group position.
	 */
	View.OnClickListener itemOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The tag is the Integer stored in getGroupView, turned back into an int through its
			// string form.
			int position = Integer.parseInt(v.getTag(R.id.row_group_top)
					.toString());
			if (onGroupClientList != null)
				onGroupClientList.clickpostion(position);
		}
	};

}
