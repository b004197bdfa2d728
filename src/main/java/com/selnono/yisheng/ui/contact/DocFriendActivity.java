/*
 * Shows the signed-in user's doctor contacts as a list, in one of three modes chosen by intent
 * extras. In browse mode a tap opens a profile screen, and a long press asks for confirmation and
 * then posts a delete request whose success removes the row. With ACTION 1 a tap instead returns
 * that contact to the caller. In select mode the adapter reports picked row positions: with
 * MODEADD these go back to the caller as "doc_"+user_id ids, otherwise a name dialog is shown and
 * a private chat group is created on a worker thread, announced with a system text and opened.
 * Every handler indexes the shared dplist by row position.
 */
package com.selnono.yisheng.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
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
import com.selnono.yisheng.adapter.GroupDocAdapter;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.enums.MsgExtarTypeEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.group.GroupBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 联系人列表
 * 
 */
public class DocFriendActivity extends BaseActivity {
	/**
	 * Backing list for the adapter and every click handler. Rows are addressed by their index
	 * here, so removing an entry shifts the positions of all later rows.
	 */
	List<DocPerson> dplist = new ArrayList<DocPerson>();
	private ListView lvdoc;
	GroupDocAdapter docAdapter;
	private RelativeLayout rlEmpty;
	DocGroup dbgroup;
	private RelativeLayout rl_docgroup, rl_msgcenter;
	private ImageView btSeach;

	private RelativeLayout seaContain;

