/*
 * Shows the doctor's recent chat conversations in a list under a search header and routes a tap on
 * a row to the matching screen. Each onResume rebuilds the list from the chat SDK through refresh
 * and loadConversationsWithRecentChat. That rebuild drops system and hidden conversations from the
 * SDK, adds unsent drafts from Config.chatTempMsg as placeholder rows, and sorts newest first. A
 * tap on a "selnono_" row reads the md_action attribute of its last message and chooses a screen
 * from it. Unknown actions open an update dialog whose OK result starts a download service.
 */
package com.selnono.yisheng.ui.fragment.docfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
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
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.ChatAllHistoryAdapter;
import com.selnono.yisheng.db.InviteMessgeDao;
import com.selnono.yisheng.enums.MsgSystemFromEnum;
import com.selnono.yisheng.services.NotificationDownloadService;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.ui.client.ClientConsultActivity;
import com.selnono.yisheng.ui.contact.NewFriendsMsgActivity;
import com.selnono.yisheng.ui.contact.SeachResultList;
import com.selnono.yisheng.ui.fragment.DocFragment;
import com.selnono.yisheng.ui.helpcenter.HelpCenterActivity;
import com.selnono.yisheng.ui.pictxt.PicTxtList;
import com.selnono.yisheng.ui.suifangchat.SfClientList;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class DocMsgFragment extends Fragment {

	public RelativeLayout errorItem;
	public TextView errorText;

	/**
	 * Replaced by a fresh adapter on every refresh, so it is null until the first onResume has
	 * run.
	 */
	private ChatAllHistoryAdapter adapter;
	private ListView listView;
	/**
	 * Filled only by EnterChat; while it is still null, loadConversationsWithRecentChat keeps
	 * every leftover draft instead of checking its group.
	 */
	private List<EMGroup> groups;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_docinfo_msg, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView = (ListView) getView().findViewById(R.id.fm_tonghang_list);
		RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.row_search_bar,null);
		listView.addHeaderView(hearderViewLayout);
		ImageButton btSeach=(ImageButton)hearderViewLayout.findViewById(R.id.btnSearch);
		btSeach.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itseach = new Intent(getActivity(),SeachResultList.class);
				itseach.putExtra("type", 1);
				startActivity(itseach);
			}
		});
		// The adapter set here is superseded by the one refresh builds in onResume, which runs
		// after this method.
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Taps on the search header are ignored; the one header is why list positions are
				// shifted by 1 when reading the adapter.
				if(position < listView.getHeaderViewsCount()){
					return;
				}
				EMConversation conversation = adapter.getItem(position - 1);
				String username = conversation.getUserName();
				// Usernames are routed by prefix: "pat_" opens the consultation screen for the id
				// taken from the name, and the doctor's own "doc_" id only shows a toast.
				if(username.startsWith("pat_")){
					Intent intent = new Intent(getActivity(), ClientConsultActivity.class);
					intent.putExtra("ID",CommonUtils.getPersonID(username));
					startActivity(intent);
				}else if(username.equals("doc_" + Config.APP_USERID)) {
					Toast.makeText(getActivity(), "不能和自己聊天", 0).show();
				}else if(username.startsWith("selnono_")){
					// Unread counts for system conversations are cleared on tap, before the action
					// decides which screen to open.
					EMChatManager.getInstance().getConversation(username).resetUnsetMsgCount();
					EMMessage ltMessage = conversation.getLastMessage();
					int actionid = 0;
					// A last message whose md_action is not an int raises ClassCastException,
					// which leaves actionid at 0 and so falls back to a plain chat.
					try{
						actionid = ltMessage.getIntAttribute("md_action", 0);
					}catch(ClassCastException e){
						
					}
					if(actionid <= 0){
						EnterChat(username);
					}else{
						switch(actionid){
							case 1:
								EnterChat(username);
								break;
							case 2:
								Intent itmsg = new Intent(getActivity(),NewFriendsMsgActivity.class);
								startActivity(itmsg);
								break;
							case 3:
								Intent intent = new Intent(getActivity(),PicTxtList.class);
								startActivity(intent);
								break;
							case 4:
								Intent intentsuifang = new Intent(getActivity(),SfClientList.class);
								startActivity(intentsuifang);
								break;
							case 5:
								Intent patreport = new Intent(getActivity(),NewFriendsMsgActivity.class);
								patreport.putExtra("ACTIONID", 1);
								startActivity(patreport);
								break;
							case 6:
								Intent pathelp = new Intent(getActivity(),HelpCenterActivity.class);
								startActivity(pathelp);
								break;
							// Any action id above 6 opens the update dialog. Request code 1 is
							// matched in onActivityResult.
							default:
								Intent intent1 = new Intent(getActivity(), AlertDialog.class);
								intent1.putExtra("cancel", true);
								intent1.putExtra("titleIsCancel", false);
								intent1.putExtra("msg", "当前版本不支持此功能,请更新到最新版本");
								intent1.putExtra("title", "更新版本");
								intent1.putExtra("OK", "立即更新");
								intent1.putExtra("CANCEL", "下次再说");
								DocMsgFragment.this.startActivityForResult(intent1, 1);
								break;
						}
					}
					}else{
						EnterChat(username);
					}
			}
		});
		registerForContextMenu(listView);
		
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Activity a = getActivity();
        // Only an OK result for request code 1 starts the download. Cancelling the dialog or any
        // other request does nothing.
        if (resultCode == a.RESULT_OK){

            switch (requestCode){

                case 1:
                    Intent service = new Intent(getActivity(),NotificationDownloadService.class);
                    service.putExtra("id", 100);
                    service.putExtra("url", "http://download.example/app.apk");
                    getActivity().startService(service);
                    break;

            }

        }
    
	}

	/**
	 * Opens ChatActivity as a group chat (chatType 2 plus groupId) when the username matches the
	 * id of a known group. Otherwise it opens a one-to-one chat keyed by userId. It also stores
	 * the group list in the groups field.
	 */
	void EnterChat(String username){
		Intent intent = new Intent(getActivity(), ChatActivity.class);
		EMContact emContact = null;
		groups = EMGroupManager.getInstance().getAllGroups();
		for(EMGroup group : groups){		
			if(group.getGroupId().equals(username)){				
				emContact = group;
				break;
			}
		}
        if (emContact != null && emContact instanceof EMGroup) {
            intent.putExtra("chatType", 2); //voi chatType toi` ChatActivity
            intent.putExtra("groupId", ((EMGroup) emContact).getGroupId()); //voi groupId toi` ChatActivity
        }else{
        	intent.putExtra("userId", username);
        }
		startActivity(intent);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// No menu is offered for the header row or for the message-center conversation, so those
		// rows cannot be deleted.
		if(((AdapterView.AdapterContextMenuInfo) menuInfo).position < listView.getHeaderViewsCount()){
			return;
		}
		EMConversation tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position - 1);
        if (!tobeDeleteCons.getUserName().equals(MsgSystemFromEnum.MESSAGECENTER.getIndex())) {
            getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
        }
		
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_message) {
			// The same 1-row header offset as in onItemClick maps the menu position to the adapter
			// item.
			EMConversation tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position - 1);
			// 删除此会话
			EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(getActivity());
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
			adapter.remove(tobeDeleteCons);
			adapter.notifyDataSetChanged();
			
			((MainActivity)getActivity()).updateUnreadLabel(); 
			
			// Any draft for the deleted conversation is removed as well, and the draft map is
			// saved again as JSON so the draft does not come back on the next load.
			if(Config.chatTempMsg != null && Config.chatTempMsg.containsKey(tobeDeleteCons.getUserName())){
				Config.chatTempMsg.remove(tobeDeleteCons.getUserName());
				
				//Sau khi xoa, chep vao ben luu tru
				MDApplication.getInstance().setChatTempMessage(JSON.toJSONString(Config.chatTempMsg));
			}
			
			if(Config.chatTempMsgTime != null && Config.chatTempMsgTime.containsKey(tobeDeleteCons.getUserName())){
				Config.chatTempMsgTime.remove(tobeDeleteCons.getUserName());
				
				//sau khi xoa tin nhan cuoi, copy vao ben luu tru
				MDApplication.getInstance().setChatTempMessageTime(JSON.toJSONString(Config.chatTempMsgTime));
			}
			
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}
	
	/**
	 * A NullPointerException anywhere in the rebuild is swallowed, which leaves the previous list
	 * on screen.
	 */
	public void refresh() {
		try{
		    adapter = new ChatAllHistoryAdapter(getActivity(), R.layout.row_chat_history, loadConversationsWithRecentChat());
		    listView.setAdapter(adapter);
		    adapter.notifyDataSetChanged();
		}catch(NullPointerException e){
			
		}
	}
	
	/*
	 * 返回所有会话（只显示有最近聊天记录的）
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		EMChatManager.getInstance().loadAllConversations();
		// Only conversations that have at least one message are considered. That guarantees the
		// sort comparator a non-null last message for every row.
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		List<EMConversation> conversationList = new ArrayList<EMConversation>();
		
		boolean ChangeTemp = false;
		Map<String, String> tempChat = null;
		
		//luu tru bien tam thoi
		if(Config.chatTempMsg != null){
			// Works on a copy of the draft map. Drafts whose conversation already exists are
			// removed from the copy, so only drafts with no conversation become placeholder rows.
			tempChat = new HashMap<String, String>();
			for(Map.Entry<String, String> entry : Config.chatTempMsg.entrySet()){
				tempChat.put(entry.getKey().toString(), entry.getValue().toString());
			}
		}
		
		List<EMConversation> delConversations = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0) {
				if(conversation.isGroup()){
					String groupname = conversation.getUserName();
					// Group conversations for groups the manager no longer knows are hidden: their
					// unread count is cleared and they are queued for deletion.
					if(EMGroupManager.getInstance().getGroup(groupname) == null){
						conversation.resetUnreadMsgCount();
						delConversations.add(conversation);
						continue;
					}
				}else{
					// These system senders never appear in the list. Their conversations are
					// queued for deletion.
					if(conversation.getUserName().equals(MsgSystemFromEnum.SUIFANGZIXUN.getIndex())){
						delConversations.add(conversation);
						continue;
					}
					if(conversation.getUserName().equals(MsgSystemFromEnum.PATQUESTION.getIndex())){
						delConversations.add(conversation);
						continue;
					}
					if(conversation.getUserName().equals(MsgSystemFromEnum.MESSAGEPATENT.getIndex())){
						delConversations.add(conversation);
						continue;
					}
					if(conversation.getUserName().equals(MsgSystemFromEnum.XIAOMAI.getIndex())){

						// Unread messages from this sender are added to a stored counter before
						// the count is reset. For example, a stored 3 plus 2 unread saves 5 and
						// leaves the conversation at 0.
						if(conversation.getUnreadMsgCount() > 0){
							int unreadxiaomai_msg = conversation.getUnreadMsgCount();
							int xiaomaisize = PreferenceUtils.getInstance(MDApplication.getInstance()).getXiaoMaiCout();
							xiaomaisize += unreadxiaomai_msg;
							PreferenceUtils.getInstance(MDApplication.getInstance()).setXiaoMaiCount(xiaomaisize);
							conversation.resetUnreadMsgCount();
						}

						delConversations.add(conversation);
						continue;
					}
					EMMessage emmessage = conversation.getLastMessage();
					if(emmessage != null){
						int actionid = emmessage.getIntAttribute("md_action",0);
						// One-to-one conversations whose last message carries md_action 1 get the
						// same unread-count transfer and are also hidden.
						if(actionid == 1){
							if(conversation.getUnreadMsgCount() > 0){
								int unreadxiaomai_msg = conversation.getUnreadMsgCount();
								int xiaomaisize = PreferenceUtils.getInstance(MDApplication.getInstance()).getXiaoMaiCout();
								xiaomaisize += unreadxiaomai_msg;
								PreferenceUtils.getInstance(MDApplication.getInstance()).setXiaoMaiCount(xiaomaisize);
								conversation.resetUnreadMsgCount();
							}

							delConversations.add(conversation);
							continue;
						}
					}
				}

				if(tempChat != null && tempChat.containsKey(conversation.getUserName())){
					tempChat.remove(conversation.getUserName());
				}
				conversationList.add(conversation);
			}
		}
		
		// Hidden conversations are deleted only after the loop over the conversation table has
		// finished.
		for(EMConversation cv : delConversations){
			EMChatManager.getInstance().deleteConversation(cv.getUserName(), cv.isGroup());
		}

		// When anything was deleted, the parent DocFragment and the main activity's unread labels
		// are refreshed so the badges match the trimmed list.
		if(delConversations.size() > 0){
			delConversations.clear();
			((DocFragment)getParentFragment()).refshPoint();
			if(MainActivity.activityInstance != null){
				MainActivity.activityInstance.updateUnreadLabel();
				MainActivity.activityInstance.updateOnlineUnreadLabel();
			}

		}
		
		// Show unsent drafts as conversations; drop drafts for unknown targets
		if(tempChat != null && tempChat.size() > 0){
			// Stored draft times are parsed only once, and only when the saved string is longer
			// than 3 characters. A parse failure leaves the map null, so placeholders keep their
			// default message time.
			if(Config.chatTempMsgTime == null && MDApplication.getInstance().getChatTempMessageTime().length() > 3){
				try{
					Config.chatTempMsgTime = (Map<String, Long>)JSON.parse(MDApplication.getInstance().getChatTempMessageTime());
				}catch(Exception e){
					
				}
			}
			for(Map.Entry<String, String> entry : tempChat.entrySet()){
				EMConversation conves = new EMConversation(entry.getKey().toString());
				EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
				// A draft is kept when its key has a "doc_" or "pat_" prefix, when no group list
				// has been loaded yet, or when it names a known group. Any other draft is deleted
				// from the shared maps.
				if(entry.getKey().toString().startsWith("doc_") || entry.getKey().toString().startsWith("pat_") || groups == null || EMGroupManager.getInstance().getGroup(entry.getKey()) != null){
					TextMessageBody txtBody = new TextMessageBody(entry.getValue().toString());
					message.addBody(txtBody);
					message.setReceipt(entry.getKey().toString());						
					if(Config.chatTempMsgTime != null && Config.chatTempMsgTime.containsKey(entry.getKey().toString())){
						message.setMsgTime(Config.chatTempMsgTime.get(entry.getKey().toString()));
					}
					// Each kept draft becomes an unsaved conversation holding one outgoing text
					// message. It is inserted at the front, but the final sort still orders it by
					// time.
					conves.addMessage(message);
					conversationList.add(0, conves);
					continue;
				}else{
					ChangeTemp = true;
					Config.chatTempMsg.remove(entry.getKey());
					if(Config.chatTempMsgTime != null && Config.chatTempMsgTime.containsKey(entry.getKey())){
						Config.chatTempMsgTime.remove(entry.getKey());
					}
				}

			}
		}
		
		//Ghi vao ben luu tru
		if(ChangeTemp){
			MDApplication.getInstance().setChatTempMessage(JSON.toJSONString(Config.chatTempMsg));
			if(Config.chatTempMsgTime != null)
				MDApplication.getInstance().setChatTempMessageTime(JSON.toJSONString(Config.chatTempMsgTime));
		}

		
		sortConversationByLastChatTime(conversationList);
		return conversationList;
	}

	/**
	 * 根据最后一条消息的时间排序
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		// Sorts newest first. For last-message times 100 and 200, compare(con1=100, con2=200)
		// returns 1, so the conversation at 200 comes first. Equal times keep their relative
		// order.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}
		});
	}

}
