/*
 * Shows one phone contact either as an unregistered number to invite or as a registered colleague
 * to add. onCreate reads the intent extras, and a docid of 0 selects the invite layout while any
 * other id selects the add layout. Either way it posts lookup request 17 through PostJson. The
 * reply fills the add layout when it carries a profile, switching away from the invite layout
 * first if needed. The invite button posts request 62, whose profile-less reply marks the contact
 * invited locally and closes the screen. The buttons rely on dperson, which only a lookup reply
 * sets.
 */
package com.selnono.yisheng.ui.contact.telcontacts;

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
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.ContactsDb;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.enums.ContactsStatusEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BaseGet;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.contact.SendCheckMsg;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

@SuppressWarnings("deprecation")
public class ContactTelnumDetails extends BaseActivity{
	/**
	 * 0 means no known user. Once a lookup returns a profile, it becomes that user's id, which the
	 * preview button passes on.
	 */
	private int docid;
	private String mobile,docName;
	
	private TextView mInvite_name,mInvite_num,mInvite_tip;
	private Button mInvite_send;
	
	private ImageView mAdd_logo,mAdd_v;
	private TextView mAdd_title,mAdd_hosptail,mAdd_department,mAdd_tip,mAdd_name,mAddtonghang_addtype_name;
	private Button mAdd_send;
	private RelativeLayout rl_docperview;
	
	private CustomProgressDialog progDialog = null;
	/**
	 * Set only in onSuccess. The add and preview buttons serialize whatever is held here, which is
	 * null until a profile has arrived.
	 */
	private DocPerson dperson;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progDialog = new CustomProgressDialog(this);
		Bundle bundle = getIntent().getExtras();
		// Without extras there is nothing to show, so the activity closes before any layout is
		// set.
		if(bundle==null){this.finish();return;}
		docid = bundle.getInt("DID");
		mobile = bundle.getString("MOBILE");
		docName = bundle.getString("DOCNAME");
		// Defaults to 0 when absent. Only the ALREADY_INVITE index disables the invite button.
		int status= bundle.getInt("STATUS", 0);
		
