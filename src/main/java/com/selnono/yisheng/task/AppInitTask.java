package com.selnono.yisheng.task;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.Constant;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.domain.system.SystemEventCOM;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.group.GroupSyncBean;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PreferenceUtils;

import java.util.List;

/**
 * Applies the init response on a background thread and reports through InitCallBack, so the
 * callbacks also run on that thread. It returns false only when the response fails to parse.
 */
public class AppInitTask extends AsyncTask<String, Void, Boolean> {
	InitCallBack InitComplite;
	Context context;
	DocGroup db_group;

	public AppInitTask(Context ctx, InitCallBack initCallBack) {
		context = ctx;
		InitComplite = initCallBack;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		BaseError baseData;
		try {
			// params[0] holds the escaped response string. A parse failure reports initError(true,
			// 0, null).
			baseData = JSON.parseObject(CommonUtils.getEscDecString(params[0]),
					BaseError.class);
		} catch (JSONException ex) {
			InitComplite.initError(true, 0, null);
			return false;
		}
		if (baseData == null) {
			InitComplite.initError(true, 0, null);
			return false;
		}
		// On a server error, errcode and errmsg are passed on and initComplate is not called.
		if (baseData.getErrcode() != 0) {
			InitComplite.initError(false, baseData.getErrcode(),
					baseData.getErrmsg());
		} else {

			// A response that fails checkNetString counts as a finished init with nothing to
			// apply.
			if (!CommonUtils.checkNetString(baseData.getResponse())) {
				InitComplite.initComplate();
				return true;
			}

			JSONObject InitJson = JSON.parseObject(baseData.getResponse());
			Config.Balance = InitJson.getFloatValue("balance");
			long qatime = InitJson.getLongValue("qa_date");
			// Only a newer qa_date is stored, and it resets the help size to 1.
			if (qatime > PreferenceUtils.getInstance(context).getHelpTime()) {
				PreferenceUtils.getInstance(context).setHelpTime(qatime);
				PreferenceUtils.getInstance(context).setHelpSize(1);
			}
			if (InitJson.containsKey("app_new_version")) {
				JSONObject updateObject = JSON.parseObject(InitJson
						.getString("app_new_version"));
				String desString = updateObject.getString("description");
				int event_needupdate = updateObject.getIntValue("need_update");
				InitComplite.appNewVersion(event_needupdate, desString);
			}
			if (InitJson.containsKey("login")) {
				Config.DOC_PERSON = JSON.parseObject(InitJson.getString("login"),
						DocPerson.class);
				// use_status 1 ends init here. Token, groups and system events are not applied,
				// and initComplate is not called.
				if (Config.DOC_PERSON.use_status == 1) {
					InitComplite.loginCallBack(Config.DOC_PERSON.use_status);
					return true;
				} else {
					Config.APP_TOKEN = Config.DOC_PERSON.token;
					Config.APP_USERID = Config.DOC_PERSON.user_id;
				
					MDApplication.getInstance().setToken(Config.APP_TOKEN);
					// These flags are written only when they are not already 0.
					if (MDApplication.getInstance().getFirstLoginToServer() != 0) {
						MDApplication.getInstance().setFirstLoginToServer(0);
					}
					if (MDApplication.getInstance().getFirstNotifyToServer() != 0) {
						MDApplication.getInstance().setFirstNotifyToServer(0);
					}
					MDApplication.getInstance().setDocPersonString(
							JSON.toJSONString(Config.DOC_PERSON));

				}
			}

			// sync group
			if (InitJson.containsKey("doctor_group")) {
				List<GroupSyncBean> listGroup = JSON.parseArray(
						InitJson.getString("doctor_group"), GroupSyncBean.class);
				for (GroupSyncBean tm : listGroup) {
					UpdateGroup(tm);
				}
				// groupComplete fires only when at least one group came down.
				if (listGroup.size() > 0) {
					InitComplite.groupComplete(true, false);
				}
			}
			if (InitJson.containsKey("system_event")) {
				getSystemEvent(InitJson.getString("system_event"));
			}
			InitComplite.initComplate();
		}
		return true;
	}

