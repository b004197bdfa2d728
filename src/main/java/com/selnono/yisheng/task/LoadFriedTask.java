/*
 * Parses a group-sync payload off the UI thread, stores each returned group entry in the local
 * group database and mirrors it into the application's in-memory group list. The outcome is
 * reported only through the LoadFriedCallBack passed to the constructor. doInBackground decodes
 * and parses the text, then hands each GroupSyncBean to UpdateGroup. UpdateGroup's database result
 * decides whether the entry is appended to the shared list or replaces an existing one. The
 * callback runs on the AsyncTask worker thread, so implementers must not touch views directly.
 */
package com.selnono.yisheng.task;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.bean.DownGroupBack;
import com.selnono.yisheng.net.bean.group.GroupSyncBean;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.utils.CommonUtils;

public class LoadFriedTask extends AsyncTask<String, Void, Boolean>{
	Context context;
	LoadFriedCallBack LoadComplete;
	/**
	 * Created lazily by the first UpdateGroup call and reused for every later entry of the same
	 * task.
	 */
	DocGroup db_group;
    public LoadFriedTask(Context cont, LoadFriedCallBack LoadComplete){
    	context =cont;
    	this.LoadComplete=LoadComplete;
    }
	@Override
	protected Boolean doInBackground(String... params) {
		DownGroupBack groupback;
		try{
			// params[0] is expected to be escaped text that CommonUtils.getEscDecString decodes
			// before fastjson maps it to DownGroupBack.
			groupback=JSON.parseObject(CommonUtils.getEscDecString(params[0]), DownGroupBack.class);
		}catch(JSONException e){
			 // error=true marks a malformed payload, as opposed to a server error code, and
			 // resultid is fixed at 0.
			 LoadComplete.complete(0,false,true); 
			 // Every path returns true, so onPostExecute learns nothing; callers depend on the
			 // callback alone.
			 return true;
		}
	     // A nonzero server errcode is passed on as resultid with success=false and error=false.
	     if(groupback.getErrcode() !=0 ){
	    	 LoadComplete.complete(groupback.getErrcode(),false,false);
	    	 return true;	 
	     }
	     int size =groupback.getResponse().size();
	     // An empty response list reports success without updating any group.
	     if( size>0) {
	    	 LogUtil.i("group sync","getsize "+groupback.getResponse().size());
	    		for( GroupSyncBean bean: groupback.getResponse()){
		    		UpdateGroup(bean);
		    		}
	    		LoadComplete.complete(groupback.getErrcode(), true,false);
	    		return true;   	   	
	     }
	     LoadComplete.complete(groupback.getErrcode(), true,false);
		return true;	
	}
	
	/**
	 * 更新或插入联系人
	 * @param bean
	 */
	void UpdateGroup(GroupSyncBean bean){
		if(db_group ==null)db_group = new DocGroup(context);
		// A result of 0 leads to appending to the in-memory list, while -1 leads to replacing the
		// entry through MDApplication.UpdateGroup.
		int result =db_group.InsertGroup(bean);
		MDGroups group=new MDGroups();
		group.main_id = bean.getMain_id();
		group.friend_id=bean.getFriend_id();
		group.type_id=bean.getType_id();
		group.groudp_name =bean.getGroup_name();
		group.status=bean.getStatus();
		group.sfprice =bean.getSf_price();
		 group.usertag = bean.getUser_tag();
		 group.usertag_img = bean.getUser_tag_img();
		 
		 // An entry with friend_id 0 and result 0 is appended without parsing relate_file.
		 if(result ==0  && bean.getFriend_id()== 0){
			 MDApplication.getInstance().getGropList().add(group);
		 }
		 
		 else if(group.friend_id== 0 || (!CommonUtils.stringIsNullOrEmpty(bean.getRelate_file()) 
				 && bean.getRelate_file().length()>=3)){
			// Types 1 and 3 parse relate_file as a ClientPerson and type 2 parses it as a
			// DocPerson. For example, type 3 with friend_id 7 also copies the create time.
			if((bean.getType_id() ==1 || bean.getType_id() ==3) && bean.getFriend_id()!= 0 ){
				group.clientPersion=JSON.parseObject(bean.getRelate_file(), ClientPerson.class);
				group.clientPersion.usertag = group.usertag;
				if(bean.getType_id() ==3){
					group.clientPersion.createtime = bean.getCreate_time();
				}
			}
			else if(bean.getType_id() ==2 &&  bean.getFriend_id()!= 0 )
			{
				group.docPerson=JSON.parseObject(bean.getRelate_file(), DocPerson.class);
			}
		   
			// Entries of any other type with result 0 are not added to the list.
			if(result ==0 && (bean.getType_id() ==1||bean.getType_id() ==3)){
				 MDApplication.getInstance().getGropList().add(group);				 
			} else if(result ==0 && bean.getType_id() ==2){ 	
				MDApplication.getInstance().getGropList().add(group);			
			}
			if(result ==-1){ 
				  MDApplication.getInstance().UpdateGroup(group.friend_id,bean.getType_id(),group);
				  //如果当前用户下线，聊天窗口关闭
				  if(ChatActivity.activityInstance != null &&(bean.getStatus()==2)){
					  String username ="";
					  if(bean.getType_id() ==1)username="pat_"+bean.getFriend_id();
					  else if(bean.getType_id() ==2)username="doc_"+bean.getFriend_id();
					  if(username.equals(ChatActivity.activityInstance.getToChatUsername()))
					  ChatActivity.activityInstance.finish();
				  }
			}
		  }
		   
	
	}
	/**
	 * resultid is the server errcode, or 0 for a parse failure; success and error are never both
	 * true.
	 */
	public interface LoadFriedCallBack{
		public void complete(int resultid,boolean success,boolean error);
	}

}