	/**
	 * Set from the MODE extra; switches the adapter into multi-select and the button into a
	 * confirm action. IS_SELECT_ADD comes from MODEADD and makes confirm return ids instead of
	 * creating a group.
	 */
	boolean IS_SELECT = false;
	boolean IS_SELECT_ADD = false;
	/**
	 * Ids of the form "doc_"+user_id, parsed from the MEBS JSON array. In select mode InitGroup
	 * hides these contacts, so MEBS ["doc_7"] hides the contact whose user_id is 7.
	 */
	List<String> ContaintMembers = new ArrayList<String>();
	CustomProgressDialog progressDialog;
	/**
	 * Selection captured on confirm and kept until the name dialog answers, because CreateGroup
	 * runs from onActivityResult.
	 */
	protected List<String> pList;
	private TextView tvSure;
	/**
	 * From the ACTION extra. When it is 1, a tap returns one contact to the caller, and the search
	 * bar and button are hidden.
	 */
	int ACTION_TYPE = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Restores the row picked for deletion, so the confirmation result can still find its
			// contact after the activity is recreated.
			listPosition = savedInstanceState.getInt("listPosition", -1);
		}
		// The window feature must be requested before setContentView, or the framework throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_docfriend_ui);
		 Bundle mybundle = this.getIntent().getExtras();
		if (mybundle != null) {	
			ACTION_TYPE=mybundle.getInt("ACTION",0);
			IS_SELECT = mybundle.getBoolean("MODE", false);	
			IS_SELECT_ADD = mybundle.getBoolean("MODEADD", false);
			String mebs = mybundle.getString("MEBS");
			if (mebs != null) {
				ContaintMembers = JSON.parseArray(mebs, String.class);
			}
		}
		tvSure = (TextView) findViewById(R.id.docfriend_sure);
		lvdoc = (ListView) findViewById(R.id.doc_friend_list);
		rlEmpty = (RelativeLayout) findViewById(R.id.doc_friend_empty);
		if (IS_SELECT) {
			tvSure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (IS_SELECT) {
						// The adapter returns selected row positions as strings, which are parsed
						// back to ints below.
						pList = docAdapter.getSelectList();
						if (pList.size() <= 0) {// 至少选择一名成员
							CommonUtils.TostMessage(DocFriendActivity.this, "请至少选择一名成员");
						} else {
							if (IS_SELECT_ADD) {
								Intent intent = new Intent();
								String[] members = new String[pList.size()];
								for (int i = 0; i < pList.size(); i++) {
									// Each entry is a row index into dplist. For example, "3" with
									// user_id 42 at row 3 becomes "doc_42".
									int postion = Integer.parseInt(pList.get(i).trim());
									int uid = dplist.get(postion).user_id;
									String grouname = "doc_" + uid;
									members[i] = grouname;
								}
								intent.putExtra("newmembers", members);
								setResult(RESULT_OK, intent);
								finish();
							} else {
								Intent intent = new Intent(DocFriendActivity.this, AlertDialog.class);
								intent.putExtra("cancel", true);
								intent.putExtra("titleIsCancel", false);
								intent.putExtra("editTextShow", true);
								intent.putExtra("title", "请输入会诊群名称");
								intent.putExtra("editTextlength", 16);
								// Request code 1 makes onActivityResult read the typed name and
								// pass it, with pList, to CreateGroup.
								startActivityForResult(intent, 1);
							}
						}
					}

				}
			});

		} else {
			tvSure.setText("添加");
			tvSure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent itadd = new Intent(DocFriendActivity.this, AddContactActivity.class);
					// typeid 2 is the same value that InitGroup and the delete request use for
					// doctor entries.
					itadd.putExtra("typeid", 2);
					startActivity(itadd);
				}
			});
		}
		// dplist must be filled before the empty-view check and the adapter below, or an empty
		// screen would show even with contacts.
		InitGroup();
		if (dplist!=null&&dplist.size() > 0) {
			lvdoc.setVisibility(View.VISIBLE);
			rlEmpty.setVisibility(View.GONE);
		} else {
			lvdoc.setVisibility(View.GONE);
			rlEmpty.setVisibility(View.VISIBLE);
		}
		// The adapter gets the same list instance, so a later remove followed by
		// notifyDataSetChanged updates the rows.
		docAdapter = new GroupDocAdapter(this, dplist, IS_SELECT);
		lvdoc.setAdapter(docAdapter);
		lvdoc.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!IS_SELECT) {
					Intent intent;
					int uid = dplist.get(position).user_id;
					// Pick mode returns UID, UNAME and ULOGO with UTYPE 1, then closes.
					if(ACTION_TYPE==1)
					{
						 intent = new Intent();
						 intent.putExtra("UID",uid );
						 intent.putExtra("UNAME", dplist.get(position).real_name);
						 intent.putExtra("UTYPE", 1);
							intent.putExtra("ULOGO", dplist.get(position).logo);
						 setResult(RESULT_OK, intent);
						 finish();
						 
					}
					else
					{
						 intent = new Intent(DocFriendActivity.this, MyPreView.class);
						intent.putExtra("ID", uid);
						intent.putExtra("DOC", JSON.toJSONString(dplist.get(position)));
						// STATUS is added only when the application has a group entry for this uid
						// with type 2.
						MDGroups mgp=MDApplication.getInstance().getPersonInfo(uid, 2);
						if(mgp!=null)
						{
							intent.putExtra("STATUS", mgp.status);
						}
						startActivity(intent);
					}
				
				}
			}
		});

		
		lvdoc.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (!IS_SELECT) {
					// Stored for the delete confirmation under request 123. Returning true
					// consumes the long press, so no tap fires after it.
					listPosition = position;
					Intent intent = new Intent(DocFriendActivity.this, AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", true);
					intent.putExtra("msg", "确定删除联系人:" + dplist.get(position).real_name);
					startActivityForResult(intent, 123);
				}
				return true;
			}
		});
		RelativeLayout SeachContain = (RelativeLayout) findViewById(R.id.search_contains);
	
		if(ACTION_TYPE==1)
		{
			SeachContain.setVisibility(View.GONE);
			tvSure.setVisibility(View.GONE);
		}
		btSeach = (ImageView) findViewById(R.id.btnSearch);
		btSeach.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itseach= new Intent(DocFriendActivity.this,SeachResultList.class);
			 itseach.putExtra("type", 2);
				startActivity(itseach);
			}
		});
		
	}
	
	/**
	 * Sends the bean as escaped JSON to web endpoint 10. On errcode 0 it marks the local record
	 * with state 2, updates the chat-id entry, drops the row at postion and refreshes. postion is
	 * the index captured when the request started.
	 */
	void PostGroupJson(GroupBean gpBean,final int postion,final int typeid)
	{
		final CustomProgressDialog pDialog=new CustomProgressDialog(this);	
		pDialog.setMessage("正在删除...");
		RequestParams params = new RequestParams();
		try {
			
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(gpBean))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		  HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(10),params, true, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException error, String msg) {
							pDialog.dismiss();
							CommonUtils.TostMessage(DocFriendActivity.this, msg);
						}
						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							pDialog.dismiss();
							LogUtil.i("addgroup", arg0.result);
							// The reply is un-escaped with getEscDecString before parsing,
							// mirroring getEscString on the request body.
							BaseError basecode=JSON.parseObject(CommonUtils.getEscDecString(arg0.result), BaseError.class);
							if(basecode.getErrcode()==0)
							{
								String userid="";
								try{
									// An index that no longer exists in dplist ends the handler
									// before the database or the list is touched.
									userid="doc_"+dplist.get(postion).user_id;
								}
								catch(IndexOutOfBoundsException e)
								{
									return;
								}
								
								if(dbgroup==null)
								{
									dbgroup=new DocGroup(DocFriendActivity.this);
								}
								// State 2 is the status that InitGroup skips when building the
								// list.
								dbgroup.UpdateFirendState(dplist.get(postion).user_id, typeid, 2);
								CommonUtils.GetUpdateFormHuanxinID(userid, 2);
								// After removal the empty view is recomputed, so deleting the last
								// contact shows the empty layout.
								dplist.remove(postion);
								if (dplist!=null&&dplist.size() > 0) {
									lvdoc.setVisibility(View.VISIBLE);
									rlEmpty.setVisibility(View.GONE);
								} else {
									lvdoc.setVisibility(View.GONE);
									rlEmpty.setVisibility(View.VISIBLE);
								}									
								docAdapter.notifyDataSetChanged();
								
							}
							else
							{
								CommonUtils.TostMessage(DocFriendActivity.this, arg0.result);
							}
						}
					});
				 // The dialog is shown after the asynchronous send starts; both callbacks dismiss
				 // it.
				 pDialog.show();
	}

	/***
	 * 初始化群成员
	 */
	void InitGroup() {
		// Resets the change flag before the list is rebuilt from the application's cached group
		// list.
		Config.UserListChange = false;
		List<MDGroups> allitem = MDApplication.getInstance().getGropList();
		dplist.clear();
		for (MDGroups gp : allitem) {
			// Keeps only entries with type_id 2, a nonzero friend_id and status 0. The status != 2
			// test is already covered by the status == 0 checks below.
			if (gp.status != 2 && gp.type_id == 2&&gp.friend_id!=0) {
				if (IS_SELECT) {
					// Select mode also drops contacts already in MEBS, so existing members cannot
					// be picked twice.
					if (gp.status == 0 && !ContaintMembers.contains("doc_" + (gp.docPerson.user_id))) {
						DocPerson dpPerson = gp.docPerson;
						dplist.add(dpPerson);
					}
				} else {
					if (gp.status == 0) {
						DocPerson dpPerson = gp.docPerson;
						dplist.add(dpPerson);
					}
					
				}
			}
		}
	}

	/***
	 * 创建群组
	 */
	void CreateGroup(final String name, final List<String> list) {
		// The dialog cannot be dismissed by an outside touch, so it stays up while the worker
		// thread runs.
		progressDialog = new CustomProgressDialog(this);
		progressDialog.setMessage("正在创建会诊群...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		// The SDK group calls block, so they run off the main thread, and every view change is
		// posted back through runOnUiThread.
		new Thread(new Runnable() {
			public void run() {
				String desc = "";
				String[] members = new String[list.size()];
				String membString = "";
				for (int i = 0; i < list.size(); i++) {
					int postion = Integer.parseInt(list.get(i).trim());
					int uid = dplist.get(postion).user_id;
					String grouname = "doc_" + uid;
					members[i] = grouname;
					membString = membString + dplist.get(postion).real_name + "、";
				}
				// Drops the trailing "、", so names A and B give "A、B". The confirm handler rejects
				// an empty selection, so this string is never empty here.
				membString = membString.substring(0, membString.length() - 1);
				try {
					// 调用sdk创建群组方法
					final EMGroup group = EMGroupManager.getInstance().createPrivateGroup(name, desc, members, true);
					// The announcement names the current doctor and the invited members.
					sendGroupText(group.getGroupId(), Config.DOC_PERSON.real_name+"邀请" + membString + "加入会诊群");
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							// RESULT_OK is set before the chat screen opens and this activity
							// finishes, so the caller sees success.
							setResult(RESULT_OK);
							// 进入群聊
							Intent intent = new Intent(DocFriendActivity.this, ChatActivity.class);
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", group.getGroupId());
							startActivity(intent);
							finish();
						}
					});
				} catch (final EaseMobException e) {
					runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(DocFriendActivity.this, "创建群组失败:" + e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
						}
					});
				}

			}
		}).start();
	}
	
	/**
	 * Tags the text with the SYSTEMNOTIFY type in the mddoc_type attribute. It is added to the
	 * local conversation before sending, so it shows in the group chat at once. It is sent with no
	 * callback.
	 */
	private void sendGroupText(String groupid,String msg)
	{
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setAttribute("mddoc_type", MsgExtarTypeEnum.SYSTEMNOTIFY.getIndex());
	    TextMessageBody txtBody = new TextMessageBody(msg);
	    message.addBody(txtBody);
	    message.setChatType(ChatType.GroupChat);
	    message.setReceipt(groupid);
	    EMConversation conversation = EMChatManager.getInstance().getConversation(groupid);
	    conversation.addMessage(message);
	    EMChatManager.getInstance().sendMessage(message, null);
	}

	/**
	 * -1 means no row has been long-pressed yet.
	 */
	private int listPosition = -1;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("listPosition", listPosition);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// 123 is the delete confirmation. The network is checked first, so no request is built
			// while offline.
			if (requestCode == 123) {
				if(!CommonUtils.isNetWorkConnected(this))
				{
					CommonUtils.TostMessage(this, "请求服务器失败 请检查网络连接");
				}else
				{
					GroupBean gpBean = new GroupBean();
					gpBean.setToken(Config.APP_TOKEN);
					// Action 5 with owner, type 2 and friend id forms the request that
					// PostGroupJson sends.
					gpBean.setAction_id(5);
					gpBean.setOwner_id(Config.APP_USERID);
					gpBean.setType_id(2);
					gpBean.setFriend_id(dplist.get(listPosition).user_id);		
					PostGroupJson(gpBean,listPosition, 2);
				}
			} else if (requestCode == 1) {
					// The name dialog returns the typed text in the edittext extra. An empty name
					// stops before any group is created.
					String name = data.getStringExtra("edittext");
					if(CommonUtils.stringIsNullOrEmpty(name))
					{
						CommonUtils.TostMessage(this, "名称不能为空");
					}else
					{
						CreateGroup(name, pList);
					}
					
			}
		}
	}

}
