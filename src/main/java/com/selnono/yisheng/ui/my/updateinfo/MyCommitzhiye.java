/*
 * Lets the user supply three credential images (work card, license and certificate), either from
 * the gallery or the camera, and submit them to the server. A pick comes back through
 * onActivityResult to JunCardPhone, which decodes, rotates and shrinks the image, shows it and
 * saves an origin and a thumbnail file for that slot. PostImage uploads both files of every slot
 * that has a new bitmap. When the last upload succeeds, the profile update is sent on a thread,
 * and the handler writes the new file ids into the cached doctor profile. The filejson descriptor,
 * the three bitmaps and the two counters are shared across these steps.
 */
package com.selnono.yisheng.ui.my.updateinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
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
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.RelateFileJson;
import com.selnono.yisheng.net.bean.user.UserInfoDetail;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.LocalSingleImageView;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.FileUtils;
import com.selnono.yisheng.utils.ImageUtils;
import com.selnono.yisheng.utils.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyCommitzhiye extends BaseActivity {

	/**
	 * Base paths with no suffix; adding oragin or thumb gives each slot's working files, e.g.
	 * APP_DIR + userId + "/userwork_origin.jpg".
	 */
	private String imcard1path = "";
	private String imcard2path = "";
	private String imcard3path = "";

	private ImageView imgwork, imgzhiye, imgzige;
	/**
	 * Thumbnails for slots 1 to 3; a non-null value means the user picked a new image in this
	 * session, and PostImage uploads only those slots.
	 */
	private Bitmap btCard1 = null, btCard2 = null, btCard3 = null;

	String SELECTPHOTOPATH;
	/**
	 * The camera writes its full-size photo here; all three camera request codes read back this
	 * one file.
	 */
	String CAPTURE_IMAGE_TARGET_PATH = Config.APP_TEMP_DIR
			+ "caputure_temp.jpg";
	TextView tv_save;

	ProgressDialog progDialog = null;

	/**
	 * MD5 of each slot's origin file, used as the file id in the upload fields, in the names of
	 * the per-user copies and in filejson; the values persist across submissions in this activity.
	 */
	private String btCard1MD5;
	private String btCard2MD5;
	private String btCard3MD5;

	String thumb = "_thumb.jpg";
	String oragin = "_origin.jpg";

	/**
	 * UPLOADFILECOUNT counts requests started by PostImage (two per new slot) and SUCCESSFILECOUNT
	 * counts onSuccess callbacks; when they are equal, the profile update is sent.
	 */
	int UPLOADFILECOUNT = 0;
	int SUCCESSFILECOUNT = 0;

	/**
	 * File-id descriptor taken from the cached profile; it holds the id lists for the three slots,
	 * is read by the initImage methods and is updated before being sent.
	 */
	RelateFileJson filejson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commit_zhixing_zige);
		imcard1path = Config.APP_DIR + Config.APP_USERID + "/userwork";
		imcard2path = Config.APP_DIR + Config.APP_USERID + "/usercard";
		imcard3path = Config.APP_DIR + Config.APP_USERID + "/userpm";

		progDialog = new ProgressDialog(this);

		imgwork = (ImageView) findViewById(R.id.commit_work);
		imgzhiye = (ImageView) findViewById(R.id.commit_zhiye);
		imgzige = (ImageView) findViewById(R.id.commit_zige);
		// Request codes come in pairs, gallery then camera: 101/102 for slot 1, 103/104 for slot 2
		// and 105/106 for slot 3; onActivityResult maps each code back to its slot.
		imgwork.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PicSelectDialog(101, 102);
			}
		});

		imgzhiye.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PicSelectDialog(103, 104);
			}
		});

		imgzige.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PicSelectDialog(105, 106);
			}
		});

		tv_save = (TextView) findViewById(R.id.commit_title_save);
		tv_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PostImage();
			}
		});

		// The example views open LocalSingleImageView with ACTIONTYPE 0, 1 or 2; request 502 falls
		// to the default branch of onActivityResult, so nothing happens on return.
		ImageView egwork = (ImageView) findViewById(R.id.regstep_work_eg);
		ImageView egzhiye = (ImageView) findViewById(R.id.regstep_zhiye_eg);
		ImageView egzige = (ImageView) findViewById(R.id.regstep_zige_eg);

		egwork.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCommitzhiye.this,
						LocalSingleImageView.class);
				intent.putExtra("ACTIONTYPE", 0);
				startActivityForResult(intent, 502);
			}
		});

		egzhiye.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCommitzhiye.this,
						LocalSingleImageView.class);
				intent.putExtra("ACTIONTYPE", 1);
				startActivityForResult(intent, 502);
			}
		});

		egzige.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyCommitzhiye.this,
						LocalSingleImageView.class);
				intent.putExtra("ACTIONTYPE", 2);
				startActivityForResult(intent, 502);
			}
		});
		
		  // Without a cached relate_file, an empty descriptor is used so the initImage methods and
		  // the upload callback have an object to work on.
		  if(Config.DOC_PERSON!=null&&!CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.relate_file)){
	     filejson = JSON.parseObject(Config.DOC_PERSON.relate_file,
				RelateFileJson.class);
		  }else{
			  filejson =new RelateFileJson();
		  }
		// Must run after filejson is set, because previews are chosen from its stored ids.
		initImageWork();
		initImageZhiYe();
		initImageZiGe();
		
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		  // Runs after onCreate too, and replaces filejson with a fresh parse of the cached
		  // profile each time the activity resumes.
		  if(Config.DOC_PERSON!=null&&!CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.relate_file)){
		     filejson = JSON.parseObject(Config.DOC_PERSON.relate_file,
					RelateFileJson.class);
			  }else{
				  filejson =new RelateFileJson();
			  }
		

	}

	/**
	 * Item 0 starts the gallery with gallyid and item 1 starts the camera with camid, so the
	 * result code tells onActivityResult both the slot and the source.
	 */
	void PicSelectDialog(final int gallyid, final int camid) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("选择照片来源");
		builder.setItems(new String[] { "图库", "照相机" },
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							doPickPhotoFromGallery(gallyid);
						} else if (which == 1) {
							doTakePhoto(camid);
						}
					}
				});
		builder.show();
	}

	public void doTakePhoto(int rcode) {
		// Without external storage, a toast is shown and no activity is started.
		if (!CommonUtils.isExitsSdcard()) {
			CommonUtils.TostMessage(this, "没有找到SD卡或者正在使用请关闭usb连接模式");
			return;
		}
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Because output goes to a file, the camera result is read from
			// CAPTURE_IMAGE_TARGET_PATH and not from the returned Intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File((CAPTURE_IMAGE_TARGET_PATH))));
			startActivityForResult(intent, rcode);
		} catch (Exception e) {
			CommonUtils.TostMessage(this, "相机打开失败");

		}
	}

	/**
	 * 选择图片
	 * 
	 * @param rcode
	 */
	public void doPickPhotoFromGallery(int rcode) {
		if (!CommonUtils.isExitsSdcard()) {
			CommonUtils.TostMessage(this, "没有找到SD卡或者正在使用请关闭usb连接模式");
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			startActivityForResult(intent, rcode);
		} catch (Exception e) {
			CommonUtils.TostMessage(this, "打开图片选择器失败");
		}
	}

	/**
	 * 
	 * @param cid
	 *            用户上传卡片id
	 * @param pathString
	 *            原图片路径
	 */
	void JunCardPhone(int cid, String pathString) {

		// The image is decoded sampled to about screen width, then rotated by its recorded
		// orientation degree if that degree is positive.
		Bitmap bps = ImageUtils.decodeSampledBitmapFromResource(pathString,
				Config.APP_SCREN_WIDTH);
		if (bps != null) {
			int degree = ImageUtils.readPictureDegree(pathString);
			if (degree > 0) {
				bps = ImageUtils.RotateBitmap(degree, bps);
			}
			Bitmap btmap = null;
			// The shorter side becomes 90 and the longer side is scaled by integer division; for
			// 4000x3000, 3000/90 = 33 and 4000/33 = 121, giving a 121x90 thumbnail. Square images,
			// or images whose shorter side is 90 or less, use the decoded bitmap itself as the
			// thumbnail.
			if (bps.getWidth() > bps.getHeight()
					&& bps.getHeight() > 90) {
				btmap = ThumbnailUtils.extractThumbnail(bps, bps.getWidth()
						/ (bps.getHeight() / 90),
						90);

				btmap = ImageUtils.getScaleBitmap(btmap);

			} else if (bps.getHeight() > bps.getWidth()
					&& bps.getWidth() > 90) {

				btmap = ThumbnailUtils.extractThumbnail(bps,
						90, bps.getHeight()
								/ (bps.getWidth() / 90));

				btmap = ImageUtils.getScaleBitmap(btmap);

			} else
				btmap = bps;
			
			
			// The decoded bitmap, not the picked file, is saved as _origin, overwriting earlier
			// picks for the slot; a cid outside 1 to 3 only decodes and changes nothing.
			if (cid == 1) {
				imgwork.setImageBitmap(btmap);
				 
				ImageUtils.saveBitmap(bps, imcard1path + oragin);
				
				ImageUtils.saveBitmap(btmap, imcard1path + thumb);
				
				btCard1 = btmap;
			} else if (cid == 2) {
				imgzhiye.setImageBitmap(btmap);
				 
				ImageUtils.saveBitmap(bps, imcard2path + oragin);
				
				ImageUtils.saveBitmap(btmap, imcard2path + thumb);
				btCard2 = btmap;
			} else if (cid == 3) {
				imgzige.setImageBitmap(btmap);

				 
				ImageUtils.saveBitmap(bps, imcard3path + oragin);
				
				ImageUtils.saveBitmap(btmap, imcard3path + thumb);
				btCard3 = btmap;
			}
		}
	}

	void PostImage() {

		// counts belong to this submission only
		UPLOADFILECOUNT = 0;
		SUCCESSFILECOUNT = 0;

		if (btCard1 != null) {
			// Original and thumbnail share this MD5 and are told apart only by is_thumb 0 or 1.
			btCard1MD5 = MD5.md5sum(imcard1path + oragin);
			List<NameValuePair> listwork = GetUpNameList("register_record",
					imcard1path, 0, btCard1MD5, "work_card");
			// The copy named after the MD5 lets the initImage methods find the image locally later
			// through the id stored in filejson.
			FileUtils.copyFile(imcard1path+oragin, Config.APP_DIR + Config.APP_USERID+File.separator+btCard1MD5+oragin);
			upload(imcard1path + oragin, listwork);
			UPLOADFILECOUNT++;
			
			List<NameValuePair> listwork_thumb = GetUpNameList(
					"register_record", imcard1path, 1, btCard1MD5,
					"work_card");
			
			
			FileUtils.copyFile(imcard1path+thumb, Config.APP_DIR + Config.APP_USERID+File.separator+btCard1MD5+thumb);
			
			
			upload(imcard1path + thumb, listwork_thumb);
			UPLOADFILECOUNT++;
		}

		if (btCard2 != null) {
			btCard2MD5 = MD5.md5sum(imcard2path + oragin);
			List<NameValuePair> listzhiye = GetUpNameList("register_record",
					imcard2path, 0, btCard2MD5, "license");
			FileUtils.copyFile(imcard2path+oragin, Config.APP_DIR + Config.APP_USERID+File.separator+btCard2MD5+oragin);
			upload(imcard2path + oragin, listzhiye);
			UPLOADFILECOUNT++;
			
			List<NameValuePair> listzhiye_thumb = GetUpNameList(
					"register_record", imcard2path, 1, btCard2MD5,
					"license");
			
			FileUtils.copyFile(imcard2path+thumb, Config.APP_DIR + Config.APP_USERID+File.separator+btCard2MD5+thumb);
			upload(imcard2path + thumb, listzhiye_thumb);
			UPLOADFILECOUNT++;
		}

		if (btCard3 != null) {
			btCard3MD5 = MD5.md5sum(imcard3path + oragin);
			List<NameValuePair> listzige = GetUpNameList("register_record",
					imcard3path, 0, btCard3MD5, "certificate");
			FileUtils.copyFile(imcard3path+oragin, Config.APP_DIR + Config.APP_USERID+File.separator+btCard3MD5+oragin);
			upload(imcard3path + oragin, listzige);
			UPLOADFILECOUNT++;
			
			List<NameValuePair> listzige_thumb = GetUpNameList(
					"register_record", imcard3path, 1, btCard3MD5,
					"certificate");
			FileUtils.copyFile(imcard3path+thumb, Config.APP_DIR + Config.APP_USERID+File.separator+btCard3MD5+thumb);
			upload(imcard3path + thumb, listzige_thumb);
			UPLOADFILECOUNT++;
		}

		// With no new image, the activity finishes with result 0 and makes no request; otherwise
		// the dialog stays until the handler runs or an upload fails.
		if (UPLOADFILECOUNT != 0) {
			progDialog.setMessage("资料提交中 请等待");
			progDialog.show();
		} else {
			setResult(0);
			finish();
		}

	}

	/**
	 * 
	 * @param is_thumb
	 *            0=原图 1=略缩图
	 */
	public List<NameValuePair> GetUpNameList(String ap_path,
			String filepath, int is_thumb, String md5String, String desption) {
		// The size field is read from the file on disk when this is called, so the file must
		// already be saved.
		List<NameValuePair> plist2 = new ArrayList<NameValuePair>();
		plist2.add(new BasicNameValuePair("user_id", Config.APP_USERID + ""));
		plist2.add(new BasicNameValuePair("type", "1"));
		plist2.add(new BasicNameValuePair("app_path", ap_path));
		plist2.add(new BasicNameValuePair("suffix", "jpg"));
		String filesize = "";
		if (is_thumb == 0) {
			filesize = new File(filepath + oragin).length() + "";
		} else {
			filesize = new File(filepath + thumb).length() + "";
		}
		plist2.add(new BasicNameValuePair("size", filesize));
		// Upload time in whole seconds since the epoch.
		String uptime = (System.currentTimeMillis() / 1000) + "";
		plist2.add(new BasicNameValuePair("md5", md5String));
		plist2.add(new BasicNameValuePair("upload_time", uptime));
		plist2.add(new BasicNameValuePair("description", desption));
		plist2.add(new BasicNameValuePair("user_type", "1"));

		plist2.add(new BasicNameValuePair("token", Config.APP_TOKEN));
		plist2.add(new BasicNameValuePair("is_thumb", is_thumb + ""));
		return plist2;

	}

	AppJsonNetComThread netComThread;
	/**
	 * The handler is bound to the looper of the thread that creates the activity; what 5 matches
	 * the setCmdIndex(5) used in PostMsg, and errcode 0 in the BaseError response means success.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			String returuString = netComThread.getRetnString();
			switch (msg.what) {
			case 5:
				BaseError Berror = JSON.parseObject(returuString,
						BaseError.class);
				if (Berror.getErrcode() == 0) {
					
					if (Config.DOC_PERSON != null) {
					// Writing filejson back into the cached profile and persisting it lets the
					// next onCreate or onResume read the new ids.
					Config.DOC_PERSON.relate_file= JSON.toJSONString(filejson);
					//更新缓存
					 MDApplication.getInstance().setDocPersonString(JSON.toJSONString(Config.DOC_PERSON));  
					}
					 
					if (btCard1 != null) {
						btCard1.recycle();
						btCard1 = null;
					}
					if (btCard2 != null) {
						btCard2.recycle();
						btCard2 = null;
					}
					if (btCard3 != null) {
						btCard3.recycle();
						btCard3 = null;
					}
					setResult(Activity.RESULT_OK);
					finish();

				} else {
					// On a server error, the bitmaps are kept and the activity stays open, so
					// pressing save uploads the same slots again.
					CommonUtils.TostMessage(MDApplication.getInstance()
							.getApplicationContext(), Berror.getErrmsg());
				}
				break;

			}
		}

	};

	private void PostMsg(UserInfoDetail userDetail) {
		// The field is replaced on each call, and the handler reads its response from whichever
		// thread was stored last.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(5);
		netComThread.SetJsonStr(JSON.toJSONString(userDetail));
		netComThread.start();
	}

	/**
	 * 上传文件
	 * 
	 */
	private void upload(String path, List<NameValuePair> nlist) {
		RequestParams params = new RequestParams();
		// Multipart body: the file under "uploadedfile" plus the form fields from GetUpNameList,
		// posted to the address from getWebSite(3).
		params.addBodyParameter("uploadedfile", new File(path));
		params.addBodyParameter(nlist);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(3), params, false,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtil.i("stepone", "start");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// After a failure, SUCCESSFILECOUNT can reach at most UPLOADFILECOUNT
						// minus one for this batch, so no profile update is sent for it.
						progDialog.dismiss();
						CommonUtils.TostMessage(MyCommitzhiye.this, "提交失败,请重试");
						LogUtil.i("stepone", "onFailure");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						SUCCESSFILECOUNT++;
						LogUtil.i("stepone", "onSuccess" + responseInfo.result);

						// Only slots with an MD5 replace their entry; if only slot 2 was changed,
						// license becomes that single id while the other lists keep their parsed
						// values. Work card is stored as a list and the other two as arrays.
						if (UPLOADFILECOUNT == SUCCESSFILECOUNT) {

							if (btCard1MD5 != null)
								filejson.setWork_card(java.util.Arrays.asList(btCard1MD5));
							if (btCard2MD5 != null)
								filejson.setLicense(new String[] { btCard2MD5 });
							if (btCard3MD5 != null)
								filejson.setCertificate(new String[] { btCard3MD5 });

							UserInfoDetail userDetail = new UserInfoDetail();
							userDetail.setToken(Config.APP_TOKEN);
							userDetail.setUser_id(Config.APP_USERID);
							userDetail.setRelate_file(JSON.toJSONString(filejson));
							userDetail.setModify_type("auth");
							PostMsg(userDetail);

						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored; gallery codes resolve the picked file from data, and
		// camera codes use the fixed temp file.
		if (resultCode == Activity.RESULT_OK) {
			String path = "";
			switch (requestCode) {
			case 101:
				path = CommonUtils.getPickPhotoPath(this, data);
				JunCardPhone(1, path);
				break;
			case 102:
				path = CAPTURE_IMAGE_TARGET_PATH;
				JunCardPhone(1, path);
				break;
				
				
			case 103:
				path = CommonUtils.getPickPhotoPath(this, data);
				JunCardPhone(2, path);
				
				break;
			case 104:
				path = CAPTURE_IMAGE_TARGET_PATH;
				JunCardPhone(2, path);
				break;
			case 105:
				path = CommonUtils.getPickPhotoPath(this, data);
				JunCardPhone(3, path);
				break;
			case 106:
				path = CAPTURE_IMAGE_TARGET_PATH;
				JunCardPhone(3, path);
				break;

			default:
				break;
			}
		}
	}

	private void initImageWork() {
		// The first work-card id is used. If its thumbnail exists in the per-user folder, it is
		// decoded at a small sample size and rotated; otherwise BitmapUtils loads it from the
		// server path built from that id.
		if (filejson != null && filejson.getWork_card() != null
				&& filejson.getWork_card().size() > 0
				&& !CommonUtils.stringIsNullOrEmpty(filejson.getWork_card().get(0))) {
			String workpath =Config.APP_DIR+ Config.APP_USERID + File.separator+filejson.getWork_card().get(0)+thumb;
			if (workpath != null && new File(workpath).exists()) {

				Bitmap bp = ImageUtils.decodeSampledBitmapFromResource(
						workpath, 60);
				if (bp != null) {
					int dpoint = ImageUtils.readPictureDegree(workpath);
					if (dpoint > 0) {
						bp = ImageUtils.RotateBitmap(dpoint, bp);
					}
					imgwork.setImageBitmap(bp);
				}
			} else {
				BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
				bitmapUtils.display(imgwork,
						CommonUtils.GetServerPath(filejson.getWork_card().get(0), 1));
			}
		}

	}

	private void initImageZiGe() {
		if (filejson != null && filejson.getCertificate() != null
				&& filejson.getCertificate().length > 0
				&& !CommonUtils.stringIsNullOrEmpty(filejson.getCertificate()[0])) {
			// The certificate preview follows the same local-first order as the work card, using
			// the first id of the certificate array.
			String pmpath =Config.APP_DIR+ Config.APP_USERID + File.separator+filejson.getCertificate()[0]+thumb;
			if (pmpath != null && new File(pmpath).exists()) {

				Bitmap bp = ImageUtils.decodeSampledBitmapFromResource(pmpath,
						60);
				if (bp != null) {
					int degree = ImageUtils.readPictureDegree(pmpath);

					if (degree > 0) {

						bp = ImageUtils.RotateBitmap(degree, bp);
					}

					imgzige.setImageBitmap(bp);
				}

			} else {
				BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
				bitmapUtils.display(imgzige,
						CommonUtils.GetServerPath(filejson.getCertificate()[0], 1));

			}
		}

	}

	private void initImageZhiYe() {
		if (filejson != null && filejson.getLicense() != null
				&& filejson.getLicense().length > 0
				&& !CommonUtils.stringIsNullOrEmpty(filejson.getLicense()[0])) {
			// The license preview works the same way, taking the first id of the license array and
			// falling back to the server path when no local thumbnail exists.
			String cardpath =Config.APP_DIR+ Config.APP_USERID + File.separator+filejson.getLicense()[0]+thumb;
			if (cardpath != null && new File(cardpath).exists()) {

				Bitmap bp = ImageUtils.decodeSampledBitmapFromResource(
						cardpath, 60);
				if (bp != null) {
					int dpoint = ImageUtils.readPictureDegree(cardpath);

					if (dpoint > 0) {

						bp = ImageUtils.RotateBitmap(dpoint, bp);
					}

					imgzhiye.setImageBitmap(bp);
				}

			} else {
				BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
				bitmapUtils.display(imgzhiye,
						CommonUtils.GetServerPath(filejson.getLicense()[0], 1));

			}
		}
	}

}
