/*
 * Shows one patient's profile to the doctor and acts on it. The patient comes from the app's
 * cached group list, from a CLIENTJSON extra, or from a POST request, and fills the labels. status
 * decides what the main button does: 0 opens chat, anything else asks to add the patient for
 * follow-up, which returns through onActivityResult code 123 into PostGroupJson. The remark tag
 * and follow-up price are edited here, sent with PostMsg, and mirrored into DocGroup and mdinfo.
 * Callbacks share clientperson, mdinfo and docgroup, so clientperson must be loaded before most
 * buttons do anything.
 */
package com.selnono.yisheng.ui.contact.client;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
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
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BaseGet;
import com.selnono.yisheng.net.bean.BasePostBean;
import com.selnono.yisheng.net.bean.send_invite;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.ui.my.MySignEdit;
import com.selnono.yisheng.ui.suifangchat.SfClientPriceSetting;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ClientPerview extends BaseActivity  {
	ImageView imlogo,imgsex,imh1,imh2;
	TextView txtname,txtnameTag,txtage,txtprofession,txtads,txtboold,txtallery;
	BitmapUtils bitmapUtils;
	ClientPerson clientperson;
	DocGroup docgroup;
	Button btAllery;
	ImageButton btnEditTag;
	/**
	 * 0 means the patient is already a follow-up contact, so chat, more settings and the price row
	 * show; any other value shows only the add-as-follow-up path. It starts at 1 so a patient
	 * missing from the cache gets that path.
	 */
	int status=1;
	/**
	 * Cached group entry for this patient, or null when the lookup in onCreate finds none; the tag
	 * and price handlers read and update it.
	 */
	MDGroups mdinfo;
	List<String> md5 = new ArrayList<String>();
	/**
     * 随访价格
     */
    private RelativeLayout rlPrice_suifang;
    private TextView tvPicPrice_suifang;
    
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.client_information);
		
		imlogo = (ImageView)findViewById(R.id.client_info_logo);
		txtname = (TextView)findViewById(R.id.client_info_name);
		txtnameTag = (TextView)findViewById(R.id.tv_client_info_usertag);
		
		imgsex = (ImageView)findViewById(R.id.client_info_sex);
		txtprofession = (TextView)findViewById(R.id.client_info_pfvalue);
		txtads = (TextView)findViewById(R.id.client_info_adsvalue);
		txtboold = (TextView)findViewById(R.id.client_info_bloodvalue);
		txtallery = (TextView)findViewById(R.id.client_info_ayvalue);
		txtage = (TextView)findViewById(R.id.client_info_age);
		btAllery = (Button)findViewById(R.id.client_info_healthview);
		
		btnEditTag = (ImageButton)findViewById(R.id.client_info_usertag);
		
		btnTalk = (Button)findViewById(R.id.client_info_btntalk);
		
		ImageView more_setting = (ImageView)findViewById(R.id.client_info_moresetting);
		
		rlPrice_suifang = (RelativeLayout)findViewById(R.id.rl_suifang_pictxt_price);
		tvPicPrice_suifang = (TextView)findViewById(R.id.pictxt_price_suifang_num);
		
		// The launching intent must carry extras with an ID, since getExtras() is used without a
		// null check.
		Bundle b = getIntent().getExtras();
		int clientid = b.getInt("ID");
		// A null result is taken as the patient not being in the doctor's groups, so tag editing
		// is hidden and the profile comes from the intent or the server.
		mdinfo = MDApplication.getInstance().getPersonInfo(clientid,1);
		if(mdinfo == null){
			status = 1;
			btnEditTag.setVisibility(View.GONE);
			String clientjson = b.getString("CLIENTJSON");
			// With no CLIENTJSON extra, the profile is fetched asynchronously and the labels below
			// stay empty until GetClientJson's callback fills them.
			if(CommonUtils.stringIsNullOrEmpty(clientjson)){
				BaseGet baseget = new BaseGet();
				baseget.setSearch_id(clientid);
				baseget.setToken(Config.APP_TOKEN);
				baseget.setUser_id(Config.APP_USERID);
				GetClientJson(JSON.toJSONString(baseget));
			}else {
				clientperson=JSON.parseObject(clientjson,ClientPerson.class);
				txtname.setText(clientperson .real_name);
			}
		}else{
			status = mdinfo.status;
			clientperson = mdinfo.clientPersion;
			txtname.setText(clientperson .real_name);
			
			if(!CommonUtils.stringIsNullOrEmpty(mdinfo.usertag)){
				txtnameTag.setText(mdinfo.usertag);
				btnEditTag.setVisibility(View.GONE);
				txtnameTag.setVisibility(View.VISIBLE);
			}else{
				btnEditTag.setVisibility(View.VISIBLE);
				txtnameTag.setVisibility(View.GONE);
			}
			
			// sfprice -1 means no per-patient price, so the doctor's default is shown. For
			// example, sfprice -1 with a default of 20 shows "20元/次", and sfprice 0 shows "免费".
			if(mdinfo.sfprice == -1){
				if( Config.DOC_PERSON.sf_price == 0){
					tvPicPrice_suifang.setText("免费");
				}else{
					tvPicPrice_suifang.setText(Config.DOC_PERSON.sf_price+"元/次");
				}
			}else {
				if(mdinfo.sfprice == 0){
					tvPicPrice_suifang.setText("免费");
				}else{
					tvPicPrice_suifang.setText(mdinfo.sfprice+"元/次");
				}
			}
		}
		
		if(status == 0){//交流
			btnTalk.setText("交流");
		}else{
			btnTalk.setText("随访TA");
			more_setting.setVisibility(View.GONE);
			rlPrice_suifang.setVisibility(View.GONE);
		}
		
		bitmapUtils = BitmapHelp.getBitmapUtils();
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, halving memory for decoded
		// avatars at the cost of alpha.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		if(clientperson!=null){
			// birthday is in seconds; the 1000L factor makes the multiplication long so it can't
			// overflow int. For example, 631152000 becomes 631152000000 ms.
			Date date = new Date(clientperson.birthday * 1000L);
			int age = CommonUtils.getAge(date, new Date(System.currentTimeMillis())) ;
			imgsex.setImageResource(clientperson .sex==1? R.drawable.my_qrcode_boy:R.drawable.my_qrcode_girl);
			txtage.setText(age+"岁");
			txtprofession.setText(clientperson .trade);
			txtads.setText(clientperson .province+clientperson .city+clientperson .street);
			txtboold.setText(clientperson .blood_type);
			txtallery.setText(clientperson .allergies);
			if(!CommonUtils.stringIsNullOrEmpty(clientperson.logo)){
				bitmapUtils.display(imlogo,  clientperson.logo);
			}
		}
		imlogo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(clientperson!=null && clientperson.logo!=null){
					// Opens the full-size image by swapping the suffix, e.g. "x_thumb.jpg" becomes
					// "x_origin.jpg". A URL without that suffix is passed unchanged.
					String orgimge = clientperson.logo.replace("_thumb.jpg", "_origin.jpg");
					List<String> logolist= new ArrayList<String>();
					logolist.add(orgimge);
			        StartGallyView(logolist,0);
				}
			}
		});
		
		btnTalk.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The chat peer id is the patient's user_id with a "pat_" prefix.
				if(status == 0){//单聊
					Intent intent = new Intent(ClientPerview.this, ChatActivity.class);
			        intent.putExtra("userId", "pat_"+clientperson.user_id);
			        startActivity(intent);
			        finish();
				}else{
					// auth_status 0 shows a prompt whose OK (code 12) leads to MySignEdit. Status
					// 1 asks for confirmation (code 123) before inviting. Any other status does
					// nothing.
					if(Config.DOC_PERSON.auth_status == 0){
						Intent intent = new Intent(ClientPerview.this, AlertDialog.class);
						intent.putExtra("cancel", true);
						intent.putExtra("titleIsCancel", true);
						intent.putExtra("msg","您是未认证医生，请进行实名医师认证");
						startActivityForResult(intent, 12);
					}else if(Config.DOC_PERSON.auth_status == 1 && clientperson!=null){
						Intent intent = new Intent(ClientPerview.this, AlertDialog.class);
						intent.putExtra("cancel", true);
						intent.putExtra("titleIsCancel", true);
						intent.putExtra("msg","您要将"+clientperson .real_name+"加入您的随访患者");
						startActivityForResult(intent, 123);
					}
				}
			}
		});
		
		btAllery.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Same auth gate as the talk button; only an authenticated doctor with a loaded
				// patient reaches the health view.
				if(Config.DOC_PERSON.auth_status == 0){
					Intent intent = new Intent(ClientPerview.this, AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", true);
					intent.putExtra("msg","您是未认证医生，请进行实名医师认证");
					startActivityForResult(intent, 12);
				}else if(Config.DOC_PERSON.auth_status == 1 && clientperson!=null){
					final Intent intent = new Intent(ClientPerview.this, ClientHealthPerview.class);
					intent.putExtra("ID",clientperson.user_id);
					intent.putExtra("NAME",clientperson.real_name);
					startActivity(intent);
				}
			}
		});
		
		btnEditTag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// UpdateUserTag dereferences mdinfo, so tag editing does nothing for patients not
				// in the cache.
				if(mdinfo!=null){
					UpdateUserTag();
				}
			}
		});
		
		txtnameTag.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mdinfo!=null && !CommonUtils.stringIsNullOrEmpty(mdinfo.usertag)){
					UpdateUserTag();
				}
			}
		});
		
		rlPrice_suifang.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// TYPE 1 is passed to the price screen; its PRICESET result comes back under code
				// 343.
				Intent intent = new Intent(ClientPerview.this, SfClientPriceSetting.class);
				intent.putExtra("TYPE", 1);
				startActivityForResult(intent, 343);
			}
		});
		
		more_setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clientperson!=null){
					// Request code 11 makes onActivityResult redraw the tag from mdinfo when this
					// screen returns OK.
					Intent in = new Intent(ClientPerview.this, ClientMoreSetting.class);
					in.putExtra("ID", clientperson.user_id);
					startActivityForResult(in, 11);
				}
			}
		});
	}
	
	 /**
	  * The gallery receives the URL list as a JSON string plus the index of the image to open
	  * first.
	  */
	 void StartGallyView(List<String> md5list, int postion) {
	        Intent it = new Intent(ClientPerview.this,GallyImageActivity.class);
	        it.putExtra("URL", JSON.toJSONString(md5list));
	        it.putExtra("PT", postion);
	        startActivity(it);  	
	 }
	 //将json 值传入后台服务器
	 void PostGroupJson(String jsonstr){
		 // Sends the follow-up invite to endpoint 15. On errcode 0 it reads main_id from the
		 // response, inserts a "我的随访" group row for the patient, and updates or appends the
		 // in-memory entry. It then flags the user list as changed and closes the screen. For
		 // example, a response containing {"main_id":57} stores 57 both in the database row and in
		 // the new MDGroups.
		 final ProgressDialog pd = new ProgressDialog(this);
	     pd.setMessage("正在添加...");
	     pd.show();
	      RequestParams params = new RequestParams();
	      try {
			// The body is escaped with getEscString and the reply decoded with getEscDecString, so
			// both ends of the exchange use the same encoding pair.
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(jsonstr)));
	      } catch (UnsupportedEncodingException e) {
	   			e.printStackTrace();
	      }
	      HttpUtils http = new HttpUtils();
	      http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(15), params, true, new RequestCallBack<String>() {
	      	@Override
	      	public void onFailure(HttpException arg0, String arg1) {
	      		pd.dismiss();
	      		CommonUtils.TostMessage(ClientPerview.this, arg1);
	      	}
	      	@Override
	      	public void onSuccess(ResponseInfo<String> resultbean) {
	      		pd.dismiss();
	      		LogUtil.i("add friend", resultbean.result);
	      		BaseError baseError = JSON.parseObject(CommonUtils.getEscDecString(resultbean.result), BaseError.class);
	      		// Only errcode 0 counts as success; any other code just shows errmsg, and the
	      		// screen stays open.
	      		if(baseError.getErrcode()==0){
	      			if(docgroup==null)
	      				docgroup = new DocGroup(ClientPerview.this);
	      			JSONObject obis =JSONObject.parseObject(baseError.getResponse());
	      			int main_id = obis.getIntValue("main_id");
	      			docgroup .InsertGroup(main_id, Config.APP_USERID, clientperson.user_id, 1, 
	      					"我的随访",JSON.toJSONString(clientperson),docgroup.getLastTime(),0);
	      			// An existing cached entry is refreshed with status 0 instead of being
	      			// appended again, so the group list doesn't get a duplicate for the same
	      			// patient.
	      			if(MDApplication.getInstance().IsExistUser(clientperson.user_id,1)){
	      				MDApplication.getInstance().getUpdatePersonInfo(clientperson.user_id,1,0);
	      			}else{
	      				MDGroups mgroup  = new MDGroups();
	      				mgroup.main_id = main_id;
	      				mgroup.clientPersion = clientperson;
	      				mgroup.friend_id = clientperson.user_id;
	      				mgroup.groudp_name ="";
	      				mgroup.type_id = 1;
	      				mgroup.status = 0;
	      				mgroup.groudp_name = "我的随访";
	      				MDApplication.getInstance().getGropList().add(mgroup);
	      			}
	      			// Raised so code reading Config.UserListChange knows the cached group list
	      			// changed.
	      			Config.UserListChange=true;
	      			finish();
	      		}else{
	      			CommonUtils.TostMessage(ClientPerview.this, baseError.getErrmsg());
	      		}
	      	}
	      });
	 }
	 
	 public void GetClientJson(String jsonstr){
			// Fetches the patient profile from endpoint 18 with a UTF-8 response charset, then
			// fills the same labels onCreate fills for a cached patient.
			final ProgressDialog progDialog = new ProgressDialog(this);
			RequestParams param = new RequestParams();
		    try {
		    	param.setBodyEntity(new StringEntity(CommonUtils.getEscString(jsonstr)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpUtils http = new HttpUtils();
			http.configResponseTextCharset("UTF-8");
		    http.send(HttpRequest.HttpMethod.POST,AppJsonCmdTransfer.getWebSite(18),param,true,
			new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					progDialog.dismiss();
					CommonUtils.TostMessage(ClientPerview.this , arg1);
				}
				@Override
				public void onSuccess(ResponseInfo<String> resultbean) {
					progDialog.dismiss();
					BaseError client = JSON.parseObject(CommonUtils.getEscDecString(resultbean.result),BaseError.class);
					if(client.getErrcode()!=0){
						progDialog.dismiss();
						CommonUtils.TostMessage(ClientPerview.this, client.getErrmsg());
					}else{
						// Responses shorter than three characters, such as "{}" or "[]", are
						// treated as no profile, and the labels stay empty.
						if(client.getResponse()!=null && client.getResponse().length()>=3){
							clientperson = JSON.parseObject( client.getResponse(),ClientPerson.class);
							if(clientperson!=null){
								Date date = new Date(clientperson.birthday * 1000L);
								int age = CommonUtils.getAge(date, new Date(System.currentTimeMillis())) ;
								imgsex .setImageResource(clientperson .sex==1? R.drawable.my_qrcode_boy:R.drawable.my_qrcode_girl);
								txtage.setText(age+"岁");
								txtprofession.setText(clientperson .trade);
								txtads.setText(clientperson .province+clientperson .city+clientperson .street);
								txtboold.setText(clientperson .blood_type);
								txtallery.setText(clientperson .allergies);
								bitmapUtils.display(imlogo, clientperson.logo);
								txtname.setText(clientperson .real_name);
							}
						}
					}
				  }
			});   
			 // The dialog is shown after the request is queued; whichever callback runs dismisses
			 // it.
			 progDialog.show();
	 }    
	 	/**
	 	 * Sends a command on a new AppJsonNetComThread created with a null argument and does not
	 	 * wait for it. Command 23 carries the remark and 34 the price, and neither caller checks a
	 	 * reply.
	 	 */
	 	private void PostMsg(String poststring,int cmmand){
	    	netComThread = new AppJsonNetComThread(null);
			netComThread .setCmdIndex(cmmand);
			netComThread .SetJsonStr(poststring);
			netComThread .start();
	    }
	 	
		private AppJsonNetComThread netComThread;
	    private Button btnTalk;
	    /**
	     * Edits the patient's remark only when a network is available. The entered text is sent to
	     * the server, shown on screen, stored in DocGroup and pushed into the application cache,
	     * whose returned entry replaces mdinfo.
	     */
	    void UpdateUserTag(){
			if(!CommonUtils.isNetWorkConnected(this)){
				CommonUtils.TostMessage(this, "当前网络不可用  请检查网络连接");
				return;
			}
			final EditText edsign = new EditText(this);
			edsign .setSingleLine(true);
			edsign.setText(mdinfo.usertag);
			CharSequence text = edsign.getText();      
			Spannable spanText = (Spannable) text;    
			// Places the cursor after the prefilled tag so typing appends to it.
			Selection.setSelection(spanText, spanText.length());
			// LengthFilter(6) caps the remark at six characters; longer input or paste is cut off.
			InputFilter[] typeFilter = new InputFilter[]{new InputFilter.LengthFilter(6)};
			edsign .setFilters(typeFilter);
			 new android.app.AlertDialog.Builder(this)  
		      .setTitle("备注")
		       .setIcon(android.R.drawable.ic_dialog_info)  
		       .setView(edsign)
		      .setNegativeButton("确定", new DialogInterface.OnClickListener() {  
		          // The save action sits on the negative-button slot labelled "确定"; the positive
		          // slot, labelled "取消", only closes the dialog.
		          public void onClick(DialogInterface dialog, int which) {
		        	  String sing = edsign.getText().toString();
		        	  remarks marks = new remarks();
		        	  marks.setToken(Config.APP_TOKEN);
		        	  marks.setUser_id(Config.APP_USERID);
		        	  marks.setFriend_id(mdinfo.friend_id);
		        	  marks.setType_id(1);
		        	  marks.setUser_tag(sing);
		        	  // Local display and storage are updated right after queuing the send,
		        	  // whatever the server later answers. An empty remark hides the label and
		        	  // shows the edit button again.
		        	  PostMsg(JSON.toJSONString(marks), 23);
		        	  if(CommonUtils.stringIsNullOrEmpty(sing)){
		        		  btnEditTag.setVisibility(View.VISIBLE);
		        		  txtnameTag.setVisibility(View.GONE);
		        	  }else{
		        		  txtnameTag.setText(sing);
		        		  txtnameTag.setVisibility(View.VISIBLE);
		        		  btnEditTag.setVisibility(View.GONE);
		        	  }
		        	  if(docgroup==null)
		        		  docgroup = new DocGroup(ClientPerview.this);
		        	  docgroup .UpdateReMarks(sing,clientperson.user_id,1,Config.APP_USERID);
		        	  mdinfo = MDApplication.getInstance().getUpdatePersonTag(clientperson.user_id,1,sing);
		        	  Config.UserListChange = true;
		          }  
		      })  
		       .setPositiveButton("取消", null)
		       .show();
		}
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    	super.onActivityResult(requestCode, resultCode, data);
			// Only RESULT_OK results are acted on; cancelled child screens change nothing.
			if(resultCode==RESULT_OK){
				if(requestCode == 11){
					// mdinfo is re-read rather than replaced, so this shows whatever usertag the
					// shared entry holds on return. This branch assumes mdinfo is non-null, which
					// holds when more settings was reachable (status 0).
					if(!CommonUtils.stringIsNullOrEmpty(mdinfo.usertag)){
						txtnameTag.setText(mdinfo.usertag);
						txtnameTag.setVisibility(View.VISIBLE);
						btnEditTag.setVisibility(View.GONE);
					}else{
						txtnameTag.setVisibility(View.GONE);
						btnEditTag.setVisibility(View.VISIBLE);
					}
				}else if(requestCode == 12){
					Intent intent = new Intent(ClientPerview.this, MySignEdit.class);
					startActivity(intent);
				}else if(requestCode == 123){
						// create_time is in seconds, and the ids carry "pat_" and "doc_" prefixes
						// like the chat id. Type 3 is the invite kind posted to PostGroupJson.
						send_invite msgInvite = new send_invite();
						msgInvite.setCreate_time(System.currentTimeMillis()/1000);
						msgInvite.setRecv_id("pat_"+clientperson.user_id);
						msgInvite.setSend_id("doc_"+Config.APP_USERID);
						msgInvite.setToken(Config.APP_TOKEN);
						msgInvite.setType(3);
						PostGroupJson(JSON.toJSONString(msgInvite));
				}else if(requestCode == 343){
					// When offline, the returned price is dropped and the label keeps its old
					// text.
					if(!CommonUtils.isNetWorkConnected(this)){
						CommonUtils.TostMessage(this, "当前网络不可用  请检查网络连接");
						return;
					}
					// An empty PRICESET shows "未设置" and sends nothing. A number updates the label,
					// the server, DocGroup and mdinfo. Non-numeric text throws
					// NumberFormatException before any of these, so nothing changes. For example,
					// "15" shows "15元/次" and sends price 15.
					String setString = data.getStringExtra("PRICESET");
					if(CommonUtils.stringIsNullOrEmpty(setString)){
						tvPicPrice_suifang.setText("未设置");
					}else{
						try {
							int price = Integer.parseInt(setString);
							if(price == 0){
								tvPicPrice_suifang.setText("免费");
							}else{
								tvPicPrice_suifang.setText(setString+"元/次");
							}
							TeleServiceBean serviceSet = new TeleServiceBean();
							serviceSet.setSetting_type(TelSettingEnum.TYPE_CHAT_SUIFANGPRICE.getIndex());
							serviceSet.setToken(Config.APP_TOKEN);
							serviceSet.setUser_id(Config.APP_USERID);
							// The server expects the patient id and the integer price inside
							// param, alongside the setting type for the follow-up chat price.
							Map<String, Object> paramMap = new HashMap<String, Object>();
							paramMap.put("patient_id", clientperson.user_id);
							paramMap.put("price", price);
							serviceSet.setParam(paramMap );
							PostMsg(JSON.toJSONString(serviceSet), 34);
							if(docgroup==null){
								docgroup = new DocGroup(this);
							}
							docgroup.updateClientUserPrice(price,clientperson.user_id,Config.APP_USERID);
							if(mdinfo != null){
								mdinfo .sfprice = price;
							}
						} catch (NumberFormatException e) {
						}
					}
				}
			}
	    }
	    
	    /**
	     * Request body for command 23. It adds friend_id, type_id and user_tag to the token and
	     * user_id fields that UpdateUserTag sets on BasePostBean, and fastjson reads all of them
	     * through the getters.
	     */
	    class remarks extends BasePostBean{
			private int friend_id;
			private int type_id;
			private String user_tag;
			public int getFriend_id() {
				return friend_id;
			}
			public void setFriend_id(int friend_id) {
				this.friend_id = friend_id;
			}
			public int getType_id() {
				return type_id;
			}
			public void setType_id(int type_id) {
				this.type_id = type_id;
			}
			public String getUser_tag() {
				return user_tag;
			}
			public void setUser_tag(String user_tag) {
				this.user_tag = user_tag;
			}    
	    }
}
