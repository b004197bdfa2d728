/*
 * Feeds an ExpandableListView with named groups of DocPerson rows. Each header shows the group
 * name, member count and an expand arrow. Each child shows name, title, hospital, department and
 * an avatar loaded through xUtils BitmapUtils. Group names and child lists are parallel lists
 * matched by index, and UpdateChild swaps in new child lists while keeping the names. Rows are
 * recycled through holders kept as view tags, and headers store their position in a keyed tag that
 * itemOnClickListener parses and passes to onGroupClientList.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.utils.BitmapHelp;

import java.util.ArrayList;
import java.util.List;

public class Group_PeerAdapter extends BaseExpandableListAdapter {
	public interface groupclick {
		void clickpostion(int postion);
	}

	Context ctx;
	LayoutInflater mInflater = null;
	/**
	 * Parallel to groupchild: index i names the group whose doctors are groupchild.get(i). Both
	 * lists are held by reference, not copied.
	 */
	List<String> groupitem = new ArrayList<String>();
	List<List<DocPerson>> groupchild = new ArrayList<List<DocPerson>>();
	/**
	 * When true, headers other than position 0 show the remove button; it is set through
	 * updateEditSate.
	 */
	boolean IsEdit = false;
	public groupclick onGroupClientList;
	/**
	 * Avatar loader taken from BitmapHelp. The constructor sets its placeholder to the default
	 * avatar and its decode format to RGB_565, which uses two bytes per pixel instead of four for
	 * ARGB_8888.
	 */
	BitmapUtils bitmapUtils;

	public Group_PeerAdapter(Context content, List<String> gpitem,
			List<List<DocPerson>> gps) {
		ctx = content;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		groupitem = gpitem;
		groupchild = gps;
		bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_avatar);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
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
		// Every group reports id 0, and hasStableIds is false, so ids carry no meaning to the
		// list.
		return 0;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	public boolean hasStableIds() {
		return false;
	}

	public void updateEditSate(boolean isEdit) {
		IsEdit = isEdit;
		notifyDataSetChanged();
	}

	/**
	 * Replaces only the child lists and keeps the names in groupitem. getChildrenCount throws
	 * IndexOutOfBoundsException for any group position the new outer list lacks.
	 */
	public void UpdateChild(List<List<DocPerson>> dplist) {
		groupchild = dplist;
		notifyDataSetChanged();
	}

	@Override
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
			holder.ibedit = (ImageButton) convertView
					.findViewById(R.id.group_remove);
			holder.ibexpand = (ImageButton) convertView
					.findViewById(R.id.group_expand);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// A position missing from either list makes the header return early. The count text and
		// click tags then keep what the recycled view held.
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
		// The arrow drawable is set on every bind, because a recycled header may come from a group
		// in the other state.
		if (isExpanded) {
			holder.ibexpand
					.setBackgroundResource(R.drawable.group_jiangtou_expand);

		} else {
			holder.ibexpand.setBackgroundResource(R.drawable.group_jiangtou);
		}
		// The position is stored under the key R.id.row_group_top on both the header and the
		// arrow; the listener reads it back with the same key.
		holder.item.setTag(R.id.row_group_top, groupPosition);
		holder.item.setOnClickListener(itemOnClickListener);

		holder.ibexpand.setTag(R.id.row_group_top, groupPosition);
		holder.ibexpand.setOnClickListener(itemOnClickListener);
		return convertView;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildViewHolder childHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_group_peer, null);
			childHolder = new ChildViewHolder();
			childHolder.mIcon = (ImageView) convertView
					.findViewById(R.id.group_item_logo);
			childHolder.mChildName = (TextView) convertView
					.findViewById(R.id.group_peer_name);
			childHolder.mTitle = (TextView) convertView
					.findViewById(R.id.group_peer_title);
			childHolder.mHosptial = (TextView) convertView
					.findViewById(R.id.group_peer_hosptail);
			childHolder.mDepartment = (TextView) convertView
					.findViewById(R.id.group_peer_department);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		// Each field re-reads the same element by index. A missing group or child lands in the
		// empty catch, which leaves the recycled row's previous text and image in place and stops
		// the later fields from being set.
		try {
			childHolder.mChildName.setText(groupchild.get(groupPosition)
					.get(childPosition).real_name);
			childHolder.mTitle.setText(groupchild.get(groupPosition)
					.get(childPosition).title);
			childHolder.mHosptial.setText(groupchild.get(groupPosition)
					.get(childPosition).hospital);
			childHolder.mDepartment.setText(groupchild.get(groupPosition)
					.get(childPosition).department);
			// Loads the avatar into the row; the placeholder set in the constructor shows until
			// the load finishes.
			bitmapUtils.display(childHolder.mIcon,
					groupchild.get(groupPosition).get(childPosition).logo);
		} catch (IndexOutOfBoundsException e) {
		}
		return convertView;
	}

	private class GroupViewHolder {
		TextView mGroupName;
		TextView mGroupCount;
		LinearLayout item;
		ImageButton ibedit;
		ImageButton ibexpand;
	}

	private class ChildViewHolder {
		ImageView mIcon;
		TextView mChildName;
		TextView mTitle;
		TextView mHosptial;
		TextView mDepartment;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	View.OnClickListener itemOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Only the header and the arrow are handled. Both report their keyed position to
			// onGroupClientList when it is set, and any other id falls through to default.
			switch (v.getId()) {
			case R.id.row_group_top:
				// The tag holds an Integer; toString followed by parseInt turns it back into the
				// int position.
				int position = Integer.parseInt(v.getTag(R.id.row_group_top)
						.toString());
				if (onGroupClientList != null)
					onGroupClientList.clickpostion(position);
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

	/**
	 * On a failed load this callback shows the default avatar after the default handling. On a
	 * completed load it sets the loaded bitmap directly on the view.
	 */
	BitmapLoadCallBack<ImageView> callback = new DefaultBitmapLoadCallBack<ImageView>() {
		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {
			super.onLoadFailed(container, uri, drawable);
			container.setImageResource(R.drawable.default_avatar);
		}

		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			super.onLoadCompleted(container, uri, bitmap, config, from);
			container.setImageBitmap(bitmap);
		}
	};
}
