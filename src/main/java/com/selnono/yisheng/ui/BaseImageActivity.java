/*
 * Lets the user add photos from an in-app picker or the camera, turns each into an original and a
 * thumbnail JPEG named by the MD5 of the saved original, shows them in a grid with add and delete
 * cells, and uploads them. photoList holds those MD5 names and is shared by the grid adapter, the
 * upload step and the gallery viewer. A subclass must assign gridImage before any photo result
 * arrives, because JunCardPhone refreshes it. UpdateLoadRelateFile starts two uploads per new
 * photo, and each upload callback updates the shared counters; once every started upload has
 * succeeded, onUpImageSuccess receives a JSON object built from photoList.
 */
package com.selnono.yisheng.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.ui.imagechoice.ImageViewActivity;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.FileUtils;
import com.selnono.yisheng.utils.ImageUtils;
import com.selnono.yisheng.utils.MD5;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseImageActivity extends BaseActivity {

	/**
	 * Request code for the in-app picker; onActivityResult uses it to read the selected paths.
	 */
	private final int SELECTFROMGALLERY = 11;

	/**
	 * Request code for the camera, whose output goes to CAPTURE_IMAGE_TARGET_PATH rather than the
	 * result intent.
	 */
	private final int SELECTFROMPHOTO = 22;
	private String CAPTURE_IMAGE_TARGET_PATH;
	/**
	 * MD5 names in display order; the grid's photo cells come first, so a grid position is also an
	 * index here.
	 */
	protected List<String> photoList = new ArrayList<String>();
	protected GridAdapter gridImage;
	/**
	 * Suffixes appended to an MD5 name to form the thumbnail and original file names in the user's
	 * directory.
	 */
	private String thumb = "_thumb.jpg";
	private String oragin = "_origin.jpg";
	/**
	 * Uploads started by the last UpdateLoadRelateFile, two per photo; onSuccess compares
	 * SUCCESSFILECOUNT against it.
	 */
	public int UPLOADFILECOUNT;
	int SUCCESSFILECOUNT;
	int ERROTCOUNT;
	protected CustomProgressDialog progDialog = null;
	/**
	 * Key under which photoList is placed in the JSON passed to onUpImageSuccess.
	 */
	public String param = "image";
	/**
	 * Picker limit used when maxPhoto is 0 or leaves at least this many slots free.
	 */
	public int numPhoto = 9;
	/**
	 * 0 means no maximum; a positive value changes both the picker limit and the grid layout.
	 */
	public int maxPhoto = 0;
	/**
	 * Names listed here are skipped by UpdateLoadRelateFile even when their local files exist.
	 */
	protected List<String> OldMd5List = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here, so doTakePhoto only works after onCreate; every capture reuses this path and
		// overwrites the previous one.
		CAPTURE_IMAGE_TARGET_PATH = Config.APP_TEMP_DIR + "caputure_temp.jpg";
	}

	/**
	 * Hook called when the success count reaches UPLOADFILECOUNT, with the JSON of photoList.
	 */
	protected void onUpImageSuccess(String relatefile) {

	}

	protected void onUpImageError() {

	}

	/**
	 * Counters reset on each call. A name is uploaded only if its original exists locally and it
	 * is not in OldMd5List; the thumbnail is then sent without checking that it exists. With
	 * nothing to upload no request starts, so neither hook runs and no dialog shows. In this class
	 * the dialog is dismissed only on the failure path.
	 */
	protected void UpdateLoadRelateFile(List<String> files, String des) {
		UPLOADFILECOUNT = 0;
		SUCCESSFILECOUNT = 0;
		ERROTCOUNT = 0;
		for (String lt : files) {
			String fullpath = Config.APP_DIR + Config.APP_USERID + File.separator + lt + oragin;
			if (new File(fullpath).exists()) {
				if (OldMd5List.contains(lt)) {
					continue;
				}
				List<NameValuePair> listnames = GetUpNameList(fullpath, 0, lt, des);
				// Incremented before each upload starts so the total includes that file.
				UPLOADFILECOUNT++;
				upload(fullpath, listnames);
				String full_thum = Config.APP_DIR + Config.APP_USERID + File.separator + lt + thumb;
				listnames = GetUpNameList(full_thum, 1, lt, des);
				UPLOADFILECOUNT++;
				upload(full_thum, listnames);
			}
		}
		if (UPLOADFILECOUNT > 0) {
			if (progDialog == null) {
				progDialog = new CustomProgressDialog(this);
				progDialog.setCanceledOnTouchOutside(false);
			}
			progDialog.show();
		}
	}

	/**
	 * point is ignored; every add tap opens the same source dialog.
	 */
	public void AddOnCliek(int point) {
		PicSelectDialog();
	}

	/**
	 * 选择照片来源
	 */
	public void PicSelectDialog() {

		// Item 0 opens the picker and item 1 the camera.
		new AlertDialog.Builder(this).setTitle("选择照片来源")
				.setItems(new String[] { "图库", "照相机" }, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							doPickPhotoFromGallery();
						} else if (which == 1) {
							doTakePhoto();
						}
					}
				}).show();
	}

	public void doPickPhotoFromGallery() {
		if (CommonUtils.isExitsSdcard()) {
			int maxphoto;
			// Limits the picker to the remaining slots when a maximum is set: maxPhoto 9 with 3
			// photos allows 6. With no maximum, numPhoto is used.
			if (maxPhoto > 0 && maxPhoto - photoList.size() < numPhoto) {
				maxphoto = maxPhoto - photoList.size();
			} else {
				maxphoto = numPhoto;
			}
			// Example: maxPhoto 20 with 3 photos leaves 17, which is not below 9, so numPhoto 9 is
			// passed.
			Intent intent = new Intent(this, ImageViewActivity.class);
			intent.putExtra("ACTION", 1);
			intent.putExtra("PHOTONUM", maxphoto);
			startActivityForResult(intent, SELECTFROMGALLERY);
		} else {
			CommonUtils.TostMessage(this, "没有找到SD卡或者正在使用请关闭usb连接模式");
		}
	}

	public void doTakePhoto() {
		if (CommonUtils.isExitsSdcard()) {
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CAPTURE_IMAGE_TARGET_PATH)));
				startActivityForResult(intent, SELECTFROMPHOTO);
			} catch (Exception e) {
				CommonUtils.TostMessage(this, "相机打开失败");
			}
		} else {
			CommonUtils.TostMessage(this, "没有找到SD卡或者正在使用请关闭usb连接模式");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are processed; the camera branch ignores data because its image
		// was written to the fixed target path.
		if (resultCode == RESULT_OK) {
			if (requestCode == SELECTFROMGALLERY) {
				if (data != null) {
					ArrayList<String> imagelist = data.getStringArrayListExtra("SELIMAGES");
					for (String ss : imagelist) {
						JunCardPhone(1, ss);
					}
				}
			} else if (requestCode == SELECTFROMPHOTO) {
				JunCardPhone(1, CAPTURE_IMAGE_TARGET_PATH);
			}
		}
	}

	/**
	 * 处理照片：生成原图和缩略图并以MD5命名保存
	 * 
	 * @param pathString
	 */

	void JunCardPhone(int cid, String pathString) {

		// Decodes a downsampled copy sized against the screen width, then rotates it by the degree
		// ImageUtils reads from the file. The thumbnail keeps roughly the aspect ratio with the
		// short side at 90 px, using integer division. For 1000x500: 500/90 is 5 and 1000/5 is
		// 200, giving 200x90 instead of 180x90. Square images, or images whose short side is 90 or
		// less, reuse the full bitmap as their thumbnail. cid is unused.
		Bitmap bps = ImageUtils.decodeSampledBitmapFromResource(pathString, Config.APP_SCREN_WIDTH);
		if (bps != null) {
			int degree = ImageUtils.readPictureDegree(pathString);
			if (degree > 0)
				bps = ImageUtils.RotateBitmap(degree, bps);
			Bitmap SmallBtmap;
			if (bps.getWidth() > bps.getHeight() && bps.getHeight() > 90) {
				SmallBtmap = ThumbnailUtils.extractThumbnail(bps, bps.getWidth() / (bps.getHeight() / 90), 90);
				// 第二次压缩
				SmallBtmap = ImageUtils.getScaleBitmap(SmallBtmap);
			} else if (bps.getHeight() > bps.getWidth() && bps.getWidth() > 90) {
				SmallBtmap = ThumbnailUtils.extractThumbnail(bps, 90, bps.getHeight() / (bps.getWidth() / 90));
				// 第二次压缩
				SmallBtmap = ImageUtils.getScaleBitmap(SmallBtmap);
			} else
				SmallBtmap = bps;

			// Both images are first saved under fixed temp names so the MD5 can be taken from the
			// saved original bytes; the files are then copied under that MD5 name.
			String tempOrgPath = Config.APP_TEMP_DIR + File.separator + "temp" + oragin;
			String tempThumbPath = Config.APP_TEMP_DIR + File.separator + "temp" + thumb;
			ImageUtils.saveBitmap(bps, tempOrgPath);
			ImageUtils.saveBitmap(SmallBtmap, tempThumbPath);

			String orgmd5 = MD5.md5sum(tempOrgPath);
			FileUtils.copyFile(tempOrgPath,
					Config.APP_DIR + Config.APP_USERID + File.separator + orgmd5 + oragin);
			FileUtils.copyFile(tempThumbPath,
					Config.APP_DIR + Config.APP_USERID + File.separator + orgmd5 + thumb);
			// Needs gridImage to be set, or this step throws.
			photoList.add(orgmd5);
			gridImage.UpdateItem(photoList);
			// Only the files and the name are kept, so both bitmaps are released here.
			SmallBtmap.recycle();
			bps.recycle();
		}
	}

	/**
	 * Builds the form fields sent with one file. The size is read from disk at call time and
	 * upload_time is in seconds since the epoch. The original and its thumbnail share the same md5
	 * value and differ only in is_thumb.
	 */
	public List<NameValuePair> GetUpNameList(String filepath, int is_thumb, String md5String,
			String desption) {
		List<NameValuePair> plist2 = new ArrayList<NameValuePair>();
		plist2.add(new BasicNameValuePair("user_id", Config.APP_USERID + ""));
		plist2.add(new BasicNameValuePair("type", "1"));
		plist2.add(new BasicNameValuePair("suffix", "jpg"));
		String filesize = new File(filepath).length() + "";
		plist2.add(new BasicNameValuePair("size", filesize));
		String uptime = System.currentTimeMillis() / 1000 + "";
		plist2.add(new BasicNameValuePair("md5", md5String));
		plist2.add(new BasicNameValuePair("upload_time", uptime));
		plist2.add(new BasicNameValuePair("description", desption));
		plist2.add(new BasicNameValuePair("user_type", "2"));
		plist2.add(new BasicNameValuePair("token", Config.APP_TOKEN));
		plist2.add(new BasicNameValuePair("is_thumb", is_thumb + ""));
		return plist2;
	}

	/**
	 * Only point 0 removes anything, and only the name in photoList; the files on disk stay.
	 * postion is a grid position, which equals the list index for photo cells.
	 */
	public void DeleteClick(int point, int postion) {
		switch (point) {
		case 0:
			photoList.remove(postion);
			gridImage.UpdateItem(photoList);
			break;
		default:
			break;
		}
	}

	/**
	 * Sends a multipart POST with the file under "uploadedfile" plus the given fields, using a new
	 * HttpUtils each time. A retry reuses nlist, so it resends the original upload_time.
	 */
	private void upload(final String path, final List<NameValuePair> nlist) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("uploadedfile", new File(path));
		params.addBodyParameter(nlist);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(3), params, false,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						LogUtil.i("stepone", "start");
					}

					@Override
					public void onLoading(long total, long current, boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.i("stepone", "onFailure");
						// ERROTCOUNT counts failures across all uploads of a submission, not per
						// file. The first three failures resend the same file and parameters; the
						// fourth stops retrying and closes the dialog.
						ERROTCOUNT++;
						if (ERROTCOUNT > 3) {
							progDialog.dismiss();
							CommonUtils.TostMessage(BaseImageActivity.this, "提交失败 请稍后重试 ");
							onUpImageError();
						} else {
							upload(path, nlist);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						SUCCESSFILECOUNT++;
						LogUtil.i("success", SUCCESSFILECOUNT + "," + UPLOADFILECOUNT);
						// The response body is not inspected; any success counts. The JSON holds
						// all of photoList, including names skipped as old, e.g.
						// {"image":[name1,name2]}.
						if (SUCCESSFILECOUNT >= UPLOADFILECOUNT) {
							JSONObject imageObject = new JSONObject();
							imageObject.put(param, photoList);
							onUpImageSuccess(imageObject.toJSONString());
						}
					}
				});
	}

	/**
	 * 进入图片浏览页面
	 * 
	 * @param listpath
	 * @param postion
	 */
	void StartGallyView(List<String> listpath, int postion) {
		// Each name maps to its local original when present, otherwise to the server path built
		// with 0. GallyImageActivity receives the list as a JSON string under "URL" and the start
		// index under "PT".
		List<String> urllist = new ArrayList<String>();
		String localPath;
		for (String ss : listpath) {
			localPath = Config.APP_DIR + Config.APP_USERID + File.separator + ss + oragin;
			if (new File(localPath).exists()) {
				urllist.add(Config.APP_DIR + Config.APP_USERID + File.separator + ss + oragin);
			} else
				urllist.add(CommonUtils.GetServerPath(ss, 0));
		}
		Intent intent = new Intent(this, GallyImageActivity.class);
		intent.putExtra("URL", JSON.toJSONString(urllist));
		intent.putExtra("PT", postion);
		startActivity(intent);
	}

	/**
	 * Grid layout: with no maximum, or with between 1 and maxPhoto-1 photos, the photos are
	 * followed by an add cell and then a minus cell. With a maximum and no photos there is only
	 * the add cell; when the maximum is reached, the photos are followed by only the minus cell.
	 * The minus cell toggles delete mode, in which tapping a photo deletes it instead of opening
	 * the viewer.
	 */
	public class GridAdapter extends ArrayAdapter<String> {

		private List<String> objects;
		private int res;
		/**
		 * Set by the minus cell; the add cell clears it before opening the source dialog.
		 */
		public boolean isInDeleteMode;
		/**
		 * Passed unchanged to AddOnCliek and DeleteClick.
		 */
		private int curpoint;
		BitmapUtils bitmapUtils;

		public GridAdapter(Context context, int textViewResourceId, List<String> objects, int point) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
			this.res = textViewResourceId;
			this.isInDeleteMode = false;
			curpoint = point;
			bitmapUtils = BitmapHelp.getBitmapUtils();
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Cells are recycled, so each branch below resets the image, the badge visibility and
			// the click listener.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(res, null);
			}

			// 最后的按钮为添加和删除
			ImageView button = ((ImageView) convertView.findViewById(R.id.button_avatar));
			if (maxPhoto > 0 && (photoList.size() == 0 || photoList.size() >= maxPhoto)) {
				if (position == getCount() - 1) {
					if (photoList.size() == 0) {
						button.setImageResource(R.drawable.smiley_add_btn);
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LogUtil.d("grid", "添加按钮被点击");
								isInDeleteMode = false;
								AddOnCliek(curpoint);
							}
						});
					} else if (photoList.size() == maxPhoto) {
						button.setImageResource(R.drawable.smiley_minus_btn);
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
						button.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isInDeleteMode = !isInDeleteMode;
								notifyDataSetChanged();
							}
						});
					}
				} else {
					// Shows the local file if it exists, otherwise a server path built with 1.
					String localPath = CommonUtils.GetLocalPath(getItem(position));
					if (!new File(localPath).exists()) {
						localPath = CommonUtils.GetServerPath(getItem(position), 1);
					}
					bitmapUtils.display(button, localPath);
					if (isInDeleteMode) {
						convertView.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
					} else {
						convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
					}
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (isInDeleteMode) {
								DeleteClick(curpoint, position);
							} else {
								// position indexes photoList directly because photo cells occupy
								// the first positions.
								StartGallyView(photoList, position);
							}
						}
					});
				}
				return convertView;
			} else if (position == getCount() - 1) {
				button.setImageResource(R.drawable.smiley_minus_btn);
				convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isInDeleteMode = !isInDeleteMode;
						notifyDataSetChanged();
					}
				});
			} else if (position == getCount() - 2) {
				button.setImageResource(R.drawable.smiley_add_btn);
				convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LogUtil.d("grid", "添加按钮被点击");
						isInDeleteMode = false;
						AddOnCliek(curpoint);
					}
				});
			} else {
				String localPath = CommonUtils.GetLocalPath(getItem(position));
				if (!new File(localPath).exists()) {
					localPath = CommonUtils.GetServerPath(getItem(position), 1);
				}
				bitmapUtils.display(button, localPath);
				if (isInDeleteMode) {
					convertView.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
				} else {
					convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
				}
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (isInDeleteMode) {
							DeleteClick(curpoint, position);
						} else {
							StartGallyView(photoList, position);
						}
					}
				});
			}

			return convertView;
		}

		@Override
		public int getCount() {
			// super.getCount counts the list given to the constructor, while getView reads
			// photoList. Counts only stay in step when the constructor received photoList itself.
			// Example with maxPhoto 9: 0 photos give 1, 3 photos give 5, 9 photos give 10.
			if (maxPhoto > 0) {
				if (photoList.size() == 0) {
					return super.getCount() + 1;
				} else if (photoList.size() == maxPhoto) {
					return super.getCount() + 1;
				}
			}
			return (super.getCount() + 2);
		}

		/**
		 * Replaces only this private field; ArrayAdapter's own list, which getCount reads, is not
		 * changed.
		 */
		public void UpdateItem(List<String> itms) {
			objects = itms;
			notifyDataSetChanged();
		}

	}
}
