/*
 * Runs a three-screen doctor registration wizard in one Activity and then submits the profile,
 * uploads photos and logs the user in. Each step re-inflates its layout and refills its views from
 * the shared userDetail object, and CurStep records which screen is showing. Photo picks and list
 * pickers come back through onActivityResult, where the request code decides how the result is
 * stored. PostImage uploads each chosen image as an original and a thumbnail and counts the
 * callbacks. Once every upload succeeds, or when there is nothing to upload, PostMsg sends
 * userDetail as JSON, and the handler chains a login request and then opens MainActivity or the
 * login screen.
 */
package com.selnono.yisheng.ui.userinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.AppJsonParse;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.RelateFileJson;
import com.selnono.yisheng.net.bean.user.UserInfoDetail;
import com.selnono.yisheng.net.bean.user.UserLoginBack;
import com.selnono.yisheng.ui.LoginActivityNew;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.FileUtils;
import com.selnono.yisheng.utils.ImageUtils;
import com.selnono.yisheng.utils.MD5;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StepOne extends Activity{
	/**
	 * Path prefixes for the card images: the fields ending in cardpath get the oragin or thumb
	 * suffix added to form real file names. The MD5 fields are set in PostImage and read by the
	 * upload success callback.
	 */
	String PHOTOSELECTPATH,USER_LOGO_PATH,USER_LOGO_PATH_ORGAIN,imcardpath,pmcardpath,logomd5,provinceName,cityName,btCard1MD5,btPM1MD5;
	private AppJsonNetComThread netComThread;
	/**
	 * Screen number currently shown, 1 to 3. It is set by each Init method and read by onKeyDown
	 * and TitleGoBack for back navigation.
	 */
	int CurStep=1;
	ImageView imagelogo,imCard,pmCard;
	/**
	 * Profile that is built up across the steps and serialized whole by PostMsg.
	 */
	UserInfoDetail userDetail;
	CustomProgressDialog progDialog=null;
	/**
	 * The bitmaps for the cropped avatar, the license card thumbnail and the certificate
	 * thumbnail. A non-null value means that image was chosen, and it is uploaded by PostImage and
	 * recycled in onDestroy.
	 */
	Bitmap bitmaplogo,btCard1,btPm1;
	Button btnHosptial,btndevement,btntitle;
	boolean nextfinish=false;
	RelateFileJson relateFileJson;
	/**
	 * Mirrors the sex toggle on step one. It starts true to match setSex(1) in onCreate and is
	 * copied into userDetail only when Next is pressed.
	 */
	boolean boyselect=true;
	/**
	 * Every camera capture and every rotated gallery pick is written to the one temp file, so each
	 * new capture overwrites the last. thumb and oragin are the suffixes appended to the card
	 * paths and to the MD5-named copies.
	 */
	String CAPTURE_IMAGE_TARGET_PATH= Config.APP_TEMP_DIR+"caputure_temp.jpg",thumb="_thumb.jpg",oragin="_origin.jpg";
	/**
	 * The upload counters for one PostImage run. The callbacks compare ERRORFILECOUNT plus
	 * SUCCESSFILECOUNT against UPLOADFILECOUNT to find out when the last upload has finished.
	 */
	int UPLOADFILECOUNT=0;int SUCCESSFILECOUNT=0;int ERRORFILECOUNT=0;
	/**
	 * Seeds userDetail with the current token, mobile and user id, first-login flag 1, sex 1 and a
	 * default signature. It also builds the per-user file paths under APP_DIR/APP_USERID before
	 * showing step one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		relateFileJson=new RelateFileJson();
		progDialog=new CustomProgressDialog(this);
		progDialog.setCancelable(false);
		userDetail=new UserInfoDetail();
		userDetail.setToken(Config.APP_TOKEN);
		userDetail.setMobile(Config.DOC_PERSON.mobile);
		userDetail.setUser_id(Config.APP_USERID);
		userDetail.setIs_first(1);
		userDetail.setSex(1);
		userDetail.setSign("医者仁心,我为自己代言");
		USER_LOGO_PATH=Config.APP_DIR+Config.APP_USERID+"/userlogo.jpg";
		USER_LOGO_PATH_ORGAIN=Config.APP_DIR+Config.APP_USERID+"/userlogo_orgain.jpg";
		imcardpath=Config.APP_DIR+Config.APP_USERID+"/usercard";
		pmcardpath=Config.APP_DIR+Config.APP_USERID+"/userpm";
		InitStepOne();

	}

	/**
	 * setContentView replaces the whole view tree, so every view reference has to be looked up
	 * again and refilled from userDetail. This is what keeps the entered values when Back returns
	 * here from step two.
	 */
	public void InitStepOne(){
		this.setContentView(R.layout.register_stepone);
		this.CurStep=1;
		final Button btnboy=(Button)findViewById(R.id.regstep_boy);
		final Button btngril=(Button)findViewById(R.id.regstep_gril);
		if(userDetail.getSex()==1){
			btnboy.setSelected(true);
		}else{
			btngril.setSelected(true);
		}
		
		this.imagelogo=(ImageView)findViewById(R.id.regstep_logo);
		if(bitmaplogo!=null){
			imagelogo.setImageBitmap(bitmaplogo);
		}
		Button btnNext=(Button)findViewById(R.id.btnregister_next);
		final EditText edname=(EditText)findViewById(R.id.regstep_username);
		if(!CommonUtils.stringIsNullOrEmpty(userDetail.getReal_name()))
		edname.setText(userDetail.getReal_name());
		final EditText edtuijian=(EditText)findViewById(R.id.regstep_tuijian);
		if(!CommonUtils.stringIsNullOrEmpty(userDetail.getRecommender()))
		edtuijian.setText(userDetail.getRecommender());
		btnboy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnboy.setSelected(true);
				btngril.setSelected(false);
				boyselect=true;
			}
		});
		btngril.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnboy.setSelected(false);
				btngril.setSelected(true);
				boyselect=false;
			}
		});
		// Tapping the avatar opens the source chooser. A gallery pick returns with code 102 and a
		// camera shot with code 101.
		imagelogo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PicSelectDialog(102,101);
			}
		});
		// The name must be non-empty and must pass CommonUtils.isChineseName before anything is
		// stored. The recommender is only written when non-empty, so clearing the field keeps any
		// value that was stored earlier.
		btnNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String name=edname.getText().toString();
				if(!CommonUtils.stringIsNullOrEmpty(name)){
					if(CommonUtils.isChineseName(name)){
						userDetail.setReal_name(name);
						if(boyselect){
							userDetail.setSex(1);
						}else{
							userDetail.setSex(0);
						}
						String tuijian=edtuijian.getText().toString();
						if(!CommonUtils.stringIsNullOrEmpty(tuijian)){
							userDetail.setRecommender(tuijian);
							
						}
						MobclickAgent.onEvent(StepOne.this, "RegisterStep1");
						InitStepTwo();
					}else {
						CommonUtils.TostMessage(StepOne.this, "请正确输入中文名");
					}
					
				}else{
					CommonUtils.TostMessage(StepOne.this, "姓名不能为空");
				}
			}
		});
	}
	/**
	 * Shows the hospital, department and title buttons, with the department button preferring
	 * sub_department. Each button opens UserListInfo with request code 201 and a different "leave"
	 * extra. The result is applied in GetDataAndView.
	 */
	public void InitStepTwo(){
		this.setContentView(R.layout.register_steptwo);
		this.CurStep=2;
		Button btnnext=(Button)findViewById(R.id.btnregister_next_three);
		btnHosptial=(Button)findViewById(R.id.reg_hospital);
		if(!CommonUtils.stringIsNullOrEmpty(userDetail.getHospital()))
		btnHosptial.setText(userDetail.getHospital());
		btndevement=(Button)findViewById(R.id.reg_keshi);
		if(!CommonUtils.stringIsNullOrEmpty(userDetail.getSub_department())){
			btndevement.setText(userDetail.getSub_department());
		}else if(!CommonUtils.stringIsNullOrEmpty(userDetail.getDepartment()))
		btndevement.setText(userDetail.getDepartment());
		btntitle=(Button)findViewById(R.id.reg_zhicheng);
		if(!CommonUtils.stringIsNullOrEmpty(userDetail.getTitle()))
			btntitle.setText(userDetail.getTitle());
		btnHosptial.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itad=new Intent(StepOne.this,UserListInfo.class);
				itad.putExtra("stype", 0);
				itad.putExtra("leave", 1);
				StepOne.this.startActivityForResult(itad, 201);
			}
		});
		btntitle.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itad=new Intent(StepOne.this,UserListInfo.class);
				itad.putExtra("stype", 0);
				itad.putExtra("leave", 6);
				StepOne.this.startActivityForResult(itad, 201);
			}
		});
		btndevement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itad3=new Intent(StepOne.this,UserListInfo.class);
				itad3.putExtra("stype", 0);
				itad3.putExtra("leave", 4);
				// The DP flag is sent to the picker and read back from the result, and it makes
				// GetDataAndView take its department-only branch.
				itad3.putExtra("DP", true);
				StepOne.this.startActivityForResult(itad3, 201);
			}
		});
		btnnext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks run in the order hospital, department, title, and only the first missing
				// field is reported.
				if(CommonUtils.stringIsNullOrEmpty(userDetail.getHospital())){
					CommonUtils.TostMessage(StepOne.this, "医院信息不能为空");
				}else if(CommonUtils.stringIsNullOrEmpty(userDetail.getDepartment())){
					CommonUtils.TostMessage(StepOne.this, "科室信息不能为空");
				}else if(CommonUtils.stringIsNullOrEmpty(userDetail.getTitle())){
					CommonUtils.TostMessage(StepOne.this, "职称信息不能为空");
				}else {
					// With an avatar, PostImage uploads it and calls PostMsg once every upload has
					// succeeded. Without one, the profile is posted directly and the progress
					// dialog is shown here instead.
					if(bitmaplogo!=null){
						PostImage();
					}else{
						PostMsg();
						progDialog.show();
					}
					MobclickAgent.onEvent(StepOne.this, "RegisterStep2");
				}
			}
		});
	}
	/**
	 * Step three picks the license card (codes 103 and 104) and the certificate (codes 107 and
	 * 108). Submit requires both cards before uploading. The other link sets nextfinish and
	 * uploads whatever images are present.
	 */
	public void InitStepThree(){
		this.setContentView(R.layout.register_stepthree);
		this.CurStep=3;
		Button btnSubmit=(Button)findViewById(R.id.btnregister_submit);
		TextView btnSubNo=(TextView)findViewById(R.id.btnregister_submit_no);
		btnSubNo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		imCard=(ImageView)findViewById(R.id.reg_name_rc1);
		pmCard=(ImageView)findViewById(R.id.reg_doc_rc1);
		imCard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PicSelectDialog(103,104);
			}
		});
		pmCard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PicSelectDialog(107,108);
			}
		});
		btnSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(btCard1==null){
					CommonUtils.TostMessage(StepOne.this, "请上传医师执业证书");
				}else if(btPm1==null){
					CommonUtils.TostMessage(StepOne.this, "请上传医师资格证书");
				}
				else{
					PostImage();
				}
			}
		});
		btnSubNo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nextfinish = true;
				PostImage();
			}
		});
	}
	/**
	 * Frees the bitmaps held for the avatar and the two cards. In JunCardPhone a card field can
	 * point to the full decoded bitmap when no thumbnail was made.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (btCard1!=null) {
			btCard1.recycle();
		}
		if(btPm1!=null){
			btPm1.recycle();
		}
		if (bitmaplogo!=null) {
			bitmaplogo.recycle();
		}
	}
	/**
	 * Because EXTRA_OUTPUT points at CAPTURE_IMAGE_TARGET_PATH, the camera writes the photo to
	 * that file. The result handlers read the file and ignore the returned Intent.
	 */
	public void doTakePhoto(int rcode) {// 打开摄像机，拍照获取图片
		if (CommonUtils.isExitsSdcard()) {
			try {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(CAPTURE_IMAGE_TARGET_PATH)));
				this.startActivityForResult(intent, rcode);
			} catch (Exception e) {
				CommonUtils.TostMessage(StepOne.this, "相机打开失败");
			}

		} else {
			CommonUtils.TostMessage(StepOne.this, "没有找到SD卡或者正在使用请关闭usb连接模式");
		}

	}
	/**
	 * The picked image arrives as a content URI in the result Intent. The handlers turn it into a
	 * file path with CommonUtils.getPickPhotoPath.
	 */
	public void doPickPhotoFromGallery(int rcode) {// 从相册选取图片
		if (CommonUtils.isExitsSdcard()) {
			try {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, rcode);
			} catch (Exception e) {
				CommonUtils.TostMessage(StepOne.this, "打开图片选择器失败");
			}
		} else {
			CommonUtils.TostMessage(StepOne.this, "没有找到SD卡或者正在使用请关闭usb连接模式");
		}
	}
	/**
	 * Results that are not RESULT_OK are ignored, so a cancelled pick or crop leaves the earlier
	 * state unchanged. Codes 101 to 112 are image flows and 201 is a list picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				// If the EXIF rotation is above zero, the photo is decoded at screen width (640
				// when the width is unknown), turned upright and saved back over the temp file.
				// This happens before the crop so the crop sees an upright image.
				int y1 = ImageUtils.readPictureDegree(CAPTURE_IMAGE_TARGET_PATH);
				if(y1>0){
					Bitmap tempBitmap=ImageUtils.decodeSampledBitmapFromResource(CAPTURE_IMAGE_TARGET_PATH, Config.APP_SCREN_WIDTH>0?Config.APP_SCREN_WIDTH:640);
					tempBitmap=ImageUtils.RotateBitmap(y1, tempBitmap);
					ImageUtils.saveBitmap(tempBitmap, CAPTURE_IMAGE_TARGET_PATH);
					tempBitmap.recycle();
				}
				startPhotoZoom(Uri.fromFile(new File(CAPTURE_IMAGE_TARGET_PATH)), 111);
				break;
			case 102:
				PHOTOSELECTPATH=CommonUtils.getPickPhotoPath(this,data);
				if(PHOTOSELECTPATH!=null&&PHOTOSELECTPATH.length()>0){
					 // A rotated gallery image is written to the temp file instead of back to the
					 // gallery file, and the crop is then run on that copy. An image that needs no
					 // rotation is cropped straight from its own path.
					 y1=ImageUtils.readPictureDegree(PHOTOSELECTPATH);
						if(y1>0){
							Bitmap tempBitmap=ImageUtils.decodeSampledBitmapFromResource(PHOTOSELECTPATH, Config.APP_SCREN_WIDTH>0?Config.APP_SCREN_WIDTH:640);
							tempBitmap=ImageUtils.RotateBitmap(y1, tempBitmap);
							ImageUtils.saveBitmap(tempBitmap, CAPTURE_IMAGE_TARGET_PATH);
							tempBitmap.recycle();
							startPhotoZoom(Uri.fromFile(new File(CAPTURE_IMAGE_TARGET_PATH)), 112);
						}else{
							startPhotoZoom(Uri.fromFile(new File(PHOTOSELECTPATH)), 112);
						}
				}
				
				break;
			case 103:
				// In JunCardPhone, cid 1 is the license card and cid 3 the certificate. The cids 2
				// and 4 used by codes 105, 106, 109 and 110 decode the image but store nothing.
				JunCardPhone(1,CommonUtils.getPickPhotoPath(this,data));
				break;
			case 104:
				JunCardPhone(1, CAPTURE_IMAGE_TARGET_PATH);
				break;
			case 105:
				JunCardPhone(2,CommonUtils.getPickPhotoPath(this,data));
				break;
			case 106:
				JunCardPhone(2, CAPTURE_IMAGE_TARGET_PATH);
				break;
			case 107:
				JunCardPhone(3,CommonUtils.getPickPhotoPath(this,data));
				break;
			case 108:
				JunCardPhone(3, CAPTURE_IMAGE_TARGET_PATH);
				break;
			case 109:
				JunCardPhone(4,CommonUtils.getPickPhotoPath(this,data));
				break;
			case 110:
				JunCardPhone(4, CAPTURE_IMAGE_TARGET_PATH);
				break;
			case 111:
				// The crop activity wrote its 320 by 320 output to USER_LOGO_PATH_ORGAIN, so that
				// file is decoded here and not the path passed to JunLogo.
				Bitmap photo = (Bitmap)BitmapFactory.decodeFile(USER_LOGO_PATH_ORGAIN);
				JunLogo(CAPTURE_IMAGE_TARGET_PATH,photo);
				break;
			case 112:
				Bitmap photo_sel = (Bitmap)BitmapFactory.decodeFile(USER_LOGO_PATH_ORGAIN);
				JunLogo(PHOTOSELECTPATH,photo_sel);
				break;
			case 201:
				// A result without a non-negative "leave" extra is ignored.
				int lv=data.getIntExtra("leave", -1);
				if(lv>=0){
					GetDataAndView(data, lv);
				}
				break;
			}
		}
	}
	/**
	 * The first parameter is the request code used for a gallery pick and the second the one used
	 * for the camera. Item index 0 is the gallery and index 1 the camera.
	 */
	void PicSelectDialog(final int gallyid,final int camid){
		   new AlertDialog.Builder(this).setTitle("选择照片来源").setItems(new String[] { "图库", "照相机" }, new DialogInterface.OnClickListener() {
				 @Override
			     public void onClick(DialogInterface dialog, int which) {
			      if(which==0){
			       doPickPhotoFromGallery(gallyid);
			      }else if(which==1){
			       doTakePhoto(camid);
			      }
			     }
			}).show();
	}
	/**
	 * Asks the picker itself to crop to a 1:1 image of 320 by 320 and to write it to
	 * USER_LOGO_PATH_ORGAIN, not to return the bitmap in the Intent.
	 */
	public void doPickLogoFromGallery(int rcode) {// 从相册选取图片
		if (CommonUtils.isExitsSdcard()) {
			try {
				Intent intent = new Intent(Intent.ACTION_PICK);

				intent.putExtra("crop", "true");
				intent.putExtra("aspectX", 1);
				intent.putExtra("aspectY", 1);
				intent.putExtra("outputX", 320);
				intent.putExtra("outputY", 320);
				intent.putExtra("return-data", false);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(USER_LOGO_PATH_ORGAIN)));
				intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, rcode);
			} catch (Exception e) {
				CommonUtils.TostMessage(StepOne.this, "打开图片选择器失败");
			}
		} else {
			CommonUtils.TostMessage(StepOne.this, "没有找到SD卡或者正在使用请关闭usb连接模式");
		}
	}
	/**
	 * Starts the system crop action on the given image. The output is a square 320 by 320 JPEG
	 * written to USER_LOGO_PATH_ORGAIN, and the result returns under the given code, 111 after the
	 * camera or 112 after the gallery.
	 */
	public void startPhotoZoom(Uri uri,int code) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output", Uri.fromFile(new File(USER_LOGO_PATH_ORGAIN)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, code);
	}
	/**
	 * Keeps the full crop as bitmaplogo for display and upload, and saves a 160 by 160 scaled copy
	 * to USER_LOGO_PATH as the avatar thumbnail. A null decode result, for example a missing crop
	 * file, changes nothing.
	 */
	void JunLogo(final String path,Bitmap bplogo){
		if(bplogo!=null){
				Bitmap bps=zoomImg(bplogo, 160, 160);
				bitmaplogo=bplogo;
				imagelogo.setImageBitmap(bitmaplogo);
			ImageUtils.saveLogoBitmap(bps,USER_LOGO_PATH);
		}
	}
	/**
	 * Scales the bitmap independently on each axis, so the aspect ratio is not kept. For example,
	 * 320 by 320 to 160 by 160 gives scale factors of 0.5 and 0.5.
	 */
	public Bitmap zoomImg(Bitmap bm, int newWidth ,int newHeight){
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
		   Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);  
		   return newbm;
		}
	/**
	 * Decodes the image at screen width, turns it upright and builds a thumbnail whose shorter
	 * side is 90 pixels. The original goes to the card path with the oragin suffix and the
	 * thumbnail with the thumb suffix. Only the thumbnail is kept in the field.
	 */
	void JunCardPhone(int cid,String pathString){
		Bitmap bps=ImageUtils.decodeSampledBitmapFromResource(pathString, Config.APP_SCREN_WIDTH);
		if(bps!=null){
			int y2=ImageUtils.readPictureDegree(pathString);
			if(y2>0){
				bps=ImageUtils.RotateBitmap(y2, bps);
			}
			Bitmap btmap;
			// The divisor uses integer division. For example, 1200 by 900 gives 900/90 = 10 and a
			// 120 by 90 thumbnail, while 1200 by 100 gives 100/90 = 1 and a full-width 1200 by 90
			// strip. Square images and images with a short side of 90 or less are used as they
			// are.
			if (bps.getWidth()>bps.getHeight()&&bps.getHeight()>90) {
				btmap=ThumbnailUtils.extractThumbnail(bps, bps.getWidth()/(bps.getHeight()/90), 90);
				btmap=ImageUtils.getScaleBitmap(btmap);
			}else if(bps.getHeight()>bps.getWidth()&&bps.getWidth()>90){
				btmap=ThumbnailUtils.extractThumbnail(bps, 90, bps.getHeight()/(bps.getWidth()/90));
				btmap=ImageUtils.getScaleBitmap(btmap);
			}else{
				btmap=bps;
			}
			if(cid==1){
				imCard.setImageBitmap(btmap);
			  ImageUtils.saveBitmap(bps, imcardpath+oragin);
			  ImageUtils.saveBitmap(btmap, imcardpath+thumb);
			  btCard1=btmap;
			}
			else if (cid==3) {
				pmCard.setImageBitmap(btmap);
			  ImageUtils.saveBitmap(bps, pmcardpath+oragin);
			  ImageUtils.saveBitmap(btmap, pmcardpath+thumb);
			  btPm1=btmap;
				
			}
		}
	}

	
	/**
	 * Back is always consumed on steps 1 to 3. Step one does nothing, so Back cannot leave the
	 * wizard from there. Steps two and three rebuild the previous screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			switch (CurStep) {
			case 1:
				
				break;
            case 2:
            	InitStepOne();
				break;
            case 3:
            	InitStepTwo();
				break;
			default:
				return super.onKeyDown(keyCode, event);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Only step two has a title-bar back action, which returns to step one.
	 */
	public void TitleGoBack(View view){
		switch (CurStep) {
		case 2:
			InitStepOne();
			break;
		default:
		}
	}
	/**
	 * Applies a UserListInfo result. When sub_department is non-empty it replaces department, so
	 * department always holds the most specific unit, and that is the field step two checks.
	 */
	void GetDataAndView(Intent data,int lv){
		 boolean dp=data.getBooleanExtra("DP", false);
		 if(dp){
			 if(!CommonUtils.stringIsNullOrEmpty(data.getStringExtra("department"))){
				 userDetail.setDepartment(data.getStringExtra("department"));
				 userDetail.setSub_department(data.getStringExtra("sub_department"));
				 if(CommonUtils.stringIsNullOrEmpty(userDetail.getSub_department())){
					 btndevement.setText(userDetail.getDepartment());
				 }else{
					 userDetail.setDepartment(userDetail.getSub_department());
					 btndevement.setText(userDetail.getDepartment());
				 }
				 
			 }
		 }else{
		   // "leave" 1 fills location, hospital, department and title together. 2 sets only the
		   // title. 3 sets location, hospital and department without touching sub_department. 4 is
		   // like 1 but leaves the title unchanged.
		   if (lv==1) {
			  userDetail.setCity(data.getStringExtra("cityname"));
			  userDetail.setProvince(data.getStringExtra("provincename"));
			  provinceName=data.getStringExtra("provincename");
			  cityName=data.getStringExtra("cityname");
			  userDetail.setHospital(data.getStringExtra("hospital"));
			  userDetail.setDepartment(data.getStringExtra("department"));
			  userDetail.setSub_department(data.getStringExtra("sub_department"));
			  userDetail.setTitle(data.getStringExtra("doc_title"));
			  if(CommonUtils.stringIsNullOrEmpty(userDetail.getSub_department())){
					 btndevement.setText(userDetail.getDepartment());
				 }else{
					 userDetail.setDepartment(userDetail.getSub_department());
					 btndevement.setText(userDetail.getSub_department());
				 }
			  btnHosptial.setText(userDetail.getHospital());
			  btntitle.setText(userDetail.getTitle());
			}else if(lv==2){
				userDetail.setTitle(data.getStringExtra("doc_title"));
				btntitle.setText(userDetail.getTitle());
			}else if(lv==3){
				userDetail.setCity(data.getStringExtra("cityname"));
				  userDetail.setProvince(data.getStringExtra("provincename"));
				  provinceName=data.getStringExtra("provincename");
				  cityName=data.getStringExtra("cityname");
				  userDetail.setHospital(data.getStringExtra("hospital"));
				  userDetail.setDepartment(data.getStringExtra("department"));
				  btnHosptial.setText(userDetail.getHospital());
				  btndevement.setText(userDetail.getDepartment());
			}
			else if(lv==4){
				userDetail.setCity(data.getStringExtra("cityname"));
				  userDetail.setProvince(data.getStringExtra("provincename"));
				  provinceName=data.getStringExtra("provincename");
				  cityName=data.getStringExtra("cityname");
				  userDetail.setHospital(data.getStringExtra("hospital"));
				  userDetail.setDepartment(data.getStringExtra("department"));
				  userDetail.setSub_department(data.getStringExtra("sub_department"));
				  btnHosptial.setText(userDetail.getHospital());
				  if(CommonUtils.stringIsNullOrEmpty(userDetail.getSub_department())){
						 btndevement.setText(userDetail.getDepartment());
					 }else{
						 userDetail.setDepartment(userDetail.getSub_department());
						 btndevement.setText(userDetail.getSub_department());
					 }
			}
		}
	}
	/**
	 * Resets the counters, then for each chosen image computes the MD5 of the original file. It
	 * copies both versions into the user folder under MD5-based names and starts an upload for
	 * each, adding one to UPLOADFILECOUNT per upload. The callbacks assume UPLOADFILECOUNT already
	 * holds the final total when they run.
	 */
	void PostImage(){
		SUCCESSFILECOUNT=0;UPLOADFILECOUNT=0;ERRORFILECOUNT=0;
		if(btCard1 != null){
			btCard1MD5=MD5.md5sum(imcardpath+oragin);
			List<NameValuePair> listzhiye = GetUpNameList("register_record", imcardpath,0,btCard1MD5,"license");
			FileUtils.copyFile(imcardpath+oragin, Config.APP_DIR+Config.APP_USERID+File.separator+btCard1MD5+oragin);
			upload(imcardpath+oragin, listzhiye);
			UPLOADFILECOUNT++;
			List<NameValuePair> listzhiye_thumb = GetUpNameList("register_record", imcardpath,1,btCard1MD5,"license");
			FileUtils.copyFile(imcardpath+thumb, Config.APP_DIR+Config.APP_USERID+File.separator+btCard1MD5+thumb);
			upload(imcardpath+thumb, listzhiye_thumb);
			UPLOADFILECOUNT++;
		}
		if (bitmaplogo!=null) {
			List<NameValuePair> plistlogo = new ArrayList<NameValuePair>();
			plistlogo.add(new BasicNameValuePair("user_id", Config.APP_USERID + ""));
			plistlogo.add(new BasicNameValuePair("type", "1"));
			plistlogo.add(new BasicNameValuePair("app_path", "register_record"));
			plistlogo.add(new BasicNameValuePair("suffix", "jpg"));
			plistlogo.add(new BasicNameValuePair("size", new File(USER_LOGO_PATH_ORGAIN).length() + ""));
			// The avatar thumbnail is sent with the same MD5 as the original. The two are told
			// apart only by is_thumb and by their description.
			logomd5 = MD5.md5sum(USER_LOGO_PATH_ORGAIN);
			String ti = System.currentTimeMillis() / 1000 + "";
			plistlogo.add(new BasicNameValuePair("md5", logomd5));
			plistlogo.add(new BasicNameValuePair("upload_time", ti));
			plistlogo.add(new BasicNameValuePair("description", "header"));
			plistlogo.add(new BasicNameValuePair("user_type", "1"));
			plistlogo.add(new BasicNameValuePair("token", Config.APP_TOKEN));
			plistlogo.add(new BasicNameValuePair("is_thumb", "0"));
			FileUtils.copyFile(USER_LOGO_PATH_ORGAIN, Config.APP_DIR+Config.APP_USERID+File.separator+logomd5+oragin);
			upload(USER_LOGO_PATH_ORGAIN, plistlogo);
			UPLOADFILECOUNT++;
			List<NameValuePair> plist = new ArrayList<NameValuePair>();
			plist.add(new BasicNameValuePair("user_id", Config.APP_USERID + ""));
			plist.add(new BasicNameValuePair("type", "1"));
			plist.add(new BasicNameValuePair("app_path", "register_record"));
			plist.add(new BasicNameValuePair("suffix", "jpg"));
			plist.add(new BasicNameValuePair("size", new File(USER_LOGO_PATH).length() + ""));
			plist.add(new BasicNameValuePair("md5", logomd5));
			plist.add(new BasicNameValuePair("upload_time", System.currentTimeMillis() / 1000 + ""));
			plist.add(new BasicNameValuePair("description", "header_icon"));
			plist.add(new BasicNameValuePair("user_type", "1"));
			plist.add(new BasicNameValuePair("token", Config.APP_TOKEN));
			plist.add(new BasicNameValuePair("is_thumb", "1"));
			FileUtils.copyFile(USER_LOGO_PATH, Config.APP_DIR+Config.APP_USERID+File.separator+logomd5+thumb);
			// Points the app logo at the local thumbnail copy. The upload success callback later
			// replaces this with the server path built from logomd5.
			Config.APP_LOGO_PATH = Config.APP_DIR+Config.APP_USERID+File.separator+logomd5+thumb;
			upload(USER_LOGO_PATH, plist);
			UPLOADFILECOUNT++;
		}
		if (btPm1!=null) {
			btPM1MD5=MD5.md5sum(pmcardpath+oragin);
			List<NameValuePair> listzige = GetUpNameList("register_record", pmcardpath,0,btPM1MD5,"certificate");
			FileUtils.copyFile(pmcardpath+oragin, Config.APP_DIR+Config.APP_USERID+File.separator+btPM1MD5+oragin);
			upload(pmcardpath+oragin, listzige);
			UPLOADFILECOUNT++;
			List<NameValuePair> listzige_thumb = GetUpNameList("register_record", pmcardpath,1,btPM1MD5,"certificate");
			FileUtils.copyFile(pmcardpath+thumb, Config.APP_DIR+Config.APP_USERID+File.separator+btPM1MD5+thumb);
			upload(pmcardpath+thumb, listzige_thumb);
			UPLOADFILECOUNT++;
		}
		// With no images to upload, no callback will ever call PostMsg, so the profile is posted
		// right away. The progress dialog is still shown below and is dismissed by the handler.
		if(UPLOADFILECOUNT==0){
			PostMsg();
		}
		progDialog.setMessage("资料提交中 请等待");
		progDialog.show();
	}
	// app_path file_path thumb
		public List<NameValuePair> GetUpNameList(String ap_path,String filepath,int is_thumb,String md5String,String desption) {
			// Builds the upload metadata. is_thumb 0 takes the size from filepath plus the oragin
			// suffix, and any other value from filepath plus the thumb suffix. upload_time is in
			// epoch seconds.
			List<NameValuePair> plist2 = new ArrayList<NameValuePair>();
			plist2.add(new BasicNameValuePair("user_id", Config.APP_USERID + ""));
			plist2.add(new BasicNameValuePair("type", "1"));
			plist2.add(new BasicNameValuePair("app_path", ap_path));
			plist2.add(new BasicNameValuePair("suffix", "jpg"));
			String filesize;
			if(is_thumb==0){
				filesize = new File(filepath+oragin).length() + "";
			}else{
				filesize = new File(filepath+thumb).length() + "";
			}
			plist2.add(new BasicNameValuePair("size", filesize));
			String uptime = System.currentTimeMillis() / 1000 + "";
			plist2.add(new BasicNameValuePair("md5", md5String));
			plist2.add(new BasicNameValuePair("upload_time", uptime));
			plist2.add(new BasicNameValuePair("description", desption));
			plist2.add(new BasicNameValuePair("user_type", "1"));
			plist2.add(new BasicNameValuePair("token", Config.APP_TOKEN));
			plist2.add(new BasicNameValuePair("is_thumb", is_thumb + ""));
			return plist2;
		}
	/**
	 * Each call creates and starts a new network thread with command 5 and the whole userDetail as
	 * JSON. handleMessage reads the reply from whichever thread netComThread points to at that
	 * moment.
	 */
	private void PostMsg() {
		netComThread=new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(5);
		netComThread.SetJsonStr(JSON.toJSONString(userDetail));
		netComThread.start();
		
	}
	/**
	 * Built during field initialization on the thread that constructs the Activity, so its
	 * messages are handled on the main thread, where views and dialogs may be touched.
	 */
	Handler handler=new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			String returuString=netComThread.getRetnString();
			// Reply to the command 5 registration post. On errcode 0 it stores the mobile number,
			// clears the first-login flag and starts command 0 with the stored credentials and
			// flags. netComThread is replaced by this new thread.
			if(msg.what==5){
				BaseError error=JSON.parseObject(returuString, BaseError.class);
				if(error.getErrcode()==0){
					MDApplication.getInstance().setUserName(Config.DOC_PERSON.mobile);
					MDApplication.getInstance().setFirstLoginToServer(0);
					ContentValues cv=new ContentValues();
					cv.put("mobile", Config.DOC_PERSON.mobile);
					cv.put("pwd", Config.DOC_PERSON.passwd);
					cv.put("firstlogin", MDApplication.getInstance().getFirstLoginToServer());
					cv.put("first_notice", MDApplication.getInstance().getFirstNotifyToServer());
					netComThread=new AppJsonNetComThread(handler);
					netComThread.setContentValues(cv);
					netComThread.setCmdIndex(0);
					netComThread.start();
					LogUtil.i("reg","msg success");
				}else{
					progDialog.dismiss();
					CommonUtils.TostMessage(StepOne.this, "提交失败,请重试");
				}
			}else if(msg.what==1){
				progDialog.dismiss();
				UserLoginBack ubk=AppJsonParse.parseLoginBackJson(returuString);
				if(ubk==null){
					goLoginPage();
					return;
				}
				if(ubk.getErrcode()!=0){
					goLoginPage();
					return;
				}
				DocPerson docPerson=JSON.parseObject(ubk.getResponse(), DocPerson.class);
				Config.DOC_PERSON=docPerson;
				if(Config.DOC_PERSON.use_status==1){
					goLoginPage();
				}else{
					Config.APP_USERID=Config.DOC_PERSON.user_id;
					Config.APP_TOKEN=Config.DOC_PERSON.token;
					MDApplication.getInstance().setToken(Config.APP_TOKEN);
					MDApplication.getInstance().setLastLoinID(Config.APP_USERID);
					MDApplication.getInstance().setUserName(Config.DOC_PERSON.mobile);
					MDApplication.getInstance().setDocPersonString(ubk.getResponse());
		            File fileuser=new File(Config.APP_DIR+Config.APP_USERID);
		    		if(!fileuser.exists())
		                fileuser.mkdir();
		            MDApplication.getInstance().setFirstLoginToServer(0);
					MDApplication.getInstance().setFirstNotifyToServer(0);  

					Intent itd = new Intent(StepOne.this, MainActivity.class);
					itd.addCategory(Intent.CATEGORY_HOME);
					itd.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					StepOne.this.startActivity(itd);
		    		finish();
				}
			}else if(msg.what==0){
				progDialog.dismiss();
				if(netComThread.getCmdIndex()==0){
					goLoginPage();
				}else {
					CommonUtils.TostMessage(StepOne.this, "操作失败,请重试");
				}
			}
			else{
				progDialog.dismiss();
			}
		}
	};
	void goLoginPage(){
		CommonUtils.TostMessage(this, "登录失败,请检查网络连接并重试");
		Intent intent=new Intent(this,LoginActivityNew.class);
		StepOne.this.startActivity(intent);
		StepOne.this.finish();
	}
	/**
	 * Sends one multipart POST with the file as "uploadedfile" plus the metadata pairs to
	 * AppJsonCmdTransfer.getWebSite(3). Each call uses a new HttpUtils, and the outcome only
	 * changes the shared counters.
	 */
	private void upload(String path,List<NameValuePair> nlist) {	
		
		RequestParams params = new RequestParams();
		
		params.addBodyParameter("uploadedfile", new File(path));	
		
	    params.addBodyParameter(nlist);
	    		
		HttpUtils http = new HttpUtils();
		
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(3), params, 
		false,new RequestCallBack<String>() {  
		        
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
	     
	     ERRORFILECOUNT ++;
	     // This failure path closes the dialog once every upload in the run has finished.
	     if(ERRORFILECOUNT + SUCCESSFILECOUNT == UPLOADFILECOUNT){
	    	 
	    	 progDialog.dismiss();
			 
			 CommonUtils.TostMessage(StepOne.this, "提交失败 请检查网络连接");
	     }
	   }   
	 	   
		        
		 // The first branch handles a run that finishes with at least one failure after this
		 // success. The second fires only when every upload succeeded, and only then does it
		 // record the MD5 values in relateFileJson and post the profile.
		 @Override       
		     public void onSuccess(ResponseInfo<String> arg0) {
			 
			 SUCCESSFILECOUNT ++;
			           
			 LogUtil.i("stepone", "onSuccess" + arg0);
			           
			 if(ERRORFILECOUNT>0 && ERRORFILECOUNT + SUCCESSFILECOUNT == UPLOADFILECOUNT ){
			        	
				 progDialog.dismiss();
								 
				 CommonUtils.TostMessage(StepOne.this, "提交失败 请检查网络连接");
			         
		     }
			 
			 else if( UPLOADFILECOUNT == SUCCESSFILECOUNT){
			        	
				 // Each MD5 array is set only when its field is non-null, so images that were not
				 // uploaded in this run are left out of relate_file.
				 if(logomd5 != null){
					 
					 relateFileJson.setHeader_icon(new String[]{
		    					logomd5
		    			}); 	    			
					}
				 
					if(btCard1MD5 != null){
		    			relateFileJson.setLicense(new String[]{
		    					btCard1MD5
		    			});
		    		}
					if(btPM1MD5 != null){
		    			relateFileJson.setCertificate(new String[]{
		    					btPM1MD5
		    			});
		    		}
				 
				userDetail.setRelate_file(JSON.toJSONString(relateFileJson));
				Config.DOC_PERSON.logo=CommonUtils.GetServerPath(logomd5, 1);
				Config.APP_LOGO_PATH=CommonUtils.GetServerPath(logomd5, 1);
	    		
	    		PostMsg();
	    		
	    		}
		 }  
		  
		}); 
		    }
	/**
	 * Touches that reach the Activity hide the soft keyboard. With no focused view,
	 * getCurrentFocus returns null, the NullPointerException is swallowed and true is returned.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) this
                .getSystemService(INPUT_METHOD_SERVICE);
        boolean status = true;
        if (imm != null) {
            try {
                status = imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (NullPointerException e) {

            }
        }
        return status;
	}
	/**
	 * Reports the resume to the EaseMob chat manager and to Umeng analytics, which is paired with
	 * MobclickAgent.onPause below.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
