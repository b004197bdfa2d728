/*
 * Static helpers for an Android chat app. They cover device state (wake lock, network, SD card,
 * screen size, installed packages, top activity), string checks and hex digests, chat previews and
 * timestamps, and date arithmetic. They also parse numeric ids out of chat account names and look
 * them up through the MDApplication singleton, build server and local image paths from a hex
 * string, and set and test bit-flag service status. Beyond global Config fields there is no shared
 * state except the two lock objects, which serialize encryption and decryption separately.
 * GetLocalPath reads Config.APP_USERID, which onResumeBaseData restores from stored data when the
 * token is blank.
 */
package com.selnono.yisheng.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ParseException;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.AppJsonCmdTransfer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	
	/**
	 * Monitors for getEscString and getEscDecString; because there are two objects, an encryption
	 * can run alongside a decryption, but two calls of the same kind wait for each other.
	 */
	private static Object LockEsc = new Object();
	private static Object LockDesc = new Object();
	
	
	/**
	 * Creates a lock that keeps the screen fully on and turns it on when acquired, then acquires
	 * it if it is not already held; acquire() has no timeout, so the caller owns the returned lock
	 * and must release it.
	 */
	public static PowerManager.WakeLock screenWake(Context mContext) {
		PowerManager mPowerManager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "office");
		if (mWakeLock != null && !mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		return mWakeLock;
	}

	/**
	 * Gives true only with a non-null context and an active network that reports itself available;
	 * a null context or no active network gives false.
	 */
	public static boolean isNetWorkConnected(Context mContext) {
		if (mContext != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}

	public static boolean isExitsSdcard() {
		return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
	}

	public static boolean stringIsNullOrEmpty(String ipStr) {
		// Whitespace-only input counts as empty, so "  " gives true.
		return (ipStr == null || ipStr.trim().length() == 0);
	}
	
	public static boolean checkNetString(String ipStr) {
		// Needs a non-blank string whose untrimmed length is at least 3, so " a " passes while
		// "ab" fails.
		return (ipStr!=null&& ipStr.trim().length() != 0&&ipStr.length()>=3);
	}

	/**
	 * 获取消息摘要
	 * 
	 * @param message
	 * @return
	 */
	public static String getMessageDigest(EMMessage message, Context context) {
		// Text messages give their own body and other types give a localized label from resources;
		// a received location message formats the sender id into its label and returns at once,
		// and unknown types are logged and give "".
		String digest = "";
		switch (message.getType()) {
		case LOCATION: // 位置消息
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getString(context, R.string.location_recv);
				digest = String.format(digest, message.getFrom());
				return digest;
			} else {
				digest = getString(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			digest = getString(context, R.string.picture);
			break;
		case TXT: // 文本消息
			// Both branches yield the body text; the voice-call branch goes through string
			// concatenation, which would turn a null body text into "null".
			if (!message.getBooleanAttribute("is_voice_call", false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = "" + txtBody.getMessage();
			}
			break;
		case VOICE:// 语音消息
			digest = getString(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getString(context, R.string.video);
			break;
		case FILE: // 一般文件消息
			digest = getString(context, R.string.file);
			break;
		default:
			EMLog.e("emtag", "error, unknow type");
			return "";
		}

		return digest;
	}

	static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
    
    /**
     * Hashes the UTF-8 bytes with the MessageDigest named in getInstance, turns each byte into two
     * hex characters, then reorders them; gives null if the algorithm or encoding is unavailable.
     */
    public static String get_crypt(String sc){

		String s = null;
		
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("");
			md.update(sc.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException  | UnsupportedEncodingException e) {
			return s;
		}
		
		byte[] byteArray = md.digest();
		
		String[] cys = new String[16]; 
		
		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
		 // Pads single-digit hex so every byte becomes exactly two characters, e.g. 0x07 gives
		 // "07" and 0xFF gives "ff".
		 if (Integer.toHexString(0xFF & byteArray[i]).length() == 1){
			 md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			 cys[i] = "0"+Integer.toHexString(0xFF & byteArray[i]);
		 }else{
			 md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			 cys[i] = Integer.toHexString(0xFF & byteArray[i]);
		 }
		}
		
		// The result is a prefix from bytes 1, 9, 8 and 2, then all even-indexed bytes, then all
		// odd-indexed bytes, then a suffix from bytes 1, 0, 1 and 8: 24 pairs, 48 hex characters
		// for a 16-byte digest.
		String start = cys[1]+cys[9]+cys[8]+cys[2];
		
		String end = cys[1]+cys[0]+cys[1]+cys[8];
		
		String odd_number = "";
		String even_number = "";
		
		// Indices 0 to 14 and 1 to 15 together visit each of the 16 slots once, so the middle 32
		// characters are a permutation of the plain hex digest.
		for(int i=0;i<16;i=i+2){
			even_number = even_number+cys[i];
		}
				
		for(int i=1;i<16;i=i+2){
			odd_number = odd_number+cys[i];
		}
		
		s = start + even_number+odd_number+end;
		return s; 
	}
    
    /**
     * Same hashing and zero-padding as get_crypt, but returns the hex pairs in byte order; null
     * when the algorithm or UTF-8 is unavailable.
     */
    public static String getMD5(String ustr){
		String s = null;
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("");
			md.update(ustr.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException  | UnsupportedEncodingException e) {
			return s;
		}
		byte[] byteArray = md.digest();
		String[] cys = new String[16]; 
		StringBuffer md5StrBuff = new StringBuffer();

		for (int i = 0; i < byteArray.length; i++) {
		 if (Integer.toHexString(0xFF & byteArray[i]).length() == 1){
			 md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			 cys[i] = "0"+Integer.toHexString(0xFF & byteArray[i]);
		 }else{
			 md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			 cys[i] = Integer.toHexString(0xFF & byteArray[i]);
		 }
		}
			
		s = md5StrBuff.toString();
		return s; 
	}
	
	public static void TostMessage(Context ctx,String msg){
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}
	
	/*该函数用于返回用户所选择照片的路径*/  
    public static String getPickPhotoPath(Activity activity,Intent data){    
        String path = "";  
        Uri imageuri = data.getData();  
        if (imageuri != null) {     

            if ((imageuri.getScheme()).compareTo("file")==0) {  
                path = imageuri.toString().replace("file://","");  
            }
            else {   
                String[] proj = {MediaColumns.DATA};  
                Cursor cursor = activity.managedQuery(imageuri, proj, null, null, null);  
                int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
                if (cursor.moveToFirst()) {  
                   path = cursor.getString(column_index);  
                } 
            }
        }
        return path;
    }
	
	
	/*该函数用于将px值转换为dp值*/
	public static int px2dp(float pxValue, Context mContext) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive results to the nearest whole number:
		// 100px at density 3.0 gives 33.33 + 0.5, so 33.
		return (int) (pxValue / scale + 0.5f);
	}
	/*该函数用于将dp值转换为相应的px值*/
	public static int dp2px(float dipValue,Context mContext) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		// Same rounding: 11dp at density 1.5 gives 16.5 + 0.5, so 17.
		return (int) (dipValue * scale + 0.5f);
	}
	/* 判断一个字符串是不是数字 */
	public static boolean isNumber(String str) {  
	    // Scans from the last character back and rejects anything outside '0' to '9', so "-3" and
	    // "1.5" are false. An empty string gives true because the loop never runs.
	    int i = str.length();  
	    while(--i >= 0){ 
	    	if(str.charAt(i) < '0' || str.charAt(i) > '9'){
	    		return false;
	    	}
	    }
	    return true;  
	}
	
	/**
	 * 获取格式化的当前时间，使用yyyy-MM-dd HH:mm:ss的时间格式
	 * 
	 * @return
	 */
	public static String getFormatCurrnetTime() {
		// Uses the default locale and time zone, with a new formatter per call, because
		// SimpleDateFormat is not thread-safe to share.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String currtimeString = sDateFormat.format(new java.util.Date());

		return currtimeString;
	}
	
	/**
	 * 格式化指定的时间，format为null时使用yyyy-MM-dd HH:mm:ss的时间格式
	 * 
	 * @return
	 */
	public static String getFormatCurrnetTime(long currtime,String format) {
		// currtime is epoch milliseconds; only a null format falls back to the default pattern.
		String curr_format = format;
		if(curr_format == null){
			curr_format = "yyyy-MM-dd HH:mm:ss";
		}
		SimpleDateFormat sDateFormat = new SimpleDateFormat(curr_format);
		String currtimeString = sDateFormat.format(new java.util.Date(currtime));
		return currtimeString;
	}
	
	/**
	 * 获取聊天消息的显示时间，与上一条消息间隔不足3分钟时不显示
	 */
	public static String getFormatChatTime(long lasttime,long currtime) {
		String result = "";
		
		// A gap under 180000 ms to the previous message hides the time: last 1000000 and curr
		// 1150000 differ by 150000, giving "". A lasttime of 0 or less means no previous message,
		// so the gap check is skipped.
		if(lasttime>0&&currtime - lasttime < 3 * 60 * 1000){
			result = "";
		}else if(currtime<=0){
			result = "";
		}else{
			// Otherwise the format depends on how recent currtime is: the same calendar day as
			// now, the same Monday-to-Sunday week as now (with a weekday prefix), or else a full
			// date with minutes.
			Calendar nowCal = Calendar.getInstance();
			nowCal.setTime(new Date(System.currentTimeMillis()));
			Calendar currCal = Calendar.getInstance();
			currCal.setTime(new Date(currtime));
			if(isSameDate(nowCal, currCal)){
				int am = getCurrDateAMorPM(currCal);
				if(am == 0){
					result = "" + getFormatCurrnetTime(currtime, "");
				}else{
					result = "" + getFormatCurrnetTime(currtime, "");
				}
			}else if(IsOneWeek(new Date(System.currentTimeMillis()), new Date(currtime))){
				// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the
				// 0-for-Sunday index getDayOfWork expects.
				result = getDayOfWork(currCal.get(Calendar.DAY_OF_WEEK)-1) + " " + getFormatCurrnetTime(currtime, "");
			}else{
				result = getFormatCurrnetTime(currtime, "yyyy-MM-dd HH:mm");
			}
		}
		return result;
	}
	
	/*返回星期几的显示文字，0为周日*/
	static String getDayOfWork(int day){
		String result = "";
		// Index 0 is Sunday through 6 for Saturday; any other value goes to default.
		switch (day) {
		case 0:
			result = "";
			break;
		case 1:
			result = "";
			break;
		case 2:
			result = "";
			break;
		case 3:
			result = "";
			break;
		case 4:
			result = "";
			break;
		case 5:
			result = "";
			break;
		case 6:
			result = "";
			break;
		default:
			result = "";
			break;
		}
		return result;
	}
	
	public static int getCurrDateAMorPM(Calendar calendar) {
		// Gives Calendar.AM (0) or Calendar.PM (1).
		return calendar.get(Calendar.AM_PM);
	}
	
	/**
	 * 判断两个日期是否在同一日
	 */
	private static boolean isSameDate(Calendar cal1,Calendar cal2){
		//判断日期是否在同一年
		boolean isSameYear =  cal1.get(Calendar.YEAR)==cal2.get(Calendar.YEAR);
		//判断日期是否在同一月
		boolean isSameMonth = isSameYear && cal1.get(Calendar.MONTH)==cal2.get(Calendar.MONTH);
		//判断日期是否在同一天
		boolean isSameDate = isSameMonth && cal1.get(Calendar.DAY_OF_MONTH)==cal2.get(Calendar.DAY_OF_MONTH);
		
		return  isSameDate;
	}
	
	
	/**
	 * 周岁: the years from birthday to now, one fewer while this year's birthday is still to come
	 */
	public static int getAge(Date birthday, Date now) {
		// The year offset in Date.getYear cancels out in the difference, and getMonth is
		// zero-based on both sides. Born on day 15 of month 5 and checked on day 14 of month 5,
		// with a year difference of 24, gives 23.
		int age = now.getYear() - birthday.getYear();
		if (now.getMonth() < birthday.getMonth()
				|| (now.getMonth() == birthday.getMonth() && now.getDate() < birthday.getDate()))
			age--;
		return age;
	}

	/**
	 * 判断两个日期是否在同一周
	 * @param firstDate
	 * @param secondDate 
	 * @return
	 * @throws ParseException
	 */
	public static boolean IsOneWeek(Date firstDate, Date secondDate) throws ParseException {
		// Moves firstDate back to Monday 00:00:00 of its week, with a Sunday counted as day 7 so
		// it belongs to the week that began six days earlier. It then takes the following Sunday
		// 23:59:59 and tests secondDate against both bounds inclusively. For a Wednesday,
		// DAY_OF_WEEK is 4, so monday is 3 and the date moves back 2 days.
		boolean isSameWeek = true;
		
		Calendar calendarMonday = Calendar.getInstance();
		calendarMonday.setTime(firstDate);
		//每周一
		int monday = calendarMonday.get(Calendar.DAY_OF_WEEK) - 1;
		if(monday ==0){
			monday = 7;
		}
		calendarMonday.add(Calendar.DATE, -monday+1);
		calendarMonday.set(Calendar.HOUR_OF_DAY, 0);
		calendarMonday.set(Calendar.MINUTE, 0);
		calendarMonday.set(Calendar.SECOND, 0);
		
		//每周日
		Calendar calendarSunday = Calendar.getInstance();
		calendarSunday.setTime(calendarMonday.getTime());
		calendarSunday.add(Calendar.DATE, 6);
		calendarSunday.set(Calendar.HOUR_OF_DAY, 23);
		calendarSunday.set(Calendar.MINUTE, 59);
		calendarSunday.set(Calendar.SECOND, 59);
		
		 if (secondDate.getTime() >= (calendarMonday.getTimeInMillis()) && secondDate.getTime() <= calendarSunday.getTimeInMillis()) {
			isSameWeek = true;
		} else {
			isSameWeek = false;
		}
		
		return isSameWeek;
	}
    
	
	/**
	 * The numeric id is read from character 4 onward, so the first four characters act as a
	 * prefix: "xxxx42" gives 42. A name shorter than four characters, or one with non-digits after
	 * the prefix, gives null before MDApplication is consulted.
	 */
	public static MDGroups GetPersonFromHuanxinID(String username){
		int user_type = 1;
		if(username.startsWith("")){
			user_type = 1;
		}else if(username.startsWith("doc")){
			user_type = 2;
		}
		
		int user_id = 0;
		MDGroups groups = null;
		try {
			user_id = Integer.parseInt(username.substring(4));
		} catch (Exception e) {
			return groups;
		}
		
		groups = MDApplication.getInstance().getPersonInfo(user_id, user_type);
		return groups;
	}
	
	/**
	 * Parses the id the same way as GetPersonFromHuanxinID, then passes status on to
	 * getUpdatePersonInfo; a parse failure gives null.
	 */
	public static MDGroups GetUpdateFormHuanxinID(String username,int status){
		int user_type = 1;
		if(username.startsWith("")){
			user_type = 1;
		}else if(username.startsWith("doc")){
			user_type = 2;
		}
		int user_id = 0;
		MDGroups groups = null;
		try {
			user_id = Integer.parseInt(username.substring(4));
		} catch (Exception e) {
			return groups;
		}
				
		groups = MDApplication.getInstance().getUpdatePersonInfo(user_id, user_type, status);
		return groups;
	}
    
	public static int getPersonID(String username){
		// Same parsing from character 4 onward; any failure leaves -1.
		int user_id = -1;
		try {
			user_id = Integer.parseInt(username.substring(4));
		} catch (Exception e) {
			// 无法解析时返回-1
		}
		return user_id;
	}
	
	/*返回图片或者文件在服务器端的路径*/
	public static String GetServerPath(String md5,int ftype){
		// A blank md5 gives "". Otherwise the first four characters become nested directories:
		// "3fa9c0" gives base + "3/f/a/9/3fa9c0_origin.jpg" for ftype 0 and "_thumb.jpg" for 1.
		// Any other ftype returns the base alone, and input shorter than four characters gives "".
		String baseString = "";
		if(stringIsNullOrEmpty(md5)){
			return baseString;
		}
		
		baseString = AppJsonCmdTransfer.host("http://files.example/media/images/");
		
		try {
			
			String adpath = md5.substring(0, 1)+"/"+md5.substring(1, 2)+"/"+md5.substring(2, 3)+"/"+md5.substring(3, 4)+"/";
			
			if(ftype==0){
				baseString += adpath+md5+"_origin.jpg";
			}else if(ftype==1){
				baseString += adpath+md5+"_thumb.jpg";
			}
			
		} catch (IndexOutOfBoundsException e) {
			baseString="";
			return baseString;
		}
		
		return baseString;
		
	}
	
	public static boolean isChineseName(String name){
		Pattern pattern=Pattern.compile("");
		Matcher matcher=pattern.matcher(name);
		return matcher.find();
		
	}
	
	public static boolean CheckNeedRotaoModel(){
		boolean result = true;
		if(android.os.Build.MODEL.equals("")){
			result = false;
		}
		return result;
	}
	
	public static int GetScreenLenSize(int len){
		// Multiplies len by a factor picked from Config.APP_SCREN_WIDTH: 20 at 1080 or more, 19 at
		// 960, 18 at 720, 17 at 640, otherwise 16. Width 800 with len 3 gives 54.
		int locallen = 16;
		if(Config.APP_SCREN_WIDTH>=1080){
			locallen = len*20;
		}else if(Config.APP_SCREN_WIDTH>=960){
			locallen = len*19;
		}else if(Config.APP_SCREN_WIDTH>=720){
			locallen = len*18;
		}else if(Config.APP_SCREN_WIDTH>=640){
			locallen = len*17;
		}else if(Config.APP_SCREN_WIDTH>=480){
			locallen = len*16;
		}else{
			locallen = len*16;
		}
		return locallen;
	}
	
	public static int GetStartAdLeave(){
		// Gives 1 to 4, smaller for wider screens, with strict thresholds: width 720 gives 2 and
		// 721 gives 1.
		int len = 4;
		if(Config.APP_SCREN_WIDTH>720){
			len = 1;
		}else if(Config.APP_SCREN_WIDTH>640){
			len = 2;
		}else if(Config.APP_SCREN_WIDTH>480){
			len = 3;
		}else{
			len = 4;
		}
		return len;
	}
	
	public static int ServiceSetStaus(int status,int serviceid,boolean isopen){
		// Opening ORs serviceid into status: 0b0101 with 0b0010 gives 0b0111. Closing returns the
		// bits of serviceid that are clear in status: 0b0101 with 0b0010 gives 0b0010.
		int result = status;
		if(isopen){
			result = status|serviceid;
		}else{
			result = (~status)&serviceid;
		}
		return result;
	}
	
	/*默认使用缩略图*/
	public static String GetLocalPath(String md5){
		// No separator is inserted between Config.APP_DIR and the user id, so APP_DIR has to end
		// with one for a nested path.
		return Config.APP_DIR + Config.APP_USERID + File.separator + md5 + "_thumb.jpg";
	}
	
	public static boolean ServiceGetSatus(int serverid,int cid){
		// True when any bit of cid is set in serverid: 6 and 2 give true, 4 and 2 give false.
		return (serverid&cid)!=0;
	}
	
	/*
	 * 判断程序是否安装            
	 */
	public static boolean CheckPackInstall(Context ctx,String packname){
		// An unknown package name is caught and reported as false; flag 0 asks for no extra
		// package details.
		PackageInfo packageInfo = null;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(packname, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		// 本手机未安装应用
		if (packageInfo == null) {
			return false;
		}
		return true;
	}
	
	public static Point getDeviceSize(Context mContext){
		// Pixel sizes come from the resources' current display metrics, so they follow the current
		// orientation.
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		Point size = new Point();
		size.x = dm.widthPixels;
		size.y = dm.heightPixels;
		
		return size;
	}
	
	/**
	 * 获取用户端文件名称
	 * 
	 * @return
	 */
	public static String getUrlFileName(String fileUrl) {
		// Takes the text after the last '/', so ".../a/b.png" gives "b.png". When there is no
		// slash or the URL ends with one, it uses MD5.md5sum of the whole URL instead.
		int index = fileUrl.lastIndexOf("/");
		System.out.println("index:" + index);
		String fileName="";
		if (index != -1) {
			fileName = fileUrl.substring(index + 1);
			if (TextUtils.isEmpty(fileName)) {
				fileName = MD5.md5sum(fileUrl);
			}
		} else {
			fileName = MD5.md5sum(fileUrl);
		}
		return fileName;
	}
	
	public static String getEscString(String ss){
		// Any exception is printed and the input is returned unchanged, so a caller cannot tell
		// from the result alone whether encryption happened.
		String rr = ss;
		synchronized (LockEsc) {
			try {
				rr = DES.encrypt(ss, "");
			} catch (Exception e) {
				e.printStackTrace();
				return ss;
			}
		}
		return rr;
	}
	
	/**
	 * Mirrors getEscString: on any exception the input comes back unchanged.
	 */
	public static String getEscDecString(String ss){
		String rr = ss;
		synchronized (LockDesc) {
			try {
				rr = DES.decrypt(ss, "");
			} catch (Exception e) {
				e.printStackTrace();
				return ss;
			}
		}
		return rr;
	}
	
	public static void onResumeBaseData(){
		// Runs only while Config.APP_TOKEN is blank, so a live session is never overwritten. It
		// restores the token and, when stored person JSON exists, parses it with fastjson into
		// DOC_PERSON, APP_USERID and AUTOLOGIN.
		if(stringIsNullOrEmpty(Config.APP_TOKEN)){
			Config.APP_TOKEN = MDApplication.getInstance().getToken();
			String docString = MDApplication.getInstance().getDocPersonString();
			if(docString!=null){
				Config.DOC_PERSON = JSON.parseObject(docString, DocPerson.class);
				Config.APP_USERID = Config.DOC_PERSON.user_id;
				Config.AUTOLOGIN = true;
			}
		}
	}
	
	/**
	 * Asks for the single most recent running task and returns its top activity's class name; a
	 * null list gives "". Since Android 5.0, getRunningTasks is limited to the caller's own tasks.
	 */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Activity.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
		String cmpNameTemp = "";
		if (null != runningTaskInfos) {
			cmpNameTemp = runningTaskInfos.get(0).topActivity.getClassName();
		}
		return cmpNameTemp;
	}
}
