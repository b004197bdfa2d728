/*
 * Sends a friend request to the doctor described by the launching intent and records the result
 * locally. onCreate parses that doctor, opens chat instead when the cached entry has status 0, and
 * wires the send button. onResume fills the text box with a stored greeting or a default one. A
 * tap builds a send_invite on the UI thread and PostMsg hands it to an AppJsonNetComThread.
 * handler then applies the reply to the friend table, the in-memory group list and the stored
 * greeting before closing the screen.
 */
package com.selnono.yisheng.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DbActionRelateFile;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.ActionRelateFileEntity;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.enums.ActionRelateEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.send_invite;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.Date;
import java.util.List;

public class SendCheckMsg extends BaseActivity{
	private CustomProgressDialog progDialog = null;
	DocPerson docperson;
	EditText edmsg;
	private AppJsonNetComThread netComThread;
	/**
	 * Created in onResume, which runs before any tap can start a send, so handler finds it set
	 * when it saves the greeting.
	 */
	DbActionRelateFile dbaction;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.group_sendmsg);
         
        progDialog=new CustomProgressDialog(this);
        // The "doc" extra holds a DocPerson as JSON; its user_id is sent with the "doc_" prefix in
        // every id below.
        docperson =JSON.parseObject(getIntent().getExtras().getString("doc"), DocPerson.class);
        TextView txtsend = (TextView) findViewById(R.id.group_msg_send);
        edmsg = (EditText) findViewById(R.id.group_send_ctx);
         
        MDGroups mdperson=MDApplication.getInstance().getPersonInfo(docperson.user_id, 2);
        if(mdperson!=null)
        {
        	// Status 0 skips the request form: an open ChatActivity is finished and a fresh one is
        	// opened for this person. finish() only schedules the close, so the rest of onCreate
        	// still runs.
        	if(mdperson.status==0)
        	{
        		if(ChatActivity.activityInstance!=null)
        		   ChatActivity.activityInstance.finish();
        		Intent intent = new Intent(this, ChatActivity.class);
				intent.putExtra("userId", "doc_"+docperson.user_id);
				startActivity(intent);
				finish();
        	}
        }
         
        txtsend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!CommonUtils.isNetWorkConnected(SendCheckMsg.this)) {
					CommonUtils.TostMessage(SendCheckMsg.this, "当前网络不可用,请检查网络连接");
					return;
				}
				final String sendmsg=edmsg.getText().toString();
			// The worker only posts back to the UI thread, where the invite is built and sent; the
			// dialog shown below stays up until handler dismisses it.
			new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										
												send_invite msgInvite=new send_invite();
												// Seconds, not milliseconds: 1234567 ms gives 1234.
												msgInvite.setCreate_time(new Date().getTime()/1000);
												msgInvite.setRecv_id("doc_" + docperson.user_id);
												msgInvite.setSend_id("doc_"+Config.APP_USERID);
												msgInvite.setToken(Config.APP_TOKEN);
												msgInvite.setType(2);
												msgInvite.setInfo(sendmsg);
												msgInvite.setStatus(1);
												PostMsg(msgInvite);
												
									}
								});
							} catch (Exception e) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										progDialog.dismiss();
										Toast.makeText(getApplicationContext(),"请求添加好友失败:" + e.getMessage(),
										Toast.LENGTH_LONG).show();
									}
								});
							}
						}
			}).start();
							progDialog.setMessage("正在发送好友申请");
							progDialog.show();
			}
		});
          
    }
    
    private void PostMsg(final send_invite sv) {
		// A new thread is made for each send and stored in netComThread, because handler reads the
		// reply through that field; command 15 and the JSON body are set before start.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(15);
		netComThread.SetJsonStr(JSON.toJSONString(sv));
		netComThread.start();
	}
    
    /**
     * Main id of the stored greeting row loaded in onResume; it stays -1 when no row exists, and
     * then the saved row gets no main id.
     */
    int actionMID=-1;
    /**
     * Built on the thread that constructs the activity, which is the main thread, so replies can
     * touch views and the dialog. what 0 is a failure; what 8 changes local state only when
     * errcode is 0.
     */
    Handler handler=new Handler(Looper.myLooper()){
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if(msg.what==0)
			{
				CommonUtils.TostMessage(SendCheckMsg.this, "添加失败 请重试");
			}
			else if(msg.what==8)
			{
				
				BaseError baseError = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				if(baseError.getErrcode()!=0)
				{
					CommonUtils.TostMessage(SendCheckMsg.this, baseError.getErrmsg());
					return;
				}
				
				else
				{
					JSONObject messageObject = JSONObject.parseObject(baseError.getResponse());
					int main_id=messageObject.getIntValue("main_id");
					DocGroup docgroup=new DocGroup(SendCheckMsg.this);
					MDGroups mdgroup=MDApplication.getInstance().getPersonInfo(docperson.user_id, 2);
					// An unknown person gets a new row keyed by the server's main_id and a
					// matching entry in the in-memory list.
					if(mdgroup==null)
					{
						docgroup.InsertGroup(main_id, Config.APP_USERID, docperson.user_id, 2, "", JSON.toJSONString(docperson), docgroup.getLastTime(),1);
						MDGroups mdgroupe=new MDGroups();
						mdgroupe.main_id=main_id;
						mdgroupe.friend_id=docperson.user_id;
						mdgroupe.type_id=2;
						mdgroupe.groudp_name="";
						mdgroupe.docPerson=docperson;
						MDApplication.getInstance().getGropList().add(mdgroupe);
						Config.UserListChange=true;
					}
					else
					{
						// A known person's state becomes 4 if it was 2 or 4, and 1 otherwise;
						// GetUpdateFormHuanxinID receives the same value.
						if(mdgroup.status==2||mdgroup.status==4)
						{
							docgroup.UpdateFirendState(docperson.user_id, 2, 4);
							CommonUtils.GetUpdateFormHuanxinID("doc_"+docperson.user_id,4);
						}
						else
						{
							docgroup.UpdateFirendState(docperson.user_id, 2, 1);
							CommonUtils.GetUpdateFormHuanxinID("doc_"+docperson.user_id,1);
						}
						
						
						Config.UserListChange=true;
					}
					
					String editmsg=edmsg.getText().toString();
					
					// Only text that differs from the default greeting is stored, under the same
					// action id and action_mainid 0 that onResume queries, so the next visit
					// starts from that text.
					if(editmsg!=null&&!editmsg.equals("我是"+Config.DOC_PERSON.real_name))
					{
						ActionRelateFileEntity af=new ActionRelateFileEntity();
						af.setAction_id(ActionRelateEnum.ADDFIRENDMESSAGE.getIndex());
						af.setAction_mainid(0);
						af.setAction_status(1);
						af.setUser_id(Config.APP_USERID);
						af.setRelate_file(editmsg);
						if(actionMID>0)
							af.setMain_id(actionMID);
						dbaction.InsertRetl(af);
					}
					CommonUtils.TostMessage(SendCheckMsg.this, "已发送好友申请");
					SendCheckMsg.this.finish();
				
				}
			}
		
		};
	};
	
    @Override
	protected void onResume() {

		super.onResume();
		
		if(dbaction==null)
			dbaction=new DbActionRelateFile(this);
		String text="我是"+Config.DOC_PERSON.real_name;
		// A stored row replaces the default "我是" plus real name, and its main id is kept for the
		// next save; the cursor then goes after the last character.
		List<ActionRelateFileEntity> listEntity=dbaction.getActionRelate(ActionRelateEnum.ADDFIRENDMESSAGE.getIndex(), 0);
		if(listEntity!=null)
		{
			ActionRelateFileEntity ae=listEntity.get(0);
			text=ae.getRelate_file();
			actionMID=ae.getMain_id();
		}
		
		edmsg.setText(text);
		edmsg.setSelection(text.length());
		
	}
}
