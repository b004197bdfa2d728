/*
 * Searches the user's phone contacts as they type and sends server searches by keyword. When
 * contact access is recorded as granted, onResume loads the phone numbers once through an
 * AsyncQueryHandler into LocalCVlist. The text watcher then filters that list: digit input by
 * substring on the mobile number, other input by a pinyin lookup on a worker thread. The worker
 * posts its hits to mHandler tagged with searchSeq, so only the latest input's results are shown.
 * The search key or button sends a JSON request on AppJsonNetComThread, and its reply comes back
 * to handler by message code.
 */
package com.selnono.yisheng.ui.contact;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.ContactTelnumAdapter;
import com.selnono.yisheng.db.DbActionRelateFile;
import com.selnono.yisheng.domain.ActionRelateFileEntity;
import com.selnono.yisheng.domain.ContactsEntity;
import com.selnono.yisheng.enums.ActionRelateEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.group.GroupAddClienBack;
import com.selnono.yisheng.net.bean.group.GroupAddCline;
import com.selnono.yisheng.net.bean.group.GroupAddPeerBack;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.contact.telcontacts.AddContact_Telnum;
import com.selnono.yisheng.ui.contact.telcontacts.ContactTelnumDetails;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PinyinTool;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class AddContactSeach extends BaseActivity{

	private TextView reseach_txttip;
	private EditText efadd;
	private ListView listview;
	private Button btnsend;
	private TextView tvtip;
	/**
	 * Read from the "typeid" extra; 1 sends search requests with command 13 and 2 with command 14,
	 * and other values send nothing.
	 */
	int type_id;
	protected String findtxt;
	/**
	 * Tells the network reply handler how to read a doctor result: 0 for a keyword search with
	 * findtxt, 1 for a department search with department.
	 */
	int actiontype=0;
	ListView listadd;
	AppJsonNetComThread netComThread;
	HanyuPinyinOutputFormat spellFormat;
	private CustomProgressDialog progDialog;
	String department="";
	List<String> localNameList;
	/**
	 * Raw numbers already taken from the contacts query, before any "+86" prefix is removed; used
	 * to drop repeated numbers.
	 */
	List<String> localNumberList = new ArrayList<String>();
	private AsyncQueryHandler asyncQuery;
	/**
	 * Replaced as a whole by each completed contacts query; pinyin search results are positions in
	 * this list.
	 */
	List<ContactsEntity> LocalCVlist = new ArrayList<ContactsEntity>();
	/**
	 * The list shown by the adapter. It is cleared on every text change and refilled by either
	 * search path.
	 */
	ArrayList<ContactsEntity> reseachlist = new ArrayList<ContactsEntity>();
	private ContactTelnumAdapter adapter;
	
	private DbActionRelateFile db_action;
	/**
	 * -1 until onResume reads the stored permission record; -1 means the consent dialog has not
	 * been accepted, and 1 means it was.
	 */
	int ReadContactsStatus=-1;
	/**
	 * Set true only when a probe query on the contacts provider returns at least one row.
	 */
	boolean ReadContactsPermiss=false;
	
	ImageView ivDeleteText;
	/**
	 * The pinyin index is built from LocalCVlist once, on the first non-digit search, and is not
	 * rebuilt afterwards.
	 */
	boolean hasInitPingTool = false;
	/**
	 * Bumped on every text change and carried by each background search, so results for older
	 * input can be recognised and dropped.
	 */
	int searchSeq = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_contact_seach);
		
		progDialog = new CustomProgressDialog(AddContactSeach.this);
		// Throws if the activity was started without extras.
		type_id = this.getIntent().getExtras().getInt("typeid");
		efadd = (EditText)this.findViewById(R.id.contact_add_reseach_edit);
		listview = (ListView)this.findViewById(R.id.contact_add_reseach_list);
		reseach_txttip=(TextView)this.findViewById(R.id.contact_add_reseach_txttip);
		btnsend=(Button)this.findViewById(R.id.contact_add_reseach_send);
		efadd.setHintTextColor(Color.parseColor("#f0f0f0"));
		ImageButton ibfind = (ImageButton)this.findViewById(R.id.contact_seach);
		
		tvtip=(TextView)this.findViewById(R.id.contact_add_reseach_tip);
		asyncQuery=new MyAsyncQueryHandler(getContentResolver());
		efadd.addTextChangedListener(textChangeWatch);
		// The keyboard's search action sends the same request as the search button.
		efadd.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
	         public boolean onEditorAction(TextView v, int actionId,  
	                 KeyEvent event) {  
	        	 boolean isflag = false;
	             if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	 isflag = true;
	            	findtxt = efadd.getText().toString().trim();
	            	
	    			if(!CommonUtils.stringIsNullOrEmpty(findtxt)){
	    				actiontype = 0;
	    				GroupAddCline gclient = new GroupAddCline();
	    				gclient.setAction_id(1);
	    				gclient.setParam(findtxt);
	    				gclient.setToken(Config.APP_TOKEN);
	    				gclient.setUser_id(Config.APP_USERID);
	    				 if(type_id==1){
		        				PostMsg(JSON.toJSONString(gclient),13);
		        			}
		        			else if(type_id==2){
		            			PostMsg(JSON.toJSONString(gclient),14);
		        			}
	    			}
	             } 
	             // The action is consumed only for the search key; any other editor action gets
	             // the default handling.
	             return isflag;
	         }  
	     });
		  ibfind.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					findtxt = efadd.getText().toString().trim();
					if(!CommonUtils.stringIsNullOrEmpty(findtxt)){
						actiontype = 0;
						GroupAddCline gclient = new GroupAddCline();
						gclient.setAction_id(1);
						gclient.setParam(findtxt);
						gclient.setToken(Config.APP_TOKEN);
						gclient.setUser_id(Config.APP_USERID);
        				if(type_id==1){
	        				PostMsg(JSON.toJSONString(gclient),13);
	        			}
	        			else if(type_id==2){
	            			PostMsg(JSON.toJSONString(gclient),14);
	        			}
					}
				}
			});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(AddContactSeach.this,ContactTelnumDetails.class);
				// arg2 indexes reseachlist, which is the same list the adapter shows.
				ContactsEntity ce = reseachlist.get(arg2);
				intent.putExtra("DID", ce.getUser_id());
				intent.putExtra("MOBILE", ce.getMobile());
				intent.putExtra("DOCNAME", ce.getLocalname());
				startActivity(intent);		
			}
		});
		btnsend.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// No consent recorded: ask first. Request code 123 is handled in onActivityResult,
				// which stores consent and opens the phone-contacts screen.
				if(ReadContactsStatus==-1){
					Intent intent = new Intent(AddContactSeach.this,AlertDialog.class);
				     intent.putExtra("OK", "好的");
				     intent.putExtra("CANCEL", "以后再传");
				     intent.putExtra("msg", "添加手机联系人，需要访问您的手机通讯录。请在接下去的提示中选择允许，方便您添加好友。");
				     intent.putExtra("titleIsCancel", false);
				     intent.putExtra("cancel", true);
				     AddContactSeach.this.startActivityForResult(intent, 123);
				}
				else if(ReadContactsStatus==1&&!ReadContactsPermiss){
					CommonUtils.TostMessage(AddContactSeach.this, "无法获取您的手机联系人，可能是关闭了麦豆随访访问通讯录的权限，请到设置中开启。");
				}
				else{
					Intent intent = new Intent(AddContactSeach.this,AddContact_Telnum.class);
					startActivity(intent);				
				}
			}		
		});
		
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Created lazily here; onActivityResult also relies on it and runs only after onResume has
		// set it.
		if(db_action==null){
			db_action = new DbActionRelateFile(AddContactSeach.this);
		}
		ReadContactsStatus = db_action.getStatus(Config.APP_USERID, ActionRelateEnum.MYMOBILEPERMISE.getIndex());
		// Loads contacts only when consent is recorded and nothing is loaded yet, so returning to
		// this screen does not query again.
		if(ReadContactsStatus>0&&LocalCVlist.size()==0){	
			InitDefaultData();
		}
	}
	
	void InitDefaultData(){
		try{

			// Probe query. It is used only to test whether access works and is closed at once. A
			// SecurityException means access was refused.
			Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
			if(cursor!=null&&cursor.moveToFirst()){
			 
				cursor.close();
				ReadContactsPermiss=true;
				Uri uri = Uri.parse("content://com.android.contacts/data/phones");
				// Column order matters: onQueryComplete reads name, number and sort key by the
				// indexes 1, 2 and 3.
				String[] projection = { "_id", "display_name", "data1", "sort_key" };
			    // Runs off the main thread; results arrive in onQueryComplete sorted by the
			    // locale-aware sort key.
			    asyncQuery.startQuery(0, null, uri, projection, null, null,  "sort_key COLLATE LOCALIZED asc");
	        }
			else{
				ReadContactsPermiss=false;
				if(cursor!=null){
					cursor.close();
				}
			}    
		}
		catch(SecurityException se){
			CommonUtils.TostMessage(AddContactSeach.this, "无法获取您的手机联系人，可能是关闭了麦豆随访访问通讯录的权限，请到设置中开启。");
		} 
	}
	
	
	private class MyAsyncQueryHandler extends AsyncQueryHandler {  
 		   
        public MyAsyncQueryHandler(ContentResolver cr) {  
            super(cr);  
        }  
        @Override  
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {  
  
            if (cursor != null  && cursor.getCount() > 0) {  
            	LocalCVlist = new ArrayList<ContactsEntity>();  
            	 
                cursor.moveToFirst(); 
                for (int i = 0; i <cursor.getCount(); i++) {
  
                	ContactsEntity cv = new ContactsEntity();
                    cursor.moveToPosition(i);

                    String name = cursor.getString(1);  
                    String number = cursor.getString(2);
                    String sortKey = cursor.getString(3);
                    
                    //联系号码为空，则不算联系人；
                    if(CommonUtils.stringIsNullOrEmpty(number)){
                    	continue;
                    }
                    
                    // The prefix is removed, so "+8613800000000" is stored as "13800000000". Only
                    // these numbers keep their sort key; others get an empty one.
                    if(number.startsWith("+86")){
                    	cv.setLocalname(name);
                        cv.setMobile(number.substring(3)); 
                        cv.setSortkey(sortKey);
                    }
                    else{
                    	cv.setLocalname(name);
                        cv.setMobile(number);  
                        cv.setSortkey("");
                    }
                    
                    // Duplicates are checked on the raw number, so "+8613800000000" and
                    // "13800000000" are both treated as new here.
                    if(localNumberList.contains(number)){
                    	continue;
                    }
                    
                    localNumberList.add(number);
                    
                    //当前联系人是医生本人
                    if(Config.DOC_PERSON.mobile.equals(cv.getMobile())){
                    	continue;
                    }
                    
                    // Stores CommonUtils.get_crypt of the stored mobile on the entity before the
                    // equality check below.
                    cv.setMobile_md5(CommonUtils.get_crypt(cv.getMobile()));	
                    if(LocalCVlist.contains(cv)){
                    	continue;
                    }
                    
                    LocalCVlist.add(cv);  
                }
  
                cursor.close();  
            }
            else if (cursor != null) {
                cursor.close();
            }
  
        }   
   }
	
	/**
	 * Created on the main thread, so the adapter is updated there even though the pinyin search
	 * runs on a worker thread.
	 */
	Handler mHandler = new Handler(){
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Drops stale results. For example, typing "z" (seq 5) and then "zh" (seq 6) makes a
			// late reply for seq 5 be ignored, because the reply must match the current searchSeq.
			if (msg.what == 0 && msg.arg1 == searchSeq) {
				List<Integer> mList = (List<Integer>) msg.obj;
				for (Integer pos : mList) {
					    // Positions map back to LocalCVlist because the pinyin index was built
					    // from its names in the same order.
					    reseachlist.add(LocalCVlist.get(pos));
				}
				if(reseachlist.size() > 0){
					reseach_txttip.setVisibility(View.VISIBLE);
				}
				else{
					reseach_txttip.setVisibility(View.GONE);
				}
				if(adapter == null){
					adapter = new ContactTelnumAdapter(AddContactSeach.this, reseachlist,false);
	    			listview.setAdapter(adapter);
				}
				else{
					adapter.updateItem(reseachlist,false);
				}
	        }
		 }
		
	};

	TextWatcher textChangeWatch = new TextWatcher() {
		private String temp;

		public void afterTextChanged(Editable s) {
			temp=efadd.getText().toString();
			// The counter is bumped and the list cleared before any branch, so a pending
			// background result can no longer match.
			searchSeq++;
			reseachlist.clear();
			if(CommonUtils.stringIsNullOrEmpty(temp)){
				reseach_txttip.setVisibility(View.GONE);
				if(adapter!=null){
					adapter.updateItem(reseachlist, false);
				}
				return;
			}
			
			// Digits only; the empty string also matches, but that case has already returned
			// above.
			Pattern p= Pattern.compile("[0-9]*");
		    Matcher m=p.matcher(temp);
		    // Local search needs status exactly 1 and a loaded list; otherwise only the access
		    // prompt below can appear.
		    if(ReadContactsStatus==1&&LocalCVlist.size()>0){
		    	if(m.matches()){
					  // Uses a non-short-circuit &, so both tests always run. "138" searches,
					  // while "13" or "238" leaves the list unfilled.
					  if(temp.length()>=3&temp.startsWith("1")){
					     for(ContactsEntity ce:LocalCVlist){
					    	 // Substring match anywhere in the number, so "1380" finds
					    	 // "13800000000".
					    	 if(ce.getMobile().indexOf(temp)!=-1){
					    		 reseachlist.add(ce);
					    	 }
					     }
						if(reseachlist.size() > 0){
							reseach_txttip.setVisibility(View.VISIBLE);
						}
						else{
							reseach_txttip.setVisibility(View.GONE);
						}
						if(adapter == null){
							adapter = new ContactTelnumAdapter(AddContactSeach.this, reseachlist,false);
			    			listview.setAdapter(adapter);
						}
						else{
							adapter.updateItem(reseachlist, false);
						}
					  }					
				}
				//手机联系人找人
				else{
                	if(!hasInitPingTool){
                		// Names are added in LocalCVlist order, so positions returned by
                		// PinyinTool.searchBackPostion index LocalCVlist directly.
                		localNameList = new ArrayList<String>();
                		 for(ContactsEntity ce:LocalCVlist){
                			localNameList.add(ce.getLocalname());
                		 }
                		try {
                			PinyinTool.setData(localNameList);
                		} catch (BadHanyuPinyinOutputFormatCombination e) {
                			e.printStackTrace();
                		}
                		hasInitPingTool = true;
                	}
                	if (spellFormat == null) {
            			// Lowercase pinyin with no tone marks and ü written as v. Built once and
            			// reused by every search thread.
            			spellFormat = new HanyuPinyinOutputFormat();
            			spellFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            			spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            			spellFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
            		}
                	// The input and sequence number are copied into finals, so the thread reports
                	// the seq it was started for, not a later one.
                	final String query = temp;
                	final int seq = searchSeq;
                	new Thread(){	
						@Override
						public void run() {
							 String searchString="";
							try {
								// The query is turned into pinyin with no separator between
								// syllables; if conversion throws, the search runs on an empty
								// string.
								searchString = PinyinHelper.toHanyuPinyinString(query,spellFormat,"");
							} catch (BadHanyuPinyinOutputFormatCombination e) {
								e.printStackTrace();
							}
							List<Integer> mList = PinyinTool.searchBackPostion(searchString);
							Message message = new Message();
							message.what = 0;
							message.arg1 = seq;
							message.obj = mList;	   
							mHandler.sendMessage(message);		
						}
					}.start();
					
				} 
		    }
		    // 尚未允许读取通讯录时，提示添加手机联系人
		    else{
		    	// Consent not yet given and the input looks like a mobile number (digits, at least
		    	// 3, starting with 1): show the tip and the button that leads to the consent
		    	// dialog.
		    	if(ReadContactsStatus==-1&&m.matches()){
		    		if(temp!=null&&temp.length()>=3&temp.startsWith("1")){
		    			reseach_txttip.setVisibility(View.GONE);
			    		tvtip.setVisibility(View.VISIBLE);
			    		btnsend.setVisibility(View.VISIBLE);
		    		}
		    	}
		    }
			

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};
	/**
	 * Receives network replies. Every message first closes the progress dialog, then reads the
	 * reply text from the most recent request thread.
	 */
	Handler handler = new Handler(Looper.myLooper()){
    	public void handleMessage(Message msg) {
    		progDialog.dismiss();
			String returuString = netComThread.getRetnString();
    		// Code 6 is parsed as GroupAddClienBack. The only visible result is a toast when the
    		// response list is empty.
    		if(msg.what==6){   		
    			GroupAddClienBack client = JSON.parseObject(returuString, GroupAddClienBack.class);
				if(client.getErrcode()==0){
					if(client.getResponse().size()<=0){
						CommonUtils.TostMessage(AddContactSeach.this,"没有搜索到该随访用户");
					}
				}
    		}
    		else if(msg.what==7){
    			// Code 7 is parsed as GroupAddPeerBack. A non-empty result passes the raw JSON to
    			// OnLineDocActivity rather than the parsed object.
    			GroupAddPeerBack client = JSON.parseObject(returuString, GroupAddPeerBack.class);
				if(client.getErrcode()==0){
					if(actiontype==0){
						if(client.getResponse().size() <= 0){
							CommonUtils.TostMessage(AddContactSeach.this, "没有搜索到该医生");
						}
						else{
							Intent onlinedoc = new Intent(AddContactSeach.this, OnLineDocActivity.class) ;
	    	    			onlinedoc.putExtra("actiontype", 2);
	    	    			onlinedoc.putExtra("SEARCH", findtxt);
			    			onlinedoc.putExtra("DOCINFO", returuString);
	    					startActivity(onlinedoc);
						}
					}  
					else if(actiontype==1){
						if(client.getResponse().size() <= 0){
							CommonUtils.TostMessage(AddContactSeach.this, "没有所搜索到该科室的医生");
						}
						else{
							Intent onlinedoc = new Intent(AddContactSeach.this, OnLineDocActivity.class) ;
	    	    			onlinedoc.putExtra("actiontype", 1);
	    	    			onlinedoc.putExtra("DP", department);
			    			onlinedoc.putExtra("DOCINFO", returuString);
	    					startActivity(onlinedoc);
						}
					}
					
				}
    		}
    		else if (msg.what==0)
			{  
				CommonUtils.TostMessage(AddContactSeach.this, "搜索失败，请检查网络连接");
			}
    			
    	}
    };
    
    
    /**
     * Starts a new request thread for each search and replaces netComThread, so the handler always
     * reads the latest request's reply.
     */
    private void PostMsg(String jString,int cmdx)
    {
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdx);
		netComThread.SetJsonStr(jString);
		netComThread.start();
		progDialog.setMessage("查找中 请等待");
    	// Shown after the thread starts. The handler dismisses it on any reply code.
    	progDialog.show(); 
    }
    

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The consent dialog was accepted. Consent is stored as status 1, so later visits skip
			// the dialog, and the phone-contacts screen opens. Contacts load in onResume when the
			// user returns.
			case 123:
				ActionRelateFileEntity actionEntity = new ActionRelateFileEntity();
				actionEntity.setAction_id(ActionRelateEnum.MYMOBILEPERMISE.getIndex());
				actionEntity.setAction_status(1);
				actionEntity.setUser_id(Config.APP_USERID);
				db_action.InsertRetl(actionEntity);
				ReadContactsStatus=1;
				Intent intent = new Intent(AddContactSeach.this,AddContact_Telnum.class);
				startActivity(intent);
				break;
				
			default:
				break;
		    }		
		}
	}	
		
}
