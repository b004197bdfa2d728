/*
 * Lets a doctor share their invitation code and view a promotion linked to it. onCreate fills the
 * optional banner from the static Constant.SysInviteDoc, shows Config.DOC_PERSON.invitation_code,
 * and wires the details, send and copy controls. The send button opens menuWindow, whose item
 * clicks go to itemsOnClick: two items share a link through WeChat via wechatShare, one sends a
 * plain-text intent, and one cancels. While the popup is open, transport_style is shown as an
 * overlay, and the popup's dismiss listener hides it again. wxApi must be created in onCreate
 * before any share item can be tapped.
 */
package com.selnono.yisheng.ui.my.invitedoc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.Constant;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.web.DefaultWebView;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.SelectPopupWindow2;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 激请医生界面
 */
public class NoteInviteTonghang extends BaseActivity {
	private TextView givemoney;
	private LinearLayout layoutDoc;
	private ImageView imgDoc;
	private TextView txtDoc;
	SelectPopupWindow2 menuWindow;
	private ImageView transport_style;
	private TextView invite_num;
	private TextView invite_copy;
	/**
	 * Starts as the platform messaging package. The text-send case may overwrite it with a
	 * fallback, and because it is a field, later taps reuse that choice without re-checking the
	 * default.
	 */
	String mspackname="com.android.mms";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.note_invite_tonghang);
		// wechatShare relies on this instance, so it has to be created and registered before the
		// popup can be shown.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		// itemsOnClick and onTouchListener are field initializers, so they are already assigned
		// when onCreate runs and are not null here.
		menuWindow = new SelectPopupWindow2(this, itemsOnClick,onTouchListener);
		layoutDoc = (LinearLayout) findViewById(R.id.layout_invite_docconstant);
		imgDoc = (ImageView) findViewById(R.id.img_invite_docconstant);
		txtDoc = (TextView) findViewById(R.id.txt_invite_docconstant);
		layoutDoc = (LinearLayout) findViewById(R.id.layout_invite_docconstant);
		imgDoc.getLayoutParams();
		// The banner is only made visible when the shared invite data exists. Otherwise the layout
		// keeps whatever visibility the XML gives it.
		if (Constant.SysInviteDoc != null) {
			layoutDoc.setVisibility(View.VISIBLE);
			txtDoc.setText(Constant.SysInviteDoc.getWords());

			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			// If the image URL fails to load, the defaultjpg drawable is shown in its place.
			bitmapUtils.configDefaultLoadFailedImage(R.drawable.defaultjpg);

			bitmapUtils.display(imgDoc, Constant.SysInviteDoc.getImg_url());
		}
		givemoney = (TextView) findViewById(R.id.invite_tonghang_details);
		givemoney.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The static is read again at click time, so a null value at that moment makes the
				// tap do nothing.
				if (Constant.SysInviteDoc != null) {
					Intent intent = new Intent(NoteInviteTonghang.this,
							DefaultWebView.class);
					intent.putExtra("web", Constant.SysInviteDoc.getUrl());
					intent.putExtra("title", Constant.SysInviteDoc.getTitle());
					startActivity(intent);
				}
			}
		});

		transport_style = (ImageView) findViewById(R.id.transport_style2);

		invite_num = (TextView) findViewById(R.id.invite_tonghang_num);
		invite_copy = (TextView) findViewById(R.id.invite_tonghang_copy);
		// The copy button later reads the code back from this TextView, not from Config.
		invite_num.setText(Config.DOC_PERSON.invitation_code);
		Button btnAdd = (Button) findViewById(R.id.invite_tonghang_send);

		// 点击展开发送邀请码
		btnAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The popup is anchored to the bottom centre of ll_invite, and the overlay appears
				// together with it.
				menuWindow.showAtLocation((View) findViewById(R.id.ll_invite),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				transport_style.setVisibility(View.VISIBLE);
			}
		});

		// 隐藏半透明管子
		menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				transport_style.setVisibility(View.GONE);
			}
		});
		// 复制到剪切板
		invite_copy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Surrounding whitespace is trimmed, so only the code itself reaches the
				// clipboard.
				cmb.setText(invite_num.getText().toString().trim());
				CommonUtils.TostMessage(NoteInviteTonghang.this,"复制成功");
			}
		});
	}
	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed before dispatching, which also fires the dismiss listener
			// that hides the overlay.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.note_invite_weixin:
				// 0 selects a chat session and 1 selects the timeline, following the scene mapping
				// in wechatShare.
				wechatShare(0);
				transport_style.setVisibility(View.GONE);
				break;
			case R.id.note_invite_friends:
				wechatShare(1);
				transport_style.setVisibility(View.GONE);
				break;
			// Whatever the id suggests, this case builds a plain-text ACTION_SEND intent that
			// carries the code and the registration link.
			case R.id.note_invite_qq:
				//短信息并抄送
				Intent sendIntent = new Intent();
				sendIntent.setAction("android.intent.action.SEND");
				// 短信属性统一设置
				if (!CommonUtils.CheckPackInstall(NoteInviteTonghang.this, mspackname)) {
					if(CommonUtils.CheckPackInstall(NoteInviteTonghang.this, "com.lenovo.ideafriend")){
						mspackname="com.lenovo.ideafriend";
					}else if(CommonUtils.CheckPackInstall(NoteInviteTonghang.this, "com.google.android.talk")){
						mspackname="com.google.android.talk";
					}else{
						mspackname="com.android.contacts";
					}
				}
				sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				sendIntent.setPackage(mspackname);
				sendIntent.setType("text/*");
				sendIntent.putExtra(Intent.EXTRA_TEXT, "我正在使用“麦豆随访”APP管理目标患者、跟踪患者病情，一起加入吧。注册时填写我的邀请码"
						+ Config.DOC_PERSON.invitation_code+"可得30元现金奖励"+" patient.app.example/doctorRegister/doctor?invitation_code="
						+ Config.DOC_PERSON.invitation_code);
				if (sendIntent.resolveActivity(getPackageManager()) == null) {
					sendIntent.setPackage(null);
				}
				startActivityForResult(sendIntent, 401);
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
	 * Consumes every touch on the popup. On finger-up above the top of ll_share_buttom_group the
	 * popup closes. For example, with the group's top at 800 px, a lift at y=300 dismisses it and
	 * a lift at y=900 leaves it open.
	 */
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View mMenuView, MotionEvent event) {

			int height = mMenuView.findViewById(R.id.ll_share_buttom_group)
					.getTop();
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
	private IWXAPI wxApi;

	private void wechatShare(int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://patient.app.example/doctorRegister/doctor?invitation_code="
				+Config.DOC_PERSON.invitation_code;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "推荐你用麦豆随访，注册时填邀请码"+Config.DOC_PERSON.invitation_code + "得30现金";
		msg.description = "我正在使用“麦豆随访”APP管理目标患者、跟踪患者病情，一起加入吧。注册时填写我的邀请码"+ Config.DOC_PERSON.invitation_code+"可得现金奖励";
		// The thumbnail is decoded from the bundled drawable on every share.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(),
				R.drawable.weixin_share);
		msg.setThumbImage(thumb);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds gives each request its own transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		// 0 maps to a chat session, and any other value maps to the timeline.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		wxApi.sendReq(req);
	}
}
