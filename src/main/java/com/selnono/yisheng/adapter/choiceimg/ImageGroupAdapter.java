package com.selnono.yisheng.adapter.choiceimg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.imagechoice.ImageGroup;

import java.util.ArrayList;

/**
 * 图片文件夹网格: each cell shows a folder's first picture, its name and its picture count.
 */
public class ImageGroupAdapter extends BaseAdapter {
	Context ctx;
	ArrayList<ImageGroup> groups;
	GridView gridView;
	private DisplayImageOptions options;

	public ImageGroupAdapter(Context context, ArrayList<ImageGroup> list,
			GridView gv) {
		ctx = context;
		groups = list;
		gridView = gv;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory(true)
				.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return groups == null ? 0 : groups.size();
	}

	@Override
	public ImageGroup getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.imagechoice_group_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image_single);
		TextView name = (TextView) convertView.findViewById(R.id.title);
		TextView count = (TextView) convertView.findViewById(R.id.txt_num);
		ImageGroup group = getItem(position);
		name.setText(group.getDirName());
		// The count is the format argument of the string resource, e.g. 12 pictures fills the
		// resource's number with 12.
		count.setText(ctx.getString(R.string.image_count, group.getImages().size()));
		// Each group needs at least one image path, since get(0) on an empty list throws.
		ImageLoader.getInstance().displayImage("file://" + group.getImages().get(0),
				image, options);
		return convertView;
	}
}
