/*
 * Shows one patient health record. The record arrives as JSON in the INFO extra or, when only
 * CHATID is set, is fetched from the server by getHealthLast. initMedical fills the views and
 * stores the record in hp, which the edit, forward and view-chat buttons read later. View-chat
 * looks the chat up in the local ChatPTAnswer store; if it is not there, updateChatRecorder syncs
 * chat summaries and details from the server and tries again. Edits come back through
 * onActivityResult, which passes RESULT_OK, plus a DELETE flag when set, to this screen's caller
 * and finishes.
 */
package com.selnono.yisheng.ui.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.selnono.yisheng.adapter.HorizontalListViewAdapter;
import com.selnono.yisheng.db.ChatPTAnswer;
import com.selnono.yisheng.db.ChatPTAnswerDetail;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.GetHealth;
import com.selnono.yisheng.net.bean.HealthPerview;
import com.selnono.yisheng.net.bean.HealthRelateList;
import com.selnono.yisheng.net.bean.pictxt.ChatSyncBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.suifangchat.SfClientChat;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.selnono.yisheng.widget.ExpandGridView;
import com.selnono.yisheng.widget.actionsheet.ActionSheet;
import com.selnono.yisheng.widget.actionsheet.Method;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class ClientHealthDetail extends BaseActivity {
	TextView createtime;
	TextView self;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView; Android rejects window features requested after the
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.client_health_deatil);

		Bundle bundle = getIntent().getExtras();
		String info = bundle.getString("INFO");
		// A missing CLIENTID or CHATID reads as 0, and 0 is treated as "not given" below.
		clientid = bundle.getInt("CLIENTID", 0);
		chatid=bundle.getInt("CHATID",0);
		
		name = bundle.getString("NAME");

		
		
		// Views and listeners are only bound when there is a record JSON or a chat id to load.
		// Otherwise the layout stays unbound.
		if(info!=null||chatid!=0){
		createtime = (TextView) findViewById(R.id.dt_hh_time);
		
		self = (TextView) findViewById(R.id.dt_hh_self);

		ImageButton msg_transport = (ImageButton) findViewById(R.id.dt_hh_msg_transport);

		btnUpdate = (Button) findViewById(R.id.msg_client_health_update_btn);
		recordTypeLayout = (RelativeLayout) findViewById(R.id.layout_ask_record_type);
		recordType = (TextView) findViewById(R.id.dt_hh_record_type);

		isAllowedLayout = (RelativeLayout) findViewById(R.id.layout_ask_isallowed);
		isAllowed = (ImageView) findViewById(R.id.dt_hh_isallowed_status);
		
		linadvice=(LinearLayout)findViewById(R.id.line_hh_advice);
		
		btnViewChat=(Button)findViewById(R.id.hh_viewchat);

		// The name shown and forwarded comes from the cached person for clientid, replacing the
		// NAME extra. It becomes empty when no cached person is found.
		MDGroups mdinfo = MDApplication.getInstance().getPersonInfo(clientid,1);

		if (mdinfo != null) {

			ClientPerson client = mdinfo.clientPersion;
			name = client.real_name;

		} else {

			name = "";
		}
		

		// The INFO JSON takes priority. Only without it is the record fetched by chat id.
		if(!CommonUtils.stringIsNullOrEmpty(info))
		{
		   initMedical(info);
		   
		}else{
			
			getHealthLast(0,chatid);
		}

		
		btnUpdate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until initMedical has set hp. Edits return through
				// onActivityResult with UPLOADHH.
				if (hp == null)
					return;
				Intent intent = new Intent(ClientHealthDetail.this,ClientHealthEdit.class);
				intent.putExtra("INFO", JSON.toJSONString(hp));
				intent.putExtra("NAME", name);
				intent.putExtra("CLIENTID", clientid);
				intent.putExtra("EDIT", true);
				startActivityForResult(intent, UPLOADHH);
			}
		});

		msg_transport.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final ActionSheet actionSheet = new ActionSheet(ClientHealthDetail.this);

				// A one-option sheet. Choosing it opens the forward screen only when the record
				// has a positive medical id, and finish() runs either way.
				actionSheet.show(new String[] { "转发病历" },
						new Method.Action1<Integer>() {
							@Override
							public void invoke(Integer index) {
								actionSheet.hide();

								if (hp != null && hp.getMedical_id() > 0) {

									Intent intent = new Intent(
											ClientHealthDetail.this,
											ClientMedicalTransport.class);

									intent.putExtra("CLIENTID", clientid);
									intent.putExtra("HID", hp.getMedical_id());
									intent.putExtra("DIANOS",
											hp.getDiagnose());
									intent.putExtra("CNAME", name);
									startActivity(intent);
									

								}
								
								finish();
							}
						});

			}
		});

		btnViewChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only records linked to a chat can open one. The local store is checked first,
				// and a miss triggers a server sync.
				if(hp.getChat_id()>0){
					
					if(dbPT==null)
						dbPT=new ChatPTAnswer(ClientHealthDetail.this);
					
					PicAnswer chatAnswer=dbPT.getChat( hp.getChat_id());
     				if(chatAnswer!=null){
		   				
		   				Intent intent=new Intent(ClientHealthDetail.this,SfClientChat.class);
		   				intent.putExtra("CHATID",chatAnswer.getChat_id());
		   				intent.putExtra("CHATSTATUS",chatAnswer.getChat_status());
		   				intent.putExtra("EXTSTATUS", chatAnswer.getExt_status());
		   				
		   				intent.putExtra("PATID",clientid);
		   				
		   				startActivity(intent);
		   				
		   				
		   				
		   			}else {
		   				
		   				updateChatRecorder();
		   				
		   			}
					
				}
				
			}
		});
		}
		

	}

	// 编辑
	int UPLOADHH = 1;

	/**
	 * Set only by initMedical, so it stays null until a record has been parsed. The button
	 * handlers read it.
	 */
	HealthPerview hp;
	int clientid;
	int chatid;
	String name;
	/**
	 * The local chat summary and detail stores, created on first use by the view-chat handler or
	 * updateChatRecorder.
	 */
	ChatPTAnswer dbPT;
	ChatPTAnswerDetail dbPTDetail;
	// 整理病历类型
	private TextView recordType;

	private Button btnUpdate;

	private Button btnViewChat;
	private RelativeLayout recordTypeLayout;
	// 是否授权查看病历
	private ImageView isAllowed;
	private RelativeLayout isAllowedLayout;
	LinearLayout linadvice;
	
	/**
	 * Kept as a field so the gallery click listener reads the image list of the record parsed
	 * last.
	 */
	HealthRelateList hl;
	
	
    
	/**
	 * A positive doctor_id means a doctor has organised the record. If that doctor is the current
	 * user, the permission switch is shown (open image when is_allowed_view is 1); otherwise the
	 * edit button is hidden. A doctor_id of 0 keeps the edit button but relabels it, and shows the
	 * type row only when a type is set.
	 */
	private void initMedical(String hpString){

		hp = JSON
				.parseObject(hpString, HealthPerview.class);
		
		if (hp.getDoctor_id() > 0) {

			if (hp.getDoctor_id() == Config.APP_USERID) {

				// 是否授权
				isAllowedLayout.setVisibility(View.VISIBLE);

				isAllowed
						.setImageResource(hp.getIs_allowed_view() == 1 ? R.drawable.switch_open
								: R.drawable.switch_close);

			}else{
		
				btnUpdate.setVisibility(View.GONE);
				
			}
			// 病历整理类型
			recordTypeLayout.setVisibility(View.VISIBLE);
			if (!CommonUtils.stringIsNullOrEmpty(hp
					.getMedical_record_type()))
				recordType.setText(hp.getMedical_record_type());

		} else {


			btnUpdate.setText("帮患者完善该病历");

				if (!CommonUtils.stringIsNullOrEmpty(hp
						.getMedical_record_type())) {
					recordTypeLayout.setVisibility(View.VISIBLE);
					recordType.setText(hp.getMedical_record_type());
					
				}
			
		}
		
		// Runs after the block above, so chat-linked records always hide the type and permission
		// rows whatever was set earlier. The advice section is shown instead, and the view-chat
		// button appears only for the current user's own record.
		if(chatid>0||hp.getChat_id()>0)
		{
			recordTypeLayout.setVisibility(View.GONE);
			isAllowedLayout.setVisibility(View.GONE);

			linadvice.setVisibility(View.VISIBLE);
			if(hp.getDoctor_id()==Config.APP_USERID)
			    btnViewChat.setVisibility(View.VISIBLE);
			
			TextView tvadvice=(TextView)findViewById(R.id.tv_hh_advice);
			if(hp.getSuggest()!=null) 
			   tvadvice.setText(hp.getSuggest());
			
		}
		
		// create_time is in seconds and is scaled to milliseconds before being formatted as a
		// date.
		createtime.setText(CommonUtils.getFormatCurrnetTime(
				hp.getCreate_time() * 1000L, "yyyy-MM-dd"));
		
		
		self.setText(hp.getSelf_description());

		
		// relate_file is parsed as a HealthRelateList; an empty one shows no images. Only its
		// medical_record images are shown.
		hl = JSON.parseObject(hp.getRelate_file(), HealthRelateList.class);

		if (hl != null && hl.getMedical_record() != null && hl.getMedical_record().size() > 0) {

			HorizontalListViewAdapter medicalrecorder = new HorizontalListViewAdapter(
					this, hl.getMedical_record());
			ExpandGridView gridview = (ExpandGridView) findViewById(R.id.dt_gv_bl);
			
	    	gridview.setAdapter(medicalrecorder);
	    	
	    	gridview.setOnItemClickListener(new AdapterView.OnItemClickListener()
	        {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					// The clicked grid position indexes the same medical_record list the adapter
					// was built from.
					StartGallyView(hl.getMedical_record(),position);
				}
	        	
	        	
	        	
	        });

			
		}
		
		
		
		
	}
	
	

	
	/**
	 * Progress dialog shared by both server requests. It is created lazily, shown after a request
	 * is queued, and dismissed in both callbacks.
	 */
	CustomProgressDialog chatDialog;

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the edit screen closes this one. Any other result leaves the
		// record shown as is.
		if (resultCode == RESULT_OK) {
			if (requestCode == UPLOADHH) {

				// A fresh intent is built, so only the DELETE flag from the edit screen is passed
				// on to this screen's caller.
				Intent i = new Intent();

				if (data != null && data.getBooleanExtra("DELETE", false)) {

					i.putExtra("DELETE", true);

				}
				setResult(RESULT_OK, i);
				// 更新病历
				finish();

			}
		}
	}

	
	//预览病历图片
	void StartGallyView(List<String> md5list,int postion){

		// Same conversion as the adapter's gallery launch: stored names become server paths sent
		// as JSON under "URL", with the start index under "PT".
		List<String> urllist=new ArrayList<String>();
		for(String s:md5list){
			urllist.add(CommonUtils.GetServerPath(s, 0));
		}
		
		Intent intent=new Intent(this,GallyImageActivity.class);
		intent.putExtra("URL", JSON.toJSONString(urllist));
		
		intent.putExtra("PT",postion);
		this.startActivity(intent);
		
	}
	
	/**
	 * Posts a type-4 request for this patient and chat id to service endpoint 20. The JSON body is
	 * escaped with getEscString and the reply decoded with getEscDecString. On success a record
	 * string of 3 or more characters is handed to initMedical; a non-zero errcode shows nothing.
	 */
	public void getHealthLast(int hid,int chatid){

	       if(chatDialog==null)
		    chatDialog=new CustomProgressDialog(this);
	       
			GetHealth getheath=new GetHealth();
			getheath.setUser_id(Config.APP_USERID);
			getheath.setToken(Config.APP_TOKEN);
			getheath.setType(4);
			getheath.setPatient_id(clientid);
			getheath.setChat_id(chatid);
			
			RequestParams params=new RequestParams();
			try {

				params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(getheath))));
			} catch (UnsupportedEncodingException e) {

				// If the body cannot be encoded, the exception is only printed and the request is
				// still sent without that body.
				e.printStackTrace();
			}
			HttpUtils http=new HttpUtils();
			
			http.send(HttpRequest.HttpMethod.POST,AppJsonCmdTransfer.getWebSite(20), params,
					true, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException error, String msg) {

							chatDialog.dismiss();
							CommonUtils.TostMessage(ClientHealthDetail.this,
									"获取失败 请检查网络连接后重试");

						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							
							chatDialog.dismiss();
							LogUtil.i("get health", arg0.result);
							BaseError berror = JSON.parseObject(CommonUtils.getEscDecString(arg0.result),
									BaseError.class);

							if (berror.getErrcode() == 0) {

								if (!CommonUtils.stringIsNullOrEmpty(berror
										.getResponse())
										&& berror.getResponse().length() >= 3) {

									initMedical(berror.getResponse());
								}
							} 
							
							
						}
					});
			//病历加载
			chatDialog.show();

			
	}
	
	/**
	 * Incremental chat sync. The newest local summary and detail times are sent as begin dates, so
	 * the server returns only newer rows. Each returned row is inserted locally, then the chat for
	 * hp's chat id is looked up again; it opens if found and a toast is shown if it is still
	 * missing.
	 */
	void updateChatRecorder(){
		   
	     if(dbPT==null)
	        dbPT=new ChatPTAnswer(this);
	   
	     if(dbPTDetail==null)
		    dbPTDetail=new ChatPTAnswerDetail(this);
	  
   
       if(chatDialog==null)
        chatDialog=new CustomProgressDialog(this);
       
       
	   // These timestamps come from whatever rows are stored locally and set where the sync starts
	   // from.
	   long lastmsg = dbPT.getLastTime();
       long last_detail = dbPTDetail.getLastTime();
       
        ChatSyncBean request=new ChatSyncBean();
        request.setSummary_begin_date(lastmsg);
        request.setDetail_begin_date(last_detail);
        request.setUser_id(Config.APP_USERID);
        request.setToken(Config.APP_TOKEN);
        
        RequestParams params=new RequestParams();
        try {
    	
    	params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(request))));
      
        } catch (UnsupportedEncodingException e) {
       
    	   e.printStackTrace();
        }
        
        HttpUtils http=new HttpUtils();
        
        http.send(HttpRequest.HttpMethod.POST,AppJsonCmdTransfer.getWebSite(53),params, true, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				chatDialog.dismiss();
				CommonUtils.TostMessage(ClientHealthDetail.this, "查看失败 请检查网络链接");
				
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				//图文聊
				chatDialog.dismiss();
				
				BaseError error=JSON.parseObject(CommonUtils.getEscDecString(arg0.result),BaseError.class);
				// A non-zero errcode shows the server's errmsg and skips the sync and the chat
				// lookup.
				if(error.getErrcode()!=0){
					
					CommonUtils.TostMessage(ClientHealthDetail.this,error.getErrmsg());
					
				}else {
					
					if (error.getResponse().length() >= 3) {
						
						JSONObject chatJson=JSON.parseObject(error.getResponse());
						
						List<PicAnswer> paList=null;
						List<PicAnswerDetail> padList=null;
						
						
						String summary=chatJson.getString("summary_list");
						String detail=chatJson.getString("detail_list");
						
						// Lists of 3 characters or fewer, such as "[]", are treated as empty and
						// stay null.
						if(summary.length()>3)
							paList=JSON.parseArray(summary, PicAnswer.class);
						
						if(detail.length()>3)
							padList=JSON.parseArray(detail,PicAnswerDetail.class);
						
						if(paList!=null&&paList.size()>0){
							for(PicAnswer pa:paList)
								dbPT.InsertPTAnswer(pa);
						}
						
						if(padList!=null&&padList.size()>0){
							for(PicAnswerDetail pd:padList)
								dbPTDetail.InsertPTDetail(pd);
						}
						//插入完成刷新 图文
			   			
						PicAnswer chatAnswer=dbPT.getChat( hp.getChat_id());
	     				if(chatAnswer!=null){
			   				
			   				Intent intent=new Intent(ClientHealthDetail.this,SfClientChat.class);
			   				intent.putExtra("CHATID",chatAnswer.getChat_id());
			   				intent.putExtra("CHATSTATUS",chatAnswer.getChat_status());
			   				intent.putExtra("EXTSTATUS", chatAnswer.getExt_status());
			   				
			   				intent.putExtra("PATID",clientid);
			   				
			   				startActivity(intent);
			   				
			   				
			   				
			   			}else {
			   				
                            CommonUtils.TostMessage(ClientHealthDetail.this,"获取数据失败  请稍后重试");
			   				
			   			}
						
						
						
						
						
					}
						
				} 
				
				
			}
		});
	  
     chatDialog.show();
	    
}


	
}
