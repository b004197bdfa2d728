/*
 * Lets the doctor invite a patient by mobile number. A click checks the typed number and posts a
 * JSON add-patient request (command 50) on a background network thread, and a progress dialog
 * stays up until that thread messages the handler. On success the handler opens
 * NoteInviteClient_finish and closes this screen. If the reply carries group data, UpdateGroup
 * first stores it through DocGroup and in MDApplication's group list, and the next screen gets ids
 * from that data instead of the typed number.
 */
package com.selnono.yisheng.ui.online.inveteclient;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.group.GroupSyncBean;
import com.selnono.yisheng.net.bean.user.UserAddPatient;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

public class NoteInviteClient_sendNote extends BaseActivity{
	

	EditText editMbile;
	/**
	 * Kept in a field because the handler passes it on as the MOBILE extra when the reply has no
	 * group data.
	 */
	String mobileString;
    /**
     * Replaced on each request; the handler reads the reply text through this field, so it must
     * still hold the thread that sent the message.
     */
    AppJsonNetComThread netComThread;
	CustomProgressDialog progDialog;

	/**
	 * Bound to the looper of the thread that builds the activity, so the network thread's messages
	 * run on that thread and may touch views; what 0 means the request failed, what 50 carries the
	 * add-patient reply.
	 */
	Handler handler=new Handler(Looper.myLooper()){
		@Override
		public void handleMessage (Message msg) {
		 // PostMsg always creates the dialog before starting the thread, so it exists by the time
		 // any message arrives.
		 progDialog.dismiss();
	    
		 if(msg.what==0){
		    CommonUtils.TostMessage(NoteInviteClient_sendNote.this, "请求服务器失败 请检查网络连接");
		}else if(msg.what==50){
	    	 BaseError basedata= JSON.parseObject(netComThread.getRetnString(),BaseError.class);
	    	   if(basedata.getErrcode()!=0)
	    		      CommonUtils.TostMessage(NoteInviteClient_sendNote.this, basedata.getErrmsg());
	    	   else {
	    		    Intent intent=new Intent(NoteInviteClient_sendNote.this,NoteInviteClient_finish.class);
	    		    
	    		    // A response shorter than three characters counts as no group data, e.g. "{}"
	    		    // (two characters), and the finish screen gets the typed number instead of
	    		    // ids.
	    		    if(!CommonUtils.stringIsNullOrEmpty(basedata.getResponse())&&basedata.getResponse().length()>=3){
	    		    	GroupSyncBean groupbean= JSON.parseObject(basedata.getResponse(),GroupSyncBean.class);
	    		    	// Local storage and the in-memory group list are updated before the ids
	    		    	// are copied into the Intent.
	    		    	UpdateGroup(groupbean);
	    		    	   intent.putExtra("MID", groupbean.getMain_id());
		    		       intent.putExtra("FID", groupbean.getFriend_id());
		    		       intent.putExtra("TAG", groupbean.getUser_tag());
	    		    }else {
	    		     intent.putExtra("MOBILE", mobileString);
	    		    }
	    		    startActivityForResult(intent, 123);
		    		// This screen closes right after starting the next one, so going back from the
		    		// finish screen skips it.
		    		finish();
	    	   }
		    
		}
		 
		}
		 };
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);		
		setContentView(R.layout.note_invite_sendnote);
		editMbile=(EditText) findViewById(R.id.note_invite_client_num);
		Button btnAdd=(Button)findViewById(R.id.note_invite_client_send);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				mobileString=editMbile.getText().toString();
				if(CommonUtils.stringIsNullOrEmpty(mobileString)){
					CommonUtils.TostMessage(NoteInviteClient_sendNote.this, "请输入患者手机号码");
				}else{
					// Only input shorter than 11 characters is refused, e.g. "12345" (5); longer
					// input, or input with non-digits, passes to the request.
					if(mobileString.length()<11){
						CommonUtils.TostMessage(NoteInviteClient_sendNote.this, "请输入11位手机号码");
					}else{
						//发送网络提交请求
						UserAddPatient addPatient=new UserAddPatient();
						// The request takes the signed-in doctor's values from Config, so
						// Config.DOC_PERSON must be non-null before this click.
						addPatient.setToken(Config.APP_TOKEN);
						addPatient.setUser_id(Config.APP_USERID);
						addPatient.setDoctor_name(Config.DOC_PERSON.real_name);
						addPatient.setHospital(Config.DOC_PERSON.hospital);
						addPatient.setPatient_mobile(mobileString);
						// Command 50 matches the branch the handler checks; the dialog is made not
						// cancelable, so the user waits for the reply.
						PostMsg(50,JSON.toJSONString(addPatient),false);
						
					}
				}
				
				
			}
		});
	}
	
	private void PostMsg(int cmdid,String postring,boolean cancelAble){
		      // The dialog is built once and reused, so its cancelable flag comes only from the
		      // first call.
		      if(progDialog==null){
		    	  progDialog=new CustomProgressDialog(this);  
		    	  progDialog.setCancelable(cancelAble);
		    	  
		      }
		      netComThread= new AppJsonNetComThread(handler);  
			  netComThread.setCmdIndex(cmdid);  
			  netComThread.SetJsonStr(postring);
			  netComThread.start();
		 	  // Shown after the thread starts; the handler dismisses it first on any message.
		 	  progDialog.show();
	 }

     /********************************************
      * function: 更新数据库操作
      ********************************************/
      void UpdateGroup(GroupSyncBean syncBean){
    	  DocGroup db_group=new DocGroup(this);
    	  // The return value picks the path below: 0 leads to adding the group to the in-memory
    	  // list, -1 to replacing the existing entry.
    	  int scount=db_group.InsertGroup(syncBean);
    	  MDGroups group=new MDGroups();
    	  group.main_id=syncBean.getMain_id();
    	  group.friend_id=syncBean.getFriend_id();
    	  group.type_id=syncBean.getType_id();
    	  group.groudp_name=syncBean.getGroup_name();
    	  group.status=syncBean.getStatus();
          group.sfprice=syncBean.getSf_price();
          
          // A 0 count with friend id 0 adds the group as built, with no person parsed.
          if(scount==0&&syncBean.getFriend_id()==0){
        	  MDApplication.getInstance().getGropList().add(group); //添加记录
          }else if(group.friend_id==0||!CommonUtils.stringIsNullOrEmpty(syncBean.getRelate_file())&&syncBean.getRelate_file().length()>=3){
        	  
        	  // Type 1 reads relate_file as a ClientPerson and type 2 as a DocPerson; with friend
        	  // id 0 neither is parsed.
        	  if(syncBean.getType_id()==1&&syncBean.getFriend_id()!=0){
              		  group.clientPersion= JSON.parseObject(syncBean.getRelate_file(),ClientPerson.class);	
        	  }else if(syncBean.getType_id()==2&&syncBean.getFriend_id()!=0){
              		 group.docPerson=JSON.parseObject(syncBean.getRelate_file(),DocPerson.class);  
        	  }
        	  //这里需要完善 联系人列表 和 好友会话列表
        	  if(scount==0&&syncBean.getType_id()==1){
        		  MDApplication.getInstance().getGropList().add(group);
         	  }else if(scount==0&&syncBean.getType_id()==2){
         		  MDApplication.getInstance().getGropList().add(group);
         	  }
        	  // Replace the entry matching friend id and type; if the new status is 2, also close
        	  // an open chat with that contact.
        	  if(scount==-1){
        		   MDApplication.getInstance().UpdateGroup(group.friend_id, syncBean.getType_id(), group);
            	  //关闭对应的聊天界面
            	  if(ChatActivity.activityInstance!=null&&syncBean.getStatus()==2){
            		  // The chat name is pat_ or doc_ plus the friend id, e.g. type 1 with friend
            		  // id 42 gives "pat_42", and it must equal the open chat's target to close
            		  // it.
            		  String chatname="";
          		      if(syncBean.getType_id()==1){
         				 chatname="pat_"+syncBean.getFriend_id();
         			  }else if(syncBean.getType_id()==2){
         				  chatname="doc_"+syncBean.getFriend_id();
         				  
         			  }
          		      if(chatname.equals(ChatActivity.activityInstance.getToChatUsername())){
        			   	    ChatActivity.activityInstance.finish();	         				   				  
        				}
        		  }
          }
          // Set only on this branch, not when the first branch added the group.
          Config.UserListChange=true;
        } 
     }
	
	
}
