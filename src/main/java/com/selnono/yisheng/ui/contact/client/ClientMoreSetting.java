/*
 * Shows a settings screen for one contact, found by the int extra ID, with two lists and a delete
 * button. Tapping the remark row opens an edit dialog. Its result is posted through a background
 * AppJsonNetComThread and written at once to the tvaules array, the DocGroup database and the
 * MDApplication cache. The group row and the delete button launch other activities whose results
 * come back in onActivityResult under request codes 13 and 12. Those results then post a GroupBean
 * through one of the two PostGroupJson overloads. Each successful change sets
 * Config.UserListChange, and the remark edit and the delete also set RESULT_OK for the caller.
 */
package com.selnono.yisheng.ui.contact.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.selnono.yisheng.ui.my.noteinvete.Client_Details;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

public class ClientMoreSetting extends BaseActivity {
	/**
	 * Cached contact record from MDApplication; after a remark edit it is replaced by the object
	 * that getUpdatePersonTag returns.
	 */
	private MDGroups mdinfo;

	/**
	 * Value of the ID extra. It is the key for cache and database lookups, and on delete it is
	 * sent as the friend id.
	 */
	private int clientid;
	private my_myinfo_adapter myapdapter;
	private more_setting_adapter myapdapter2;
	// 列表显示的值：备注名、分组
	private String[] tvaules;
	private DocGroup docgroup;
	// 分组名称
	private String groupName;
	/**
	 * A new thread is created here on every remark post.
	 */
	private AppJsonNetComThread netComThread;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.client_information_moresetting);
		Bundle bundle = this.getIntent().getExtras();
		// getExtras() must carry ID; without an extras bundle this line throws.
		clientid = bundle.getInt("ID");
		mdinfo = MDApplication.getInstance().getPersonInfo(clientid, 1);
		// Closes the screen when the contact is not cached or its status is 2, the same value the
		// delete path later writes through UpdateFirendState.
		if (mdinfo == null || mdinfo.status == 2) {
			finish();
			return;
		}
		if (docgroup == null) {
			docgroup = new DocGroup(this);
		}
		groupName = mdinfo.groudp_name;
		// An empty or null group name is shown as the default 我的随访.
		if (CommonUtils.stringIsNullOrEmpty(groupName)) {
			groupName = "我的随访";
		}
		Button statusBtn = (Button) findViewById(R.id.client_more_btn);
		statusBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itdelete = new Intent(ClientMoreSetting.this,
						AlertDialog.class);
				itdelete.putExtra("cancel", true);

				itdelete.putExtra("titleIsCancel", true);
				itdelete.putExtra("msg", "确定删除联系人:"
						+ mdinfo.clientPersion.real_name);
				// Request code 12 marks the delete confirmation; onActivityResult acts on it only
				// if the dialog returns RESULT_OK.
				startActivityForResult(itdelete, 12);
			}
		});

		ListView settinglist1 = (ListView) findViewById(R.id.client_more_setting1);
		ListView settinglist2 = (ListView) findViewById(R.id.client_more_setting2);
		String[] titles1 = new String[] { "备注名", "分组" };
		tvaules = new String[] { mdinfo.usertag, groupName };

		myapdapter = new my_myinfo_adapter(this, titles1, tvaules);
		settinglist1.setAdapter(myapdapter);
		settinglist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions follow titles1: 0 edits the remark, and 1 opens the group picker with
				// ACTIONTYPE 1 under request code 13.
				switch (position) {
				case 0:
					UpdateUserTag();
					break;
				case 1:
					Intent it_Team = new Intent(ClientMoreSetting.this,
							TeamManagerActivity.class);
					it_Team.putExtra("ACTIONTYPE", 1);
					startActivityForResult(it_Team, 13);
					break;
				}

			}
		});

		String[] titles2 = new String[] { "患者描述" };
		myapdapter2 = new more_setting_adapter(this, titles2, false);
		settinglist2.setAdapter(myapdapter2);
		settinglist2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				switch (position) {
				case 0:
					Intent it = new Intent(ClientMoreSetting.this,
							Client_Details.class);
					// Client_Details gets the same id under the key FID, and no result is expected
					// back.
					it.putExtra("FID", clientid);
					startActivity(it);
					break;
				}
			}
		});
	}

	

	/**
	 * Request body for the remark update. fastjson serialises it through these getters together
	 * with the token and user id set on BasePostBean.
	 */
	class remarks extends BasePostBean {
		private int friend_id;
		private int type_id;
		private String user_tag;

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
	 * Starts a new network thread with command index 23 on each call; the caller updates the UI
	 * without waiting for it.
	 */
	private void PostMsg(remarks uf) {
		netComThread = new AppJsonNetComThread(null);
		netComThread.setCmdIndex(23);
		netComThread.SetJsonStr(JSON.toJSONString(uf));
		netComThread.start();
	}

	// / 更新备注信息
	void UpdateUserTag() {
		// Checked before the dialog opens, so an offline device never sees the editor.
		if (!CommonUtils.isNetWorkConnected(this)) {
			CommonUtils.TostMessage(this, "当前网络不可用  请检查网络连接");
			return;
		}
		final EditText edsign = new EditText(this);
		edsign.setSingleLine(true);
		edsign.setText(mdinfo.usertag);
		edsign.setSelection(edsign.getText().length());
		// 备注最多6个字符
		edsign.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		new android.app.AlertDialog.Builder(this)
				.setTitle("备注")
				.setIcon(android.R.drawable.ic_dialog_info).setView(edsign)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					// The confirm handler posts the edit and applies it locally straight away:
					// list text, local database, application cache, then the change flag and
					// RESULT_OK.
					public void onClick(DialogInterface dialog, int which) {
						String sing = edsign.getText().toString();
						// 更新数据库信息
						remarks marks = new remarks();
						marks.setToken(Config.APP_TOKEN);
						marks.setUser_id(Config.APP_USERID);
						marks.setFriend_id(mdinfo.friend_id);
						marks.setType_id(1);
						marks.setUser_tag(sing);
						PostMsg(marks);
						tvaules[0] = sing;
						myapdapter.notifyDataSetChanged();
						// docgroup is normally set in onCreate; this guard recreates it if it is
						// null.
						if (docgroup == null) {
							docgroup = new DocGroup(ClientMoreSetting.this);
						}
						docgroup.UpdateReMarks(sing, clientid, 1,
								Config.APP_USERID);
						mdinfo = MDApplication.getInstance()
								.getUpdatePersonTag(clientid, 1, sing);
						Config.UserListChange = true;
						setResult(RESULT_OK);
					}

				}).setPositiveButton("取消", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for both request codes.
		if (resultCode == RESULT_OK) {
			// 删除联系人
			if (requestCode == 12) {
				if (!CommonUtils.isNetWorkConnected(ClientMoreSetting.this)) {
					CommonUtils.TostMessage(ClientMoreSetting.this,
							"请求服务器失败 请检查网络连接");
					return;
				}
				// Delete request: a remove-member action with friend_id set to clientid. The
				// two-argument overload with typeid 1 does the local cleanup on success.
				GroupBean gpBean = new GroupBean();
				gpBean.setToken(Config.APP_TOKEN);
				gpBean.setAction_id(GroupOperatorEnum.GROUP_ACTION_CODE_REMOVE_MEMBER
						.getIndex());
				gpBean.setOwner_id(Config.APP_USERID);
				gpBean.setType_id(1);
				gpBean.setFriend_id(clientid);
				PostGroupJson(gpBean, 1);

			} else if (requestCode == 13) {
				if (data == null) {
					return;
				}
				String newgroupString = data.getStringExtra("GROUPNAME");
				// Choosing the group already shown returns without sending a request.
				if (groupName.equals(newgroupString)) {
					return;
				}
				// Move request: uses mdinfo.friend_id and the new group name, and the one-argument
				// overload handles the reply.
				GroupBean gb = new GroupBean();
				gb.setType_id(1);
				gb.setUser_id(Config.APP_USERID);
				gb.setOwner_id(Config.APP_USERID);
				gb.setFriend_id(mdinfo.friend_id);
				gb.setAction_id(GroupOperatorEnum.GROUP_ACTION_CODE_MOVE_MEMBER
						.getIndex());
				gb.setToken(Config.APP_TOKEN);
				gb.setGroup_name(newgroupString);
				PostGroupJson(gb);
			}
		}
	}

	/**
	 * Shows a 正在删除 progress dialog and posts the bean to getWebSite(10). On errcode 0 with typeid
	 * 1, it sets the friend state to 2 in DocGroup, updates the contact by the id pat_ plus
	 * clientid, sets the change flag and RESULT_OK, and finishes. A non-zero errcode toasts the
	 * raw response text.
	 */
	@SuppressWarnings("deprecation")
	/*** typeid 为 1 时删除联系人 ***/
	void PostGroupJson(GroupBean gpBean, final int typeid) {
		final ProgressDialog pDialog = new ProgressDialog(
				ClientMoreSetting.this);
		pDialog.setMessage("正在删除...");
		RequestParams params = new RequestParams();
		try {
			// The JSON is escaped with getEscString before sending, and the reply is unescaped
			// with getEscDecString before it is parsed as BaseError.
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON
					.toJSONString(gpBean))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(10), params,
				true, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						pDialog.dismiss();
						CommonUtils.TostMessage(ClientMoreSetting.this, msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						pDialog.dismiss();
						LogUtil.i("addgroup", responseInfo.result);
						BaseError basecode = JSON.parseObject(CommonUtils
								.getEscDecString(responseInfo.result),
								BaseError.class);
						if (basecode.getErrcode() == 0) {
							if (typeid == 1) {
								String userid;
								try {
									userid = "pat_" + clientid;
								} catch (IndexOutOfBoundsException e) {
									return;
								}
								// 更新好友状态
								docgroup.UpdateFirendState(clientid, 1, 2);
								// 按环信ID更新联系人状态
								CommonUtils
										.GetUpdateFormHuanxinID(userid, 2);
								Config.UserListChange = true;
								setResult(RESULT_OK);
								finish();
							}
						} else {
							CommonUtils.TostMessage(ClientMoreSetting.this,
									responseInfo.result);
						}
					}
				});
		// send returns before any reply arrives, so the dialog is shown before a callback can
		// dismiss it.
		pDialog.show();

	}

	/** 更新分组 **/
	@SuppressWarnings("deprecation")
	void PostGroupJson(final GroupBean gbBean) {
		// Same endpoint as the delete request, but with no progress dialog and with a UTF-8 body.
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils
					.getEscString(JSON.toJSONString(gbBean)), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(10), params,
				true, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.TostMessage(ClientMoreSetting.this,
								"请求失败,请检查网络连接");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtil.i("addgroup", responseInfo.result);
						BaseError resultError = JSON.parseObject(CommonUtils
								.getEscDecString(responseInfo.result),
								BaseError.class);
						// A non-zero errcode shows the server's errmsg and changes nothing
						// locally.
						if (resultError.getErrcode() != 0) {
							CommonUtils.TostMessage(ClientMoreSetting.this,
									resultError.getErrmsg());
						} else { // 更新分组名称
							// On success the new name replaces tvaules[1] and groupName, so a
							// later pick of this group is skipped. DocGroup and the application
							// cache are then updated with the new name under mdinfo.main_id.
							tvaules[1] = gbBean.getGroup_name();
							groupName = gbBean.getGroup_name();
							myapdapter.notifyDataSetChanged();
							if (docgroup == null) {
								docgroup = new DocGroup(ClientMoreSetting.this);
							}
							docgroup.updateGroupName(mdinfo.main_id,
									gbBean.getGroup_name());
							MDApplication.getInstance().UpdateGroupName(
									mdinfo.main_id, gbBean.getGroup_name());
							Config.UserListChange = true;
						}
					}
				});

	}
}
