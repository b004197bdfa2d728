/*
 * Lets the user pick pictures from one folder in a grid and hands them back to the caller. The
 * intent supplies the folder's paths, any paths already picked, the action type and the limit.
 * onItemClick enforces the limit, and onImageSeleted changes the shared SELECTIMAGE list and then
 * redraws the grid and the send label. Every exit in this code goes through backResult, which
 * returns the whole selection.
 */
package com.selnono.yisheng.ui.imagechoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;

/**
 * 文件夹内图片: a tap selects or unselects a picture, up to NUMPHOTO in all. Send returns the
 * selection with SEND set; back returns it without, so ImageViewActivity only relabels.
 */
public class ImageListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, OnImageSelectedListener {
	private GridView mImagesGv;
	private Button btnSendImage;
	private ArrayList<String> mImages;
	/**
	 * Paths picked so far, read by the grid's check marks, the button label and the result. It
	 * starts from the caller's SELIMAGES, so earlier picks stay checked when the user returns
	 * here.
	 */
	private ArrayList<String> SELECTIMAGE;
	private ImageListAdapter mAdapter;
	int ACTIONTYPE = 0;// 0 发文件图片 1 选择图片
	int numPhoto = 9;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagechoice_imagelist);
		Intent intent = getIntent();
		mImages = intent.getStringArrayListExtra("extra_images");
		SELECTIMAGE = intent.getStringArrayListExtra("SELIMAGES");
		// Missing extras become empty lists, so the adapter and the contains checks never meet
		// null.
		if (mImages == null)
			mImages = new ArrayList<String>();
		if (SELECTIMAGE == null)
			SELECTIMAGE = new ArrayList<String>();
		ACTIONTYPE = intent.getIntExtra("ACTION", 0);
		numPhoto = intent.getIntExtra("NUMPHOTO", 9);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(intent.getStringExtra("extra_title"));
		btnSendImage = (Button) findViewById(R.id.btn_image_send);
		mImagesGv = (GridView) findViewById(R.id.images_gv);
		mAdapter = new ImageListAdapter(this);
		mImagesGv.setAdapter(mAdapter);
		mImagesGv.setOnItemClickListener(this);
		btnSendImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing picked the send button does nothing, and its grey label from
				// InitSendText shows that.
				if (SELECTIMAGE.size() > 0)
					backResult(true);
			}
		});
		InitSendText();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String path = mImages.get(position);
		boolean selected = SELECTIMAGE.contains(path);
		// Only a new pick is refused at the limit, and unselecting always works. With numPhoto 9
		// and 9 picked, a tenth tap shows a toast, while tapping a picked picture drops the count
		// to 8.
		if (!selected && SELECTIMAGE.size() >= numPhoto) {
			CommonUtils.TostMessage(this, "最多只能选择" + numPhoto + "张图片");
			return;
		}
		onImageSeleted(path, !selected);
	}

	@Override
	public void onImageSeleted(String path, boolean isComed) {
		if (isComed) {
			SELECTIMAGE.add(path);
		} else {
			SELECTIMAGE.remove(path);
		}
		mAdapter.notifyDataSetChanged();
		InitSendText();
	}

	/**
	 * With ACTION 1 and 3 of 9 picked, the button reads 确定 (3/9) in white. With none picked it
	 * reads just 确定 in grey, and any other ACTION uses 发送.
	 */
	void InitSendText() {
		String label = ACTIONTYPE == 1 ? "确定" : "发送";
		if (SELECTIMAGE.size() > 0) {
			btnSendImage.setText(label + " (" + SELECTIMAGE.size() + "/" + numPhoto + ")");
			btnSendImage.setTextColor(Color.WHITE);
		} else {
			btnSendImage.setText(label);
			btnSendImage.setTextColor(Color.GRAY);
		}
	}

	/**
	 * The result is RESULT_OK for both send and back. The caller tells them apart only by the SEND
	 * flag.
	 */
	void backResult(boolean send) {
		Intent intent = new Intent();
		intent.putStringArrayListExtra("SELIMAGES", SELECTIMAGE);
		intent.putExtra("SEND", send);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	public void back(View view) {
		backResult(false);
	}

	@Override
	public void onBackPressed() {
		backResult(false);
	}

	/**
	 * 图片网格, with a check mark on the selected pictures.
	 */
	class ImageListAdapter extends BaseAdapter {
		Context ctx;
		DisplayImageOptions options;

		ImageListAdapter(Context context) {
			ctx = context;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.default_image)
					.showImageForEmptyUri(R.drawable.default_image)
					.showImageOnFail(R.drawable.default_image)
					.cacheInMemory(true).build();
		}

		@Override
		public int getCount() {
			return mImages.size();
		}

		@Override
		public Object getItem(int position) {
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so the check mark is set on every call and not only when a row is
			// inflated. Otherwise a recycled row would keep another picture's mark.
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.imagechoice_list_item, null);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image_single);
			ImageView check = (ImageView) convertView
					.findViewById(R.id.img_gridview_selected);
			String path = mImages.get(position);
			check.setImageResource(SELECTIMAGE.contains(path) ? R.drawable.dx_checkbox_on
					: R.drawable.dx_checkbox_off);
			ImageLoader.getInstance().displayImage("file://" + path, image, options);
			return convertView;
		}
	}
}
