/*
 * Shows a patient's profile and lets a doctor add that patient to the doctor's follow-up group.
 * The person comes from the in-memory cache (type 1); failing that, from the "CLIENTJSON" extra;
 * failing that, from the server through GetClientJson, which fills the same views when it answers.
 * Tapping the avatar opens the full-size image in a gallery. For a doctor whose auth_status is 1,
 * the add button asks for confirmation (request 123), and that OK builds an invite and posts it
 * through PostGroupJson. Other doctors get a prompt (request 12) whose OK opens MySignEdit.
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
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BaseGet;
import com.selnono.yisheng.net.bean.send_invite;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class ClientPerview_Notall extends BaseActivity {
	private TextView mClient_name,mClient_title,mClient_age;
	private ImageView mClient_avatar,mClient_sex;
	private BitmapUtils bitmapUtils;
	/**
	 * Null until one of the three sources supplies it; the click handlers guard against null
	 * before using it.
	 */
	private ClientPerson clientperson;
	private int clientid;
	protected DocGroup docgroup;
	private String clientjson;
	private Button mAdd_send;
	private MDGroups mdinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.client_information_notall);
		mClient_title = (TextView) findViewById(R.id.client_perview_notall_title);
		mClient_avatar = (ImageView) findViewById(R.id.client_perview_notall_avatar);
		mClient_name = (TextView) findViewById(R.id.client_perview_notall_name);
		mClient_sex = (ImageView) findViewById(R.id.client_perview_notall_sex);
		mClient_age = (TextView) findViewById(R.id.client_perview_notall_age);
		mAdd_send = (Button) findViewById(R.id.add_suifang_send);
		
		Bundle bundle = getIntent().getExtras();
		clientid = bundle.getInt("ID");
		mdinfo = MDApplication.getInstance().getPersonInfo(clientid,1);
		// The cache is checked first, then the extra; a network fetch happens only when both are
		// missing or the extra is empty.
		if(mdinfo == null)
		{
			clientjson = bundle.getString("CLIENTJSON");
			if(CommonUtils.stringIsNullOrEmpty(clientjson))
			{
				BaseGet baseget = new BaseGet();
				baseget.setSearch_id(clientid);
				baseget.setToken(Config.APP_TOKEN);
				baseget.setUser_id(Config.APP_USERID);
				// The fetch is asynchronous, so on this path clientperson is still null below and
				// the views stay empty until the callback fills them.
				GetClientJson(JSON.toJSONString(baseget));
			}else
			{
				clientperson = JSON.parseObject(clientjson,ClientPerson.class);	
			}
		}else
			clientperson = mdinfo.clientPersion;
		
		bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		if(clientperson != null)
		{
			// birthday holds seconds, and multiplying by 1000L gives milliseconds in long
			// arithmetic; for example, 86,400 becomes 86,400,000, one day later than zero.
			Date birth = new Date(clientperson.birthday * 1000L);
			Date curr = new Date (System.currentTimeMillis());
			// birthday is in seconds.
			int age = CommonUtils.getAge(birth, curr);
	
			mClient_title.setText("患者"+clientperson.real_name);
			mClient_name.setText(clientperson.real_name);
			mClient_age.setText(age + "岁");
			// A sex value of 1 picks the boy icon; any other value picks the girl icon.
			mClient_sex.setImageResource(clientperson.sex == 1?R.drawable.my_qrcode_boy:R.drawable.my_qrcode_girl);
			if(!CommonUtils.stringIsNullOrEmpty(clientperson.logo)) //设置头像
	        {
				bitmapUtils.display(mClient_avatar, clientperson.logo);
	        }
		}
		mClient_avatar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(clientperson != null && !CommonUtils.stringIsNullOrEmpty(clientperson.logo))
				{
					// A URL containing "_thumb.jpg" is switched to its "_origin.jpg" form for the
					// gallery; any other URL passes through unchanged.
					String orgimge = clientperson.logo.replace("_thumb.jpg", "_origin.jpg");
					List<String> logolist = new ArrayList<String>();
					logolist.add(orgimge);
					StartGallyView(logolist,0);
				}
			}
		});
		mAdd_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning early on a null person means request 123 only comes back once
				// clientperson is set, which onActivityResult relies on when it builds the invite.
				if(Config.DOC_PERSON.auth_status == 1){
					if(clientperson == null)
						return;
					Intent intent = new Intent(ClientPerview_Notall.this, AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", true);
					intent.putExtra("msg", "您要将"+clientperson.real_name+"加入您的随访患者");
					startActivityForResult(intent, 123);
				}else{
					Intent intent = new Intent(ClientPerview_Notall.this, AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", true);
					intent.putExtra("msg", "您是未认证医生，请进行实名医师认证");
					startActivityForResult(intent, 12);
				}
			}
		});
	}

	/**
	 * The gallery receives the URL list as a JSON array string under "URL", with the starting
	 * index under "PT".
	 */
	void StartGallyView(List<String> md5list,int postion)
	{
		Intent intentimage = new Intent(this, GallyImageActivity.class);
		intentimage.putExtra("URL", JSON.toJSONString(md5list));
		intentimage.putExtra("PT", postion);
		startActivity(intentimage);
	}
	
	/**
	 * Posts the escaped invite JSON to endpoint 15; the progress dialog is shown before sending,
	 * and both callbacks dismiss it.
	 */
	void PostGroupJson(String jsonstr)
	{
		final CustomProgressDialog pd = new CustomProgressDialog(this);
		pd.setMessage("正在添加...");
		pd.show();
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(jsonstr)));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,AppJsonCmdTransfer.getWebSite(15), params,true, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String msg) {
				pd.dismiss();
				CommonUtils.TostMessage(ClientPerview_Notall.this, msg);
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				pd.dismiss();
				LogUtil.i("add friend", responseInfo.result);
				BaseError baseError = JSON.parseObject(CommonUtils.getEscDecString(responseInfo.result), BaseError.class);
				if(baseError.getErrcode() ==0)
				{
					if(docgroup == null)
						docgroup = new DocGroup(ClientPerview_Notall.this);
					// The new group's main_id is read from the response object and used both for
					// the database row and for the in-memory entry.
					int main_id = JSONObject.parseObject(baseError.getResponse()).getIntValue("main_id");
					// The person is stored serialized as JSON next to the owner, friend and type
					// 1, so the row can be rebuilt later without a fetch.
					docgroup.InsertGroup(main_id, Config.APP_USERID, clientperson.user_id, 1, "我的随访", JSON.toJSONString(clientperson), docgroup.getLastTime(),0);
					
					// Keeps the in-memory list free of duplicates: an existing entry for this user
					// and type 1 is refreshed; otherwise a new entry carrying main_id and the
					// person is appended.
					if(MDApplication.getInstance().IsExistUser(clientperson.user_id, 1))
					{
						MDApplication.getInstance().getUpdatePersonInfo(clientperson.user_id, 1, 0);
					}else
					{
						MDGroups mgroup = new MDGroups();
						mgroup.main_id = main_id;
						mgroup.clientPersion = clientperson;
						mgroup.friend_id = clientperson.user_id;
						mgroup.groudp_name = "";
						mgroup.type_id = 1;
						mgroup.status = 0;
						mgroup.groudp_name = "我的随访";
						MDApplication.getInstance().getGropList().add(mgroup);
					}
					Config.UserListChange = true;
					finish();
				}else
				{
					// On a nonzero errcode the server's errmsg is shown and the screen stays open,
					// so the add can be tried again.
					CommonUtils.TostMessage(ClientPerview_Notall.this, baseError.getErrmsg());
				}
			}
		});
	}
	
	/**
	 * Fetches the person by search_id from endpoint 18, decoding the response as UTF-8, and fills
	 * the views when the reply arrives.
	 */
	public void GetClientJson(String jsonstr)
	{
		final CustomProgressDialog progDialog = new CustomProgressDialog(this);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(jsonstr)));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.POST,AppJsonCmdTransfer.getWebSite(18), params,true,new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
            	progDialog.dismiss();
            	BaseError client = JSON.parseObject(CommonUtils.getEscDecString(info.result), BaseError.class);
				if(client.getErrcode() != 0)
				{
					progDialog.dismiss();
					CommonUtils.TostMessage(ClientPerview_Notall.this, client.getErrmsg());
					return;
				}else
				{
					// Responses shorter than three characters are treated as carrying no person;
					// for example, "{}" has two, so the views stay unchanged.
					if(client.getResponse() != null && client.getResponse().length()>=3)
					{
						// Repeats the view filling from onCreate, because on this path onCreate
						// ran while clientperson was still null.
						clientperson = JSON.parseObject(client.getResponse(),ClientPerson.class);
						if(clientperson != null)
			    		{
							Date birth = new Date(clientperson.birthday * 1000L);
							Date curr = new Date (System.currentTimeMillis());
							int age = CommonUtils.getAge(birth, curr);
							mClient_name.setText(clientperson.real_name);
							mClient_title.setText("患者"+clientperson.real_name);
							mClient_age.setText(age + "岁");
							mClient_sex.setImageResource(clientperson.sex == 1?R.drawable.my_qrcode_boy:R.drawable.my_qrcode_girl);
							if(!CommonUtils.stringIsNullOrEmpty(clientperson.logo)) //设置头像
					        {
								bitmapUtils.display(mClient_avatar, clientperson.logo);
					        }
						}
					}
				}
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                progDialog.dismiss();
                CommonUtils.TostMessage(ClientPerview_Notall.this, msg);
            }
        });
		// Shown once the request is queued; both callbacks dismiss it.
		progDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == this.RESULT_OK)
		{
			if(requestCode == 123)
			{
				send_invite msgInvite = new 	send_invite();
				// The create time is in whole seconds: for example, 5,999 ms divided by 1000 gives
				// 5.
				msgInvite.setCreate_time(System.currentTimeMillis()/1000);
				// The receiver and sender ids carry "pat_" and "doc_" prefixes around the numeric
				// user ids.
				msgInvite.setRecv_id("pat_"+clientperson.user_id);
				msgInvite.setSend_id("doc_"+Config.APP_USERID);
				msgInvite.setToken(Config.APP_TOKEN);
				msgInvite.setType(3);
				
				PostGroupJson(JSON.toJSONString(msgInvite));
			}else if(requestCode == 12){
				// OK on the uncertified-doctor prompt opens MySignEdit; this activity stays open
				// underneath.
				Intent intent = new Intent(this, MySignEdit.class);
				startActivity(intent);
			}
		}
	}
}
