/*
 * Runs one media-store query on a background thread, groups the image paths by parent folder, and
 * reports to the listener on the main thread. A map keyed by absolute folder path finds each
 * group, while the list keeps the groups in order of first appearance. Since rows come newest
 * first, the folder holding the newest picture leads, and each folder's paths stay newest first.
 */
package com.selnono.yisheng.ui.imagechoice;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the pictures of the media store off the main thread, newest first, grouped by the folder
 * they lie in. The listener gets an ArrayList of ImageGroup.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, ArrayList<ImageGroup>> {
	private Context mContext;
	private OnTaskResultListener mListener;

	public ImageLoadTask(Context context, OnTaskResultListener listener) {
		// The application context is kept so the task holds no activity while it runs.
		mContext = context.getApplicationContext();
		mListener = listener;
	}

	@Override
	protected ArrayList<ImageGroup> doInBackground(Void... params) {
		ArrayList<ImageGroup> groups = new ArrayList<ImageGroup>();
		HashMap<String, ImageGroup> byDir = new HashMap<String, ImageGroup>();
		ContentResolver resolver = mContext.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				File parent = path == null ? null : new File(path).getParentFile();
				// Rows with no path or no parent folder are skipped rather than grouped.
				if (parent == null)
					continue;
				ImageGroup group = byDir.get(parent.getAbsolutePath());
				if (group == null) {
					group = new ImageGroup();
					group.setDirName(parent.getName());
					group.setImages(new ArrayList<String>());
					byDir.put(parent.getAbsolutePath(), group);
					groups.add(group);
				}
				group.getImages().add(path);
			}
		} catch (Exception e) {
			// Any failure yields null, which onPostExecute reports as failure with the text error.
			// The finally block still closes the cursor.
			return null;
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return groups;
	}

	@Override
	protected void onPostExecute(ArrayList<ImageGroup> result) {
		if (mListener != null) {
			mListener.onResult(result != null, result != null ? "" : "error", result);
		}
	}
}
