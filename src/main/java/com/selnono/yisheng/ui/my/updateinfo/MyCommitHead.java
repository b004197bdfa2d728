/*
 * Lets the user choose an avatar from the gallery or camera, crop it to a square and upload it.
 * Results from the picker and cropper come back through onActivityResult, which may rotate the
 * image, starts the crop, and hands the crop to JunLogo. JunLogo saves a 160x160 copy and keeps
 * the full bitmap. Save then sends the original and the copy as two multipart POSTs. When every
 * upload has reported success, the new md5 is written into the related-file record and posted on a
 * network thread whose reply reaches the handler. On success the stored doctor profile is updated
 * and the activity finishes with RESULT_OK; saving with no new crop finishes with RESULT_CANCELED.
 */
package com.selnono.yisheng.ui.my.updateinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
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
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.RelateFileJson;
import com.selnono.yisheng.net.bean.user.UserInfoDetail;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.LocalSingleImageView;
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

/**
 * 上传头像
 */
public class MyCommitHead extends BaseActivity{
	/**
	 * Shared scratch file: the camera writes here, and rotated camera or gallery images are
	 * written back here before cropping.
	 */
	String CAPTURE_IMAGE_TARGET_PATH = Config.APP_TEMP_DIR + "caputure_temp.jpg";// 相机拍照图片
	/**
	 * Path resolved from the gallery result (request 102); it is null when that lookup returns
	 * null, and then no crop starts.
	 */
	String SELECTPHOTOPATH;											//选择的图片
	ImageView imlogo;
	/**
	 * Suffixes appended to the md5 to name the local copies of the original and the thumbnail.
	 */
	String thumb="_thumb.jpg",oragin="_origin.jpg";
	
	/**
	 * Set only by PostMsg; the handler reads its return string, so the handler expects PostMsg to
	 * have run first.
	 */
	AppJsonNetComThread netComThread;
	/**
	 * UPLOADFILECOUNT counts uploads started by PostImage (0 or 2); SUCCESSFILECOUNT counts
	 * onSuccess callbacks, and the profile post fires when the two match.
	 */
	int UPLOADFILECOUNT=0,SUCCESSFILECOUNT=0;
	
	/**
	 * Related-file record parsed from the profile in onResume; its header icon entry is replaced
	 * with the new md5 before posting.
	 */
	RelateFileJson filejson;
	CustomProgressDialog progDialog = null;
	
