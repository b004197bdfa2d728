/*
 * Shows the chat list screen: a search-bar header above the conversation list, a tap router that
 * sends each conversation to a chat or to another screen, and a long-press menu that deletes a
 * conversation. The list comes from the chat SDK's loaded conversations, merged with saved draft
 * texts from Config.chatTempMsg and Config.chatTempMsgTime, which are kept as JSON through
 * MDApplication. onResume updates a connection-error banner and a prompt to complete the profile,
 * using values from Config.DOC_PERSON and the local action table. A hidden left button is revealed
 * by a long press, and onStop records that so it stays visible later.
 */
package com.selnono.yisheng.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.NetUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.ChatAllHistoryAdapter;
import com.selnono.yisheng.db.DbActionRelateFile;
import com.selnono.yisheng.db.InviteMessgeDao;
import com.selnono.yisheng.domain.ActionRelateFileEntity;
import com.selnono.yisheng.enums.ActionRelateEnum;
import com.selnono.yisheng.enums.MsgSystemFromEnum;
import com.selnono.yisheng.services.NotificationDownloadService;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.ui.chat.completmy.CompleteMy;
import com.selnono.yisheng.ui.chat.xinlitai.MoreAction;
import com.selnono.yisheng.ui.contact.AddMoreAction;
import com.selnono.yisheng.ui.contact.NewFriendsMsgActivity;
import com.selnono.yisheng.ui.contact.SeachResultList;
import com.selnono.yisheng.ui.pictxt.PicTxtList;
import com.selnono.yisheng.ui.suifangchat.SfClientList;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class ChatFragment extends Fragment {
	private ListView listView;
	private ChatAllHistoryAdapter adapter;
	public RelativeLayout errorItem;
	public TextView errorText;
	private LinearLayout userComplete;
	private TextView completetxt;
	private ImageView btnAddMore;
	private ImageView btnMoreLeft;
	/**
	 * Time of the last ACTION_DOWN on the hidden touch strip, in milliseconds; MOVE and UP events
	 * compare against it.
	 */
	private long TLJTOUCHTIME;
	/**
	 * Local status of the auth-info submission from db_action; -1 is treated as not yet submitted
	 * when choosing the prompt text.
	 */
	private int auth_status;
	/**
	 * Created lazily in onResume or onActivityResult, so whichever runs first opens it.
	 */
	DbActionRelateFile db_action;
	/**
	 * Read in onResume; a value of 1 means the left button was revealed before, and onStop then
	 * skips writing the flag again.
	 */
	int tjn_status;
	/**
	 * Stays null until after the first list load in onActivityCreated, and
	 * loadConversationsWithRecentChat checks it.
	 */
	private List<EMGroup> groups;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_conversation_history, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The error banner is found in this fragment's own view, but the complete-profile bar, its
		// text and the title-bar buttons are looked up in the host activity's layout.
		errorItem = (RelativeLayout) getView().findViewById(R.id.rl_error_item);
		userComplete = (LinearLayout) getActivity().findViewById(
				R.id.btn_goto_complete);
		completetxt = (TextView) getActivity().findViewById(R.id.txt_goto_complete);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		// The length guard skips short stored strings before parsing; if parsing throws,
		// chatTempMsg stays null and the draft merge is skipped.
		if (Config.chatTempMsg == null && MDApplication.getInstance().getChatTempMessage().length()>3) {
			try {
				Config.chatTempMsg = (Map) JSON.parse(MDApplication
						.getInstance().getChatTempMessage());
			} catch (Exception e) {

			}
		}

		userComplete.setOnClickListener(new OnClickListener() {
			@Override

			public void onClick(View v) {
				Intent itcom = new Intent(getActivity(), CompleteMy.class);
				// Request code 111 is the one onActivityResult handles, rechecking whether the
				// profile bar can be hidden.
				startActivityForResult(itcom, 111);
			}
		});

		btnAddMore = (ImageView) getActivity().findViewById(R.id.ct_right_btn);
		btnAddMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itedit = new Intent(getActivity(), AddMoreAction.class);
				itedit.putExtra("type", 1);
				startActivityForResult(itedit, 21);
			}
		});

		btnMoreLeft = (ImageView) getActivity().findViewById(
				R.id.ct_left_btn);
		final TextView tvTouch = (TextView) getActivity().findViewById(R.id.msg_left_touch);

		btnMoreLeft.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MoreAction.class);
				startActivity(intent);

			}
		});

		// Holding the strip for at least 3000 ms reveals the left button; for example, DOWN at 0
		// and UP at 3200 swaps the strip for the button, while UP at 2500 changes nothing.
		tvTouch.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						TLJTOUCHTIME = System.currentTimeMillis();
						break;
					case MotionEvent.ACTION_MOVE:
						if (System.currentTimeMillis()-TLJTOUCHTIME>=3000) {
							tvTouch.setVisibility(View.GONE);
							btnMoreLeft.setVisibility(View.VISIBLE);
							// Returning false here stops consuming the gesture once the button has
							// been revealed.
							return false;
						}
						break;
					case MotionEvent.ACTION_UP:
						if (System.currentTimeMillis()-TLJTOUCHTIME>=3000) {
							tvTouch.setVisibility(View.GONE);
							btnMoreLeft.setVisibility(View.VISIBLE);
						}
						break;

				}

				// Consuming ACTION_DOWN is required for the MOVE and UP events of the same gesture
				// to reach this listener.
				return true;
			}
		});

		listView = (ListView) getView().findViewById(R.id.list);
		RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.row_search_bar, null);
		// The header takes position 0, so list positions are one ahead of adapter indexes, which
		// is why click and menu handlers subtract 1.
		listView.addHeaderView(hearderViewLayout);
		ImageButton btSeach = (ImageButton) hearderViewLayout.findViewById(R.id.btnSearch);
		btSeach.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itseach = new Intent(getActivity(), SeachResultList.class);
				itseach.putExtra("type", 1);
				startActivity(itseach);
			}
		});
		// This first load runs before groups is assigned, so no stored draft is dropped as a
		// missing group on this pass.
		adapter = new ChatAllHistoryAdapter(getActivity(), 1, loadConversationsWithRecentChat());

		groups=EMGroupManager.getInstance().getAllGroups();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the search bar header has no conversation behind it
				if (position < 1)
					return;
				// Reads through the adapter field, so after refresh() replaces the adapter, clicks
				// resolve against the new list.
				EMConversation conversation = (EMConversation) adapter.getItem(position-1);
				String username = conversation.getUserName();

				if (username.equals("doc_" + Config.APP_USERID))
					Toast.makeText(getActivity(), "不能和自己聊天",
							Toast.LENGTH_SHORT).show();
				else {
					// selnono_ accounts are routed by the md_action attribute of the last message:
					// 1 opens the chat, 2 friend requests, 3 the pic-text list, 4 follow-up
					// clients. Any higher value asks for an update, and 0, a missing value or a
					// wrong type opens the chat.
					if (username.startsWith("selnono_")) {
						// Only these routed accounts have their unread count reset here; other
						// conversations leave that to the chat screen.
						EMChatManager.getInstance().getConversation(username).resetUnsetMsgCount();
						EMMessage ltMessage = conversation.getLastMessage();
						if (username.equals("doc_" + Config.APP_USERID))
							EnterChat(username);
						else {
							int actionid = 0;
							try {
								// A non-integer md_action raises ClassCastException, which is
								// caught so actionid stays 0 and the chat opens.
								actionid = ltMessage.getIntAttribute("md_action", 0);
							} catch (ClassCastException e) {
								}
								if (actionid <= 0)
									EnterChat(username);
								else {
									switch (actionid) {
										case 1: {
											EnterChat(username);
											break;
										}
										case 2: {
											Intent itmsg = new Intent(getActivity(), NewFriendsMsgActivity.class);
											startActivity(itmsg);
											break;
										}
										case 3: {
											Intent intent = new Intent(getActivity(), PicTxtList.class);
											startActivity(intent);
											break;
										}
										case 4: {
											Intent intentsuifang = new Intent(getActivity(), SfClientList.class);
											startActivity(intentsuifang);
											break;
										}
										default: {
											// The positive button only closes the dialog; the
											// negative one starts NotificationDownloadService with
											// id 100 and the download URL.
											new AlertDialog.Builder(getActivity())
													.setTitle("更新版本")
													.setMessage(
															"当前版本不支持此功能,请更新到最新版本")
													.setPositiveButton("下次再说", null)
													.setNegativeButton("立即更新", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int which) {
															final Intent service = new Intent(getActivity(), NotificationDownloadService.class);
															service.putExtra("id", 100);
															service.putExtra("url", "https://www.apphost.example/update.apk");
															getActivity().startService(service);
														}
													}).show();
											break;
										}
									}

								}
							}

						} else {
							EnterChat(username);
						}
					}
				}
		});
		// 注册上下文菜单
		registerForContextMenu(listView);
	}

	/**
	 * Opens ChatActivity for a user or a group. The group list is fetched again so groups joined
	 * after the fragment was created are found; a matching group id sends chatType 2 with groupId,
	 * and anything else is sent as userId.
	 */
	void  EnterChat(String username)
	{
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		EMContact emContact = null;
		groups = EMGroupManager.getInstance().getAllGroups();
		for (EMGroup group : groups) {
			if (group.getGroupId().equals(username)) {
				emContact = group;
				break;
			}
		}
		if (emContact!=null&&emContact instanceof EMGroup) {
			intent.putExtra("chatType", 2);
			intent.putExtra("groupId", ((EMGroup)emContact).getGroupId());
		}else {
			intent.putExtra("userId", username);
		}
		startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// the search bar header has no conversation behind it
		if (((AdapterContextMenuInfo) menuInfo).position < 1)
			return;
		// No menu is added for the message-center conversation, so it cannot be deleted from this
		// list.
		EMConversation tobeDeleteCons = adapter.getItem(((AdapterContextMenuInfo) menuInfo).position-1);
		if(!tobeDeleteCons.getUserName().equals(MsgSystemFromEnum.MESSAGECENTER.getIndex())){
			getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_message) {
			// Removes the conversation from the SDK and from the invite-message table under the
			// same user name, then from the adapter, so the list changes without reloading.
			EMConversation tobeDeleteCons = adapter.getItem(((AdapterContextMenuInfo) item.getMenuInfo()).position-1);
			// 删除此会话
			EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
			// The unread label is updated after the removal; the cast requires the host activity
			// to be MainActivity.
			adapter.remove(tobeDeleteCons);
			adapter.notifyDataSetChanged();

			// 更新消息未读数
			((MainActivity) getActivity()).updateUnreadLabel();
			// Both draft maps are cleared for the deleted user and each is written back to
			// MDApplication, so the draft does not come back as a conversation on the next load.
			if (Config.chatTempMsg!=null && Config.chatTempMsg.containsKey(tobeDeleteCons.getUserName())) {
				Config.chatTempMsg.remove(tobeDeleteCons.getUserName());
				MDApplication.getInstance().setChatTempMessage(JSON.toJSONString(Config.chatTempMsg));
			}
			if (Config.chatTempMsgTime!=null && Config.chatTempMsgTime.containsKey(tobeDeleteCons.getUserName())) {
				Config.chatTempMsgTime.remove(tobeDeleteCons.getUserName());
				MDApplication.getInstance().setChatTempMessageTime(JSON.toJSONString(Config.chatTempMsgTime));
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws existing rows only; the list is rebuilt by refresh(), not here.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		// With no chat-server connection, the banner text depends on NetUtils.hasNetwork: a retry
		// message when a network exists, a check-your-network message otherwise.
		if (!Config.ConnectedChatServer) {
			errorItem.setVisibility(View.VISIBLE);
			if (NetUtils.hasNetwork(getActivity()))
				errorText.setText("连接不到聊天服务器,正在重试");
			else

				errorText.setText("当前网络不可用，请检查网络设置");
		} else {
			errorItem.setVisibility(View.GONE);
		}
		// The reward text appears only when auth info is not submitted locally, the server status
		// is not 1 and auth_money is positive; otherwise the generic complete-your-profile text is
		// used.
		if (db_action == null)
			db_action = new DbActionRelateFile(getActivity());
		auth_status = db_action.getStatus(Config.APP_USERID,
				ActionRelateEnum.SUBMIT_AUTHINFO.getIndex());
		int sf_localstatus = db_action
				.getStatus(Config.APP_USERID,
						ActionRelateEnum.SUIFANG_PRICE_FIRSTSET.getIndex());
		if (auth_status == -1 && Config.DOC_PERSON.auth_status != 1
				&& Config.DOC_PERSON.auth_money > 0)
			completetxt.setText("现在认证，立送" + Config.DOC_PERSON.auth_money
					+ "元现金");
		else
			completetxt.setText("您的资料不完整，点此立即完善");
		// The bar is shown for the first reason found: empty specialty, then missing auth, then a
		// follow-up status of 0 with no local price set; this method never hides it.
		if (CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.specialty)) {
			userComplete.setVisibility(View.VISIBLE);
		} else if (auth_status == -1 && Config.DOC_PERSON.auth_status != 1) {
			userComplete.setVisibility(View.VISIBLE);
		} else if (Config.DOC_PERSON.sf_status == 0
				&& sf_localstatus == -1) {
			userComplete.setVisibility(View.VISIBLE);
		}

		// A stored status of 1 keeps the left button visible on later visits without the long
		// press.
		tjn_status = db_action.getStatus(Config.APP_USERID, ActionRelateEnum.SHOWTJNVIEW.getIndex());
		if (tjn_status == 1) {
			btnMoreLeft.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Records the reveal once: the flag is written only if it was not stored before and the
		// button is visible now.
		if (tjn_status != 1 && btnMoreLeft.getVisibility() == View.VISIBLE) {
			ActionRelateFileEntity actionEntity = new ActionRelateFileEntity();
			actionEntity.setAction_id(ActionRelateEnum.SHOWTJNVIEW.getIndex());
			actionEntity.setAction_status(1);
			actionEntity.setUser_id(Config.APP_USERID);
			db_action.InsertRetl(actionEntity);
		}
	}

	public void refresh() {
		// Builds a new adapter from a fresh load and sets it on the list, replacing the previous
		// one.
		adapter = new ChatAllHistoryAdapter(getActivity(), R.layout.row_chat_history, loadConversationsWithRecentChat());
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private List<EMConversation> loadConversationsWithRecentChat() {
		// Conversations with no messages are left out, and group conversations whose group is no
		// longer known locally are deleted from the SDK after the loop, not during it, to avoid
		// changing the table while iterating over it.
		EMChatManager.getInstance().loadAllConversations();
		Hashtable <String, EMConversation>conversations = EMChatManager.getInstance().getAllConversations();
		List<EMConversation> conversationList = new ArrayList<EMConversation>();
		boolean ChangeTemp=false;
		Map<String,String>tempChat=null;
		// Drafts are copied into a new map with string keys and values, so removing the users who
		// already have history leaves Config.chatTempMsg unchanged.
		if (Config.chatTempMsg!=null) {
			tempChat=new HashMap<String,String>();
			for (Map.Entry entry : Config.chatTempMsg.entrySet()) {
				tempChat.put(entry.getKey().toString(),entry.getValue().toString());
			}
		}

		List<EMConversation> delConversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0) {
				String groupname = conversation.getUserName();
				//判断这个群组ID是否在本地还存留着,不存留则直接删除
				if(conversation.isGroup() && EMGroupManager.getInstance().getGroup(groupname) == null){
					delConversations.add(conversation);
					continue;
				}
				if (tempChat!=null) {
					if (tempChat.containsKey(conversation.getUserName())){
						tempChat.remove(conversation.getUserName());
					}
				}
				conversationList.add(conversation);
			}
		}
		//删除群组聊天记录
		for(EMConversation cv : delConversations){
			EMChatManager.getInstance().deleteConversation(cv.getUserName(), true);
		}
		delConversations.clear();
		// The timestamp map is parsed only when drafts remain, using the same length guard and
		// silent failure as the draft map.
		if (tempChat!=null&&tempChat.size()>0) {
			if(Config.chatTempMsgTime==null&&MDApplication.getInstance().getChatTempMessageTime().length()>3) {
				try {
					Config.chatTempMsgTime = (Map) JSON.parse(MDApplication
							.getInstance().getChatTempMessageTime());
				} catch (Exception e) {

				}
			}

			// Each leftover entry is a stored message for a user with no loaded history, so it is
			// wrapped in a one-message conversation to keep that user listed. Keys without a doc_
			// or pat_ prefix are treated as group ids and, when the group list is known and holds
			// no such group, are dropped from both stored maps instead.
			for (Map.Entry entry : tempChat.entrySet()) {
				EMConversation conves = new EMConversation(entry.getKey().toString());
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				if (!entry.getKey().toString().startsWith("doc_") && !entry.getKey().toString().startsWith("pat_")
						&& groups!=null && EMGroupManager.getInstance().getGroup(entry.getKey().toString()) == null) {//群组不存在
					ChangeTemp = true;
					Config.chatTempMsg.remove(entry.getKey());
					if (Config.chatTempMsgTime != null && Config.chatTempMsgTime.containsKey(entry.getKey())) {
						Config.chatTempMsgTime.remove(entry.getKey());
					}
				} else {
					TextMessageBody txtBody = new TextMessageBody(entry.getValue().toString());
					message.addBody(txtBody);
					message.setReceipt(entry.getKey().toString());
					// Without a stored time, the synthetic message keeps whatever time
					// createSendMessage gave it.
					if (Config.chatTempMsgTime != null && Config.chatTempMsgTime.containsKey(entry.getKey().toString())) {
						message.setMsgTime(Config.chatTempMsgTime.get(entry.getKey().toString()).longValue());
					}
					conves.addMessage(message);
					// The position at the front is not final, because the list is sorted by last
					// message time afterwards.
					conversationList.add(0, conves);
				}
			}
		}

		// Both maps are written back only when a group-like draft was dropped; keeping drafts
		// changes nothing stored.
		if(ChangeTemp) {
			MDApplication.getInstance().setChatTempMessage(JSON.toJSONString(Config.chatTempMsg));
			if (Config.chatTempMsgTime!=null)
				MDApplication.getInstance().setChatTempMessageTime(JSON.toJSONString(Config.chatTempMsgTime));
		}

		sortConversationByLastChatTime(conversationList);

		return conversationList;
	}
	
	/** 
	 * 根据最后一条消息的时间排序 
	 *  
	 * @param conversationList 
	 */  
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {  
		// Sorts newest first: for last-message times of 100 and 200, comparing (100, 200) returns
		// 1, so the 200 conversation goes first, and equal times return 0. Every conversation in
		// the list has at least one message, so getLastMessage has a result.
		Collections.sort(conversationList, new Comparator<EMConversation>() {  
			@Override  
			public int compare(final EMConversation con1, final EMConversation con2) {  
				  
				EMMessage con2LastMessage = con2.getLastMessage();  
				EMMessage con1LastMessage = con1.getLastMessage();  
				if(con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()){
					return 0;  
				}else if(con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()){
					return 1;  
				}else{
					return -1;
				}
				  
			}  
  
		});  
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 111 with RESULT_OK is handled here; other results, including request 21, fall
		// through with no effect.
		if (getActivity().RESULT_OK == resultCode) {
			if (requestCode == 111) {
				if (db_action == null)
					db_action = new DbActionRelateFile(getActivity());
				auth_status = db_action.getStatus(Config.APP_USERID,
						ActionRelateEnum.SUBMIT_AUTHINFO.getIndex());
				int sfprice_status = db_action.getStatus(Config.APP_USERID,
						ActionRelateEnum.SUIFANG_PRICE_FIRSTSET.getIndex());
				if (auth_status == -1 && Config.DOC_PERSON.auth_status != 1)
					completetxt.setText("现在认证，立送"
							+ Config.DOC_PERSON.auth_money + "元现金");
				else
					completetxt.setText("您的资料不完整，点此立即完善");
				// The bar is hidden only when specialty is filled, the follow-up price is set on
				// the server or locally, and auth is submitted locally or confirmed by the server;
				// if any of these is missing it stays as it was.
				if (!CommonUtils
						.stringIsNullOrEmpty(Config.DOC_PERSON.specialty)) {
					if (Config.DOC_PERSON.sf_status == 1
							|| sfprice_status == 1) {
						if (auth_status != -1
								|| Config.DOC_PERSON.auth_status == 1) {
							userComplete.setVisibility(View.GONE);
						}
					}
				}

			}

		}
	}

}
