/*
 * Activity for editing the tag, description and single image attached to another person, who is
 * identified by the FID and CLIENTTYPE extras. onCreate fills the tag and the image hash list from
 * the application's cached person info, and onResume fills the description from DocGroup. Choosing
 * an image runs the gallery or the camera, an optional rotation and the system crop into a fixed
 * per-user file, and JunLogo then holds the result. On submit, a pending image is uploaded first
 * and its MD5 becomes the only hash. SubmitMsg then sends command 60 on a network thread, whose
 * reply reaches the handler; on success the handler updates the local store and the cache, and
 * returns the tag and description to the caller.
 */
package com.selnono.yisheng.ui.client;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.UserDesc;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.ImageUtils;
import com.selnono.yisheng.utils.MD5;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改备注
 * 
 */
public class ClientRemarkMessage extends BaseActivity {

	private EditText edittag;
	private EditText editdesc;
	private ImageView remark_img;
	/**
	 * Hashes of the remark images. Only index 0 is displayed, and PostImage replaces the whole
	 * list with the new upload's hash. The list is serialized as JSON for both the request and the
	 * local store.
	 */
	private List<String> remark_md5 = new ArrayList<String>();

	/**
	 * Defaults to 0 when FID is absent; a value of 0 or less skips the DocGroup read in onResume
	 * and the local update after success.
	 */
	private int firend_id;
	private int client_type;
	protected String clientTag;
	private String clientdesc;
	private DocGroup docGroup;
	private MDGroups mdinfo;

	String SELECTPHOTOPATH;
	String USER_REMARKIMG_PATH_ORGAIN;
	/**
	 * Cropped image that has not been uploaded yet. When it is non-null, submit goes through
	 * PostImage before SubmitMsg; the delete option clears it.
	 */
	Bitmap bitmapRemakImg;

