/*
 * Shows and edits a contact's extra settings: the remark name, the group, a link to the patient
 * description, and deletion. onCreate loads the contact by the "ID" extra and closes the screen if
 * it is missing or has status 2. Each action opens another screen with startActivityForResult, and
 * onActivityResult dispatches on request codes 12 (confirm delete), 13 (group chosen) and 14
 * (remark edited). Delete and group move go through the two PostGroupJson overloads as HTTP posts;
 * the remark goes through a background command thread. Each change is written to the local
 * DocGroup store, the MDApplication cache and the shared Config.UserListChange flag.
 */
package com.selnono.yisheng.ui.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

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
import com.selnono.yisheng.adapter.more_setting_adapter;
import com.selnono.yisheng.adapter.my.my_myinfo_adapter;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.enums.GroupOperatorEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BasePostBean;
import com.selnono.yisheng.net.bean.group.GroupBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.contact.TeamManagerActivity;
import com.selnono.yisheng.ui.online.inveteclient.Client_Details;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * 更多设置：备注名、分组、患者描述与删除联系人
 */

public class ClientMoreSetting extends BaseActivity {
	private my_myinfo_adapter myapdapter;
	private more_setting_adapter myapdapter2;
	/**
	 * Values shown beside the titles, index 0 for the remark and index 1 for the group; the code
	 * writes into this array and then calls notifyDataSetChanged to refresh the rows.
	 */
	private String[] tvaules;

	/**
	 * Current group label, compared with the picker's result so that picking the same group sends
	 * nothing; an empty name falls back to a fixed default label.
	 */
	private String groupName;
	/**
	 * Local database helper, created lazily; later paths check for null again before using it.
	 */
	private DocGroup docgroup;

	private MDGroups mdinfo;

	private int clientid;

