/*
 * Shows one referral-hall doctor, parsed from the REFERRAL JSON extra, and walks the user through
 * sending a referral to that doctor. The submit button requires auth_status 1; otherwise it opens
 * an alert that leads to MySignEdit. When authorised, it posts command 70 with the doctor's id,
 * and the handler either prompts to add the doctor as a friend or opens patient selection. The
 * chosen patient id, the doctor id and the original JSON go to ReferralMessageEdit, whose success
 * closes this screen with RESULT_OK. UpdateGroup merges a synced group record into the database
 * and the application's group list.
 */
package com.selnono.yisheng.ui.online.referral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.domain.referral.BaseReferralDoc;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.group.GroupSyncBean;
import com.selnono.yisheng.net.bean.referral.CheckReferral;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.contact.SendCheckMsg;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

/**
 * 转诊中心详情
 */
public class ReferralDocPerview extends BaseActivity{

	private RelativeLayout doc_docperview;
	private ImageView doc_logo;
	private TextView doc_name;
	private TextView doc_hos;
	private TextView doc_title;
	private TextView doc_department;
	private ImageView doc_request_img;
	private TextView doc_request_txt;
	private TextView doc_commission_detail;
	private TextView doc_commission;
	private Button doc_request_submit;
	/**
	 * Request codes shared by the startActivityForResult calls and the branches of
	 * onActivityResult; each must stay distinct.
	 */
	private final int SELECTPATINENT=1;
	private final int ADDFRIENT=2;
	private final int SENDREFERRAL=3;
	private final int EDITSIGN=4;
	AppJsonNetComThread netComThread;
	CustomProgressDialog progDialog;
	BaseReferralDoc referralDoc;
	/**
	 * Raw extra kept so it can be forwarded unchanged to ReferralMessageEdit.
	 */
	private String referralString;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_referral_docperview);
		Bundle bundle=getIntent().getExtras();
		if(bundle==null){
			// finish() does not end onCreate, so all view setup sits in the else branches. With no
			// extras or an empty REFERRAL string, the screen closes without binding anything.
			finish();
		}else{
			referralString=bundle.getString("REFERRAL");
			if(CommonUtils.stringIsNullOrEmpty(referralString)){
				finish();
			}else{
				referralDoc=JSON.parseObject(referralString, BaseReferralDoc.class);
				doc_docperview=(RelativeLayout) findViewById(R.id.layout_referral_docperview);
				doc_logo=(ImageView) findViewById(R.id.referral_docperview_avatar);
				doc_name=(TextView) findViewById(R.id.referral_docperview_name);
				doc_hos=(TextView) findViewById(R.id.referral_docperview_hos);
				doc_title=(TextView) findViewById(R.id.referral_docperview_title);
				doc_department=(TextView) findViewById(R.id.referral_docperview_department);
				doc_request_img=(ImageView) findViewById(R.id.referral_docperview_request_img);
				doc_request_txt=(TextView) findViewById(R.id.referral_docperview_request_txt);
				doc_commission=(TextView) findViewById(R.id.referral_commission);
				doc_commission_detail=(TextView) findViewById(R.id.referral_commission_detail);
				doc_request_submit=(Button) findViewById(R.id.referral_docperview_request_submit);
				BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
				bitmapUtils.display(doc_logo, referralDoc.getLogo());
				doc_name.setText(referralDoc.getReal_name());
				doc_hos.setText(referralDoc.getHospital());
				doc_title.setText(referralDoc.getTitle());
				doc_department.setText(referralDoc.getDepartment());
				if(!CommonUtils.stringIsNullOrEmpty(referralDoc.getContents())){
					// The request icon appears only for non-empty contents, while the text is set
					// either way.
					doc_request_img.setVisibility(View.VISIBLE);
				}
				doc_request_txt.setText(referralDoc.getContents());
				// refer_proportion is shown as a percentage; for example, 30 gives a 30% subsidy
				// in both texts.
				doc_commission.setText("转诊患者补贴比例:"+referralDoc.getRefer_proportion()+"%");
				doc_commission_detail.setText("您可以获得患者咨询费用中的"+referralDoc.getRefer_proportion()+"%作为转诊补贴");
				//查看资料页
				doc_docperview.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(ReferralDocPerview.this,MyPreView.class);
						intent.putExtra("ID", referralDoc.getDoctor_id());
						ReferralDocPerview.this.startActivity(intent);
					}
				});
			
				doc_request_submit.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any auth status other than 1 routes to the verification alert instead of
						// sending the check request.
						if(Config.DOC_PERSON.auth_status!=1 ){
							toSignEdit();
						}else if(referralDoc!=null){//转诊好友的状态判断
							CheckReferral checkReferral=new CheckReferral();
							checkReferral.setToken(Config.APP_TOKEN);
							checkReferral.setUser_id(Config.APP_USERID);
							checkReferral.setFriend_id(referralDoc.getDoctor_id());
							// false matters only on the first call, because PostMsg applies it
							// only when the dialog is created.
							PostMsg(70,JSON.toJSONString(checkReferral),false);
						}else{
							CommonUtils.TostMessage(ReferralDocPerview.this, "获取数据失败,请稍后再试");
						}
					}
				});
				
			}
			
		}
		
		
	}
	
	/**
	 * 进入签名编辑
	 */
	public void toSignEdit() {
		Intent intent=new Intent(this,AlertDialog.class);
		intent.putExtra("cancel", true);
		intent.putExtra("titleIsCancel", true);
		intent.putExtra("msg", "您是未认证医生，请进行实名医师认证");
		startActivityForResult(intent, EDITSIGN);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode ==RESULT_OK){
			if(requestCode==SELECTPATINENT&&data!=null){//选择患者之后提交医生转诊信息
				// -1 is the fallback when PID is absent; in that case nothing is launched.
				int patid=data.getIntExtra("PID", -1);
				if(patid!=-1){
					Intent intent=new Intent(this,ReferralMessageEdit.class);
					intent.putExtra("PID", patid);
					intent.putExtra("DOCID", referralDoc.getDoctor_id());
					intent.putExtra("REFERRAL", referralString);
					startActivityForResult(intent, SENDREFERRAL);
				}
			}else if (requestCode == ADDFRIENT) {//发送验证信息
				Intent intent=new Intent(this,SendCheckMsg.class);
				intent.putExtra("doc", MDApplication.getInstance().getPersonInfo(referralDoc.getDoctor_id(),2).relate_file);
				ReferralDocPerview.this.startActivity(intent);
			}else if(requestCode == SENDREFERRAL){
				// The finished referral propagates RESULT_OK, without data, to whoever opened this
				// screen.
				setResult(RESULT_OK);
				finish();
			}else if (requestCode == EDITSIGN) {//签名信息变更
				Intent intent=new Intent(this,MySignEdit.class);
				startActivity(intent);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued replies so that a network result arriving after destruction is not handled
		// against a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		
	}
	
	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
			// progDialog is created in PostMsg before the thread starts, so it exists when any
			// reply, including a failure (what 0), arrives.
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(ReferralDocPerview.this, "请求服务器失败 请检查网络连接");
			} else if (msg.what == 70) {
				BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				if (basedata.getErrcode() != 0) {
					CommonUtils.TostMessage(ReferralDocPerview.this, basedata.getErrmsg());
				} else if (CommonUtils.checkNetString(basedata.getResponse())) {
					JSONObject CheckJosn=JSON.parseObject(basedata.getResponse());
					if(CheckJosn.containsKey("status")){
						int status=CheckJosn.getIntValue("status");
						// Status 2 or 4 opens the add-friend prompt and returns. Any other status,
						// or a reply without status, goes on to patient selection.
						if(status==2||status==4){
							Intent intent=new Intent(ReferralDocPerview.this,AlertDialog.class);
							intent.putExtra("cancel", true);
							intent.putExtra("OK", "添加");
							intent.putExtra("CANCEL", "取消");
							intent.putExtra("titleIsCancel", true);
							intent.putExtra("changeboolean", false);
							intent.putExtra("msg", "对方不是您的好友，是否立即添加?");
							startActivityForResult(intent, ADDFRIENT);
							return;
						}
					}
					Intent intent=new Intent(ReferralDocPerview.this,ReferralChooseClient.class);
					startActivityForResult(intent, SELECTPATINENT);
				}
			}
		}
	};

	/**
	 * Each call starts a new thread and replaces netComThread, which the handler reads for the
	 * reply text.
	 */
	private void PostMsg(int cmdid, String postring,boolean cancelAble) {
		if (progDialog == null){
			progDialog = new CustomProgressDialog(this);
			progDialog.setCanceledOnTouchOutside(cancelAble);
		}
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		progDialog.show();
	}
	
	void UpdateGroup(GroupSyncBean syncBean) {
		DocGroup db_group = new DocGroup(this);
		// The returned count steers the in-memory update below: 0 may append the group, -1
		// replaces an existing entry, and other values touch only the database.
		int scount = db_group.InsertGroup(syncBean);
		MDGroups group = new MDGroups();
		group.main_id = syncBean.getMain_id();
		group.friend_id = syncBean.getFriend_id();
		group.type_id = syncBean.getType_id();
		group.groudp_name = syncBean.getGroup_name();
		group.status = syncBean.getStatus();
		group.sfprice  = syncBean.getSf_price();
		group.usertag = syncBean.getUser_tag();
		group.usertag_img = syncBean.getUser_tag_img();
		// For example, scount 0 with friend_id 0 appends at once. scount 0 with friend_id 7 and
		// type_id 2 parses the doctor from relate_file and appends. scount 0 with friend_id 7 and
		// type_id 1 appends nothing.
		if (scount == 0 && syncBean.getFriend_id() == 0) {// 插入我的好友 后者我的医生
			MDApplication.getInstance().getGropList().add(group);
		} else{// 添加好友
			// docPerson is filled only for type 2 records with a non-zero friend, and it is set
			// before the group is appended or passed to UpdateGroup.
			if(syncBean.getType_id() == 2 && syncBean.getFriend_id() != 0){
				group.docPerson = JSON.parseObject(syncBean.getRelate_file(),
						DocPerson.class);
			}
			if (scount == 0 && syncBean.getType_id()==2 ) {
				MDApplication.getInstance().getGropList().add(group);
			}
			
			if (scount == -1) {
				MDApplication.getInstance().UpdateGroup(group.friend_id, syncBean.getType_id(),group);
			}
		}
	}

}
