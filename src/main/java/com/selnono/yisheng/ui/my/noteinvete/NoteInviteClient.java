/*
 * Lets a verified doctor invite a patient, either by posting the patient's mobile number or by
 * sharing a registration link through WeChat or QQ. The send button checks the doctor's auth
 * status and the number, then PostMsg runs an AppJsonNetComThread whose reply arrives in handler.
 * A successful reply may carry group data, which UpdateGroup merges into the local DocGroup store
 * and the application's group list before NoteInviteClient_finish opens. Request code 123 is
 * shared by the finish screen and the verification prompt, and an OK result from either closes
 * this activity. The share menu is a SelectPopupWindow, and the transport_style image is shown
 * while it is open.
 */
package com.selnono.yisheng.ui.my.noteinvete;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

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
import com.selnono.yisheng.task.HandleThreadManager;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.ui.my.MyQrcode;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.SelectPopupWindow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 邀请患者界面
 */
public class NoteInviteClient extends BaseActivity implements View.OnClickListener {

	ProgressDialog progDialog;
	AppJsonNetComThread netComThread;
	/**
	 * Kept in a field because the handler, running later, puts it in the MOBILE extra when the
	 * reply has no group data.
	 */
	String mobileString;
	private IWXAPI wxApi;
	/**
	 * Built in onCreate with the item click and touch listeners declared below, which must already
	 * be set when the constructor runs; field initialisers run before onCreate.
	 */
	SelectPopupWindow menuWindow; // 弹出框

	private Button weixin_scan, share, into;

	/**
	 * Shown while the share menu is open and hidden by every path that closes it, including the
	 * dismiss listener set in onCreate.
	 */
	private ImageView transport_style;

