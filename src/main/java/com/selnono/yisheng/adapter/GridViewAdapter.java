/*
 * Shows one thumbnail per picture md5 in a grid. getView inflates the row only once per recycled
 * view. It then hands the universal image loader the path CommonUtils.GetServerPath builds for
 * that md5 with argument 1. A white placeholder shows while the image loads, for an empty uri and
 * on failure.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnono.yisheng.R;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.List;

/**
 * 图片网格: one thumbnail per picture md5, loaded from the server's thumbnail path.
 */
public class GridViewAdapter extends BaseAdapter {
	Context ctx;
	List<String> md5list;
	private DisplayImageOptions options;
	/**
	 * Read at each inflation, so a subclass must set it in its constructor before the first
	 * getView.
	 */
	protected int rowLayout = R.layout.row_gridview_item;

	public GridViewAdapter(Context context, List<String> list) {
		ctx = context;
		md5list = list;
		// Cached in memory and on disk so scrolling back does not fetch the same thumbnail again.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_white)
				.showImageForEmptyUri(R.drawable.default_white)
				.showImageOnFail(R.drawable.default_white).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return md5list.size();
	}

	@Override
	public Object getItem(int position) {
		return md5list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					rowLayout, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image_single);
		ImageLoader.getInstance().displayImage(
				CommonUtils.GetServerPath(md5list.get(position), 1), image, options);
		return convertView;
	}
}
