package com.selnono.yisheng;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.selnono.yisheng.db.DbOpenHelper;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.exception.ExceptionHandler;
import com.selnono.yisheng.net.bean.group.GroupSyncBean;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.ImageCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.List;

/**
 *
 * 开发人员请首先阅读该文件
 *
 * 程序入口 主要功能： 1.初始化整个程序 *
 *
 */
public class MDApplication extends Application {

	/**
	 * In-memory copy of the group table. Null means not loaded; getters load it from DocGroup on
	 * demand, and ClearGroup sets it back to null.
	 */
	private List<MDGroups> mdGroups;
	/**
	 * Set in onCreate. Every preference helper below reads through it, so none of them can run
	 * before onCreate.
	 */
	public static Context applicationContext;
	private static MDApplication instance;
	// login user name
	public final String PREF_USERNAME = "username";
	
	/**
	 * Created at class load, but only initialised in onCreate.
	 */
	public static MDHxSdkHelper HXSDKHelper = new MDHxSdkHelper();

	/**
	 * 当前用户密码
	 */
	private static final String PREF_PWD = "pwd";
	/**
	 * Cached preference values; null means the next getter reads preferences again.
	 */
	private String userName = null;
	private String password = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any initialisation step, so getInstance and the preference helpers work
		// from here on.
		applicationContext = this;
		instance = this;
		HXSDKHelper.onInit(applicationContext);
		// Universal Image Loader must be initialised before ImageLoader.getInstance() is used to
		// load images.
		initImageLoader(applicationContext);
		ExceptionHandler handle = new ExceptionHandler();
		handle.init();
		// Requests go out as StringEntity text in ISO-8859-1: JSON is written in ASCII, with escapes, so
		// Chinese text reaches the server.
		JSON.DEFAULT_GENERATE_FEATURE |= SerializerFeature.BrowserCompatible.getMask();
	}

	public static MDApplication getInstance() {
		return instance;
	}

	/**
	 * With non-empty groupInfo, parses it and inserts or updates the group. Otherwise form_id
	 * picks the type: "doc_" sets type 2 and "pat_" sets type 1, with status 0. Any other prefix
	 * is ignored.
	 */
	public void updateFirendFromMsg(String form_id, String groupInfo) {
		DocGroup dg = new DocGroup(this);
		if (!CommonUtils.stringIsNullOrEmpty(groupInfo)) {
			GroupSyncBean syncBean = JSON.parseObject(groupInfo,
					GroupSyncBean.class);
			syncBean.setCreate_time(0);
			// The row is written even when the cache is not loaded. The cache is touched only if
			// it is already loaded, because a later load reads the table anyway.
			int k = dg.InsertGroup(syncBean);
			if (mdGroups != null) {
				// Own group: the row is stored but not added to the cache.
				if (syncBean.getFriend_id() == 0) {// 自己的群组信息
					return;
				}
				MDGroups group = new MDGroups();
				group.main_id = syncBean.getMain_id();
				group.friend_id = syncBean.getFriend_id();
				group.type_id = syncBean.getType_id();
				group.groudp_name = syncBean.getGroup_name();
				group.status = syncBean.getStatus();
				// Missing or short relate_file, e.g. "{}" (length 2), stops here without touching
				// the cache, even though the row is already written.
				if (CommonUtils.stringIsNullOrEmpty(syncBean.getRelate_file())|| syncBean.getRelate_file().length() < 3)
					return;
				if (syncBean.getType_id() == 1) {
					group.clientPersion = JSON.parseObject(syncBean.getRelate_file(), ClientPerson.class);
				} else if (syncBean.getType_id() == 2) {
					group.docPerson = JSON.parseObject(syncBean.getRelate_file(), DocPerson.class);
				}
				// k 0 adds a new cache entry and k -1 updates the existing one; any other result
				// leaves the cache unchanged.
				if (k == 0)
					mdGroups.add(group);
				else if (k == -1) {
					// UpdateGroup matches on main_id, not on friend_id.
					UpdateGroup(group.friend_id, syncBean.getType_id(), group);
				}
			}
		} else {// 站位Token:pat_2
			int uid = CommonUtils.getPersonID(form_id);
			if (form_id.startsWith("doc_")) {
				// Only positive ids are applied; the change goes to the database and, if loaded,
				// to the cache.
				if (uid > 0) {
					dg.UpdateFirendState(uid, 2, 0);
					if (mdGroups != null) {
						getUpdatePersonInfo(uid, 2, 0);
					}
				}
			} else if (form_id.startsWith("pat_")) {
				if (uid > 0) {
					dg.UpdateFirendState(uid, 1, 0);
					if (mdGroups != null) {
						getUpdatePersonInfo(uid, 1, 0);
					}
				}
			}
		}
	}

	public List<MDGroups> getGropList() {
		if (mdGroups == null) {
			DocGroup dg = new DocGroup(this);
			mdGroups = dg.getAllGroup();
		}
		return mdGroups;
	}

	public void addGropItem(MDGroups gpadd) {
		if (mdGroups == null) {
			DocGroup dg = new DocGroup(this);
			mdGroups = dg.getAllGroup();
		}
		mdGroups.add(gpadd);
	}

	/**
	 * Requires the cache to be loaded. Removes only the first match, and only from memory.
	 */
	public void deleteGroupUser(int uid, int tid) {
		for (int i = 0; i < mdGroups.size(); i++) {
			if (mdGroups.get(i).friend_id == uid && mdGroups.get(i).type_id == tid) {
				mdGroups.remove(i);
				break;
			}
		}
	}

	/**
	 * Never loads the cache; returns false while it is not loaded.
	 */
	public boolean IsExistUser(int uid, int type) {
		boolean isexist = false;
		if (mdGroups != null) {
			for (MDGroups md : mdGroups) {
				if (md.friend_id == uid && md.type_id == type) {
					return true;
				}
			}
		}
		return isexist;
	}

	/**
	 * Like IsExistUser, but counts only entries with status 0 or 1.
	 */
	public boolean IsExistUserEx(int uid, int type) {
		boolean isexist = false;
		if (mdGroups != null) {
			for (MDGroups md : mdGroups) {
				if (md.friend_id == uid && md.type_id == type) {
					if (md.status == 1 || md.status == 0) {
						return true;
					}
				}
			}
		}
		return isexist;
	}

	public MDGroups getPersonInfo(int uid, int type) {
		if (mdGroups == null) {
			this.getGropList();
		}
		for (MDGroups md : mdGroups) {
			if (md.friend_id == uid && md.type_id == type) {
				return md;
			}
		}
		return null;
	}

	/**
	 * Changes status in memory only; the database is not written.
	 */
	public MDGroups getUpdatePersonInfo(int uid, int type, int stauts) {
		if (mdGroups == null) {
			this.getGropList();
		}
		for (int i = 0; i < mdGroups.size(); i++) {
			if (mdGroups.get(i).friend_id == uid && mdGroups.get(i).type_id == type) {
				mdGroups.get(i).status = stauts;
				return mdGroups.get(i);
			}
		}
		return null;
	}

	/**
	 * The tag is mirrored onto clientPersion when one is present.
	 */
	public MDGroups getUpdatePersonTag(int uid, int type, String tag) {
		if (mdGroups == null) {
			this.getGropList();
		}
		for (int i = 0; i < mdGroups.size(); i++) {
			if (mdGroups.get(i).friend_id == uid && mdGroups.get(i).type_id == type) {
				mdGroups.get(i).usertag = tag;
				if (mdGroups.get(i).clientPersion != null) {
					mdGroups.get(i).clientPersion.usertag = tag;
				}
				return mdGroups.get(i);
			}
		}
		return null;
	}

	/**
	 * tagmd5 goes to usertag_img; only the tag is mirrored onto clientPersion.
	 */
	public MDGroups getUpdatePersonExtar(int uid, int type, String tag,String tagmd5) {
		if (mdGroups == null) {
			this.getGropList();
		}
		for (int i = 0; i < mdGroups.size(); i++) {
			if (mdGroups.get(i).friend_id == uid
					&& mdGroups.get(i).type_id == type) {
				mdGroups.get(i).usertag = tag;
				mdGroups.get(i).usertag_img=tagmd5;
				if (mdGroups.get(i).clientPersion != null) {
					mdGroups.get(i).clientPersion.usertag = tag;
				}
				return mdGroups.get(i);
			}
		}
		return null;
	}

	/**
	 * Matches on main_id. Status and name are always copied. The person object is replaced only
	 * when mp.friend_id is non-zero, and the old logo's cached bitmap is cleared first. That
	 * requires the existing entry to carry a clientPersion for type 1, or a docPerson for type 2.
	 */
	public void UpdateGroup(int uid, int type, MDGroups mp) {
		if (mdGroups == null) {
			this.getGropList();
		}
		for (int i = 0; i < mdGroups.size(); i++) {
			if (mdGroups.get(i).main_id == mp.main_id) {
				mdGroups.get(i).status = mp.status;
				mdGroups.get(i).groudp_name=mp.groudp_name;
				if (mp.friend_id != 0) {
					if (type == 1) {
						BitmapHelp.getBitmapUtils().clearCache(mdGroups.get(i).clientPersion.logo);
						mdGroups.get(i).clientPersion = mp.clientPersion;
						if (!CommonUtils.stringIsNullOrEmpty(mp.usertag)) {
							mdGroups.get(i).clientPersion.usertag = mp.usertag;
						}
					} else if (type == 2) {
						BitmapHelp.getBitmapUtils().clearCache(mdGroups.get(i).docPerson.logo);
						mdGroups.get(i).docPerson = mp.docPerson;
					}
				}
				break;
			}
		}

	}

	public void UpdateGroupName(int mian_id, String newgroupname) {
		if (mdGroups == null) {
			this.getGropList();
		}
		for (int i = 0; i < mdGroups.size(); i++) {
			if (mdGroups.get(i).main_id == mian_id) {
				mdGroups.get(i).groudp_name = newgroupname;
				break;
			}
		}
	}

	/**
	 * Patients only (type 1). Resets both the unread count and the message time to 0 in the
	 * database, then flags the user list as changed.
	 */
	public void PatMsgClear(int pat_id) {
		if (mdGroups == null) {
			this.getGropList();
		}
		for (int i = 0; i < mdGroups.size(); i++) {
			if (mdGroups.get(i).type_id == 1
					&& mdGroups.get(i).friend_id == pat_id) {
				mdGroups.get(i).unread_msg = 0;
				DocGroup dg=new DocGroup(this);
				dg.updateUnreadMsg(mdGroups.get(i).main_id, 0,0);
				Config.UserListChange=true;
				break;
			}
		}
	}

	public void PatUnReadMsgAdd(int pat_id, int msglen,long msgtime) {
		if (mdGroups == null) {
			this.getGropList();
		}
		for (int i = 0; i < mdGroups.size(); i++) {
			if (mdGroups.get(i).type_id == 1
					&& mdGroups.get(i).friend_id == pat_id) {
				// Accumulates: 3 unread plus msglen 2 stores 5, together with msgtime.
				mdGroups.get(i).unread_msg = mdGroups.get(i).unread_msg + msglen;
				mdGroups.get(i).msg_time=msgtime;
				DocGroup dg=new DocGroup(this);
				dg.updateUnreadMsg(mdGroups.get(i).main_id, mdGroups.get(i).unread_msg,msgtime);
				Config.UserListChange=true;
				break;
			}
		}
	}

	/**
	 * Cleared and nulled, so the next getter reloads from the database.
	 */
	public void ClearGroup() {
		if (mdGroups != null) {
			mdGroups.clear();
			mdGroups = null;
		}
	}

	// 以下是TOKEN和个人信息
	/**
	 * get doc person string json
	 * 
	 * @return
	 */
	public String getDocPersonString() {
		// The empty string is overwritten; the method returns null when nothing is stored.
		String docPerson = "";
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		docPerson = DefaultSharedPreferences.getString("DOCPERSON", null);
		return docPerson;
	}

	public String getUserName() {
		// Only a non-null value is cached; while nothing is stored, every call reads preferences.
		if (userName == null) {
			userName = PreferenceManager.getDefaultSharedPreferences(
					applicationContext).getString("username", null);
		}
		return userName;
	}

	public String getPassword() {
		if (password == null) {
			password = PreferenceManager.getDefaultSharedPreferences(
					applicationContext).getString("pwd", null);
		}
		return password;
	}

	public String getToken() {
		if (Config.APP_TOKEN == null) {
			SharedPreferences DefaultSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			Config.APP_TOKEN = DefaultSharedPreferences.getString("TOKEN", null);
		}
		return Config.APP_TOKEN;
	}

	/**
	 * Returns the cached Config.APP_USERID when non-zero, so a later setLastLoinID does not show
	 * here. getLastLocalLoinID always reads preferences.
	 */
	public int getLastLoinID() {
		if (Config.APP_USERID == 0) {
			SharedPreferences DefaultSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);
			Config.APP_USERID = DefaultSharedPreferences.getInt("UID", 0);
		}
		return Config.APP_USERID;
	}

	public int getLastLocalLoinID() {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		int localUID = DefaultSharedPreferences.getInt("UID", 0);
		return localUID;
	}

	/**
	 * Defaults to true when never set.
	 */
	public boolean getFirstLogin() {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		boolean f = DefaultSharedPreferences.getBoolean("FIRSTLOGIN", true);
		return f;
	}

	public int getNotifyCout() {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		return DefaultSharedPreferences.getInt("MSGCENTER", 0);
	}
	
	public boolean GetSaveNumberStauts() {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		return DefaultSharedPreferences.getBoolean("PHONESAVE", false);
	}

	public void setFirtLogin(boolean islogin) {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		DefaultSharedPreferences.edit().putBoolean("FIRSTLOGIN", islogin)
				.commit();
	}
	
	public void setSaveNumber(boolean islogin) {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		DefaultSharedPreferences.edit().putBoolean("PHONESAVE", islogin)
				.commit();
	}


	public void setUserName(String username) {
		// A null username is ignored. The cache is updated only if the commit succeeds.
		if (username != null) {
			SharedPreferences DefaultSharedPreferences = PreferenceManager
					.getDefaultSharedPreferences(applicationContext);			
			if (DefaultSharedPreferences.edit()
					.putString("username", username).commit()) {
				userName = username;
			}
		}
	}

	public void setDocPersonString(String docString) {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		DefaultSharedPreferences.edit().putString("DOCPERSON", docString)
				.commit();
	}

	public void setPassword(String pwd) {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		// PREF_PWD is the same "pwd" key getPassword reads. Passing null removes the key, as
		// SharedPreferences treats a null string.
		if (DefaultSharedPreferences.edit().putString(PREF_PWD, pwd).commit()) {
			password = pwd;
		}
	}

	/**
	 * Does not touch Config.APP_TOKEN; callers must reset it themselves, as logout does.
	 */
	public void setToken(String token) {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		DefaultSharedPreferences.edit().putString("TOKEN", token).commit();
	}

	public void setLastLoinID(int uid) {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		DefaultSharedPreferences.edit().putInt("UID", uid).commit();
	}

	public void setNotifyCount(int count) {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		DefaultSharedPreferences.edit().putInt("MSGCENTER", count).commit();
	}

	/**
	 * 获取事件消息
	 * 
	 * @return
	 */
	public String getSystemEventList() {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		return DefaultSharedPreferences.getString("SYSTEMEVENT", "");
	}

	public void setSystemEvent(String eventids) {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		DefaultSharedPreferences.edit().putString("SYSTEMEVENT", eventids)
				.commit();
	}

	/**
	 * 获取过渡消息
	 * 
	 * @return
	 */
	public String getChatTempMessage() {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		return DefaultSharedPreferences.getString("TEMPCHAT", "");
	}

	public void setChatTempMessage(String tempchat) {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		DefaultSharedPreferences.edit().putString("TEMPCHAT", tempchat)
				.commit();
	}

	public String getChatTempMessageTime() {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);

		return DefaultSharedPreferences.getString("TEMPCHATTIME", "");
	}

	public void setChatTempMessageTime(String tempchattime) {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		DefaultSharedPreferences.edit()
				.putString("TEMPCHATTIME", tempchattime).commit();
	}

	/**
	 * 首次登陆服务器次数
	 * 
	 * @return
	 */
	public int getFirstLoginToServer() {
		// Defaults to 1 when never set; getFirstNotifyToServer uses the same default.
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		return DefaultSharedPreferences.getInt("FIRSTSERVER", 1);
	}

	public void setFirstLoginToServer(int firstToServer) {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		DefaultSharedPreferences.edit()
				.putInt("FIRSTSERVER", firstToServer)
				.commit();
	}
	
	
	public int getFirstNotifyToServer() {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		return DefaultSharedPreferences.getInt("FIRSTNOTIFY", 1);
	}


	public void setFirstNotifyToServer(int firstToServer) {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		DefaultSharedPreferences.edit()
				.putInt("FIRSTNOTIFY", firstToServer)
				.commit();
	}
	
	
	/**
	 * 设置是否播放声音
	 * @param setting
	 */
	public void setVoiceSetting(boolean setting)
	{
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		DefaultSharedPreferences.edit()
				.putBoolean("VOICE", setting)
				.commit();
	}
	/**
	 * 获取是否播放声音
	 * @return
	 */
	public boolean getVoiceSetting()
	{
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		return DefaultSharedPreferences.getBoolean("VOICE", true);
	}
	
	/**
	 * 设置是否震动
	 * @param setting
	 */
	public void setShakeSetting(boolean setting)
	{
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		DefaultSharedPreferences.edit()
				.putBoolean("SHAKE", setting)
				.commit();
	}
	
	/**
	 * 获得是否震动
	 * @return
	 */
	public boolean getShakeSetting()
	{
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		return DefaultSharedPreferences.getBoolean("SHAKE", true);
	}

	/**
	 * 设置是否接受新消息通知
	 * @param setting
	 */
	public void setNewMsgNotify(boolean setting)
	{
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		DefaultSharedPreferences.edit()
				.putBoolean("MSGNOTIFY", setting)
				.commit();
	}
	/**
	 * 获得是否接受新消息通知
	 * @return
	 */
	public boolean getNewMsgNotify()
	{
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		return DefaultSharedPreferences.getBoolean("MSGNOTIFY", true);
	}
	
	public String getRegUUID() {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);
		return DefaultSharedPreferences.getString("REGUUID", null);
	}

	public void setRegUUID(String regid) {
		SharedPreferences DefaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(applicationContext);

		DefaultSharedPreferences.edit().putString("REGUUID", regid).commit();
	}

	/**
	 * Priority NORM_PRIORITY - 2 = 3. The disk cache is 50 * 1024 * 1024 = 52,428,800 bytes. LIFO
	 * loads the most recent requests first.
	 */
	public static void initImageLoader(Context context) {
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context);
		config.threadPriority(Thread.NORM_PRIORITY - 2);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
		config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
		config.tasksProcessingOrder(QueueProcessingType.LIFO);
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Steps run in order. Any exception ends logout silently, skipping the remaining steps.
	 */
	public void logout() {
		try {
			ImageCache.getInstance().delete("LOGO");
			DbOpenHelper.getInstance(applicationContext).closeDB();
			setToken(null);
			ClearGroup();
			// setToken clears only the stored token, so the cached copy is reset here.
			Config.APP_TOKEN=null;
			setPassword(null);
			// Chat logout runs only when the chat SDK reports a logged-in session.
			if(EMChatManager.getInstance() != null&&EMChat.getInstance().isLoggedIn()){
				EMChatManager.getInstance().logout();
			}
		} catch (NullPointerException ex) {
		} catch (Exception e) {
		}
	}
}