	/**
	 * After InsertGroup, a result of 0 adds the group to the in-memory list and -1 updates it
	 * there. Any other result changes neither.
	 */
	void UpdateGroup(GroupSyncBean syncBean) {
		if (db_group == null) {
			db_group = new DocGroup(context);
		}
		int scount = db_group.InsertGroup(syncBean);

		MDGroups group = new MDGroups();
		group.main_id = syncBean.getMain_id();
		group.friend_id = syncBean.getFriend_id();
		group.type_id = syncBean.getType_id();
		group.groudp_name = syncBean.getGroup_name();
		group.status = syncBean.getStatus();
		group.sfprice = syncBean.getSf_price();
		group.usertag = syncBean.getUser_tag();
		group.usertag_img = syncBean.getUser_tag_img();

		// A new group with friend_id 0 is added as is, without parsing relate_file.
		if (scount == 0) {
			if (syncBean.getFriend_id() == 0) {
				MDApplication.getInstance().getGropList().add(group);
				return;
			}
		}

		// 人人群
		if (group.friend_id != 0
				&& (CommonUtils
						.stringIsNullOrEmpty(syncBean.getRelate_file())
						|| syncBean.getRelate_file().length() < 3)) {
			// A friend group whose relate_file is empty or shorter than 3 characters is neither
			// added nor updated in memory.
			return;
		}
		// Types 1 and 3 carry a ClientPerson and type 2 a DocPerson. Type 3 also takes
		// create_time.
		if (syncBean.getType_id() == 1 || syncBean.getType_id() == 3) {
			if (syncBean.getFriend_id() != 0) {
				group.clientPersion = JSON.parseObject(
						syncBean.getRelate_file(), ClientPerson.class);
				group.clientPersion.usertag = group.usertag;
				if (syncBean.getType_id() == 3)
					group.clientPersion.createtime=syncBean.getCreate_time();	
			}
		} else if (syncBean.getType_id() == 2) {
			if (syncBean.getFriend_id() != 0) {
				group.docPerson = JSON.parseObject(
						syncBean.getRelate_file(), DocPerson.class);
			}
		}

		// New groups of any type other than 1, 2 or 3 are not added to the in-memory list.
		if (scount == 0
				&& (syncBean.getType_id() == 1 || syncBean.getType_id() == 3)) {
			MDApplication.getInstance().getGropList().add(group);
		} else if (scount == 0 && syncBean.getType_id() == 2) {
			MDApplication.getInstance().getGropList().add(group);
		}

		if (scount == -1) {
			MDApplication.getInstance().UpdateGroup(group.friend_id,
					syncBean.getType_id(), group);
			// Status 2 closes an open chat with this friend. Type 1 with friend 42 matches
			// "pat_42" and type 2 matches "doc_42". Type 3 leaves the name empty, so it closes
			// nothing.
			if (ChatActivity.activityInstance != null
					&& syncBean.getStatus() == 2) {
				String chatname="";
				if(syncBean.getType_id()==1){
					chatname="pat_"+syncBean.getFriend_id();
				}else if(syncBean.getType_id()==2){
					chatname="doc_"+syncBean.getFriend_id();
				}
				if(chatname.equals(ChatActivity.activityInstance.getToChatUsername()))
					ChatActivity.activityInstance.finish();
			}
		}
	}

	/**
	 * Each section that is present replaces its cached value, and each absent section clears it.
	 * doctor_author and invite_doctor are kept only in memory, not in preferences.
	 */
	void getSystemEvent(String sysEventString) {
		JSONObject jsonObject = JSONObject.parseObject(sysEventString);
		long systemtime = jsonObject.getLongValue("system_begin_date");
		if (jsonObject.containsKey("online_clinic_banner")) {
			Constant.SystemOnline = JSON.parseArray(
					jsonObject.getString("online_clinic_banner"),
					SystemEventCOM.class);
			PreferenceUtils.getInstance(MDApplication.applicationContext)
					.setSystemOnline(
							jsonObject.getString("online_clinic_banner"));
		} else {
			Constant.SystemOnline = null;
			PreferenceUtils.getInstance(MDApplication.applicationContext)
					.setSystemOnline("");
		}
		if (jsonObject.containsKey("official_event")) {
			Constant.SystemActive = JSON.parseObject(
					jsonObject.getString("official_event"),
					SystemEventCOM.class);
			PreferenceUtils.getInstance(MDApplication.applicationContext)
					.setOfficialEvent(jsonObject.getString("official_event"));
		} else {
			Constant.SystemActive = null;
			PreferenceUtils.getInstance(MDApplication.applicationContext)
					.setOfficialEvent("");
		}

		if (jsonObject.containsKey("doctor_author")) {
			Constant.SystemDocAuthor = JSON.parseObject(
					jsonObject.getString("doctor_author"),
					SystemEventCOM.class);

		} else {
			Constant.SystemDocAuthor = null;
		}
		if (jsonObject.containsKey("invite_doctor")) {
			Constant.SysInviteDoc = JSON.parseObject(
					jsonObject.getString("invite_doctor"), SystemEventCOM.class);

		} else {
			Constant.SysInviteDoc = null;
		}

		if (jsonObject.containsKey("invite_patient")) {
			Constant.SysInvitePat = JSON.parseObject(
					jsonObject.getString("invite_patient"), SystemEventCOM.class);
			PreferenceUtils.getInstance(MDApplication.applicationContext)
					.setPatInviteActivity(
							jsonObject.getString("invite_patient"));
		} else {
			Constant.SysInvitePat = null;
			PreferenceUtils.getInstance(MDApplication.applicationContext)
					.setPatInviteActivity("");
		}
		// start_page is kept only when checkNetString accepts it; otherwise an empty string is
		// stored.
		if(jsonObject.containsKey("start_page")){
			if(CommonUtils.checkNetString(jsonObject.getString("start_page"))){
				PreferenceUtils.getInstance(MDApplication.applicationContext).setStartAdString(jsonObject.getString("start_page"));
			}else{
				PreferenceUtils.getInstance(MDApplication.applicationContext).setStartAdString("");
			}
		}else{
			PreferenceUtils.getInstance(MDApplication.applicationContext).setStartAdString("");
		}
		// The begin date and the raw event JSON are saved after every section is applied.
		PreferenceUtils.getInstance(context).setSystemEventLastTime(systemtime);
		PreferenceUtils.getInstance(context).setSystemActivity(sysEventString);
	}

	public interface InitCallBack {
		public void initComplate();

		public void groupComplete(boolean InitSuccess,
				boolean newGroup);

		public void loginCallBack(int runStatus);

		public void initError(boolean isParseError, int errcode, String errmsg);

		public void appNewVersion(int needUpdate, String description);
	}
}
