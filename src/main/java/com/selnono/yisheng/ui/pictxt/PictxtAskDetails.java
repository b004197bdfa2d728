/*
 * Composes a doctor's reply to one picture-and-text chat, with optional photos, and submits it to
 * the server. On start it restores and then deletes any saved draft for the chat id. Leaving by
 * the back key or the title back button saves the text and photo list as a new draft. Picked or
 * captured images are resized, given thumbnails, stored under their MD5 name and listed in
 * photoList, which the grid adapter shares. Submitting uploads each local original and thumbnail
 * first, then posts the chat bean with command 46 and saves the returned summary and detail
 * records locally.
 */
package com.selnono.yisheng.ui.pictxt;

import android.app.AlertDialog;
import android.content.Context;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.selnono.yisheng.db.DbActionRelateFile;
import com.selnono.yisheng.db.DocPTAnswer;
import com.selnono.yisheng.db.DocPTAnswerDeatil;
import com.selnono.yisheng.domain.ActionRelateFileEntity;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.enums.ActionRelateEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.pictxt.ChatRecorderBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.imagechoice.ImageViewActivity;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.FileUtils;
import com.selnono.yisheng.utils.ImageUtils;
import com.selnono.yisheng.utils.MD5;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.selnono.yisheng.widget.ExpandGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PictxtAskDetails extends BaseActivity {
	
	DocPTAnswer db_Answer;
	DocPTAnswerDeatil db_dtAnswer;
	/**
	 * Chat id from the intent extras; it keys both the saved draft and the submitted reply.
	 */
	private  int CHATID;
	private int asktype = 0;
	
	
	private AppJsonNetComThread netComThread;
	CustomProgressDialog progDialog;
	
	/**
	 * MD5 names of the attached images, the shared data list of the grid adapter. The file names
	 * are built from each name plus the thumb or oragin suffix.
	 */
	private List<String> photoList = new ArrayList<String>();
	GridAdapter gridAdapter;
	/**
	 * Fixed target file for camera captures, read back in onActivityResult under request code 32.
	 */
	String CAPTURE_IMAGE_TARGET_PATH = Config.APP_TEMP_DIR + "caputure_temp.jpg";
	private EditText edDetails;
	
	DbActionRelateFile dbRelateFile;
	
	/**
	 * Suffixes added to an image's MD5 name to form its thumbnail and original file names in the
	 * per-user directory.
	 */
	String thumb = "_thumb.jpg";
	String oragin = "_origin.jpg";
	
	
	
	/**
	 * Built by the submit button or by SaveTemp. The upload callbacks later fill in its
	 * relate_file before posting it.
	 */
	private ChatRecorderBean ChatBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pictxt_ask_details); 
		
		Button btnNext = (Button) findViewById(R.id.pic_txt_next);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras the activity finishes at once, and none of the fields below are set.
		if (bundle == null) {
			finish();
		} else {
			db_Answer = new DocPTAnswer(this);
			db_dtAnswer = new DocPTAnswerDeatil(this);
			asktype = bundle.getInt("ACTIONTYPE", 0);
			CHATID = bundle.getInt("CHATID", 0);
			
			ExpandGridView photoGridView = (ExpandGridView) findViewById(R.id.dt_add_pic);
			
			edDetails = (EditText) findViewById(R.id.pic_txt_detail);
			
			progDialog = new CustomProgressDialog(this);
			
			dbRelateFile = new DbActionRelateFile(this);
			
			//查找缓存数据 回显
			List<ActionRelateFileEntity> ChatTemp = dbRelateFile.getActionRelate(ActionRelateEnum.CHAT_TEMP_RECORDER.getIndex(), CHATID);
			// Only the first stored draft for this chat is used. Its message and image list refill
			// the editor and photoList before the adapter is built.
			if(ChatTemp!=null && ChatTemp.size()>0){
				ActionRelateFileEntity tempEntity = ChatTemp.get(0);
				// Strings of three characters or fewer are treated as empty, here and for the
				// nested image JSON.
				if(tempEntity.getRelate_file()!=null && tempEntity.getRelate_file().length()>3){
					ChatRecorderBean chatRecoder = JSON.parseObject(tempEntity.getRelate_file(), ChatRecorderBean.class);
					if( chatRecoder.getMessage()!=null && chatRecoder.getMessage().length()>0 ){
						edDetails.setText( chatRecoder.getMessage() );
						edDetails.setSelection(chatRecoder.getMessage().length());
					}
					if(chatRecoder.getRelate_file()!=null && chatRecoder.getRelate_file().length()>3){
						JSONObject photoJson = JSON.parseObject(chatRecoder.getRelate_file());
						String photoString = photoJson.getString("image");
						if(photoString!=null && photoString.length()>3){
							photoList = JSON.parseArray(photoString, String.class);
						}
					}
				}
				// The draft is removed once it has been read. A new one is written only if
				// SaveTemp runs again.
				dbRelateFile.deleteActionRelate(tempEntity.getMain_id());
			}
			
			
			// Created after the draft is restored so that it shares the final photoList object.
			// Point 0 is what DeleteClick expects.
			gridAdapter = new GridAdapter(this, R.layout.grid_pictxt_chat,
					photoList, 0);
			photoGridView.setAdapter(gridAdapter);
			
			
			btnNext.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String detailsstr = edDetails.getText().toString();
					// Text is required even when photos are attached. Photos alone are rejected.
					if(CommonUtils.stringIsNullOrEmpty(detailsstr)){
						CommonUtils.TostMessage(PictxtAskDetails.this, "回复不能为空");
					}else{
						
						ChatBean = new ChatRecorderBean();
						ChatBean.setUser_id(Config.APP_USERID);
						ChatBean.setToken(Config.APP_TOKEN);
						ChatBean.setDoctor_id(Config.APP_USERID);
						ChatBean.setSource_type(1);
						ChatBean.setName(Config.DOC_PERSON.real_name);
						ChatBean.setMessage(detailsstr);
						// The begin dates are the last times stored in the local summary and
						// detail tables.
						ChatBean.setSummary_begin_date(db_Answer.getLastTime());
						ChatBean.setDetail_begin_date(db_dtAnswer.getLastTime());
						ChatBean.setChat_id(CHATID);
						
						// With photos, posting waits until every upload has succeeded. Otherwise
						// the bean is posted at once without a relate_file.
						progDialog.show();
						// 检测是否有图片要上传
						if(photoList.size()>0){
							UpdateLoadRelateFile(photoList, "chat_record");
						}else{
							PostMsg(46, JSON.toJSONString(ChatBean)); 
						}
					}
					
				}
			});
		}
	}
	
	@Override
	public void TitleGoBack(View view) {
		SaveTemp();
		super.TitleGoBack(view);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK){
			SaveTemp();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Stores a draft only when there is text or at least one photo. The images are kept as
	 * {"image":[md5,...]} inside the bean's relate_file. RESULT_OK is set in every case, even when
	 * nothing was saved.
	 */
	void SaveTemp(){
		boolean needSave = false;
		
		String detailsstr = edDetails.getText().toString();
			if(!CommonUtils.stringIsNullOrEmpty(detailsstr)){
				needSave = true;
				if(ChatBean==null){
					ChatBean = new ChatRecorderBean();
				}
				ChatBean.setMessage(detailsstr);
			}
			if(photoList.size()>0){
				needSave = true;
				JSONObject imageObject = new JSONObject();
				imageObject.put("image", photoList);
				if(ChatBean==null){
					ChatBean = new ChatRecorderBean();
				}
				ChatBean.setRelate_file(imageObject.toJSONString());
			}
			if(needSave){
				if(dbRelateFile==null){
					dbRelateFile = new DbActionRelateFile(this);
				}
				ActionRelateFileEntity actionEntity = new ActionRelateFileEntity();
				actionEntity.setAction_id(ActionRelateEnum.CHAT_TEMP_RECORDER.getIndex());
				actionEntity.setAction_mainid(CHATID);
				actionEntity.setUser_id(Config.APP_USERID);
				actionEntity.setRelate_file(JSON.toJSONString(ChatBean));
				// InsertRetl adds a new row. onCreate reads only the first row and deletes by its
				// main id.
				dbRelateFile.InsertRetl(actionEntity);
			}
			
			setResult(RESULT_OK);
	}
	
	
	
	
	
	
	
	
	
	/**
	 * Both grid add buttons lead here. Requests 31 and 32 are matched in onActivityResult.
	 */
	public void AddOnCliek(int point) {
		PicSelectDialog(31, 32);
	}

	
	/**
	 * Item index 0 opens the in-app gallery and index 1 opens the camera.
	 */
	void PicSelectDialog(final int gallyid, final int camid) {
		new AlertDialog.Builder(this).setTitle("选择照片来源")
				.setItems(new String[] { "图库","照相机" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									doPickPhotoFromGallery(gallyid);
								} else if(which ==1){
									// 拍照插入
									doTakePhoto(camid);
								}
							}
						}).show();
	}

	// 从图库里面选择图片 插入
	public void doPickPhotoFromGallery(int rcode) {
		if (CommonUtils.isExitsSdcard()) {
			Intent intent = new Intent(this,ImageViewActivity.class);
			intent.putExtra("ACTION", 1);
			startActivityForResult(intent, rcode);

		} else {
			CommonUtils.TostMessage(this,
					"没有找到SD卡或者正在使用请关闭usb连接模式");
		}

	}
	// 从照相机里面拿图片插入
	public void doTakePhoto(int rcode) {
		if (CommonUtils.isExitsSdcard()) {
			try {
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes the full image to CAPTURE_IMAGE_TARGET_PATH. onActivityResult
				// reads that file instead of the returned data.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(CAPTURE_IMAGE_TARGET_PATH)));
				startActivityForResult(intent, rcode);
			} catch (Exception e) {
				CommonUtils.TostMessage(this, "相机打开失败");
			}

		} else {
			CommonUtils.TostMessage(this,
					"没有找到SD卡或者正在使用请关闭usb连接模式");
		}
	}
	
	/**
	 * Only point 0 is handled, which is the point the grid was built with. postion indexes
	 * photoList directly.
	 */
	public void DeleteClick(int point,int postion){
		switch (point) {
		case 0:
			photoList.remove(postion);
			gridAdapter.UpdateItem(photoList);
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored. Each path returned under SELIMAGES goes through
		// JunCardPhone separately.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 31:
				if(data!=null){
					ArrayList<String> imagelist = data.getStringArrayListExtra("SELIMAGES");
					for (Iterator<String> iterator = imagelist.iterator(); iterator.hasNext();) {
						String ss = iterator.next();
						JunCardPhone(1, ss);
					}
				}
				
				break;
			case 32:
				JunCardPhone(1, CAPTURE_IMAGE_TARGET_PATH);
				break;

			default:
				break;
			}
		}
		
	}
	
	/**
	 * When the network is down the dialog is closed here, because no handler message will arrive.
	 * Otherwise a new thread replaces netComThread and reports back through handler.
	 */
	private void PostMsg(int cmdx,String jsonString) {
		
		if (!CommonUtils.isNetWorkConnected(this)) {
			progDialog.dismiss();
			CommonUtils.TostMessage(this, "网络不可用，请检查网络连接");
		} else {
			netComThread = new AppJsonNetComThread(handler);
			netComThread.setCmdIndex(cmdx);
			netComThread.SetJsonStr(jsonString);
			netComThread.start();
		}
	}
	
	/**
	 * Built during field setup on the activity's thread, so handleMessage runs on that looper and
	 * can touch the views.
	 */
	Handler handler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			// The response is read from the most recent thread, the one PostMsg last started.
			String returuString = netComThread.getRetnString();
			
			// what 0 means the request failed. what 46 is the reply to the command 46 post.
			if(msg.what==0){
				CommonUtils.TostMessage(PictxtAskDetails.this, "提交失败 请检查网络连接");
			}else if(msg.what==46){
				BaseError error = JSON.parseObject(returuString, BaseError.class);
				if(error.getErrcode()!=0){
					CommonUtils.TostMessage(PictxtAskDetails.this, error.getErrmsg());
				}else{
					// On success the response holds summary_list and detail_list JSON arrays. Each
					// is parsed only if it is longer than three characters, and every record is
					// inserted into the local tables.
					JSONObject chatJson = JSON.parseObject(error.getResponse());
					
					List<PicAnswer> paList = null;
					List<PicAnswerDetail> padList = null;
					String summary = chatJson.getString("summary_list");
					String detail = chatJson.getString("detail_list");
					
					if(summary!=null && summary.length()>3){
						paList = JSON.parseArray(summary, PicAnswer.class);
					}
					if(detail!=null && detail.length()>3){
						padList = JSON.parseArray(detail, PicAnswerDetail.class);
					}
					if(paList!=null && paList.size()>0){
						for( PicAnswer pa: paList){
							db_Answer.InsertPTAnswer(pa);
						}
					}
					if(padList!=null && padList.size()>0){
						for(PicAnswerDetail pd:padList){
							db_dtAnswer.InsertPTDetail(pd);
						}
					}
					CommonUtils.TostMessage(PictxtAskDetails.this, "提交成功");
					// The activity finishes directly here, so SaveTemp does not run and no draft
					// is kept after a successful submit.
					setResult(RESULT_OK);
					finish();
				}
			}
		}
	};

	
	
	/**
	 * Does nothing if the image cannot be decoded. cid is not read.
	 */
	void JunCardPhone(int cid, String pathString) {
		// Decoded with sampling against the screen width, then rotated by the picture's recorded
		// degree when that degree is positive.
		Bitmap bps = ImageUtils.decodeSampledBitmapFromResource(pathString,
				Config.APP_SCREN_WIDTH);
		if (bps != null) {
			int degree = ImageUtils.readPictureDegree(pathString);
			if (degree > 0) {
				bps = ImageUtils.RotateBitmap(degree, bps);
			}
			Bitmap SmallBtmap = null;
			// The short side becomes 90 and the long side keeps the ratio through integer
			// division. For 1200x800: 800/90 = 8, 1200/8 = 150, giving 150x90. An image with both
			// sides at 90 or less, or with equal sides, is used as it is.
			if (bps.getWidth() > bps.getHeight() && bps.getHeight() > 90) {
				SmallBtmap = ThumbnailUtils.extractThumbnail(bps,
						bps.getWidth() / (bps.getHeight() / 90), 90);
				SmallBtmap = ImageUtils.getScaleBitmap(SmallBtmap);
			} else if (bps.getHeight() > bps.getWidth() && bps.getWidth() > 90) {
				SmallBtmap = ThumbnailUtils.extractThumbnail(bps, 90,
						bps.getHeight() / (bps.getWidth() / 90));
				SmallBtmap = ImageUtils.getScaleBitmap(SmallBtmap);
			} else {
				SmallBtmap = bps;
			}

			// Both temp names are fixed, so each new image overwrites the previous temp files
			// before they are copied.
			String tempOrgPath = Config.APP_TEMP_DIR + File.separator + "temp"
					+ oragin;
			String tempThumbPath = Config.APP_TEMP_DIR + File.separator + "temp"
					+ thumb;

			ImageUtils.saveBitmap(bps, tempOrgPath);
			ImageUtils.saveBitmap(SmallBtmap, tempThumbPath);
			// The MD5 of the saved original names both per-user copies and is the value added to
			// photoList.
			String orgmd5 = MD5.md5sum(tempOrgPath);
			FileUtils.copyFile(tempOrgPath, Config.APP_DIR + Config.APP_USERID+ File.separator + orgmd5 + oragin);
			FileUtils.copyFile(tempThumbPath, Config.APP_DIR + Config.APP_USERID+ File.separator + orgmd5 + thumb);
			photoList.add(orgmd5);
			gridAdapter.UpdateItem(photoList);

			// When no thumbnail was made, SmallBtmap is the same object as bps, so this one bitmap
			// is recycled twice.
			SmallBtmap.recycle();
			bps.recycle();
		}
	}
	
	
	
	
	/**
	 * Shows each photo followed by two fixed cells: an add button and a delete-mode toggle.
	 */
	private class GridAdapter extends ArrayAdapter<String> {

		private List<String> objects;
		private int res;
		/**
		 * In delete mode, photo cells show the delete badge, and tapping a photo removes it
		 * instead of opening the gallery.
		 */
		public boolean isInDeleteMode;
		private int curpoint;
		
		BitmapUtils bitmapUtils;
		

		public GridAdapter(Context context, int textViewResourceId,
				List<String> objects, int point) {
			super(context, textViewResourceId, objects);
			this.objects = objects;
			this.res = textViewResourceId;
			this.isInDeleteMode = false;
			this.curpoint = point;
			
			bitmapUtils = BitmapHelp.getBitmapUtils();
			bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {

				convertView = LayoutInflater.from(getContext()).inflate(res,
						null);
			}

			final ImageView button = (ImageView) convertView
					.findViewById(R.id.button_avatar); // 获取列表项按钮

			// With three photos, getCount is 5: positions 0 to 2 are photos, 3 is the add button
			// and 4 is the toggle. With no photos, position 0 is add and position 1 is the toggle.
			if (position == getCount() - 1) { // 如果是最后一个item，则显示为“减号”

				button.setImageResource(R.drawable.smiley_minus_btn); 
				convertView.findViewById(R.id.badge_delete).setVisibility(4);

				button.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						GridAdapter.this.isInDeleteMode = !GridAdapter.this.isInDeleteMode;
						GridAdapter.this.notifyDataSetChanged();
					}
				});
			} else if (position == getCount() - 2) { // 如果是倒数第二个item，则显示为“加号”

				button.setImageResource(R.drawable.smiley_add_btn); 
				convertView.findViewById(R.id.badge_delete).setVisibility(4);

				button.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						LogUtil.d("grid", "添加按钮被点击");
						GridAdapter.this.isInDeleteMode = false;
						AddOnCliek(curpoint);
					}
				});

			} else {
				// The local thumbnail path is used when that file exists. Otherwise the server
				// path is loaded by BitmapUtils.
				String localPath = CommonUtils.GetLocalPath(getItem(position));
				if(!new File(localPath).exists()){
					localPath = CommonUtils.GetServerPath(getItem(position), 1);
				}
				bitmapUtils.display(button, localPath);
				if (isInDeleteMode) {
					convertView.findViewById(R.id.badge_delete)
							.setVisibility(0);
				} else {
					convertView.findViewById(R.id.badge_delete)
							.setVisibility(4);
				}
				

				button.setOnClickListener(new View.OnClickListener() { 
					@Override
					public void onClick(View v) {
						// The position captured here indexes photoList in both branches.
						if (GridAdapter.this.isInDeleteMode) {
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
			// The two extra cells are counted on top of the list size, so getView must never pass
			// those two positions to getItem.
			return super.getCount() + 2; // 增加两个按钮用于执行操作
		}
		
		/**
		 * Only the objects field is replaced. The rows come from the list given to the
		 * ArrayAdapter constructor, which is photoList, so notifyDataSetChanged redraws from the
		 * shared list.
		 */
		public void UpdateItem(List<String> itms) {
			this.objects = itms;
			this.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds one URL per photo, using the local original when it exists and the server path
	 * otherwise. postion selects the image shown first.
	 */
	void StartGallyView(List<String> listpath, int postion) {
		List<String> urllist = new ArrayList<String>();
		for (String ss : listpath) {
			String localPath = Config.APP_DIR + Config.APP_USERID
					+ File.separator + ss + oragin;
			if (new File(localPath).exists()) {
				urllist.add(Config.APP_DIR + Config.APP_USERID + File.separator + ss
						+ oragin);
			} else {
				urllist.add(CommonUtils.GetServerPath(ss, 0));
			}
		}
		Intent intent = new Intent(this, GallyImageActivity.class);
		intent.putExtra("URL", JSON.toJSONString(urllist));
		intent.putExtra("PT", postion);
		startActivity(intent);
	}
	
	
	/**
	 * These counters are reset at the start of each submission. UPLOADFILECOUNT is raised before each send, so
	 * the success check compares against every file queued.
	 */
	int ERROTCOUNT;
	int SUCCESSFILECOUNT;
	int UPLOADFILECOUNT;
	
	
	/**
	 * des is sent as the description of every file. Images whose original file is missing locally
	 * are not uploaded but stay in photoList.
	 */
	void UpdateLoadRelateFile(List<String> files,String des){
		ERROTCOUNT = 0;
		SUCCESSFILECOUNT = 0;
		UPLOADFILECOUNT = 0;
		for (String lt : files) {
			String fullpath = Config.APP_DIR + Config.APP_USERID + File.separator
					+ lt + oragin;
			// Each image with a local original queues two uploads, the original with is_thumb 0
			// and its thumbnail with is_thumb 1, so two images give UPLOADFILECOUNT 4.
			if (new File(fullpath).exists()) {
				List<NameValuePair> listnames = GetUpNameList("medical_record",
						fullpath, 0, lt,des);
				UPLOADFILECOUNT++;
				upload(fullpath, listnames);
				String full_thum = Config.APP_DIR + Config.APP_USERID + File.separator
						+ lt + thumb;
				listnames = GetUpNameList("medical_record", full_thum, 1, lt,des);
				UPLOADFILECOUNT++;
				upload(full_thum, listnames);
			}
		}
		// When nothing is queued, no callback will ever post the bean, so it is posted here
		// directly.
		if (UPLOADFILECOUNT == 0) {
			JSONObject imageObject = new JSONObject();
			imageObject.put("image", photoList);
			ChatBean.setRelate_file(imageObject.toJSONString());
			PostMsg(46, JSON.toJSONString(ChatBean));
		}
	}
	
	/**
	 * Builds the form fields sent with one file. md5String is the image's list name, not a hash of
	 * filepath, so the original and its thumbnail share it.
	 */
	public List<NameValuePair> GetUpNameList(String ap_path, String filepath,
			int is_thumb, String md5String,String desption) {

		List<NameValuePair> plist2 = new ArrayList<NameValuePair>();
		plist2.add(new BasicNameValuePair("user_id", Config.APP_USERID
				+ ""));
		plist2.add(new BasicNameValuePair("type", "1"));
		plist2.add(new BasicNameValuePair("app_path", ap_path));
		plist2.add(new BasicNameValuePair("suffix", "jpg"));
		// The size is read from disk when the list is built. The upload time is in whole seconds.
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
	 * Posts one file as multipart to web site 3, together with the form fields.
	 */
	private void upload(final String path, final List<NameValuePair> nlist) {

		RequestParams params = new RequestParams();
		params.addBodyParameter("uploadedfile", new File(path));
		params.addBodyParameter(nlist);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(3), params, false, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.i("stepone", "onFailure");
						// The failure count is shared by every file of this submission. The first
						// three failures retry the same file, and the fourth closes the dialog and
						// stops without posting.
						ERROTCOUNT++;
						if (ERROTCOUNT > 3) {
							progDialog.dismiss();
							CommonUtils
									.TostMessage(PictxtAskDetails.this, "提交失败 请稍后重试 ");
						} else {
							// The retry reuses the same path and fields, including the earlier
							// upload_time, and does not raise UPLOADFILECOUNT.
							upload(path, nlist);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						SUCCESSFILECOUNT++;
						LogUtil.i("success", SUCCESSFILECOUNT + "," + UPLOADFILECOUNT);
						// Once successes reach the queued count, the full photoList is attached as
						// {"image":[...]} and the reply is posted with command 46.
						if (SUCCESSFILECOUNT >= UPLOADFILECOUNT) {
							JSONObject imageObject = new JSONObject();
							imageObject.put("image", photoList);
							ChatBean.setRelate_file(imageObject.toJSONString());
							PostMsg(46, JSON.toJSONString(ChatBean));
						}
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onStart() {

						LogUtil.i("stepone", "start");
					}
				});
	}
}
