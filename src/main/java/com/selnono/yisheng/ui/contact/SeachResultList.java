/*
 * Searches recent chat contacts, friend clients and friend doctors by name or pinyin, and shows
 * each kind in its own list under its own header. InitData fills the person lists and one combined
 * name list, sList, in section order, and PinyinTool.setData indexes that list. Each non-empty
 * edit runs PinyinTool.searchBackPostion on a background thread and posts the positions to
 * mHandler. The handler splits the positions into sections by offset, refreshes the adapters,
 * sizes each ListView to its full content and shows only the headers of non-empty sections. With
 * intent extra type 2, only doctors are gathered and searched.
 */
package com.selnono.yisheng.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.GroupDocAdapter;
import com.selnono.yisheng.adapter.search.CommSearchAdapter;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.ui.client.ClientPerviewActivity;
import com.selnono.yisheng.ui.client.ClientPerview_Notall;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PinyinTool;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SeachResultList extends BaseActivity {
	private TextView btnback;
	private EditText etSearch;
    private ImageView ivDeleteText;
    private ListView listResults1;
    private ListView listResults2;
    private ListView listResults3;
    
    private TextView tvResults1;
    private TextView tvResults2;
    private TextView tvResults3;
    
    /**
     * Read from the intent extra type, defaulting to 1; the value 2 limits the screen to doctors.
     * It is read before InitData, which branches on it.
     */
    int ACTIONTYPE;
    HanyuPinyinOutputFormat spellFormat;
    private List<Integer> mList;
    /**
     * Incremented for each non-empty query; mHandler applies only the reply tagged with the
     * current value.
     */
    private int searchSeq;
    
    /**
     * Names of latelyContact, then clientList, then docList, in that order; mHandler decodes a
     * position by these block sizes.
     */
    private List<String> sList=new ArrayList<String>();
    
    private List<MDGroups> latelyContact = new ArrayList<MDGroups>(); 
    
    CommSearchAdapter latelyAdapter;
    List<Object> latelysearchList=new ArrayList<Object>(); 
    
    
    private List<ClientPerson> clientList = new ArrayList<ClientPerson>(); 
    CommSearchAdapter clientAdapter;
    List<Object> clientsearchList=new ArrayList<Object>(); 
    
   
    private GroupDocAdapter docAdapter;
    private List<DocPerson> docList = new ArrayList<DocPerson>(); 
    List<DocPerson> docsearchList=new ArrayList<DocPerson>(); 
  
    private String searchString;
    
	void InitData(){
		
		// Doctor-only mode takes every friend doctor whatever its status, so sList and docList
		// line up one to one. It returns before the other sections are filled.
		if(ACTIONTYPE==2){
			List<MDGroups> gl =((MDApplication)MDApplication.getInstance()).getGropList();
			for (MDGroups md : gl) {
				 if(md.friend_id!=0&&md.type_id==2){
					 sList.add(md.docPerson.real_name);
					 docList.add(md.docPerson);
				 }
			}
			
			
			return;
		}
		
		
		
		List<EMConversation> conversationList = loadConversationsWithRecentChat();
		 for (EMConversation cv : conversationList) {
			 // Each conversation's user name is mapped to a group entry; a conversation with no
			 // matching entry is skipped.
			 MDGroups mdperson = CommonUtils.GetPersonFromHuanxinID(cv.getUserName());
			 if(mdperson!=null){
				 // A client is searched by its user tag when one is set, else by real name; a
				 // doctor is searched by real name.
				 if(mdperson.type_id==1){
					 if(!CommonUtils.stringIsNullOrEmpty(mdperson.usertag)){
						 sList.add(mdperson.usertag);
					 }else{
						 sList.add(mdperson.clientPersion.real_name); 
					 }
				 }else if(mdperson.type_id==2){
					 sList.add(mdperson.docPerson.real_name);
				 }
				 
				 latelyContact.add(mdperson);
			 }
			 
		 }
		
		// Clients are added before doctors because mHandler treats positions past the client block
		// as doctors.
		List<MDGroups> gl =((MDApplication)MDApplication.getInstance()).getGropList();
		for (MDGroups md : gl) {
			 if(md.friend_id!=0&&md.type_id==1&&md.status==0){
				 if(!CommonUtils.stringIsNullOrEmpty(md.usertag)){
					 sList.add(md.usertag);
				 }else{
					 sList.add(md.clientPersion.real_name); 
				 }
				 
				 clientList.add(md.clientPersion); 
			 }
		}
		
		
		for (MDGroups md : gl) {
			 // Outside doctor-only mode, a doctor also needs status 0.
			 if(md.friend_id!=0&&md.type_id==2&&md.status==0){
				 sList.add(md.docPerson.real_name);
				 docList.add(md.docPerson);
			 }
		}
		
		
	}
    
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);  
	        setContentView(R.layout.seach_result_list);  
	        
	        btnback = (TextView)findViewById(R.id.btnback);
	        ACTIONTYPE = this.getIntent().getIntExtra("type", 1);
	        
	        ivDeleteText=(ImageView)findViewById(R.id.ivDeleteText);
	        etSearch=(EditText)findViewById(R.id.etSearch);
	        listResults1 = (ListView)findViewById(R.id.list_seach_detail_1);
	        listResults2 = (ListView)findViewById(R.id.list_seach_detail_2);
	        listResults3 = (ListView)findViewById(R.id.list_seach_detail_3);
	        
	        tvResults1 = (TextView)findViewById(R.id.tv_seach_1);
	        tvResults2 = (TextView)findViewById(R.id.tv_seach_2);
	        tvResults3 = (TextView)findViewById(R.id.tv_seach_3);
	        
	        // The headers start hidden; mHandler shows only those whose section has results.
	        tvResults1.setVisibility(View.GONE);
	        tvResults2.setVisibility(View.GONE);
	        tvResults3.setVisibility(View.GONE);
	        
	         
	        latelyAdapter = new CommSearchAdapter(SeachResultList.this,latelysearchList,0);
	        listResults1.setAdapter(latelyAdapter);
	        
	        clientAdapter = new CommSearchAdapter(SeachResultList.this,clientsearchList,1);
	        listResults2.setAdapter(clientAdapter);
	        
	        docAdapter = new GroupDocAdapter(SeachResultList.this,docsearchList,false);
	        listResults3.setAdapter(docAdapter);
	        
	        
	        btnback.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					finish();
				}
			});
	        
	      ivDeleteText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					etSearch.setText("");
				}
			});
	      
	      
	        // Must come after ACTIONTYPE is set and before PinyinTool.setData indexes the
	        // collected names; a format error there is only logged.
	        InitData();
	        try
	        {
		        PinyinTool.setData(sList);
	        } catch (BadHanyuPinyinOutputFormatCombination e1) {
			   e1.printStackTrace();
		    } 
		        spellFormat = new HanyuPinyinOutputFormat();
		        spellFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		        spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		        spellFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	      etSearch.addTextChangedListener(new TextWatcher(){

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					 String tempstr = s.toString().trim();

					    if (tempstr.length() == 0) {
					    	ivDeleteText.setVisibility(View.GONE); 
					    	 
					    } else {
					    	ivDeleteText.setVisibility(View.VISIBLE); 
					    try {
							// The query becomes lowercase, toneless pinyin with no separator; on a
							// conversion error, searchString keeps the previous query.
							searchString = PinyinHelper.toHanyuPinyinString(tempstr, spellFormat, "");
						} catch (BadHanyuPinyinOutputFormatCombination e) {
							e.printStackTrace();
						}
							final String query = searchString;
							// The number is captured in a final so that the reply can later be
							// matched against the newest search.
							final int seq = ++searchSeq;
							new Thread(){
							    public void run(){ 
							    	List<Integer> result = PinyinTool.searchBackPostion(query);
							    	Message message=new Message();
									  message.what=0; 
									  message.arg1=seq;
									  message.obj=result;
									  mHandler.sendMessage(message);
							    }
							}.start();
					    }
					    
				 }
	      
	      });
	      
	      listResults1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					MDGroups mdperson = (MDGroups) latelysearchList.get(position);
					 // A recent client with status 0 opens the full preview and any other client
					 // the restricted one, both keyed by user_id under ID. A doctor opens a chat
					 // with userId doc_ plus the doctor's user_id.
					 if(mdperson.type_id==1){
						   Intent intent = null;
						    
							if(mdperson!=null&&mdperson.status==0)
								intent=new Intent(SeachResultList.this, ClientPerviewActivity.class);
							else
								intent=new Intent(SeachResultList.this, ClientPerview_Notall.class);
						    
							intent.putExtra("ID", mdperson.clientPersion.user_id); 
						    
							startActivity(intent);

						
					 }else if(mdperson.type_id==2){
						       
						        Intent intent = new Intent(SeachResultList.this, ChatActivity.class);
								// it is single chat
								 
								intent.putExtra("userId","doc_"+mdperson.docPerson.user_id ); 
								startActivity(intent);
						 
					 }
				}
	      });
	      
	      listResults2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					 ClientPerson cp = (ClientPerson) clientsearchList.get(position);
					 // The client's status is looked up by user_id and type 1; if no entry is
					 // found, the restricted preview opens.
					 MDGroups mdperson = MDApplication.getInstance().getPersonInfo(cp.user_id, 1);
					 
					 Intent intent = null;
					    
						if(mdperson!=null&&mdperson.status==0)
							intent=new Intent(SeachResultList.this, ClientPerviewActivity.class);
						else
							intent=new Intent(SeachResultList.this, ClientPerview_Notall.class);
					    
						intent.putExtra("ID", cp.user_id); 
					    
						startActivity(intent);
 
				}
	      });
	      
	      listResults3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Doctor rows open a chat keyed the same way as doctors in the recent list.
					Intent intent = new Intent(SeachResultList.this, ChatActivity.class);
					DocPerson dp =(DocPerson) docsearchList.get(position);
					intent.putExtra("userId", "doc_"+dp.user_id);
					 
					startActivity(intent);
				}
	      });
	}
	
	/**
	 * Loads every stored conversation from the chat SDK and keeps only those that have at least
	 * one message and are not group chats. The order follows the Hashtable's values, with no
	 * sorting.
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		EMChatManager.getInstance().loadAllConversations();
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		List<EMConversation> conversationList = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0&&!conversation.isGroup())
				conversationList.add(conversation);
		}
		return conversationList;
	}
	
	Handler mHandler = new Handler(){
      	@Override
      	public void handleMessage(Message msg) {
      		// Runs on the UI thread, where the handler was built; a reply from any search but the
      		// latest is dropped and the lists stay as they are.
      		if(msg.what == 0 && msg.arg1 == searchSeq){
      			mList = (List<Integer>) msg.obj;
      			 
      			latelysearchList.clear();
      			clientsearchList.clear();
      			docsearchList.clear(); 
      			
      			// Positions below lately are recent contacts, positions below clientsize are
      			// clients, and the rest are doctors. With 3 recent contacts and 5 clients,
      			// position 4 gives clientList index 1 and position 9 gives docList index 1 (9 −
      			// 8).
      			int lately = latelyContact.size();
      			int clientsize =lately + clientList.size(); 
      			if(mList.size()>0){
      			   for(int k:mList){
      				// In doctor-only mode, sList holds only doctors, so the position indexes
      				// docList directly.
      				if(ACTIONTYPE==2){
      					docsearchList.add(docList.get(k));
                     }else{
                    	 if(k<lately){ 
     		      			latelysearchList.add(latelyContact.get(k));
     	      			}else if(k<clientsize){
     	      				clientsearchList.add(clientList.get(k-lately));
     	      			}else{
     	      				docsearchList.add(docList.get(k-clientsize));
     	      			}
                     } 
      				 
			    } 
      			latelyAdapter.updateItem(latelysearchList); 
      			clientAdapter.updateItem(clientsearchList); 
      			docAdapter.updateItem(docsearchList);
      			}else{
      				
      				
      				// No matches: the just-cleared lists empty all three sections.
      				latelyAdapter.updateItem(latelysearchList); 
          			clientAdapter.updateItem(clientsearchList); 
          			docAdapter.updateItem(docsearchList); 
      			}
      			
      			// Heights are reset after the adapters change so each list is tall enough for all
      			// its current rows.
      			setListViewHeight(listResults1);
				setListViewHeight(listResults2);
				setListViewHeight(listResults3);
				
				// A header is visible only while its section has at least one row.
				if(latelyAdapter.getCount()>0){
					tvResults1.setVisibility(View.VISIBLE);
				}else{
					tvResults1.setVisibility(View.GONE);
				}
				if(clientAdapter.getCount()>0){
					tvResults2.setVisibility(View.VISIBLE);
				}else{
					tvResults2.setVisibility(View.GONE);
				}
				if(docAdapter.getCount()>0){
					tvResults3.setVisibility(View.VISIBLE);
				}else{
					tvResults3.setVisibility(View.GONE);
				}
				
				
				
				
      			
      		}
      		
      	};
      	
      };
      
      /**
       * Sets a ListView's height to the sum of its rows' measured heights plus the dividers
       * between rows. Each row is built with getView and measured with spec 0, which is
       * unspecified, so the row takes its natural height. For example, three 100 px rows with 2 px
       * dividers give 300 + 2 × 2 = 304; an empty adapter gives 0 because Math.max keeps the
       * divider count from going negative.
       */
      private void setListViewHeight(ListView listView) {
      	// 获取listview的adapter
      			ListAdapter listAdapter = listView.getAdapter();
      			// 固定列表高度
      			int totalHeight = 0;
      			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
      				View listItem = listAdapter.getView(i, null, listView);
      				listItem.measure(0, 0);
      				totalHeight += listItem.getMeasuredHeight();
      			}
      			
      			ViewGroup.LayoutParams params = listView.getLayoutParams();
      			params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
      			// params.height最后得到整个ListView完整显示需要的高度
      			listView.setLayoutParams(params);
      			listView.requestLayout();  
      		}

}
