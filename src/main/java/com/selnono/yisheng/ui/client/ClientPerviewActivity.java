/*
 * Shows one client's profile, taking the client ID from the intent and the cached record from
 * MDApplication. The screen fills the name or tag, age, sex icon, avatar, follow-up price, group
 * name and remark. When the record is missing or its status is 2, it hands off to
 * ClientPerview_Notall and closes. Child screens are opened with request codes 12, 13, 14 and 343,
 * and onActivityResult applies what they return. Price changes go out on an AppJsonNetComThread,
 * and group moves go out by HTTP POST. Each change is also written to the local DocGroup database
 * and to the in-memory record, so reopening the screen shows it.
 */
package com.selnono.yisheng.ui.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.my.my_myinfo_adapter;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.enums.GroupOperatorEnum;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BaseGet;
import com.selnono.yisheng.net.bean.group.GroupBean;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.contact.TeamManagerActivity;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.ui.suifangchat.SfClientPriceSetting;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ClientPerviewActivity extends BaseActivity{
     /**
      * Filled from the cached record, or from the server reply in GetClientJson; the click
      * handlers and onActivityResult read user_id and real_name from it.
      */
     ClientPerson clientperson;
	private ImageView imgsex;
	private DisplayImageOptions options;
	private my_myinfo_adapter myapdapter;
	BitmapUtils bitmapUtils;
	TextView  txtage,txtname;
	private Button clientHealth;
	/**
	 * Cached record from MDApplication. All click listeners are registered only when it is
	 * non-null, so the handlers in onActivityResult that use it rely on that.
	 */
	MDGroups  mdinfo;
	/**
	 * Created in InitView and re-created lazily before later database writes.
	 */
	DocGroup docgroup;
	private RelativeLayout rl_team_name;
	private TextView team_name_txt;
	private TextView  txtRealname,tvPicPrice_suifang;
	private RelativeLayout rlPrice_suifang;
	private RelativeLayout remark_totail;
	private Button send_msg;
	private TextView remark_name;
	private TextView remark_details;
	private AppJsonNetComThread netComThread;
	
	ImageView  imlogo,imh1,imh2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.client_information);
		InitView();
	}
	/**
	 * Copied from the cached record's status. Only 0 keeps the follow-up price row visible.
	 */
	int status  =1; //状态
	List<String>  md5 =new ArrayList<String>();
	private String tvaules[];
	int ActionType = 0;  //为0时点击发送消息会打开咨询页面
	private void InitView(){
		 imlogo =(ImageView)findViewById(R.id.client_info_logo);  
		 txtname =(TextView)findViewById(R.id.client_info_name);  
		 txtRealname =(TextView)findViewById(R.id.client_info_username_txt);
		 txtage =(TextView)findViewById(R.id.client_info_age);  
		 imgsex =(ImageView)findViewById(R.id.client_info_sex);
		 rl_team_name = (RelativeLayout) findViewById(R.id.rl_team_name);
		 team_name_txt = (TextView) findViewById(R.id.team_name_txt);
         rlPrice_suifang = (RelativeLayout) findViewById(R.id.rl_suifang_pictxt_price);
         tvPicPrice_suifang = (TextView) findViewById(R.id.pictxt_price_suifang_num);
		 // The default avatar is shown while loading, for an empty URI and on failure. Images are
		 // cached in memory and on disk and drawn with rounded corners of radius 100.
		 options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avatar)
		.showImageForEmptyUri(R.drawable.default_avatar)
		.showImageOnFail(R.drawable.default_avatar)
		.cacheInMemory(true).cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(100))
		.build();
		
		 Bundle  bundle  =getIntent().getExtras();
		
		// Bundle.getInt returns 0 when "ID" is absent.
		int clientid  = bundle.getInt("ID");
		
		ActionType = bundle.getInt("ActionType",0);
		mdinfo = MDApplication.getInstance().getPersonInfo(clientid, 1);
		// Status 2 or a missing record falls to the else branch at the end, which redirects to the
		// partial-info screen.
		if(mdinfo!=null && mdinfo.status!=2){
			clientperson  = (mdinfo==null)?null:mdinfo.clientPersion;
			//根据网络情况 信息的完整度  显示部分或者全部
			if(mdinfo==null){
				status =1;
				// 只向服务器请求当前人员的信息
				txtname.setText(clientperson.real_name);
				txtRealname.setText(clientperson.real_name);
				if(CommonUtils.stringIsNullOrEmpty(bundle.getString("CLIENTJSON"))){
					BaseGet baseget =new BaseGet();
					baseget.setSearch_id(clientid);
					baseget.setToken(Config.APP_TOKEN);
					baseget.setUser_id(Config.APP_USERID);
					GetClientJson(JSON.toJSONString(baseget));  //得到患者详细的信息
				}
			}else {
				//更新界面上面的信息
				status = mdinfo.status;
				clientperson  = mdinfo.clientPersion;
				txtRealname.setText(clientperson.real_name);
				// The user tag, when set, replaces the real name in the headline; the second text
				// view always shows the real name.
				if(!CommonUtils.stringIsNullOrEmpty(mdinfo.usertag) ){
					txtname.setText(mdinfo.usertag);
				     }else {
			    	txtname.setText(clientperson.real_name);
				}
				//初始化价钱
				if(mdinfo.sfprice == -1)
				{
					if(Config.DOC_PERSON.sf_price == 0)
					{
						tvPicPrice_suifang.setText("免费");
					}else
					{
					tvPicPrice_suifang.setText(Config.DOC_PERSON.sf_price+"元/次");
					}
				}else if(mdinfo.sfprice == 0)
				{
						tvPicPrice_suifang.setText("免费");
				}else
				{
				  tvPicPrice_suifang.setText(mdinfo.sfprice+"元/次");
				}
			}
			// Clients whose status is not 0 cannot have a follow-up price set from here.
			if(status!=0) //非直连的人
			{
				rlPrice_suifang.setVisibility(View.GONE);
			}
			
			 bitmapUtils = BitmapHelp.getBitmapUtils();
		     // RGB_565 uses two bytes per pixel for bitmaps loaded through this BitmapUtils.
		     bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		     if(clientperson!=null){
		     // Birthday is in seconds and is converted to milliseconds. The cast applies before
		     // the multiply, so the product is computed as a long; for example, 631152000 becomes
		     // 631152000000.
		     Date  date =new Date((long)clientperson.birthday*1000);
		     int age  = CommonUtils.getAge(date, new Date(System.currentTimeMillis()));
		     // Only sex 1 gets the boy icon; every other value gets the girl icon.
		     imgsex.setImageResource((clientperson.sex ==1)?R.drawable.boy_tag_white :R.drawable.girl_tag_white);
		     txtage.setText(age+"岁");
			 
			  if(!CommonUtils.stringIsNullOrEmpty(clientperson.logo)){
				 
				 ImageLoader.getInstance().displayImage(clientperson.logo, imlogo,options);
			      
			  }else {
				  String imgUrl=  "drawable://" + R.drawable.client_defualt_avar;
					ImageLoader.getInstance().displayImage(imgUrl, imlogo,options);
			}
		     }
			  imlogo.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(clientperson!=null && clientperson.logo!=null){
						// Swaps the thumbnail suffix for the full-size one; a URL without
						// "_thumb.jpg" passes through unchanged and opens as a one-item gallery at
						// index 0.
						String orgimge  =clientperson.logo.replace("_thumb.jpg", "_origin.jpg");
						 List<String>   logolist  =new ArrayList<String>();
						 logolist.add(orgimge);
						 StartGallyView(logolist,0);
					}
				}
			});
			  rlPrice_suifang.setOnClickListener(new OnClickListener() {
				    //点击进入随访图文页面  
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ClientPerviewActivity.this, SfClientPriceSetting.class);
						// The chosen price comes back in onActivityResult under request 343 as the
						// PRICESET extra.
						intent.putExtra("TYPE", 1);
						intent.putExtra("Alone", true);
						startActivityForResult(intent,343); //跳转到图文随访页面
					}
				});
						remark_name =(TextView)findViewById(R.id.remark_message_name);
						remark_details =(TextView)findViewById(R.id.remark_message_details);
						remark_totail =(RelativeLayout)findViewById(R.id.remark_message_totail);
						// The remark tag row is filled only when a tag exists.
						if(mdinfo!=null && !CommonUtils.stringIsNullOrEmpty(mdinfo.usertag))
						{
							//设置智能标签
							remark_name.setText(mdinfo.usertag);
							remark_name.setVisibility(View.VISIBLE);
						}
						docgroup = new DocGroup(this);
						// The remark text is read from the local database, keyed by client ID,
						// type 1 and the logged-in user.
						String userdesc =docgroup.getDesc(clientid, 1, Config.APP_USERID);
						if(!CommonUtils.stringIsNullOrEmpty(userdesc)){
							remark_details.setText(userdesc);
							remark_details.setVisibility(View.VISIBLE);
						}
						// The remark screen returns DESC and TAG, which are handled under request
						// 14.
						remark_totail.setOnClickListener(new OnClickListener() { //点击进入备注信息
							
							@Override
							public void onClick(View v) {
								Intent intent=new Intent(ClientPerviewActivity.this, ClientRemarkMessage.class);
								intent.putExtra("FID", clientid);
								intent.putExtra("CLIENTTYPE", 1);
								startActivityForResult(intent, 14);
							}
						});
		if(mdinfo != null){	
						// 修改分组名称为中文显示  ..
				if("我的随访".equals(mdinfo.groudp_name)){
					team_name_txt.setText("默认组");
				}else
				{
					team_name_txt.setText(mdinfo.groudp_name);
				}
		} 	
					rl_team_name.setOnClickListener(new OnClickListener() { 	//从这里跳转到 选择分组的页面
						@Override
						public void onClick(View v) {
							
							Intent intent=new Intent(ClientPerviewActivity.this, TeamManagerActivity.class);
							// The selected group name returns as GROUPNAME under request 13.
							intent.putExtra("ACTIONTYPE", 1);
							startActivityForResult(intent,13); //跳转到团队管理并且选择分组...
						}
					});
					send_msg = (Button) findViewById(R.id.rl_send_msg);
					send_msg.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// With ActionType 0 the consult page opens first. In every case this
							// screen then finishes.
							if(ActionType==0){
							Intent intent  =new Intent(ClientPerviewActivity.this, ClientConsultActivity.class);
							intent.putExtra("ID",clientid );
							
							startActivity(intent);
							}
							ClientPerviewActivity.this.finish();
						}
					});
					clientHealth = (Button)findViewById(R.id.rl_client_health_perview);
				clientHealth.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// auth_status 0 shows an alert whose confirmation (request 12) leads
							// to MySignEdit. Status 1 opens the health view, and any other status
							// does nothing.
							if(Config.DOC_PERSON.auth_status == 0){
								Intent intent=new Intent(ClientPerviewActivity.this, AlertDialog.class);
								intent.putExtra("cancel", true);
								intent.putExtra("titleIsCancel", true);
								intent.putExtra("msg", "您是未认证医生，请进行实名医师认证");
								startActivityForResult(intent, 12);
							}else if (Config.DOC_PERSON.auth_status == 1) {
								Intent intent2 = new Intent(ClientPerviewActivity.this,ClientHealthPerview.class);
								intent2.putExtra("ID", clientperson.user_id);
								intent2.putExtra("NAME", clientperson.real_name);
								startActivity(intent2);
							}

								}
								});
		}else{
			// Finishing here keeps Back from returning to an empty profile.
			Intent intent  =new Intent(this, ClientPerview_Notall.class);
			intent.putExtra("ID", clientid);
			startActivity(intent);
			finish();
		}
					
	}
	 /**
	  * The URL list is passed as a JSON array string, with PT as the starting index.
	  */
	 void StartGallyView(List<String>  md5list ,int postion){
			Intent  intent =new Intent(this, GallyImageActivity.class);
			intent.putExtra("URL",JSON.toJSONString(md5list) );
			intent.putExtra("PT",postion);
			startActivity(intent);
	}
	/**
	 * Posts the escaped JSON to endpoint 18. The reply is unescaped and parsed as a BaseError. A
	 * non-zero errcode is toasted; otherwise a response string of at least 3 characters is parsed
	 * as ClientPerson and the header views are refilled.
	 */
	public  void   GetClientJson(String jsonstr){
		final CustomProgressDialog  progDialog  =new CustomProgressDialog(this);
		RequestParams params  =new  RequestParams();
		try {
			params.setBodyEntity(new  StringEntity(CommonUtils.getEscString(jsonstr)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
		
		HttpUtils   http =new  HttpUtils();
		/**服务器上的编码格式*/
		http.configResponseTextCharset("UTF-8");
		  http.send(HttpMethod.POST,AppJsonCmdTransfer.getWebSite(18), params, true,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						progDialog.dismiss();
						CommonUtils.TostMessage(ClientPerviewActivity.this, msg);
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						progDialog.dismiss();
						BaseError client = JSON.parseObject(CommonUtils.getEscDecString(response.result), BaseError.class);
								if( client.getErrcode()!=0){
									progDialog.dismiss();
									CommonUtils.TostMessage(ClientPerviewActivity.this, client.getErrmsg());
									
								}else{
					       // 得到对象之后 ...
						if( client.getResponse()!=null &&  client.getResponse().length()>=3){
							 clientperson   =JSON.parseObject(client.getResponse(), ClientPerson.class);
						 	  if(clientperson!=null){
							     Date  date =new Date((long)clientperson.birthday*1000);
							     int age  = CommonUtils.getAge(date, new Date(System.currentTimeMillis()));
							     imgsex.setImageResource((clientperson.sex ==1)?R.drawable.boy_tag_white :R.drawable.girl_tag_white);
							     txtage.setText(age+"岁");
								 ImageLoader.getInstance().displayImage(clientperson.logo, imlogo, options);
								 txtname.setText(clientperson.real_name);
								 txtRealname.setText(clientperson.real_name);
						 	  }
						 }
					  }
				}
		});
			 // The dialog is shown after the request is handed off; both callbacks dismiss it.
			 progDialog.show();
	}
	
	/**
	 * Sends a fire-and-forget command on a background thread with a null handler, so no reply
	 * reaches this screen. Command 34 is used for the price setting.
	 */
	private void PostMsg(String  poststring ,int cmmand){
		netComThread  = new AppJsonNetComThread(null);
		netComThread.setCmdIndex(cmmand);
		netComThread.SetJsonStr(poststring);
		netComThread.start();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled; cancelled child screens leave the view unchanged.
		if(resultCode == RESULT_OK){
			if (requestCode == 12) {
			   Intent intent  = new Intent(this,MySignEdit.class);
               startActivity(intent);
                  }
			else if(requestCode == 343)
			{ //设置图文随访价格
				// Without a network connection, the method returns before the label, server or
				// database is touched.
				if(!CommonUtils.isNetWorkConnected(this)){
					CommonUtils.TostMessage(this, "当前网络不可用  请检查网络连接");
					return;
				}
				String settvalue ="";
				// PRICESET is either "baseprice", which maps to -1 and the doctor default, or an
				// integer string. For example, "25" gives price 25 and the label "25元/次". An empty
				// value only sets the label to "未设置".
				if(!CommonUtils.stringIsNullOrEmpty((settvalue = data.getStringExtra("PRICESET")))){
					//更新到数据库 
					try{
					int price =0;
					if("baseprice".equals(settvalue)){
						price = -1;
						if(Config.DOC_PERSON.sf_price ==0)
						{
							tvPicPrice_suifang.setText("免费");
						}else
						{
						tvPicPrice_suifang.setText(Config.DOC_PERSON.sf_price+"元/次");
						}
					}else
					{
					// A non-numeric value throws here. The catch below then skips the post and the
					// database update, and the label is left as it was.
					price  = Integer.parseInt(settvalue);
					if(price == 0)
					{
						tvPicPrice_suifang.setText("免费");
					}else
					{
					  tvPicPrice_suifang.setText(settvalue+"元/次");
					}
					}
					// The request carries the follow-up price setting type, the patient's user_id
					// and the price, including -1 for the default.
					TeleServiceBean  serviceSet  =new TeleServiceBean();
					serviceSet.setSetting_type(TelSettingEnum.TYPE_CHAT_SUIFANGPRICE.getIndex());
					serviceSet.setToken(Config.APP_TOKEN);
					serviceSet.setUser_id(Config.APP_USERID);
					 Map<String,Object>  map =new HashMap<String, Object>();
					 map.put("patient_id", clientperson.user_id);
					 map.put("price", price);
					 serviceSet.setParam(map);
					 PostMsg(JSON.toJSONString(serviceSet),34 );
					  /**更新到数据*/
					 if(docgroup ==null)
							{
								docgroup  =new DocGroup(this);
							}
							// The local database and the cached record are updated immediately,
							// without waiting for the server, because PostMsg returns no result.
							docgroup.updateClientUserPrice(price, clientperson.user_id, Config.APP_USERID);
							if(mdinfo != null ){
								mdinfo.sfprice = price;
							}
					}catch(NumberFormatException e){
						
					}
				}else
				{
					tvPicPrice_suifang.setText("未设置");
				}
			}
			else if (requestCode == 13) {
				
			//跳转到设置分组之后的信息 
				if(data!=null){
				String newgroupString  =data.getStringExtra("GROUPNAME");
				// A move request is sent only when the group actually changes.
				if(!mdinfo.groudp_name.equals(newgroupString))
				{
					GroupBean  gb =new GroupBean();
					gb.setType_id(1);
					gb.setUser_id(Config.APP_USERID);
					gb.setOwner_id(Config.APP_USERID);
					// The move uses the friend_id from the cached record, type 1 and the
					// move-member action code.
					gb.setFriend_id(mdinfo.friend_id);
					gb.setAction_id(GroupOperatorEnum.GROUP_ACTION_CODE_MOVE_MEMBER.getIndex());
					gb.setToken(Config.APP_TOKEN);
					gb.setGroup_name(newgroupString);
					PostGroupJson2(gb);
				}
				}
			}
			else if (requestCode == 14) {
				if (data!=null) {
					String userdesc =data.getStringExtra("DESC");
					String usertag =data.getStringExtra("TAG");
					// The headline is reset to the real name first, then overridden by a non-empty
					// tag below.
					txtname.setText(clientperson.real_name);
					txtRealname.setText(clientperson.real_name);
					if(!CommonUtils.stringIsNullOrEmpty(userdesc)){
						remark_details.setText(userdesc);
						remark_details.setVisibility(View.VISIBLE);
					}else 
					{
						// An empty description or tag hides its row rather than leaving stale
						// text.
						remark_details.setVisibility(View.GONE);
					}
					if(!CommonUtils.stringIsNullOrEmpty(usertag)){
						remark_name.setText(usertag);
						remark_name.setVisibility(View.VISIBLE);
						txtname.setText(usertag);
					}else 
					{
						remark_name.setText(usertag);
						remark_name.setVisibility(View.GONE);
					}
					
				}
			}
		}
	}
	 /**
	  * Posts the UTF-8 JSON group move to endpoint 10. On success it updates the group label, the
	  * local database and the application cache, and sets Config.UserListChange. On failure it
	  * only shows a toast.
	  */
	 void PostGroupJson2(final GroupBean gbBean){
			RequestParams   params  =new RequestParams();
			try {
				params.setBodyEntity(new  StringEntity( CommonUtils.getEscString(JSON.toJSONString(gbBean)),"UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		    HttpUtils  http  =new HttpUtils();
		    http.send(HttpMethod.POST,AppJsonCmdTransfer.getWebSite(10),
		    		params, true,new RequestCallBack<String>() {

				@Override
				public void onFailure(HttpException error, String msg) {
					CommonUtils.TostMessage(ClientPerviewActivity.this, "请求失败,请检查网络连接");
				}

				@Override
				public void onSuccess(ResponseInfo<String> response) {
					    LogUtil.i("addgroup", response.result);
						// The reply is unescaped and parsed the same way as in GetClientJson; only
						// errcode 0 counts as success.
						BaseError resultError = JSON.parseObject(CommonUtils.getEscDecString(response.result), BaseError.class);
						if(resultError.getErrcode()!=0){
							CommonUtils.TostMessage(ClientPerviewActivity.this,resultError.getErrmsg());
						}else
						{
							 // 添加成功..将这个组名称更新到数据库中吧
							
							//更新到界面
							if(mdinfo != null ){
								// 修改分组名称为中文显示  ..
								if("我的随访".equals(gbBean.getGroup_name())){
									team_name_txt.setText("默认组");
								}else
								{
									team_name_txt.setText(gbBean.getGroup_name());
								}
								
							}
							 /**更新到数据*/
					        if(docgroup ==null)
					        {
						        docgroup  =new DocGroup(ClientPerviewActivity.this);
					        }
					        // The database and the application cache are both keyed by the
					        // record's main_id, so they stay in step with the label.
					        docgroup.updateGroupName(mdinfo.main_id, gbBean.getGroup_name());
					        MDApplication.getInstance().UpdateGroupName(mdinfo.main_id, gbBean.getGroup_name());
					        Config.UserListChange  = true;
						}
				}
			});
		    
		}
}
