/*
 * Feeds an ExpandableListView with named groups of ClientPerson rows. Each group header shows its
 * name and member count, and each child row shows a tag or real name with a rounded avatar. Group
 * names and child lists are parallel lists matched by index, so groupchild.get(i) holds the
 * members of groupitem.get(i). Rows are recycled through holder objects kept as view tags. Each
 * header rebinds its current position into its click targets, and the shared itemOnClickListener
 * reads it back and hands it to onGroupClientList.
 */
package com.selnono.yisheng.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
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

import java.util.ArrayList;
import java.util.List;

public class Group_ExpandListAdapter extends BaseExpandableListAdapter {
	/**
	 * Callback for a tap on a group header or its expand arrow; it receives the group position
	 * read back from the tapped view's keyed tag.
	 */
	public interface groupclick {
		void clickpostion(int postion);
	}

	Context ctx;
	LayoutInflater mInflater = null;
	/**
	 * Parallel to groupchild: index i names the group whose members are groupchild.get(i). The
	 * constructor replaces both defaults with references to the caller's lists, so changes the
	 * caller makes to those lists show after a redraw.
	 */
	List<String> groupitem = new ArrayList<String>();
	List<List<ClientPerson>> groupchild = new ArrayList<List<ClientPerson>>();
	/**
	 * When true, headers other than position 0 show the remove button; it is changed only through
	 * updateEditSate.
	 */
	boolean IsEdit = false;
	public groupclick onGroupClientList;
	private DisplayImageOptions options;

	public Group_ExpandListAdapter(Context content, List<String> gpitem,
			List<List<ClientPerson>> gps) {
		ctx = content;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		groupitem = gpitem;
		groupchild = gps;
		// Every child row shares these avatar options: the default avatar while loading, for an
		// empty URI and on failure, cached in memory and on disk, and drawn with corners rounded
		// by a radius of 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(20)).build();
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

	/**
	 * The position doubles as the id; since hasStableIds returns false, the list does not count on
	 * ids surviving data changes.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Every child reports id 0, so child ids cannot tell rows apart.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public boolean hasStableIds() {
		return false;
	}

	public void updateEditSate(boolean isEdit) {
		IsEdit = isEdit;
		// Redrawing rebinds every visible header, so the remove button's visibility follows the
		// new flag.
		notifyDataSetChanged();
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row brings its holder
		// back from the root tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_group_title, null);
			holder = new GroupViewHolder();
			holder.mGroupName = (TextView) convertView
					.findViewById(R.id.group_title);
			holder.mGroupCount = (TextView) convertView
					.findViewById(R.id.group_count);
			holder.item = (LinearLayout) convertView
					.findViewById(R.id.row_group_top);
			holder.ibedit = (ImageButton) convertView
					.findViewById(R.id.group_remove);
			holder.ibexpand = (ImageView) convertView
					.findViewById(R.id.group_expand);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// When groupitem or groupchild has no entry at this position, the header returns early.
		// The fields not yet set and the click tags keep whatever the recycled view held. For a
		// group of three members the count reads "( 3 )".
		try {
			holder.mGroupName.setText(groupitem.get(groupPosition));
			holder.mGroupCount.setText("( "
					+ groupchild.get(groupPosition).size() + " )");
		} catch (IndexOutOfBoundsException e) {
			return convertView;
		}
		// Position 0 never shows a remove button, even in edit mode.
		if (IsEdit && groupPosition != 0) {
			holder.ibedit.setVisibility(View.VISIBLE);
		} else {
			holder.ibedit.setVisibility(View.GONE);
		}
		holder.ibedit.setTag(groupPosition);
		holder.ibedit.setOnClickListener(itemOnClickListener);
		// The position is stored under the key R.id.row_group_top on both the header and the
		// arrow, so one listener reads it back the same way from either view.
		holder.item.setTag(R.id.row_group_top, groupPosition);
		holder.item.setOnClickListener(itemOnClickListener);

		holder.ibexpand.setTag(R.id.row_group_top, groupPosition);
		holder.ibexpand.setOnClickListener(itemOnClickListener);
		// The arrow drawable is set on every bind, because a recycled header may come from a group
		// in the other expanded state.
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
			convertView = mInflater.inflate(R.layout.row_group_item_suifang,
					null);
			childHolder = new ChildViewHolder();
			childHolder.mIcon = (ImageView) convertView
					.findViewById(R.id.group_item_logo);
			childHolder.mChildName = (TextView) convertView
					.findViewById(R.id.group_item_name);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		try {
			// This guards only the upper bound; any other index failure falls into the empty catch
			// and leaves the recycled row showing its previous person.
			if (childPosition <= groupchild.get(groupPosition).size() - 1) {
				ClientPerson pr = groupchild.get(groupPosition).get(
						childPosition);
				// A non-empty usertag takes priority over real_name as the displayed name.
				if (!CommonUtils.stringIsNullOrEmpty(pr.usertag)) {
					childHolder.mChildName.setText(pr.usertag);
				} else {
					childHolder.mChildName.setText(pr.real_name);
				}
				if (!CommonUtils.stringIsNullOrEmpty(groupchild
						.get(groupPosition).get(childPosition).logo)) {
					// When the version check passes, the avatar view is switched to a software
					// layer before the rounded image is requested.
					if (VersionUtils.hasIceCreamSandwich())
						childHolder.mIcon.setLayerType(
								View.LAYER_TYPE_SOFTWARE, null);
					ImageLoader.getInstance().displayImage(
							groupchild.get(groupPosition).get(childPosition).logo,
							childHolder.mIcon, options);
				} else {
					// Cancelling first keeps an avatar load started for the row's previous person
					// from landing over the default avatar.
					ImageLoader.getInstance().cancelDisplayTask(childHolder.mIcon);
					childHolder.mIcon.setImageResource(R.drawable.default_avatar);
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
		ImageButton ibedit;
		ImageView ibexpand;
	}

	private class ChildViewHolder {
		ImageView mIcon;
		TextView mChildName;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	View.OnClickListener itemOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Dispatches by view id. The header and arrow both pass their keyed position to
			// onGroupClientList, which may be null. The remove button only shows a toast and does
			// not call the listener.
			switch (v.getId()) {
			case R.id.row_group_top:
				// The tag holds an Integer; toString followed by parseInt turns it back into the
				// int position.
				int position = Integer.parseInt(v.getTag(R.id.row_group_top)
						.toString());
				if (onGroupClientList != null)
					onGroupClientList.clickpostion(position);
				break;
			case R.id.group_remove:
				CommonUtils.TostMessage(ctx, "deldte?");
				break;
			case R.id.group_expand:
				int epposition = Integer.parseInt(v
						.getTag(R.id.row_group_top).toString());
				if (onGroupClientList != null)
					onGroupClientList.clickpostion(epposition);
				break;

			default:
				break;
			}
		}
	};

}
