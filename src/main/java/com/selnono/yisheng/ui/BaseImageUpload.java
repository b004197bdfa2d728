/*
 * Prepares photos for upload and posts them to the server in batches. JunPhone decodes, rotates
 * and shrinks a picture, writes an original and a thumbnail named by the original's MD5 into the
 * user's folder, and records that MD5 in photoList. UpdateLoadRelateFile then posts both files of
 * each recorded photo not found in OldMd5List, building form fields with GetUpNameList. The
 * asynchronous callbacks count successes and failures against UPLOADFILECOUNT. When every request
 * succeeds, the listener gets photoList as JSON under the tag given to the constructor, and
 * resetParam starts a new batch.
 */
package com.selnono.yisheng.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.FileUtils;
import com.selnono.yisheng.utils.ImageUtils;
import com.selnono.yisheng.utils.MD5;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BaseImageUpload {
    /**
     * Suffixes appended to an MD5 to form the thumbnail and original file names;
     * UpdateLoadRelateFile must build paths with the same ones JunPhone writes.
     */
    private String thumb="_thumb.jpg";
    private String oragin="_origin.jpg";
	
	String param="image";
	/**
	 * Failure count shared by every request of the current batch, not kept per file; retries stop
	 * after the fourth failure.
	 */
	int ERROTCOUNT;
	
	int SUCCESSFILECOUNT;
	int UPLOADFILECOUNT;
	/**
	 * Incremented by resetParam; each request captures it so that callbacks from an earlier batch
	 * are ignored.
	 */
	private int batchNo;
	public OnLoadImage setOnLoadImageListen;
	
	
	protected List<String> photoList=new ArrayList<String>();
	/**
	 * MD5s already saved on the server; photos listed here are skipped by UpdateLoadRelateFile but
	 * are still reported in photoList.
	 */
	protected List<String> OldMd5List=new ArrayList<String>();  //已保存到服务器的
	private Context context;
	
	public interface OnLoadImage{
		public void onUpImageSuccess(String sList);
		public void onUpImageError();
	}
	
	/**
	 * relTag becomes the JSON key under which the MD5 list is reported on success.
	 */
	public BaseImageUpload(String relTag) {
		param=relTag;
		context=MDApplication.getInstance().getApplicationContext();
	}
	
	/**
	 * Ends a batch: zeroes the counters, clears photoList and bumps batchNo so late callbacks of
	 * the finished batch are dropped.
	 */
	void resetParam(){
	   ERROTCOUNT=0;
	   UPLOADFILECOUNT=0;
	   SUCCESSFILECOUNT=0;
	   batchNo++;
	   photoList.clear();
	}
	
	
	/**
	 * Each new photo costs two requests, original then thumbnail, so the returned count is twice
	 * the number of photos sent; when it is 0 nothing is posted and the listener is never called.
	 */
	public int UpdateLoadRelateFile( String des){
		
		for (String lt : photoList) {
			String fullpath=Config.APP_DIR+Config.APP_USERID+File.separator+lt+oragin;
			if((new File(fullpath)).exists()&&!OldMd5List.contains(lt)){
				List<NameValuePair> listnames=GetUpNameList("medical_record", fullpath, 0,  lt,des);
				UPLOADFILECOUNT++;
				upload(fullpath,listnames);
				
				String full_thum=Config.APP_DIR+Config.APP_USERID+File.separator+lt+thumb;
				listnames= GetUpNameList("medical_record", full_thum, 1,lt, des);
				UPLOADFILECOUNT++;
				upload(full_thum,listnames);
			}
		}
		return UPLOADFILECOUNT;
	}
	
	
	
	
	/**
	 * Does nothing if decoding fails. The thumbnail keeps the aspect ratio with its shorter side
	 * at 90 pixels: a 400x200 bitmap gives 200/90 = 2 and 400/2 = 200, so a 200x90 crop before
	 * getScaleBitmap. Square images, or ones whose shorter side is 90 or less, reuse the full
	 * bitmap.
	 */
	public void JunPhone(String pathString){
		Bitmap bps=ImageUtils.decodeSampledBitmapFromResource(pathString,Config.APP_SCREN_WIDTH);
		if(bps!=null){
		int degree=ImageUtils.readPictureDegree(pathString);
		if(degree>0)
		bps=ImageUtils.RotateBitmap(degree, bps);
		
		Bitmap SmallBtmap = null;
		if (bps.getWidth() > bps.getHeight()&&bps.getHeight()>90) {
			
			SmallBtmap = ThumbnailUtils.extractThumbnail(bps,
					bps.getWidth() / (bps.getHeight() / 90), 90);
			SmallBtmap = ImageUtils.getScaleBitmap(SmallBtmap);
			
		} else if (bps.getHeight() > bps.getWidth()&&bps.getWidth()>90) {
			
			SmallBtmap = ThumbnailUtils.extractThumbnail(bps,
					90, bps.getHeight() / (bps.getWidth() / 90));
			
			SmallBtmap = ImageUtils.getScaleBitmap(SmallBtmap);
			
		}else{
			SmallBtmap=bps;
		}
		String tempOrgPath=Config.APP_TEMP_DIR+File.separator+"temp"+oragin;
		String tempThumbPath=Config.APP_TEMP_DIR+File.separator+"temp"+thumb;
		
		ImageUtils.saveBitmap(bps, tempOrgPath);
		ImageUtils.saveBitmap(SmallBtmap, tempThumbPath);
		
		//文件保存本地 并计算出MD5值
		String orgmd5=MD5.md5sum(tempOrgPath);
		// The stored name comes from the MD5 of the saved original, so two pictures whose saved
		// originals are byte-identical share one pair of files.
		FileUtils.copyFile(tempOrgPath, Config.APP_DIR+Config.APP_USERID+File.separator+orgmd5+oragin);
		FileUtils.copyFile(tempThumbPath, Config.APP_DIR+Config.APP_USERID+File.separator+orgmd5+thumb);
		
		//图片对应MD5值放进  photoList
		photoList.add(orgmd5);
		
		SmallBtmap.recycle();
		bps.recycle();
		}
	}
	
	public List<NameValuePair> GetUpNameList(String ap_path,String filepath,int is_thumb, String md5String,String desption){
		List<NameValuePair> plist2=new ArrayList<NameValuePair>();
		plist2.add(new BasicNameValuePair("user_id", Config.APP_USERID+""));
		plist2.add(new BasicNameValuePair("type", "1"));
		plist2.add(new BasicNameValuePair("app_path", ap_path)); 
		plist2.add(new BasicNameValuePair("suffix", "jpg"));
		// size is read from the file at call time, so a missing file reports 0; upload_time is in
		// seconds since the epoch.
		String filesize=(new File(filepath)).length()+"";
		plist2.add(new BasicNameValuePair("size", filesize));
		String uptime=(System.currentTimeMillis()/1000)+"";
		plist2.add(new BasicNameValuePair("md5", md5String));
		plist2.add(new BasicNameValuePair("upload_time", uptime));
		plist2.add(new BasicNameValuePair("description", desption));
		plist2.add(new BasicNameValuePair("user_type", "2"));
		plist2.add(new BasicNameValuePair("token", Config.APP_TOKEN));
		plist2.add(new BasicNameValuePair("is_thumb", is_thumb+""));
		
		return plist2;
	}
	
	
	private void upload(final String path, final List<NameValuePair> nlist){
		
		// Captured so this request's callbacks can tell whether their batch is still the current
		// one.
		final int batch=batchNo;
		RequestParams params = new RequestParams();
		params.addBodyParameter("uploadedfile", new File(path));
		params.addBodyParameter(nlist);
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(3),
				params,false,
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
						// The first three failures in a batch each retry the same file with the
						// same fields; the fourth shows a message, notifies the listener and ends
						// the batch.
						if(batch!=batchNo) return;
						ERROTCOUNT++;
						if(ERROTCOUNT>3){
							CommonUtils.TostMessage(context, "提交失败 请稍后重试 ");
							if(setOnLoadImageListen!=null)
								setOnLoadImageListen.onUpImageError();
							
							resetParam();
						}else upload(path, nlist);
						
						
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						if(batch!=batchNo) return;
						SUCCESSFILECOUNT++;
						LogUtil.i("success", new StringBuilder().append(SUCCESSFILECOUNT).append(",").append(UPLOADFILECOUNT).toString());
						
						// Finishes once successes reach UPLOADFILECOUNT, e.g. 4 of 4 for two
						// photos; the JSON holds every MD5 in photoList, including ones skipped as
						// already saved.
						if(SUCCESSFILECOUNT>=UPLOADFILECOUNT){
							if(setOnLoadImageListen!=null){
								JSONObject imageObject=new JSONObject();
								imageObject.put(param, photoList);
								setOnLoadImageListen.onUpImageSuccess(imageObject.toJSONString());
								
							}
							resetParam();
						}
					}
				});
	}
	
	
	
}
