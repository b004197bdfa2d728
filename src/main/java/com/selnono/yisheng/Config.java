package com.selnono.yisheng;

import android.os.Environment;

import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.UserSimpleInfo;

import java.util.Map;

/**
 * Global mutable state shared across the app; most fields are plain statics with no locking.
 */
public class Config {
	/***************　系统配置参数　****************************/
	/**
	 * 项目名称
	 */
	public static final String SOFTWARE_NAME = "麦豆随访";
	/**
	 * 数据库版本
	 */
	public static final int DB_TWODCODE_VERSION = 13;
	/**
	 * 数据库名称
	 */
	public static final String DB_ORDER_ADDRESS_NAME = "selnono_doc.db";
	/**
	 * 用于初始化开关
	 */
	public static final boolean WRITE_ERROR = false;
	/**
	 * 是否开发模式
	 */
	public static final boolean DEV_MODE = false;
	/**
	 * 当前APP 版本号
	 */
	public static String APP_VERSION = "2.5.0.11389";
	/**
	 * 根目录名称
	 */
	private static String APP_DIR_NAME = "/maidoudoc/";
	/**
	 * Resolved once at class load from the external storage root. The temp and cache paths below
	 * are built from it at that moment, so reassigning APP_DIR later does not move them.
	 */
	public static String APP_DIR = Environment.getExternalStorageDirectory()+ APP_DIR_NAME;
	/**
	 * 缓存路径
	 */
	public static String APP_TEMP_DIR = APP_DIR + "temp/";
	
	public static String APP_CACHE_DIR = APP_DIR + "cache/";
	
	public static String APP_LOGO_PATH="";
	
	/**
	 * Null means not yet loaded: MDApplication.getToken reads the stored token only while this is
	 * null.
	 */
	public static String APP_TOKEN;	
	
	public static DocPerson DOC_PERSON=null;
	
	public static int APP_SCREN_WIDTH=0;
	
	public static int APP_SCREN_HEIGHT=0;
	
	/**
	 * Zero means not loaded; getLastLoinID re-reads preferences on every call while this stays 0.
	 */
	public static int APP_USERID=0;
	
	public static int APP_MYINCOME_ADD=-1;//我的收入-1 是分类列表1是收入增加
	
	/**
	 * Set to true by MDApplication after a patient's unread count changes.
	 */
	public static boolean UserListChange=false; //是否更新方消息中心
	
	public static float Balance=0;//账户余额
	
	public static boolean ConnectedChatServer=true;//聊天服务器是否连上
	
	public static Map<String,UserSimpleInfo> uMap;//简单用户组列表
	
	public static boolean AUTOLOGIN=false;//标识是否直接登陆
	
	public static boolean IsAppOnForeground=true;//app是否在前台
	
	public static boolean IsSyncContacts=false;//是否同步通讯录完成
	
	public static Map<String,String> chatTempMsg; // 存储过渡消息
	
	public static Map<String,Long>  chatTempMsgTime; // 存储过渡消息时间
		
}