	EditText editMbile;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.note_invite_client);

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");

		menuWindow = new SelectPopupWindow(this, itemsOnClick, onTouchListener);

		transport_style = (ImageView) findViewById(R.id.transport_style);

		weixin_scan = (Button) findViewById(R.id.note_invite_weixin_scan);
		share = (Button) findViewById(R.id.note_invite_share);
		into = (Button) findViewById(R.id.note_invite_into);
		editMbile = (EditText) findViewById(R.id.note_invite_client_num);

		weixin_scan.setOnClickListener(this);
		share.setOnClickListener(this);
		into.setOnClickListener(this);
		// mTencent is public and only created if still null, so an instance set before onCreate is
		// kept.
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		
		// 发布
		Button btnAdd = (Button) findViewById(R.id.note_invite_client_send);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobileString = editMbile.getText().toString();
				// Doctors whose auth_status is not 1 are sent to the verification prompt before
				// the number is even checked.
				if (Config.DOC_PERSON.auth_status != 1) {
					toSignEdit();
					return;
				}
				else 
					if (CommonUtils.stringIsNullOrEmpty(mobileString)) {
						CommonUtils.TostMessage(NoteInviteClient.this, "请输入患者手机号码");
						return;
					} else if (mobileString.length() < 11) {
						CommonUtils.TostMessage(NoteInviteClient.this, "请输入11位手机号码");
						return;
					}

					UserAddPatient addPatient = new UserAddPatient();

					addPatient.setToken(Config.APP_TOKEN);
					addPatient.setUser_id(Config.APP_USERID);
					addPatient.setDoctor_name(Config.DOC_PERSON.real_name);
					addPatient.setHospital(Config.DOC_PERSON.hospital);
					addPatient.setPatient_mobile(mobileString);

					// Command index 50 is the value the handler matches for this reply.
					PostMsg(50,
							JSON.toJSONString(addPatient), false);

			}
		});

		menuWindow
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						transport_style.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Shows one shared progress dialog per request and starts a fresh AppJsonNetComThread, since a
	 * Thread cannot be restarted; the field keeps the newest thread for the handler to read.
	 */
	private void PostMsg(int cmdid, String postring, boolean cancelAble) {
		if (progDialog == null) {
			// 创建ProgressDialog对象
			progDialog = new ProgressDialog(this);
			progDialog.setCancelable(cancelAble);
		}

		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();

		progDialog.show();

	}

	/**
	 * Runs on the looper of the thread that constructed the activity. what 0 is handled as a
	 * request failure, and 50 as the invite reply.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();

			if (msg.what == 0) {
				CommonUtils.TostMessage(NoteInviteClient.this, "请求服务器失败 请检查网络连接");
			} else if (msg.what == 50) {
				BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);

				if (basedata.getErrcode() != 0) {
					CommonUtils.TostMessage(NoteInviteClient.this, basedata.getErrmsg());
				} else {
					Intent intent = new Intent(NoteInviteClient.this, NoteInviteClient_finish.class);
					
					// A response shorter than 3 characters, such as "{}" with length 2, is treated
					// as carrying no group, so only the mobile number is passed on.
					if(!CommonUtils.stringIsNullOrEmpty(basedata.getResponse()) && basedata.getResponse().length() >= 3)
					{
						GroupSyncBean groupbean = JSON.parseObject(basedata.getResponse(), GroupSyncBean.class);
						UpdateGroup(groupbean);
						// With group data the finish screen gets MID, FID and TAG instead of
						// MOBILE, after the group is merged locally by UpdateGroup.
						intent.putExtra("MID", groupbean.getMain_id());
						intent.putExtra("FID", groupbean.getFriend_id());
						intent.putExtra("TAG", groupbean.getUser_tag());
					}else {
						intent.putExtra("MOBILE", mobileString);
					}
					
					// Request code 123 lets onActivityResult close this screen when the finish
					// screen returns RESULT_OK.
					startActivityForResult(intent, 123);
				}
			}
		}
	};


	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// 邀请患者
		case R.id.note_invite_weixin_scan:
			Intent itadd = new Intent(NoteInviteClient.this, MyQrcode.class);
			itadd.putExtra("TYPE", 1);
			startActivity(itadd);
			break;
		// 分享给好友
		case R.id.note_invite_share:
			// 显示分享菜单
			menuWindow.showAtLocation((View) findViewById(R.id.ll_invite),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			transport_style.setVisibility(View.VISIBLE);
			break;

		// 查看团队邀请
		case R.id.note_invite_into:
			Intent itinto = new Intent(NoteInviteClient.this, NoteInviteClient_Into.class);
			startActivity(itinto);
		// The into case has no break and falls into default, which only breaks, so nothing more
		// happens.
		default:
			break;
		}
	}

	
	/**
	 * Handles the menu's buttons: the menu closes first, then the chosen share runs, and each case
	 * also hides transport_style.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 隐藏弹出窗口
			menuWindow.dismiss();

			switch (v.getId()) {
			// 微信好友
			case R.id.note_invite_weixin:
			// 0 selects a WeChat chat and 1 the Moments timeline inside wechatShare.
			wechatShare(0);
			transport_style.setVisibility(View.GONE);
				break;
				// 微信朋友圈
			case R.id.note_invite_friends:
				wechatShare(1);
				transport_style.setVisibility(View.GONE);
				break;
			case R.id.note_invite_qq:
				Bundle params = new Bundle();
				// The QQ share carries the same title, link and summary as the WeChat share, with
				// the doctor's logo URL as the image.
				params.putString("title",
						Config.DOC_PERSON.real_name + "医师邀请您一起使用示例应用");
				params.putString("targetUrl",
						"http://patient.example/PatientRegist/doctor/id/" + Config.APP_USERID + "/followup/0");
				params.putString("summary",
						"点击这里，立即参与");
				params.putString("imageUrl",
						Config.DOC_PERSON.logo);
				doShareToQQ(params);
				transport_style.setVisibility(View.GONE);
				break;
				// 取消
			case R.id.note_invite_cancel:
				menuWindow.dismiss();
				transport_style.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Treats a touch released above the button group as a tap outside the menu; for example a
	 * group top of 600 and a release at y 300 closes it. Returning true consumes every touch
	 * event.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View mMenuView, MotionEvent event) {

			int height = mMenuView.findViewById(R.id.ll_share_buttom_group).getTop();
			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (y < height) {
					menuWindow.dismiss();
					transport_style.setVisibility(View.GONE);
				}
			}
			return true;
		}
	};


	private void wechatShare(final int flag) {
		// Runs on a background handler because the logo is fetched over the network, which cannot
		// run on the main thread.
		HandleThreadManager.getSubThreadHandler().post(new Runnable() {     
			@Override
			public void run() {
			WXWebpageObject webpage = new WXWebpageObject();
			String url = "http://patient.example/PatientRegist/doctor/id/" + Config.APP_USERID + "/followup/0";
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = Config.DOC_PERSON.real_name + "医师邀请您一起使用示例应用";
			msg.description = "点击这里，立即参与";
			
			Bitmap thumb = null;
			try {
				// If the logo URL is malformed or the download fails, the stack trace is printed,
				// thumb stays null and the message goes out without a thumbnail.
				InputStream in = (InputStream) new URL(Config.DOC_PERSON.logo).getContent();
				try {
					thumb = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (thumb != null) {
				msg.setThumbImage(thumb);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds gives each request a distinct transaction string.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			// flag 0 sends to a single chat; any other value sends to the timeline.
			req.scene = (flag == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			wxApi.sendReq(req);			
			}
		});
	}

	public Tencent mTencent;

	/**
	 * onComplete and onError show toasts; cancelling shows nothing.
	 */
	IUiListener qqShareListener = new IUiListener() {
		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {
			CommonUtils.TostMessage(NoteInviteClient.this, "已分享");
		}

		@Override
		public void onError(UiError e) {
			CommonUtils.TostMessage(NoteInviteClient.this, e.errorMessage);
		}
	};

	private void doShareToQQ(final Bundle params) {
		// The QQ share is posted to the main handler, so the SDK call runs on the UI thread even
		// when called elsewhere.
		HandleThreadManager.getMainHandler().post(new Runnable() {     
			@Override
			public void run() {
		         if (mTencent != null) {

		        	 mTencent.shareToQQ(NoteInviteClient.this, params, qqShareListener);
		        }
			}
		});

    }
	
	/**
	 * Merges one synced group into the local DocGroup store and the application's in-memory list.
	 * InsertGroup's return value picks the path: 0 with friend_id 0 appends the group directly. A
	 * friend group whose relate_file is empty or shorter than 3 characters is skipped. Otherwise
	 * relate_file is parsed by type, and the result is appended when the return value is 0 or
	 * updated in place when it is -1.
	 */
	void UpdateGroup(GroupSyncBean syncBean)
	{
		int scount;

    		DocGroup db_group = new DocGroup(this);
    		scount = db_group.InsertGroup(syncBean);
    		MDGroups group = new MDGroups();
    		group.main_id = (int) syncBean.getMain_id();
    		group.friend_id = (int) syncBean.getFriend_id();
    		group.type_id = syncBean.getType_id();
    		group.groudp_name = syncBean.getGroup_name();
    		group.status = syncBean.getStatus();
    		group.sfprice = syncBean.getSf_price();

    		// This first branch returns before relate_file is read, so a group with friend_id 0 is
    		// never parsed for a person.
    		if(scount == 0 && syncBean.getFriend_id() == 0)
    		{
    			//插入自己的群组
    			MDApplication.getInstance().getGropList().add(group);
    		}
    		else if(group.friend_id != 0 && (CommonUtils.stringIsNullOrEmpty(syncBean.getRelate_file()) || syncBean.getRelate_file().length() < 3))
    		{
    			//好友信息为空，不处理
    		}
    		else{
    			
    			// Type 1 parses relate_file as a ClientPerson and type 2 as a DocPerson; other
    			// types keep neither.
    			if(syncBean.getType_id() ==  1 && syncBean.getFriend_id() != 0)
    			{
    				group.clientPersion = JSON.parseObject(syncBean.getRelate_file(),ClientPerson.class);
    			}
    			else if(syncBean.getType_id() ==  2 && syncBean.getFriend_id() != 0)
    			{
    				group.docPerson = JSON.parseObject(syncBean.getRelate_file(),DocPerson.class);
    			}
    			
    			if(scount == 0 && syncBean.getType_id() == 1)
    			{
    				MDApplication.getInstance().getGropList().add(group);
    			}
    			else if(scount == 0 && syncBean.getType_id() ==  2)
    			{
    				MDApplication.getInstance().getGropList().add(group);
    			}
    			// On -1 the in-memory entry keyed by friend_id and type replaces the old one. When
    			// status is 2, an open chat named "pat_" (type 1) or "doc_" (type 2) plus the
    			// friend id is closed, e.g. "pat_42" for friend 42.
    			if(scount == -1)
    			{
    				MDApplication.getInstance().UpdateGroup(group.friend_id, syncBean.getType_id(), group);
    				String chatname = "";
    				if(ChatActivity.activityInstance != null && syncBean.getStatus() ==  2)
    				{
	    				if(syncBean.getType_id() == 1)
	    					chatname = "pat_" + group.friend_id;
	    				else if(syncBean.getType_id() == 2)
	    					chatname = "doc_" + group.friend_id;
	    				
	    				if(chatname.equals(ChatActivity.activityInstance.getToChatUsername()))
	    					ChatActivity.activityInstance.finish();
    				}
    			}
    			// Set after any merge that passes the relate_file check, whatever InsertGroup
    			// returned.
    			Config.UserListChange = true;
    		}


        
	}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			 // Both the finish screen and the verification prompt use code 123, so RESULT_OK from
			 // either closes this activity.
			 if (resultCode == RESULT_OK&&requestCode==123) {
			    	finish();
			    }
		}


		/**
		 * Opens the AlertDialog activity with a cancel option and a message asking the doctor to
		 * complete real-name verification.
		 */
		public void toSignEdit() {
			Intent intent = new Intent(NoteInviteClient.this,AlertDialog.class);
			intent.putExtra("cancel", true);
			intent.putExtra("titleIsCancel", true);
			intent.putExtra("msg",
					"您是未认证医生，请进行实名医师认证");
			startActivityForResult(intent, 123);
		}

}
