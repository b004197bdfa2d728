/*
 * Feeds an ExpandableListView with exactly one group. Its header shows a fixed name and the size
 * of childlist. Its children are ClientPerson rows showing a display name, a formatted date and a
 * rounded avatar. getGroup returns null because the header text comes from unlineGroupName. Rows
 * are recycled through holders kept in view tags, and the header and arrow store the group
 * position in a keyed tag that itemOnClickListener parses and passes to unlineClientClick.
 */
package com.selnono.yisheng.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.VersionUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class Group_UnLineAdaper extends BaseExpandableListAdapter {
	public interface unlineclick {
		void clickpostion(int postion);
	}

	private LayoutInflater mInflater = null;
	private String unlineGroupName;
	private List<ClientPerson> childlist;
	/**
	 * Listener for header and arrow taps; it is checked for null before each use.
	 */
	public unlineclick unlineClientClick;
	public Bitmap defaultBitMap;
	private DisplayImageOptions options;

	public Group_UnLineAdaper(Context content, String gpname,
			List<ClientPerson> chlist) {
		unlineGroupName = gpname;
		childlist = chlist;
		mInflater = (LayoutInflater) content
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Every child shares these avatar options: the default avatar while loading, for an empty
		// URI and on failure, cached in memory and on disk, with corners rounded by a radius of
		// 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
	}

	/**
	 * There is always exactly one group, so groupPosition is 0 in every callback and childlist
	 * backs that group alone.
	 */
	public int getGroupCount() {
		return 1;
	}

	public int getChildrenCount(int groupPosition) {
		return childlist.size();
	}

	public Object getGroup(int groupPosition) {
		return null;
	}

	/**
	 * groupPosition is ignored, since childlist is the only group.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return childlist.get(childPosition);
	}

	public long getGroupId(int groupPosition) {
		return 0;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public boolean hasStableIds() {
		return false;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_group_title, null);
			holder = new GroupViewHolder();
			holder.mGroupName = (TextView) convertView
					.findViewById(R.id.group_title);
			holder.mGroupCount = (TextView) convertView
					.findViewById(R.id.group_count);
			holder.item = (LinearLayout) convertView
					.findViewById(R.id.row_group_top);
			holder.ibexpand = (ImageView) convertView
					.findViewById(R.id.group_expand);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		try {
			holder.mGroupName.setText(unlineGroupName);
			// The count comes straight from childlist; five members show "( 5 )".
			holder.mGroupCount.setText("( " + childlist.size()
					+ " )");
		} catch (IndexOutOfBoundsException e) {
			return convertView;
		}
		// The position is stored under the key R.id.row_group_top on both the header and the
		// arrow, so one listener reads it the same way from either view.
		holder.item.setTag(R.id.row_group_top, groupPosition);
		holder.item.setOnClickListener(itemOnClickListener);

		holder.ibexpand.setTag(R.id.row_group_top, groupPosition);
		holder.ibexpand.setOnClickListener(itemOnClickListener);
		// The arrow drawable is set on every bind, because a recycled header may come from the
		// other state.
		if (isExpanded)
			holder.ibexpand
					.setBackgroundResource(R.drawable.group_jiangtou_expand);
		else
			holder.ibexpand.setBackgroundResource(R.drawable.group_jiangtou);
		return convertView;
	}

	@SuppressLint("NewApi")
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildViewHolder childHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.row_group_item_suifang_noonline, null);
			childHolder = new ChildViewHolder();
			childHolder.mIcon = (ImageView) convertView
					.findViewById(R.id.group_item_logo);
			childHolder.mChildName = (TextView) convertView
					.findViewById(R.id.group_item_name);
			childHolder.mChildTime = (TextView) convertView
					.findViewById(R.id.group_item_time);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		try {
			// This guards only the upper bound; other index failures fall into the empty catch and
			// leave the recycled row unchanged.
			if (childPosition <= childlist.size() - 1) {
				ClientPerson pr = childlist.get(childPosition);
				// A non-empty usertag takes priority over real_name.
				if (!CommonUtils.stringIsNullOrEmpty(pr.usertag)) {
					childHolder.mChildName.setText(pr.usertag);
				} else {
					childHolder.mChildName.setText(pr.real_name);
				}
				// createtime is multiplied by 1000L, so the product is computed in long arithmetic
				// before it is formatted as year-month-day; 1,600,000,000 becomes
				// 1,600,000,000,000. The date sits between fixed prefix and suffix text.
				childHolder.mChildTime.setText("于"
						+ CommonUtils.getFormatCurrnetTime(
								pr.createtime * 1000L, "yyyy-MM-dd")
						+ "邀请");
				if (!CommonUtils.stringIsNullOrEmpty(childlist
						.get(childPosition).logo)) {
					// When the version check passes, the avatar view is switched to a software
					// layer before the rounded image is requested.
					if (VersionUtils.hasIceCreamSandwich())
						childHolder.mIcon.setLayerType(
								View.LAYER_TYPE_SOFTWARE, null);
					ImageLoader.getInstance().displayImage(
							childlist.get(childPosition).logo,
							childHolder.mIcon, options);
				} else {
					// A null URI makes the loader cancel any earlier task for this view and show
					// the empty-URI image. The options set that image to the default avatar, so a
					// recycled row drops its previous avatar.
					ImageLoader.getInstance().displayImage(null,
							childHolder.mIcon, options);
				}
			}
		} catch (IndexOutOfBoundsException e) {
		}
		return convertView;
	}

	private class GroupViewHolder {
		TextView mGroupName;
		TextView mGroupCount;
		LinearLayout item;
		ImageView ibexpand;
	}

	private class ChildViewHolder {
		ImageView mIcon;
		TextView mChildName;
		TextView mChildTime;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	View.OnClickListener itemOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// The header and the arrow both report their keyed position to unlineClientClick; any
			// other id falls through to default.
			switch (v.getId()) {
			case R.id.row_group_top:
				int position = Integer.parseInt(v.getTag(R.id.row_group_top)
						.toString());
				if (unlineClientClick != null)
					unlineClientClick.clickpostion(position);
				break;
			case R.id.group_expand:
				int epposition = Integer.parseInt(v
						.getTag(R.id.row_group_top).toString());
				if (unlineClientClick != null)
					unlineClientClick.clickpostion(epposition);
				break;

			default:
				break;
			}

		}
	};
}