	/**
	 * Crop output and its scaled copy, both under the current user's folder in Config.APP_DIR,
	 * built in onCreate from Config.APP_USERID.
	 */
	String USER_LOGO_PATH_ORGAIN;
	String USER_LOGO_PATH;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commit_head);
		progDialog = new CustomProgressDialog(this);
		imlogo=(ImageView) findViewById(R.id.commit_logo);
		
		imlogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 102 is the gallery request code and 101 the camera one; onActivityResult sends
				// them on to crops with codes 111 and 110.
				PicSelectDialog(102, 101);
			}
		});
		USER_LOGO_PATH_ORGAIN = Config.APP_DIR + Config.APP_USERID+"/userlogo_orgain.jpg";
		USER_LOGO_PATH = Config.APP_DIR + Config.APP_USERID+"/userlogo.jpg";
		
		ImageView imtemp = (ImageView) findViewById(R.id.regstep_eg);
		imtemp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MyCommitHead.this,
						LocalSingleImageView.class);
				// Request 501 opens an example image view; no case in onActivityResult handles
				// code 501.
				intent.putExtra("ACTIONTYPE", 3);
				startActivityForResult(intent, 501);
			}
		});
		
		
		
		TextView topsave = (TextView) findViewById(R.id.commit__title_save);
		topsave.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// With no cropped image yet, PostImage finishes the activity with RESULT_CANCELED
				// instead of uploading.
				PostImage();
			}
		});
		
	}
	void PicSelectDialog(final int gallyid,final int camid)
	{
		 new AlertDialog.Builder(MyCommitHead.this)
          .setTitle("选择照片来源")
          .setItems(new String[] { "图库", "照相机"},
                         new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int which) {
                      // The 'which' argument contains the index position
                      // of the selected item
            	  	if (which == 0) {
						doPickPhotoFromGallery(gallyid);
					} else if (which == 1) {
						doTakePhoto(camid);
					}
              }
          }		  
          ).show();
   
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-read on every resume so filejson matches the stored profile; a null profile or a
		// relate_file that parses to null both give an empty record, so filejson is never null
		// after this.
		if (Config.DOC_PERSON != null) {
			filejson = JSON.parseObject(Config.DOC_PERSON.relate_file,RelateFileJson.class);
		}else{
			filejson=new RelateFileJson();
		}
		if (filejson == null) {
			filejson=new RelateFileJson();
		}
		
	}
	
	public void doTakePhoto(int rcode) {
		// The camera target and crop target are file paths, so both pickers stop with a toast when
		// storage is unavailable.
		if (CommonUtils.isExitsSdcard() == false) {
			CommonUtils.TostMessage(MyCommitHead.this, "没有找到SD卡或者正在使用请关闭usb连接模式");
			return;
		}
		try {
			// Launch camera to take photo
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full photo to the temp file, which case 101
			// then reads.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(CAPTURE_IMAGE_TARGET_PATH)));
			// Any exception, such as no app handling the capture intent, becomes a toast instead
			// of a crash.
			startActivityForResult(intent, rcode);
		} catch (Exception e) {
			CommonUtils.TostMessage(MyCommitHead.this, "相机打开失败");
		}
	}

	public void doPickPhotoFromGallery(int rcode) {
		if (CommonUtils.isExitsSdcard() == false) {
			CommonUtils.TostMessage(MyCommitHead.this, "没有找到SD卡或者正在使用请关闭usb连接模式");
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			// Launch picker to choose photo
			startActivityForResult(intent, rcode);
		} catch (Exception e) {
			CommonUtils.TostMessage(MyCommitHead.this, "打开图片选择器失败");
		}
	}

	/**
	 * Combines picking and a 1:1, 320x320 crop in one intent, writing the JPEG to
	 * USER_LOGO_PATH_ORGAIN.
	 */
	public void doPickLogoFromGallery(int rcode) {
		if (CommonUtils.isExitsSdcard() == false) {
			CommonUtils.TostMessage(MyCommitHead.this, "没有找到SD卡或者正在使用请关闭usb连接模式");
			return;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 320);
			intent.putExtra("outputY", 320);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(USER_LOGO_PATH_ORGAIN)));
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,	"image/*");
			// Launch picker to choose photo
			startActivityForResult(intent, rcode);
		} catch (Exception e) {
			CommonUtils.TostMessage(MyCommitHead.this, "打开图片选择器失败");
		}
	}

	public void startPhotoZoom(Uri uri, int code) {
		// With return-data false the cropper writes a 320x320 JPEG to USER_LOGO_PATH_ORGAIN
		// instead of returning it in the intent; cases 110 and 111 decode that file.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// crop为true是设置在开启的intent中设置显示的view可以剪裁
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(USER_LOGO_PATH_ORGAIN)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

		startActivityForResult(intent, code);
	}

	/**
	 * Full crop bitmap; PostImage treats a non-null value as a new avatar ready to upload.
	 */
	Bitmap 	bitmaplogo;
	/**
	 * Scales the crop to 160x160, saves that copy to USER_LOGO_PATH and shows the full crop. A
	 * null bitmap, as when decoding failed, changes nothing, so save behaves as before.
	 */
	void JunLogo(String path,Bitmap bplogo)
	{
		if(bplogo!=null)
		{
			Bitmap bps=zoomImg(bplogo, 160, 160);
			bitmaplogo=bplogo;
			ImageUtils.saveLogoBitmap(bps, USER_LOGO_PATH);
			imlogo.setImageBitmap(bitmaplogo);
		}
	}
	/**
	 * Width and height are scaled independently, so non-square input is distorted. A 320x320 crop
	 * to 160x160 gives factors 0.5 and 0.5, while 320x240 gives 0.5 and about 0.667. The final
	 * true asks for filtering.
	 */
	public  Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){  
        // 获得图片的宽高  
        int width = bm.getWidth();  
        int height = bm.getHeight();  
        // 计算缩放比例  
        float scaleWidth = ((float) newWidth) / width;  
        float scaleHeight = ((float) newHeight) / height;  
        // 取得想要缩放的matrix参数  
        Matrix matrix = new Matrix();  
        matrix.postScale(scaleWidth, scaleHeight);  
        // 得到新的图片  
        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,  
                true);  
        return newbm;  
	}
	
	
	/**
	 * md5 of the original crop file; it is the file id put in filejson and the base name of the
	 * local copies, and stays null until the first save.
	 */
	String logomd5;
	//上传图片
	void PostImage()
	{	
		
		// A non-null bitmaplogo means the crop wrote USER_LOGO_PATH_ORGAIN and JunLogo wrote
		// USER_LOGO_PATH.
		if(bitmaplogo!=null){
			// 每次提交重新计数
			UPLOADFILECOUNT=0;
			SUCCESSFILECOUNT=0;
			List<NameValuePair> plistlogo =new ArrayList<NameValuePair>(); 
			plistlogo.add(new BasicNameValuePair("user_id",""+Config.APP_USERID));//用户id
			plistlogo.add(new BasicNameValuePair("type","1"));//上传文件来源类别
			plistlogo.add(new BasicNameValuePair("app_path","register_record"));//图片分类标示
			plistlogo.add(new BasicNameValuePair("suffix","jpg"));
			// Size in bytes of the crop file; File.length gives 0 for a missing file.
			plistlogo.add(new BasicNameValuePair("size",""+new File(USER_LOGO_PATH_ORGAIN).length()));//文件大小
			// Computed once from the original and sent with both uploads, so the thumbnail and
			// original share one md5.
			logomd5=MD5.md5sum(USER_LOGO_PATH_ORGAIN);
			String ti=""+(System.currentTimeMillis()/1000);
			plistlogo.add(new BasicNameValuePair("md5", logomd5));
			plistlogo.add(new BasicNameValuePair("upload_time", ti));
			plistlogo.add(new BasicNameValuePair("description","header"));//文件描述
			plistlogo.add(new BasicNameValuePair("user_type","1"));//用户类别
			plistlogo.add(new BasicNameValuePair("token",Config.APP_TOKEN));
			plistlogo.add(new BasicNameValuePair("is_thumb","0"));//是否为缩略图：1：封面图，0：原始图
			//保留最原始文件
			FileUtils.copyFile(USER_LOGO_PATH_ORGAIN, Config.APP_DIR + Config.APP_USERID+File.separator+logomd5+oragin);
			upload(USER_LOGO_PATH_ORGAIN, plistlogo);
			// After the first send UPLOADFILECOUNT is 1, and after the second it is 2; onSuccess
			// compares SUCCESSFILECOUNT against this count.
			UPLOADFILECOUNT++;
			
			
			List<NameValuePair> plist = new ArrayList<NameValuePair>();
			plist.add(new BasicNameValuePair("user_id", "" + Config.APP_USERID));
			plist.add(new BasicNameValuePair("type", "1"));
			plist.add(new BasicNameValuePair("app_path", "register_record"));
			plist.add(new BasicNameValuePair("suffix", "jpg"));
			// Size of the 160x160 copy written by JunLogo.
			plist.add(new BasicNameValuePair("size", ""+ new File(USER_LOGO_PATH).length()));
			plist.add(new BasicNameValuePair("md5",logomd5));
			String ti2 = "" + (System.currentTimeMillis() / 1000);
			plist.add(new BasicNameValuePair("upload_time", ti2));
			plist.add(new BasicNameValuePair("description", "header_icon"));// 文件描述
			plist.add(new BasicNameValuePair("user_type", "1"));// 用户类别
			plist.add(new BasicNameValuePair("token", Config.APP_TOKEN));
			plist.add(new BasicNameValuePair("is_thumb", "1"));// 是否为缩略图：1：封面图，0：原始图
			//保留缩略图
			FileUtils.copyFile(USER_LOGO_PATH,Config.APP_DIR+ Config.APP_USERID+ File.separator + logomd5 + thumb);
			//更新头像
			Config.APP_LOGO_PATH=Config.APP_DIR + Config.APP_USERID+ File.separator + logomd5 + thumb;
			
			upload(USER_LOGO_PATH, plist);// 上传logo
			UPLOADFILECOUNT++;
		}
		
		
		// Zero means no new crop was made, so nothing was sent.
		if(UPLOADFILECOUNT!=0)
		{
			progDialog.setMessage("资料提交中 请等待");
			progDialog.show();
		}else{
			//没有新的提交
			setResult(Activity.RESULT_CANCELED);	
			finish();
		}
	}
	/**
	 * Builds the same parameters as PostImage, but measures filepath plus a suffix chosen by
	 * is_thumb: 0 picks _origin, any other value _thumb. For example, "/x/abc" with is_thumb 1
	 * measures "/x/abc_thumb.jpg".
	 */
	public  List<NameValuePair> GetUpNameList(String ap_path,String filepath,int is_thumb,String md5String,String desption)
	{		
		List<NameValuePair> plist2 =new ArrayList<NameValuePair>(); 
		plist2.add(new BasicNameValuePair("user_id",""+Config.APP_USERID));//用户id
		plist2.add(new BasicNameValuePair("type","1"));//上传文件来源类别
		plist2.add(new BasicNameValuePair("app_path",ap_path));//图片分类标示
		plist2.add(new BasicNameValuePair("suffix","jpg"));
		String filesize="";		
		if(is_thumb==0)
		{
			filesize=""+new File(filepath+oragin).length();
		}else{
			filesize=""+new File(filepath+thumb).length();
		}
		plist2.add(new BasicNameValuePair("size", filesize));//文件大小
		String uptime=""+(System.currentTimeMillis()/1000);
		
		plist2.add(new BasicNameValuePair("md5",md5String));
		plist2.add(new BasicNameValuePair("upload_time",uptime));
		plist2.add(new BasicNameValuePair("description",desption));//文件描述
		plist2.add(new BasicNameValuePair("user_type","1"));//用户类别
		plist2.add(new BasicNameValuePair("token",Config.APP_TOKEN));
		plist2.add(new BasicNameValuePair("is_thumb",is_thumb+""));//是否为缩略图：1：封面图，0：原始图
		return plist2;
	}
	
	
	/**
	 * Created with the activity, so messages are handled on that thread's looper.
	 */
	Handler handler=new Handler(Looper.myLooper()){
		public void handleMessage(Message msg)
		{
			progDialog.dismiss();
			// Read before checking what; netComThread was assigned in PostMsg before its thread
			// started.
			String returuString = netComThread.getRetnString();
			
			// Only command 5, the profile post from PostMsg, is acted on; other codes just close
			// the dialog.
			if(msg.what==5){//提交医生资料
				BaseError error=JSON.parseObject(returuString, BaseError.class);
				//提交成功
				if (error.getErrcode()==0) {
					if (Config.DOC_PERSON != null) {
						Config.DOC_PERSON.relate_file=JSON.toJSONString(filejson);
						// The profile logo becomes the server path built from the md5, and the
						// whole profile JSON is stored through the application object.
						Config.DOC_PERSON.logo=CommonUtils.GetServerPath(logomd5, 1);
						MDApplication.getInstance().setDocPersonString(JSON.toJSONString(Config.DOC_PERSON));
					}
					setResult(Activity.RESULT_OK);
					finish();
				}else{
					// On error the activity stays open; pressing save again re-uploads both files.
					CommonUtils.TostMessage(MDApplication.getInstance().getApplicationContext(), error.getErrmsg());
				}
			}
		}
	};
	
	
	/**
	 * Sends the user record as JSON under command 5 on a new thread, which reports back to
	 * handler.
	 */
	private void PostMsg(UserInfoDetail userDetail)
	{
				String postmsg=JSON.toJSONString(userDetail);
				netComThread = new AppJsonNetComThread(handler);
				netComThread.setCmdIndex(5);
				netComThread.SetJsonStr(postmsg);
				netComThread.start();
				
	}
	
	private void upload(String path,List<NameValuePair> nlist) {

		RequestParams params = new RequestParams();
		// Multipart body: the file goes in field uploadedfile, followed by every pair from the
		// list.
		params.addBodyParameter("uploadedfile", new File(path));
		params.addBodyParameter(nlist);

		HttpUtils http = new HttpUtils();
		// Posts to site index 3 of AppJsonCmdTransfer; the callbacks below run when the request
		// completes.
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
						// One failed upload hides the dialog and shows a toast. SUCCESSFILECOUNT
						// then stays below UPLOADFILECOUNT, so no profile post happens until save
						// resets both counts.
						progDialog.dismiss();
						CommonUtils.TostMessage(MyCommitHead.this, "提交失败,请重试");
						LogUtil.i("stepone", "onFailure");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						SUCCESSFILECOUNT++;
						LogUtil.i("stepone", "onSuccess"+responseInfo.result);
						 // With two uploads this holds only on the second success (2 and 2); the
						 // first success (2 and 1) does nothing.
						 if(UPLOADFILECOUNT==SUCCESSFILECOUNT)
						{
								 // Replaces the whole header_icon array with the single new md5.
								 if (logomd5!=null) {
						    		filejson.setHeader_icon(new String[]{logomd5});
								}
								
								UserInfoDetail userDetail =new UserInfoDetail();
								userDetail.setToken(Config.APP_TOKEN);
								userDetail.setUser_id(Config.APP_USERID);
								userDetail.setRelate_file(JSON.toJSONString(filejson));
								userDetail.setModify_type("header_icon");
						    	PostMsg(userDetail);
						}
					}
				});
	}
	
	//处理返回消息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Decode width used when Config.APP_SCREN_WIDTH is 0 or less.
		int defaultWidth=640;
		int degree;
        Bitmap photo;
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers or crops return without changing anything.
		if (resultCode ==  RESULT_OK) {
			switch (requestCode) {
			case 101:
				// Get camera data and save
				degree= ImageUtils.readPictureDegree(CAPTURE_IMAGE_TARGET_PATH);
                if(degree>0){
                	photo=ImageUtils.decodeSampledBitmapFromResource(CAPTURE_IMAGE_TARGET_PATH, Config.APP_SCREN_WIDTH>0?Config.APP_SCREN_WIDTH:defaultWidth);
                	photo=ImageUtils.RotateBitmap(degree, photo);
                	ImageUtils.saveBitmap(photo, CAPTURE_IMAGE_TARGET_PATH);
                	photo.recycle();
                }
                startPhotoZoom(Uri.fromFile(new File(CAPTURE_IMAGE_TARGET_PATH)),110);
				break;
				
			case 110:// logo剪辑
				// The crop result is read from its file because return-data was false.
				Bitmap bitmap = BitmapFactory.decodeFile(USER_LOGO_PATH_ORGAIN);
				JunLogo(CAPTURE_IMAGE_TARGET_PATH,bitmap);
				
				break;
			case 102:
				// Turns the gallery result intent into a file path.
				SELECTPHOTOPATH = CommonUtils.getPickPhotoPath(this, data);
				if (SELECTPHOTOPATH!=null) {
					degree= ImageUtils.readPictureDegree(SELECTPHOTOPATH);
	                if(degree>0){
	                	photo=ImageUtils.decodeSampledBitmapFromResource(SELECTPHOTOPATH, Config.APP_SCREN_WIDTH>0?Config.APP_SCREN_WIDTH:defaultWidth);
	                	photo=ImageUtils.RotateBitmap(degree, photo);
	                	// A rotated gallery image is written to the capture temp file, leaving the
	                	// user's own file untouched.
	                	ImageUtils.saveBitmap(photo, CAPTURE_IMAGE_TARGET_PATH);
	                	photo.recycle();
	                	startPhotoZoom(Uri.fromFile(new File(CAPTURE_IMAGE_TARGET_PATH)), 111);
	                }else{
	                	startPhotoZoom(Uri.fromFile(new File(SELECTPHOTOPATH)), 111);
	                }
                	
				}
				break;
			// Handled like 110; the two crop codes differ only in which path is passed.
			case 111:// logo剪辑
				Bitmap bitmap_sel = BitmapFactory.decodeFile(USER_LOGO_PATH_ORGAIN);
				JunLogo(SELECTPHOTOPATH, bitmap_sel);
				break;
				
			}

		}	
	}
}