	/**
	 * Kept as a field so the handler can read the reply text with getRetnString after the thread
	 * posts its result.
	 */
	private AppJsonNetComThread netComThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.client_remark_message);
		progDialog = new CustomProgressDialog(this);
		Bundle bundle = getIntent().getExtras();
		// Without extras there is no person to edit, so the activity closes right away.
		if (bundle == null) {
			finish();
		} else {
			firend_id = bundle.getInt("FID", 0);
			client_type = bundle.getInt("CLIENTTYPE", 3);
			TextView submit = (TextView) findViewById(R.id.client_remark_specok);
			edittag = (EditText) findViewById(R.id.client_remark_tag);
			editdesc = (EditText) findViewById(R.id.client_remark_details);
			mdinfo = MDApplication.getInstance().getPersonInfo(firend_id, client_type);
			if (mdinfo != null) {
				edittag.setText(mdinfo.usertag);
				edittag.setSelection(edittag.getText().toString().length());
				if (CommonUtils.checkNetString(mdinfo.usertag_img)) {
					// usertag_img holds a JSON array of strings, which replaces the initial empty
					// list.
					remark_md5 = JSON.parseArray(mdinfo.usertag_img, String.class);
				}
			}
			// The per-user directory must exist before the crop can write
			// USER_REMARKIMG_PATH_ORGAIN inside it.
			File fileuser = new File(Config.APP_DIR + Config.APP_USERID);
			if (!fileuser.exists()) {
				fileuser.mkdir();
			}
			USER_REMARKIMG_PATH_ORGAIN = Config.APP_DIR + Config.APP_USERID + "/remarkimg_orgain.jpg";
			submit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The text is captured at click time; SubmitMsg sends these fields, and the
					// handler later stores and returns them.
					clientTag = edittag.getText().toString();
					clientdesc = editdesc.getText().toString();
					if (bitmapRemakImg != null) {
						PostImage();
					} else {
						SubmitMsg();
					}
					// The dialog is shown after the request is started; the handler or the upload
					// failure callback dismisses it.
					if (progDialog == null) {
						progDialog = new CustomProgressDialog(ClientRemarkMessage.this);
						progDialog.setCanceledOnTouchOutside(false);
					}
					progDialog.setMessage("保存中 请耐心等待");
					progDialog.show();
				}
			});
			remark_img = (ImageView) findViewById(R.id.client_remark_img);
			remark_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Request code 102 is for the gallery and 101 for the camera; onActivityResult
					// dispatches on these values.
					PicSelectDialog(102, 101);
				}
			});
			// Only the first stored hash is turned into a server path and loaded into the image
			// view.
			if (remark_md5 != null && remark_md5.size() > 0) {
				ImageLoader.getInstance().displayImage(CommonUtils.GetServerPath(remark_md5.get(0), 0), remark_img);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firend_id > 0) {
			if (docGroup == null) {
				docGroup = new DocGroup(this);
			}
			// The stored description is keyed by friend, client type and the current user; a null
			// or empty result leaves the field as it is.
			String desc = docGroup.getDesc(firend_id, client_type, Config.APP_USERID);
			if (!CommonUtils.stringIsNullOrEmpty(desc)) {
				editdesc.setText(desc);
			}
		}
	}

	/**
	 * An empty tag or description is sent as the literal text "null", and type_id is fixed at 1.
	 * The hash list goes out as a JSON array, for example ["…"] after an upload or [] after a
	 * delete. Command 60 is the value the handler matches when the reply arrives.
	 */
	private void SubmitMsg() {
		UserDesc userDesc = new UserDesc();
		userDesc.setToken(Config.APP_TOKEN);
		userDesc.setUser_id(Config.APP_USERID);
		userDesc.setType_id(1);
		if (CommonUtils.stringIsNullOrEmpty(clientTag)) {
			userDesc.setRemark("null");
		} else {
			userDesc.setRemark(clientTag);
		}
		if (CommonUtils.stringIsNullOrEmpty(clientdesc)) {
			userDesc.setDesc("null");
		} else {
			userDesc.setDesc(clientdesc);
		}
		userDesc.setFriend_id(firend_id);
		userDesc.setUser_tag_img(JSON.toJSONString(remark_md5));
		PostMsg(60, JSON.toJSONString(userDesc));
	}

	/**
	 * Item index 0 opens the gallery, 1 the camera, and 2 deletes the image; the two request codes
	 * are passed through unchanged.
	 */
	void PicSelectDialog(final int gallyid, final int camid) {
		new AlertDialog.Builder(this).setTitle("选择照片来源").setItems(new String[] { "图库", "照相机", "删除" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					doPickPhotoFromGallery(gallyid);
				} else if (which == 1) {
					doTakePhoto(camid);
				} else if (which == 2) {
					// Clearing the hashes and the cropped bitmap removes the image on the next
					// submit.
					remark_md5.clear();
					bitmapRemakImg = null;
					remark_img.setImageResource(R.drawable.add_car100);
				}
			}
		}).show();
	}

	private void PostMsg(int cmdid, String postring) {
		// A new thread is created for each call. The handler treats what == 0 as a failed request
		// and what == 60 as the reply to SubmitMsg.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
	}

	/**
	 * Bound to the looper of the thread that builds the activity, so the toasts, the dialog
	 * dismissal and finish all run there.
	 */
	Handler handler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(ClientRemarkMessage.this, "请求服务器失败 请检查网络连接");
			} else if (msg.what == 60) {
				// An errcode of 0 means success; any other value shows errmsg and keeps the
				// activity open for another try.
				BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				if (basedata.getErrcode() != 0) {
					CommonUtils.TostMessage(ClientRemarkMessage.this, basedata.getErrmsg());
				} else {
					CommonUtils.TostMessage(ClientRemarkMessage.this, "提交成功");
					if (firend_id > 0) {
						if (docGroup == null) {
							docGroup = new DocGroup(ClientRemarkMessage.this);
						}
						// The local database and the in-memory cache get the same tag and hashes
						// that were sent, and the global UserListChange flag is raised.
						docGroup.UpdateExtarInfo(clientTag, clientdesc, JSON.toJSONString(remark_md5), firend_id, client_type, Config.APP_USERID);
						mdinfo = MDApplication.getInstance().getUpdatePersonExtar(firend_id, client_type, clientTag, JSON.toJSONString(remark_md5));
						Config.UserListChange = true;
					}
					// The caller receives the submitted description and tag under DESC and TAG.
					Intent intent = new Intent();
					intent.putExtra("DESC", clientdesc);
					intent.putExtra("TAG", clientTag);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	};

	public void doTakePhoto(final int rcode) {

		if (!CommonUtils.isExitsSdcard()) {// 是否存在SD卡

			CommonUtils.TostMessage(this, "没有找到SD卡或者正在使用请关闭usb连接模式");
		} else {
			try {
				// The camera writes the full image to CAPTURE_IMAGE_TARGET_PATH rather than
				// returning it; case 101 reads that file. Any failure to launch the camera shows a
				// toast.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File outFile = new File(CAPTURE_IMAGE_TARGET_PATH);

				// 制定拍照所在的文件路径
				Uri uri = Uri.fromFile(outFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, rcode);
			} catch (Exception e) {
				CommonUtils.TostMessage(this, "相机打开失败");
			}
		}
	}

	/**
	 * 
	 * @param rcode
	 *            请求码
	 */
	public void doPickPhotoFromGallery(int rcode) {

		if (!CommonUtils.isExitsSdcard()) {// 是否存在SD卡

			CommonUtils.TostMessage(this, "没有找到SD卡或者正在使用请关闭usb连接模式");
		} else {
			try {
				// The chosen image comes back as a Uri in the result data; case 102 resolves it to
				// a file path.
				final Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, rcode);
			} catch (final Exception e) {
				CommonUtils.TostMessage(this, "打开图片选择器失败");
			}
		}
	}

	/**
	 * Temporary file shared by the camera output and by rotated copies of gallery images.
	 */
	String CAPTURE_IMAGE_TARGET_PATH = Config.APP_TEMP_DIR + "caputure_temp.jpg";// 相机拍照返回（临时）

	/**
	 * 裁剪到指定路径下
	 * 
	 * @param uri
	 *            要裁剪的逐一图片的路径
	 * @param code
	 *            请求码
	 */
	public void startPhotoZoom(Uri uri, int code) {
		// The crop result is written as JPEG to USER_REMARKIMG_PATH_ORGAIN. Code 110 follows the
		// camera and 111 the gallery, and both decode that same file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(USER_REMARKIMG_PATH_ORGAIN)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, code);
	}

	String thumb = "_thumb.jpg";
	String oragin = "_origin.jpg";

	void JunLogo(String path, Bitmap bplogo) {
		// A null bitmap, meaning the decode failed, leaves the previous image and preview
		// unchanged. Otherwise the bitmap becomes the pending upload, is saved back to the crop
		// file and is shown in the preview.
		if (bplogo != null) {
			bitmapRemakImg = bplogo;
			ImageUtils.saveBitmap(bplogo, USER_REMARKIMG_PATH_ORGAIN);
			remark_img.setImageBitmap(bitmapRemakImg);
		}
	}

	/**
	 * Uploads started and uploads succeeded in one submit; SubmitMsg runs when the two match.
	 * Example: one image gives UPLOADFILECOUNT 1, then onSuccess raises SUCCESSFILECOUNT to 1, and
	 * 1 == 1 triggers SubmitMsg.
	 */
	int UPLOADFILECOUNT = 0;
	int SUCCESSFILECOUNT = 0;
	CustomProgressDialog progDialog;

	void PostImage() {
		// counters belong to one submit attempt
		UPLOADFILECOUNT = 0;
		SUCCESSFILECOUNT = 0;

		if (bitmapRemakImg != null) {
			List<NameValuePair> plistlogo = new ArrayList<NameValuePair>();
			String user_id = Config.APP_USERID + "";
			plistlogo.add(new BasicNameValuePair("user_id", user_id));
			plistlogo.add(new BasicNameValuePair("type", "1"));
			plistlogo.add(new BasicNameValuePair("app_path", "register_record"));
			plistlogo.add(new BasicNameValuePair("suffix", "jpg"));
			plistlogo.add(new BasicNameValuePair("size", new File(USER_REMARKIMG_PATH_ORGAIN).length() + ""));
			// The MD5 of the cropped file is sent as "md5" and also becomes the record's only
			// hash, so the saved remark refers to the uploaded file by its hash.
			String md5s = MD5.md5sum(USER_REMARKIMG_PATH_ORGAIN);
			// Upload time in whole Unix seconds.
			String timesString = (System.currentTimeMillis() / 1000) + "";
			plistlogo.add(new BasicNameValuePair("md5", md5s));
			plistlogo.add(new BasicNameValuePair("upload_time", timesString));
			plistlogo.add(new BasicNameValuePair("description", "header"));
			plistlogo.add(new BasicNameValuePair("user_type", "1"));
			plistlogo.add(new BasicNameValuePair("token", Config.APP_TOKEN));
			plistlogo.add(new BasicNameValuePair("is_thumb", "0"));
			remark_md5.clear();
			remark_md5.add(md5s);
			upload(USER_REMARKIMG_PATH_ORGAIN, plistlogo);
			UPLOADFILECOUNT++;
		}
		// With no pending image the count stays at 0, so the text is submitted directly.
		if (UPLOADFILECOUNT == 0) {
			SubmitMsg();
		}
	}

	private void upload(String path, List<NameValuePair> nlist) {
		RequestParams params = new RequestParams();
		File file = new File(path);
		// Multipart POST carrying the file under "uploadedfile" plus the form fields, sent to
		// AppJsonCmdTransfer.getWebSite(3).
		params.addBodyParameter("uploadedfile", file);
		params.addBodyParameter(nlist);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(3), params, false, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				LogUtil.i("stepone", "start");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				SUCCESSFILECOUNT++;
				LogUtil.i("stepone", "onSuccess" + responseInfo.result);
				if (UPLOADFILECOUNT == SUCCESSFILECOUNT) {
					SubmitMsg();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// SubmitMsg is not called, so nothing is saved. bitmapRemakImg is still set, so
				// the next tap on submit starts again from PostImage.
				progDialog.dismiss();
				CommonUtils.TostMessage(ClientRemarkMessage.this, "提交失败,请重试");
				LogUtil.i("stepone", "onFailure");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Target decode width used when the screen width is not known, meaning 0 or less.
		int DEFAULT_WIDTH = 640;
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 1 is the exit confirmation; an OK result closes this activity.
			case 1:
				finish();
				break;
			case 101: {// 相机
				// Rotation happens only when the EXIF degree is above 0: the image is decoded
				// sampled, rotated, written over the temp file and recycled, so the crop receives
				// an upright image.
				int degree = ImageUtils.readPictureDegree(CAPTURE_IMAGE_TARGET_PATH);
				if (degree > 0) {
					Bitmap bitmap = ImageUtils.decodeSampledBitmapFromResource(CAPTURE_IMAGE_TARGET_PATH, Config.APP_SCREN_WIDTH > 0 ? Config.APP_SCREN_WIDTH : DEFAULT_WIDTH);
					bitmap = ImageUtils.RotateBitmap(degree, bitmap);
					ImageUtils.saveBitmap(bitmap, CAPTURE_IMAGE_TARGET_PATH);
					bitmap.recycle();
				}
				startPhotoZoom(Uri.fromFile(new File(CAPTURE_IMAGE_TARGET_PATH)), 110);
				break;
			}
			case 102:
				// A null path does nothing. A rotated gallery image is written to the temp file,
				// so the original gallery file is not overwritten.
				SELECTPHOTOPATH = CommonUtils.getPickPhotoPath(this, data);
				if (SELECTPHOTOPATH != null) {
					int degree_se = ImageUtils.readPictureDegree(SELECTPHOTOPATH);
					if (degree_se > 0) {
						Bitmap bitmap = ImageUtils.decodeSampledBitmapFromResource(SELECTPHOTOPATH, Config.APP_SCREN_WIDTH > 0 ? Config.APP_SCREN_WIDTH : DEFAULT_WIDTH);
						bitmap = ImageUtils.RotateBitmap(degree_se, bitmap);
						ImageUtils.saveBitmap(bitmap, CAPTURE_IMAGE_TARGET_PATH);
						bitmap.recycle();
						startPhotoZoom(Uri.fromFile(new File(CAPTURE_IMAGE_TARGET_PATH)), 111);
					} else {
						startPhotoZoom(Uri.fromFile(new File(SELECTPHOTOPATH)), 111);
					}
				}
				break;
			case 110:
				// Both crop results are read from the fixed crop file, whichever source came
				// before.
				Bitmap bitmap = BitmapFactory.decodeFile(USER_REMARKIMG_PATH_ORGAIN);
				JunLogo(CAPTURE_IMAGE_TARGET_PATH, bitmap);
				break;
			case 111:
				Bitmap bitmap_sel = BitmapFactory.decodeFile(USER_REMARKIMG_PATH_ORGAIN);
				JunLogo(SELECTPHOTOPATH, bitmap_sel);
				break;
			}
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and opens the exit confirmation under request code 1 instead of
		// closing the activity directly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, com.selnono.yisheng.ui.chat.AlertDialog.class);
			intent.putExtra("cancel", true);
			intent.putExtra("titleIsCancel", true);
			intent.putExtra("msg", "是否确认要退出编辑？");
			intent.putExtra("OK", "继续完善");
			intent.putExtra("CANCEL", "退出编辑");
			intent.putExtra("changeboolean", true);
			startActivityForResult(intent, 1);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void TitleGoBack(View view) {
		// Opens the same exit confirmation as the back key.
		Intent intent = new Intent(this, com.selnono.yisheng.ui.chat.AlertDialog.class);
		intent.putExtra("cancel", true);
		intent.putExtra("titleIsCancel", true);
		intent.putExtra("msg", "是否确认要退出编辑？");
		intent.putExtra("OK", "继续完善");
		intent.putExtra("CANCEL", "退出编辑");
		intent.putExtra("changeboolean", true);
		startActivityForResult(intent, 1);
	}
}
