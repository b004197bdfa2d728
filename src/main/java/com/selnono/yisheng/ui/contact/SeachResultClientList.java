/*
 * Lets the user pick one friend client by typing a name or its pinyin. On creation it builds
 * parallel lists of display names and client records from the application's group list, and hands
 * the names to PinyinTool. Each non-empty edit converts the query to pinyin and runs
 * PinyinTool.searchBackPostion on a background thread. The positions are posted to mHandler with a
 * sequence number, and the handler maps them back to clients for the adapter. Tapping a row
 * returns that client's user_id to the caller and closes the screen.
 */
package com.selnono.yisheng.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.search.CommSearchAdapter;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PinyinTool;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class SeachResultClientList  extends BaseActivity {
 
	private TextView btnback;
	private EditText etSearch;
    private ImageView ivDeleteText;
    private ListView listResults;
    HanyuPinyinOutputFormat spellFormat;
    private List<Integer> mList;
    /**
     * Incremented on the UI thread for each non-empty query; a result carrying an older value is
     * treated as stale.
     */
    private int searchSeq;
    
    CommSearchAdapter clientAdapter ;
	 
    private List<ClientPerson> clientList = new ArrayList<ClientPerson>(); 
	/**
	 * Display names in the same order as clientList, so a search position k means
	 * clientList.get(k).
	 */
	private List<String> sList=new ArrayList<String>();
    
    List<Object> clientsearchList=new ArrayList<Object>(); 
  
    private String searchString;
    
   
	
	void InitData(){
		 
		List<MDGroups> gl =((MDApplication)MDApplication.getInstance()).getGropList();
		for (MDGroups md : gl) {
			 // Only entries with a nonzero friend_id, type_id 1 and status 0 are listed; a
			 // non-empty user tag is searched in place of the real name.
			 if(md.friend_id!=0&&md.type_id==1&&md.status==0){
				 if(!CommonUtils.stringIsNullOrEmpty(md.usertag)){
					 sList.add(md.usertag);
				 }else{
					 sList.add(md.clientPersion.real_name); 
				 }
				 
				 clientList.add(md.clientPersion); 
			 }
		}
		
	}
    
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);  
	        setContentView(R.layout.seach_result_list_client);  
	        
	        btnback = (TextView)findViewById(R.id.btnback);
	        ivDeleteText=(ImageView)findViewById(R.id.ivDeleteText);
	        etSearch=(EditText)findViewById(R.id.etSearch);
	        listResults = (ListView)findViewById(R.id.list_seach_client_detail);
	        
	        clientAdapter = new CommSearchAdapter(SeachResultClientList.this,clientsearchList,1);
	        
	        listResults.setAdapter(clientAdapter);
	        
	        // Must run before PinyinTool.setData so the names exist when they are indexed; a
	        // format error from setData is only logged.
	        InitData();
	        
	        try
	        {
		        PinyinTool.setData(sList);
	        } catch (BadHanyuPinyinOutputFormatCombination e1) {
			   e1.printStackTrace();
		    } 
		        // Lowercase, toneless pinyin with ü written as v, applied to each typed query
		        // before it is searched.
		        spellFormat = new HanyuPinyinOutputFormat();
		        spellFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		        spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		        spellFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
	        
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

					    // Emptying the field only hides the delete icon; the last results stay
					    // listed.
					    if (tempstr.length() == 0) {
					    	ivDeleteText.setVisibility(View.GONE); 
					    	 
					    } else {
					    	ivDeleteText.setVisibility(View.VISIBLE); 
					    try {
							// Syllables are joined with no separator; if conversion throws,
							// searchString keeps the previous query.
							searchString = PinyinHelper.toHanyuPinyinString(tempstr, spellFormat, "");
						} catch (BadHanyuPinyinOutputFormatCombination e) {
							e.printStackTrace();
						}
							// Copied into finals so the thread uses this edit's query and number
							// even if more typing follows.
							final String query = searchString;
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
	      
	      listResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Rows are the ClientPerson objects put there by mHandler; the caller gets the
					// id under PID with RESULT_OK.
					ClientPerson cp = (ClientPerson) clientsearchList.get(position);
		        	Intent data=new Intent();
		        	data.putExtra("PID", cp.user_id);
		    		setResult(RESULT_OK, data);
					finish();
				}
	      });
	      }
	      
	      Handler mHandler = new Handler(){
	      	@Override
	      	public void handleMessage(Message msg) {
	      		// Runs on the UI thread, where the handler was created. A result is applied only
	      		// if its number is the latest: after two edits searchSeq is 2, so a late reply
	      		// tagged 1 goes to the else branch.
	      		if(msg.what == 0 && msg.arg1 == searchSeq){
	      			mList = (List<Integer>) msg.obj;
	      			 
	      			clientsearchList.clear();
	      			if(mList.size()>0){
	      			   for(int k:mList){
			      			clientsearchList.add(clientList.get(k));
			            } 
	      			}
	      			
	      			clientAdapter.updateItem(clientsearchList); 
	      		}
	      		else{
	      			 
	      			// A stale reply only re-pushes the current list, leaving the rows unchanged.
	      			clientAdapter.updateItem(clientsearchList); 
	      		}
	      		
	      		
	      	};
	      	
	      };
}
