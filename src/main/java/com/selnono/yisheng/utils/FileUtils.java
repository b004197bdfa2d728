/*
 * Copies a file by path, and loads the app logo bitmap from Config.APP_LOGO_PATH through the
 * shared ImageCache under the key "LOGO". getBitLogo reuses a cached bitmap and decodes only on a
 * miss, while getReloadBitLogo always decodes and then replaces the cached entry.
 */
package com.selnono.yisheng.utils;

import android.graphics.Bitmap;

import com.selnono.yisheng.Config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FileUtils {
	
	/**
	 * 
	 * 拷贝文件
	 * @param oldPath
	 * @param newPath
	 *
	 */
	public static void copyFile(String oldPath, String newPath) { 
		   // A missing source does nothing. An existing target is deleted first; otherwise its
		   // parent directories are created. Data moves in 4 KB chunks, and any exception is
		   // printed and swallowed, so the caller gets no failure signal.
		   try { 

		       File oldfile = new File(oldPath); 
		       File newpath = new File(newPath);
		       if (oldfile.exists()) { //文件存在时 
		           if(newpath.exists()){
		        	   newpath.delete();
		           }else{
		        	   //判断路径 如果没有的话创建
		        	   File newFile = newpath.getParentFile();
		        	   newFile.mkdirs();
		           }
		           InputStream inStream = new FileInputStream(oldPath); //读入原文件 
		           FileOutputStream fs = new FileOutputStream(newPath); 
		           byte[] buffer = new byte[1024*4]; 
		           int byteread = 0;  
		           while ((byteread = inStream.read(buffer)) != -1) { 
		               fs.write(buffer, 0, byteread); 
		           } 
		           inStream.close(); 
		           fs.close();
		       } 

		   }  catch (Exception e) { 
		       System.out.println("复制单个文件操作出错"); 
		       e.printStackTrace(); 

		   } 
	}
	/*获取缓存的LOGO*/
	public static Bitmap getBitLogo(){
		Bitmap bp = ImageCache.getInstance().get("LOGO");
		// A missing file or a failed decode returns null without caching anything, so the next
		// call tries the file again.
		if(bp == null){
			File filelogo = new File(Config.APP_LOGO_PATH);
			if(filelogo.exists()){
				bp = ImageUtils.decodeSampledBitmapFromResource(Config.APP_LOGO_PATH, 90);
			}
			if(bp!=null){
				ImageCache.getInstance().put("LOGO", bp);
			}
		}
		return bp;
	}
	
	public static Bitmap getReloadBitLogo(){
		Bitmap bp = null;
		File filelogo = new File(Config.APP_LOGO_PATH);
		if(filelogo.exists()){
			bp = ImageUtils.decodeSampledBitmapFromResource(Config.APP_LOGO_PATH, 90);
		}
		// The cache entry is replaced only after a successful decode, so a failed reload keeps the
		// old logo cached.
		if(bp!=null){
			ImageCache.getInstance().delete("LOGO");
			ImageCache.getInstance().put("LOGO", bp);
		}
		return bp;
	}
	
	public static String getWebFileName(String path){
		return path.substring(path.lastIndexOf("/") + 1);
	}
	
	
}
