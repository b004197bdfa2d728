/*
 * Shows the doctor's invite screen: name, department, avatar, and a QR code built from the
 * doctor's qr_code. It also offers a share menu that sends a registration link ending in the
 * current user id to WeChat chat, WeChat timeline or QQ. The share button opens SelectPopupWindow
 * at the bottom and shows the transport_style overlay, and the dismiss listener hides that overlay
 * however the popup closes. WeChat sharing runs on a worker thread because it downloads the avatar
 * as a thumbnail, while QQ sharing is posted to the main handler. An optional banner links to a
 * web page when Constant.SysInvitePat is set.
 */
package com.selnono.yisheng.ui.online.inveteclient;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.Constant;
import com.selnono.yisheng.R;
import com.selnono.yisheng.task.HandleThreadManager;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.web.DefaultWebView;
import com.selnono.yisheng.utils.BitmapHelp;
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
import com.zxing.encoding.EncodingHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class NoteInviteClient extends BaseActivity implements View.OnClickListener {
	private Button into;
	private Button weixin_scan;
	private Button share;
	// 生成的二维码
	private Bitmap bpqrcode;
	private ImageView imqrcdoe;
	private TextView name;
	private ImageView avatar;
	private TextView department;
	String mobileString;
	private IWXAPI wxApi;
	SelectPopupWindow menuWindow;
	/**
	 * Overlay image that is visible only while the share menu is open.
	 */
	private ImageView transport_style;
	public Tencent mTencent;

	/**
	 * Closes the menu before acting: the WeChat item shares with flag 0 (chat), the friends item
	 * with flag 1 (timeline), and the QQ item builds a share bundle.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.note_invite_weixin:
				wechatShare(0);
				transport_style.setVisibility(View.GONE);
				break;
			case R.id.note_invite_friends:
				wechatShare(1);
				transport_style.setVisibility(View.GONE);
				break;
			case R.id.note_invite_qq:
			    // The QQ bundle uses the same title and link as the WeChat message, but passes the
			    // avatar as a URL instead of downloading it here.
			    Bundle params = new Bundle();
			    String doctoUrlString ="http://patient.example/PatientRegist/doctor/id/"+Config.APP_USERID;
			    params.putString("title", Config.DOC_PERSON.real_name+"医师邀请您一起使用麦豆医生");
		        params.putString("targetUrl",doctoUrlString);
		    	params.putString("summary","点击这里，立即参与");
		        params.putString("imageUrl", Config.DOC_PERSON.logo);
		        doShareToQQ(params); 
		        transport_style.setVisibility(View.GONE);
				break;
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
	 * Handles touches on the popup's root view and consumes all of them. On release, a touch above
	 * the button group closes the menu: with the group's top at 600 px, lifting at y=400 dismisses
	 * it, while lifting at y=700 does not.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View mMenuView, MotionEvent event) {
			int height = mMenuView.findViewById(R.id.ll_share_buttom_group)
					.getTop();
			int y = (int) event.getY();
			if (event.getAction() == MotionEvent.ACTION_UP) {
				if (y < height) {// 点击按钮区域上方时关闭
					menuWindow.dismiss();
					transport_style.setVisibility(View.GONE);
				}
			}
			return true;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.note_invite_client);
		imqrcdoe = (ImageView) findViewById(R.id.my_qrcode_qrimg);
		name = (TextView) findViewById(R.id.my_qrcode_name);
		avatar = (ImageView) findViewById(R.id.my_qrcode_avatar);
		department = (TextView) findViewById(R.id.my_qrcode_department);
		name.setText(Config.DOC_PERSON.real_name);
		department.setText(Config.DOC_PERSON.department);
		BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.display(avatar, Config.DOC_PERSON.logo);
		// Registering the app id here lets later sendReq calls in wechatShare reach WeChat.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		menuWindow = new SelectPopupWindow(NoteInviteClient.this, itemsOnClick,
				onTouchListener);
		transport_style = (ImageView) findViewById(R.id.transport_style);
		weixin_scan = (Button) findViewById(R.id.note_invite_weixin_scan);
		share = (Button) findViewById(R.id.note_invite_share);
		into = (Button) findViewById(R.id.note_invite_into);

		//广告条
		LinearLayout note_layout = (LinearLayout) findViewById(R.id.note_invite_layout);
		TextView tvAdtitle = (TextView) findViewById(R.id.note_invite_adtitle);
		TextView tvAdUrl = (TextView) findViewById(R.id.note_invite_adlink);
		// The banner stays in its layout state unless an invite ad is present.
		if(Constant.SysInvitePat != null){
			note_layout.setVisibility(View.VISIBLE);
			tvAdtitle.setText(Constant.SysInvitePat.getWords());
		}

		weixin_scan.setOnClickListener(this);
		share.setOnClickListener(this);
		into.setOnClickListener(this);
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
		// Covers every way the popup closes, including touches outside it, so the overlay never
		// stays visible alone.
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				transport_style.setVisibility(View.GONE);
			}
		});
		
		tvAdUrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked again at click time because the static ad field may have changed since
				// onCreate.
				if(Constant.SysInvitePat != null){
					Intent intent = new Intent(NoteInviteClient.this,
							DefaultWebView.class);
					intent.putExtra("web", Constant.SysInvitePat.getUrl());
					intent.putExtra("title", Constant.SysInvitePat.getTitle());
					startActivity(intent);
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.note_invite_weixin_scan:
			Intent itadd = new Intent(this, NoteInviteClient_sendNote.class);
			startActivity(itadd);
			break;
		case R.id.note_invite_share:
			menuWindow.showAtLocation(
					(View) findViewById(R.id.ll_invite),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			transport_style.setVisibility(View.VISIBLE);
			break;
		case R.id.note_invite_into:
			Intent itinto = new Intent(this, NoteInviteClient_Into.class);
			startActivity(itinto);
			break;
		}
	}
	/**
	 * Posted to a worker thread because URL.getContent does network I/O, which Android does not
	 * allow on the main thread. If the download fails, thumb stays null and the message is sent
	 * without a thumbnail. Flag 0 targets a chat session and any other value targets the timeline.
	 */
	private void wechatShare(final int flag) {
	    HandleThreadManager.getSubThreadHandler().post(new Runnable() {

			@Override
			public void run() {
				
				WXWebpageObject webpage = new WXWebpageObject();
			    String doctoUrlString ="http://patient.example/PatientRegist/doctor/id/"+Config.APP_USERID;
				webpage.webpageUrl=doctoUrlString;
				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = Config.DOC_PERSON.real_name+"医师邀请您一起使用麦豆医生";
				msg.description = "点击这里，立即参与";
				Bitmap thumb = null;
				try {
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
				// The current time in milliseconds serves as the request's transaction id.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
						: SendMessageToWX.Req.WXSceneTimeline;
				wxApi.sendReq(req);
			}
		});
	}
	
	/**
	 * Cancelling is silent, completion shows a toast, and errors show the SDK's message.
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

	/**
	 * Always runs the QQ call on the main thread, whichever thread calls this method.
	 */
	private void doShareToQQ(final Bundle params) {
		// 在主线程执行QQ分享
		HandleThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (null != mTencent) {
					mTencent
							.shareToQQ(NoteInviteClient.this, params, qqShareListener);
				}
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request 123, started by toSignEdit, is handled: when that dialog returns OK this
		// screen closes too.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 123:
				finish();
				break;
			}
		}
	}

	/**
	 * Opens AlertDialog with the verification prompt, and its answer arrives in onActivityResult
	 * under code 123.
	 */
	public void toSignEdit() {
		Intent intent = new Intent(this, AlertDialog.class);
		intent.putExtra("cancel", true);
		intent.putExtra("titleIsCancel", true);
		intent.putExtra("msg", "您是未认证医生，请进行实名医师认证");

		startActivityForResult(intent, 123);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The code size is the screen width minus a third of it: a 1080 px screen gives 1080 - 360
		// = 720 px. If encoding throws, the previous bitmap (or null) is kept and the image is
		// left unchanged.
		if (Config.DOC_PERSON != null) {
			try {
				bpqrcode = EncodingHandler.createQRCode(Config.DOC_PERSON.qr_code,
						Config.APP_SCREN_WIDTH - Config.APP_SCREN_WIDTH / 3);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			if (bpqrcode != null) {
				imqrcdoe.setImageBitmap(bpqrcode);
			}
		}
	}
	
}