	private AppJsonNetComThread netComThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.client_information_moresetting);

		clientid = getIntent().getExtras().getInt("ID");

		mdinfo = MDApplication.getInstance().getPersonInfo(clientid, 1);

		// Status 2 is the state the delete success path writes through UpdateFirendState, so an
		// already deleted contact closes this screen at once.
		if (mdinfo == null || mdinfo.status == 2) {
			finish();
			return;
		}

		if (docgroup == null) {
			docgroup = new DocGroup(this);
		}

		groupName = mdinfo.groudp_name;

		if (CommonUtils.stringIsNullOrEmpty(groupName))
			groupName = "我的随访";

		// 删除联系人
		Button statusBtn = (Button) findViewById(R.id.client_more_btn);
		// Only opens a confirmation dialog with request code 12; the deletion itself runs in
		// onActivityResult, and only when the dialog returns RESULT_OK.
		statusBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClientMoreSetting.this, AlertDialog.class);
				intent.putExtra("cancel", true);
				intent.putExtra("titleIsCancel", true);
				intent.putExtra("msg", "确定删除联系人:" + mdinfo.clientPersion.real_name);
				startActivityForResult(intent, 12);
			}
		});

		ListView settinglist1 = (ListView) findViewById(R.id.client_more_setting1);
		ListView settinglist2 = (ListView) findViewById(R.id.client_more_setting2);
		// 分组
		String[] titles = new String[] { "备注名", "分组" };
		// Order must match titles, because the click listener maps position 0 to the remark and
		// position 1 to the group.
		tvaules = new String[] { mdinfo.usertag, groupName };

		myapdapter = new my_myinfo_adapter(this, titles, tvaules);
		settinglist1.setAdapter(myapdapter);
		settinglist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					UpdateUserTag();
					break;
				case 1: // 跳转到分组页面(选择分组)
					Intent intent = new Intent(ClientMoreSetting.this, TeamManagerActivity.class);
					intent.putExtra("ACTIONTYPE", 1); // 只有选择分组
					startActivityForResult(intent, 13);
					break;
				}
			}
		});

		// 病历

		String[] titles2=new String[]{"患者描述"};

		myapdapter2 = new more_setting_adapter(this, titles2, false);
		settinglist2.setAdapter(myapdapter2);
		settinglist2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0: { // 患者描述
					Intent intent = new Intent(ClientMoreSetting.this, Client_Details.class);
					intent.putExtra("FID", ClientMoreSetting.this.clientid);
					startActivity(intent);
				}
				break;
				}
			}

		});
	}

	/**
	 * Sends the remark as JSON with command index 23 on a background thread; the callback is null,
	 * so the result is never seen and the UI is updated regardless.
	 */
	private void PostMsg(remarks remark) {

		netComThread = new AppJsonNetComThread(null);
		netComThread.setCmdIndex(23);// 设置备注参数
		netComThread.SetJsonStr(JSON.toJSONString(remark));
		netComThread.start();
	}

	/**
	 * 更新用户别名
	 */
	void UpdateUserTag() {
		// The network is checked before the editor opens, and the current remark is preloaded into
		// it.
		if (!CommonUtils.isNetWorkConnected(this)) {
			CommonUtils.TostMessage(ClientMoreSetting.this, "当前网络不可用  请检查网络连接");
		} else {
			Intent intent = new Intent(ClientMoreSetting.this, AlertDialog.class);
			intent.putExtra("cancel", true);
			intent.putExtra("titleIsCancel", false);
			intent.putExtra("editTextShow", true);
			intent.putExtra("title", "备注");
			intent.putExtra("editTextStr", this.mdinfo.usertag);
			intent.putExtra("editTextlength", 6);
			startActivityForResult(intent, 14);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回
		if (resultCode == RESULT_OK) {
			if (requestCode == 12) {
				// The network is checked again because the user may confirm after the connection
				// has dropped.
				if (!CommonUtils.isNetWorkConnected(this)) {
					CommonUtils.TostMessage(this, "请求服务器失败 请检查网络连接");
					return;
				}
				GroupBean gpBean = new GroupBean();
				gpBean.setToken(Config.APP_TOKEN);// 口令
				gpBean.setAction_id(GroupOperatorEnum.GROUP_ACTION_CODE_REMOVE_MEMBER.getIndex());
				gpBean.setOwner_id(Config.APP_USERID);// appuserid
				gpBean.setType_id(1);
				gpBean.setFriend_id(clientid);

				// A typeid of 1 selects the delete success handling in the two-argument overload.
				PostGroupJson(gpBean, 1);
			} else if (requestCode == 13) {
				if (data != null) {
					String newgroupString = data.getStringExtra("GROUPNAME");
					if (!groupName.equals(newgroupString)) {
						// 分组有变化，执行移动操作
						GroupBean gb = new GroupBean();
						gb.setType_id(1);
						gb.setUser_id(Config.APP_USERID);
						gb.setOwner_id(Config.APP_USERID);
						gb.setFriend_id(mdinfo.friend_id);
						gb.setAction_id(GroupOperatorEnum.GROUP_ACTION_CODE_MOVE_MEMBER.getIndex());
						gb.setToken(Config.APP_TOKEN);
						gb.setGroup_name(newgroupString);
						// Unlike the remark, the group label on screen changes only after the
						// server confirms the move.
						PostGroupJson(gb);// 转入网络
					}
				}
			} else if (requestCode == 14) {
				String sing = data.getStringExtra("edittext");

				remarks marks = new remarks();
				marks.setToken(Config.APP_TOKEN);
				marks.setUser_id(Config.APP_USERID);
				marks.setFriend_id(this.mdinfo.friend_id);
				marks.setType_id(1);
				marks.setUser_tag(sing);

				// Steps after the post update the screen, the local table, the app cache and the
				// shared flag, then setResult tells the caller that something changed.
				PostMsg(marks);

				// 更新UI
				tvaules[0] = sing;
				myapdapter.notifyDataSetChanged();
				// 将备注更新
				if (docgroup == null)
					docgroup = new DocGroup(this);

				docgroup.UpdateReMarks(sing, clientid, 1, Config.APP_USERID);
				mdinfo = MDApplication.getInstance().getUpdatePersonTag(clientid, 1, sing);
				Config.UserListChange = true;
				setResult(RESULT_OK);
			}
		}
	}

	/**
	 * Payload for command 23; fastjson serializes it through the getters, so friend_id, type_id
	 * and user_tag are sent along with the token and user id set through BasePostBean's setters.
	 */
	class remarks extends BasePostBean {
		private int friend_id; // 关联用户ID

		private int type_id;
		private String user_tag; // 用户标签

		public int getFriend_id() {
			return friend_id;
		}

		public void setFriend_id(int friend_id) {
			this.friend_id = friend_id;
		}

		public int getType_id() {
			return type_id;
		}

		public void setType_id(int type_id) {
			this.type_id = type_id;
		}

		public String getUser_tag() {
			return user_tag;
		}

		public void setUser_tag(String user_tag) {
			this.user_tag = user_tag;
		}
	}

	/**
	 * 发送删除病人
	 * */
	void PostGroupJson(GroupBean gpBean, final int typeid) {
		// The progress dialog is shown only after the request is queued, and both callbacks
		// dismiss it.
		final CustomProgressDialog pDialog = new CustomProgressDialog(this);
		pDialog.setMessage("正在删除...");
		RequestParams params = new RequestParams();

		try {
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(gpBean))));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpUtils http = new HttpUtils();
		// Both overloads post to getWebSite(10); the action_id in the body decides whether a
		// member is removed or moved.
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(10), params, true,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						pDialog.dismiss();
						CommonUtils.TostMessage(ClientMoreSetting.this, msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						pDialog.dismiss();
						LogUtil.i("addgroup", response.result);
						BaseError basecode = JSON.parseObject(CommonUtils.getEscDecString(response.result),
								BaseError.class);
						// An errcode of 0 means success; any other value shows the raw response
						// text.
						if (basecode.getErrcode() == 0) {
							if (typeid == 1) {
								String userid;
								try {
									// The chat id is "pat_" followed by the client id, so client
									// 42 becomes "pat_42".
									userid = "pat_" + clientid; // 联系人环信ID
								} catch (IndexOutOfBoundsException e) {
									return;
								}

								// 更新分组表

								docgroup.UpdateFirendState(clientid, 1, 2);
								CommonUtils.GetUpdateFormHuanxinID(userid, 2);

								Config.UserListChange = true;
								ClientMoreSetting.this.setResult(RESULT_OK);
								ClientMoreSetting.this.finish();
							}
						} else {
							CommonUtils.TostMessage(ClientMoreSetting.this, response.result);
						}
					}
				});
		pDialog.show();
	}

	/**
	 * Moves the contact to gbBean's group without a progress dialog and shows the server's errmsg
	 * when errcode is not 0.
	 */
	void PostGroupJson(GroupBean gbBean) {

		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(gbBean)), "UTF-8"));
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(10), params, true,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.TostMessage(ClientMoreSetting.this, "请求失败,请检查网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						LogUtil.i("addgroup", response.result);

						BaseError resultError = JSON.parseObject(CommonUtils.getEscDecString(response.result),
								BaseError.class);

						if (resultError.getErrcode() != 0) {
							CommonUtils.TostMessage(ClientMoreSetting.this, resultError.getErrmsg());
						} else {
							// 更新UI
							groupName = gbBean.getGroup_name();
							tvaules[1] = gbBean.getGroup_name();
							myapdapter.notifyDataSetChanged();
							if (docgroup == null)
								docgroup = new DocGroup(ClientMoreSetting.this);

							// The local table and the app cache are keyed by mdinfo.main_id, not
							// by the client id.
							docgroup.updateGroupName(mdinfo.main_id, gbBean.getGroup_name());
							MDApplication.getInstance().UpdateGroupName(mdinfo.main_id, gbBean.getGroup_name());

							Config.UserListChange = true;
						}
					}
				});
	}
}