		if(docid==0){//直接邀请
			setContentView(R.layout.activity_contact_invitetonghang);
			
			mInvite_name=(TextView)findViewById(R.id.invite_tonghang_name);
			mInvite_num=(TextView)findViewById(R.id.invite_tonghang_num);
			mInvite_tip=(TextView)findViewById(R.id.invite_tonghang_tip);
			mInvite_send=(Button)findViewById(R.id.invite_tonghang_send);
			
			if(status==ContactsStatusEnum.ALREADY_INVITE.getIndex()){
				mInvite_send.setText("已邀请");
				mInvite_send.setEnabled(false);
			}
			
			mInvite_send.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					BaseGet baseget = new BaseGet();
					baseget.setToken(Config.APP_TOKEN);
					baseget.setUser_id(Config.APP_USERID);
					baseget.setMobile(mobile);
					
					// The reply to 62 is handled in PostJson. A success without a profile is what
					// marks the contact as invited.
					PostJson(JSON.toJSONString(baseget),62);
					progDialog.show();
				}
			});
		}else{//添加同行SendCheckMsg
			InitTonghangView();
		}
		// Configured before any reply can arrive, because onSuccess uses bitmapUtils to load the
		// logo.
		bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_white);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_white);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		
		BaseGet baseget = new BaseGet();
		baseget.setToken(Config.APP_TOKEN);
		baseget.setUser_id(Config.APP_USERID);
		// The lookup goes by mobile when no id is known, and by search id otherwise. The mInvite_
		// views exist only in the invite layout, so this test must match the one above.
		if(docid==0){
			//邀请
			mInvite_name.setText(docName);
			mInvite_num.setText("手机号:"+mobile);
			mInvite_tip.setText(docName+"还未注册麦豆随访");
			baseget.setMobile(mobile);
		}else{
			baseget.setSearch_id(docid);
		}
		PostJson(JSON.toJSONString(baseget),17);
		progDialog.show();
	}
	/**
	 * Binds the add layout's views. It may run a second time from onSuccess, replacing the invite
	 * layout set in onCreate.
	 */
	void InitTonghangView(){
		setContentView(R.layout.activity_contact_addtonghang);
		rl_docperview=(RelativeLayout)findViewById(R.id.rl_goto_docperview);
		mAddtonghang_addtype_name =(TextView)findViewById(R.id.addtonghang_addtype_name);
		
		mAdd_logo=(ImageView)findViewById(R.id.add_tonghang_logo);
		mAdd_name=(TextView)findViewById(R.id.add_tonghang_name);
		mAdd_v=(ImageView)findViewById(R.id.add_tonghang_v);
		mAdd_title=(TextView)findViewById(R.id.add_tonghang_title);
		mAdd_hosptail=(TextView)findViewById(R.id.add_tonghang_hosptail);
		mAdd_department=(TextView)findViewById(R.id.add_tonghang_department);
		mAdd_tip=(TextView)findViewById(R.id.add_tonghang_tip);
		mAdd_send=(Button)findViewById(R.id.add_tonghang_send);
		
		mAdd_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//SendCheckMsg
				Intent itAdd = new Intent(ContactTelnumDetails.this,SendCheckMsg.class);
				itAdd.putExtra("doc",JSON.toJSONString(dperson));
				startActivity(itAdd);
				// Closing here means leaving the check-message screen does not return to this
				// page.
				finish();
			}
		});
		rl_docperview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//MyPreView
				Intent itAdd = new Intent(ContactTelnumDetails.this,MyPreView.class);
				itAdd.putExtra("ID", docid);
				itAdd.putExtra("DOC", JSON.toJSONString(dperson));
				startActivity(itAdd);
			}
		});
	}
	/**
	 * askurl picks the endpoint through AppJsonCmdTransfer.getWebSite and also tells onSuccess
	 * which request replied. The body is the escaped JSON. A failure dismisses the dialog and
	 * shows the message.
	 */
	void PostJson(String jsonstr,final int askurl) {
		RequestParams params = new RequestParams();
		try {  
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(jsonstr)));  
        } catch (UnsupportedEncodingException e) {  
            // On this error the body is left unset, and the request is still sent.
            e.printStackTrace();  
        } 
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(askurl),
				params,true,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						progDialog.dismiss();
						CommonUtils.TostMessage(ContactTelnumDetails.this,msg);
					}
					@Override
					public void onSuccess(ResponseInfo<String> response) {
						progDialog.dismiss();
						final BaseError doctor = JSON.parseObject(CommonUtils.getEscDecString(response.result), BaseError.class);
						// A nonzero errcode only shows errmsg. No view or stored state changes.
						if(doctor.getErrcode()!=0){
							CommonUtils.TostMessage(ContactTelnumDetails.this,doctor.getErrmsg());
							return;
						}else{
							// A response longer than 3 characters is taken as a profile. A shorter
							// one, such as "{}" at 2 characters, falls to the invite branch, and
							// for request 17 nothing happens.
							if(doctor.getResponse()!=null&&doctor.getResponse().length()>3){
								//跳转到添加去同行界面
								dperson =  JSON.parseObject(doctor.getResponse(), DocPerson.class);
								// InitTonghangView must run before the mAdd_ views below are
								// filled, since they are null while the invite layout is showing.
								// docid then takes the returned user_id for the preview button.
								if(docid==0){//第一次加载完成之后的
									InitTonghangView();
									docid = dperson.user_id;
								}
								// Only auth_status 1 shows the badge. Every other value hides it.
								if(dperson.auth_status==1){
									mAdd_v.setVisibility(View.VISIBLE);
								}else{
									mAdd_v.setVisibility(View.GONE);
								}
								
								mAddtonghang_addtype_name.setText(dperson.real_name);
								mAdd_name.setText(dperson.real_name);
								bitmapUtils.display(mAdd_logo, dperson.logo);
								
								mAdd_department.setText(dperson.department);
								mAdd_hosptail.setText(dperson.hospital);
								mAdd_title.setText(dperson.title);
								
								// The tip names the contact from the intent's DOCNAME, not the
								// profile's real_name.
								mAdd_tip.setText("对方是您的手机联系人："+docName);
							}else if(askurl==62){
								//邀请成功
								ContactsDb dbcontact = new ContactsDb(ContactTelnumDetails.this);
								// The local record is addressed by get_crypt(mobile), not the raw
								// number.
								dbcontact.updateStatus(CommonUtils.get_crypt(mobile), ContactsStatusEnum.ALREADY_INVITE.getIndex());
								finish();
							}
						}
					}
		});
	}
}
