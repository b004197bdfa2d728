package com.selnono.yisheng.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.DocPagerAdapter;
import com.selnono.yisheng.services.ContactsSyncService;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.contact.AddContactActivity;
import com.selnono.yisheng.ui.fragment.docfragment.DocListFragment;
import com.selnono.yisheng.ui.fragment.docfragment.DocMsgFragment;
import com.selnono.yisheng.ui.my.MyQrcode;
import com.selnono.yisheng.ui.my.invitedoc.NoteInviteTonghang;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.ui.online.inveteclient.NoteInviteClient;

import java.util.ArrayList;

/**
 * Hosts two pages (messages and the colleague list) with a sliding cursor, an unread dot and a
 * popup add menu.
 */
public class DocFragment extends Fragment implements View.OnClickListener {
	private ViewPager mPager;//页卡内容
	private View rootView;
	private ArrayList<Fragment> fragmentList;//Fragment 列表
	private ImageView tonghangImg;
	private ImageView conversationImg;
	private TextView conversation_txt;
	private TextView tonghang_txt;
	private ImageView cursor;//动画图片
	private ImageView msgPoint;
	private ImageView addAction;
	private int offset = 0;// 动画图片偏移量
	private int bmpW;// 动画图片宽度
	private PopupWindow popupWindow;
	private LinearLayout add_myacode, invite_doc, add_clientlin,add_scan_code;
	DocPagerAdapter pagerAdapter;
	private DocMsgFragment msgfragment;
	private DocListFragment doclistfragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_docinfo, container, false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		// InitImageView must run before InitViewPager, because MyOnPageChangeListener reads offset
		// and bmpW when it is constructed.
		InitImageView();
		InitViewPager();
		// The contacts sync service is started only while Config.IsSyncContacts is false.
		startSyncServer();
	}
	@Override
	public void onResume() {
			super.onResume();
			if(EMChatManager.getInstance()!=null){
				int unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
				if(unreadMsgCountTotal>0){
					msgPoint.setVisibility(View.VISIBLE);
				}else{
					msgPoint.setVisibility(View.GONE);
				}
			}
	}

	private void InitViewPager() {
		getActivity().findViewById(R.id.frgment_container_msg).setOnClickListener(this);
		getActivity().findViewById(R.id.frgment_container_tonghang).setOnClickListener(this);
		conversation_txt = ((TextView) getActivity().findViewById(R.id.frgment_container_btn_conversation));
		conversationImg = ((ImageView) getActivity().findViewById(R.id.frgment_container_img_conversation));
		tonghang_txt = ((TextView) getActivity().findViewById(R.id.frgment_container_btn_tonghang));
		tonghangImg = ((ImageView) getActivity().findViewById(R.id.frgment_container_img_tonghang));
		mPager = (ViewPager) getActivity().findViewById(R.id.vPager);
		// Page order matters: index 0 is messages and index 1 is the doc list, which onClick and
		// onPageSelected both assume.
		fragmentList = new ArrayList<Fragment>();
		msgfragment = new DocMsgFragment();
		doclistfragment = new DocListFragment();
		fragmentList.add(msgfragment);
		fragmentList.add(doclistfragment);
		pagerAdapter=new DocPagerAdapter(getChildFragmentManager(), fragmentList,mPager);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
		addAction = (ImageView) rootView.findViewById(R.id.add_more_action_img);
		addAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 点击加号的popwindow消息实现
				showPopupWindow(v);
			}
		});
	}
	/**
	 * 头部菜单 item点击监听
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed first for every item, including ids that match no case.
			popupWindow.dismiss();
			switch (v.getId()) {
			case R.id.ct_add_clientlin: // 转到邀请客户界面
				
				Intent intent=new Intent(getActivity(),NoteInviteClient.class);
				startActivity(intent);
				
				break;
			case R.id.ct_invite_doc:  // 转到邀请医生界面
			{
				Intent itadd=new Intent(getActivity(),NoteInviteTonghang.class);
				startActivity(itadd);
			}
				break ;
			case R.id.ct_add_scan_code:  // 扫描二维码添加联系人
			// Only auth_status 1 may scan; any other value opens the dialog with request code 123,
			// which onActivityResult turns into the real-name editor.
			if(Config.DOC_PERSON!=null&&Config.DOC_PERSON.auth_status==1)
			{
				Intent itadd=new Intent(getActivity(),AddContactActivity.class);
				itadd.putExtra("typeid", 3);//从首页的二维码过来的
				startActivity(itadd);
			}
			else
			{
				Intent itadd=new Intent(getActivity(),AlertDialog.class);
				itadd.putExtra("cancel", true);
				itadd.putExtra("titleIsCancel", true);
				itadd.putExtra("msg","您是未认证医生，请进行实名医师认证");
				startActivityForResult(itadd, 123);
			}
				break;
			case  R.id.ct_add_myacode: //转到我的二维码界面
				Intent itlogin = new Intent(getActivity(),
						MyQrcode.class);
				startActivity(itlogin);
				break ;
			default:
				break ;
			}
		}

	};

	@Override
	public void onClick(View v) 
	{
		 if (v.getId() == R.id.frgment_container_msg) 
		{
			// A tab tap switches the page and restyles the tabs; onPageSelected applies the same
			// styling, so swipes and taps look alike.
			mPager.setCurrentItem(0);
			conversation_txt.setTextColor(getResources().getColor(R.color.login_top_blue));
			tonghang_txt.setTextColor(getResources().getColor(R.color.gray));
			conversationImg.setImageResource(R.drawable.msg_blue);
			tonghangImg.setImageResource(R.drawable.contact_gray);

		} else if (v.getId() == R.id.frgment_container_tonghang)
		{
			mPager.setCurrentItem(1);
			conversation_txt.setTextColor(getResources().getColor(R.color.gray));
			tonghang_txt.setTextColor(getResources().getColor(R.color.login_top_blue));
			conversationImg.setImageResource(R.drawable.msg_gray);
			tonghangImg.setImageResource(R.drawable.contact_blue);

		}

	}
	/**
	 * 当有新请求进来时回调此方法更新界面 
	 */
	public void refresh() 
	{
		// The children exist only after InitViewPager, so refresh may be called earlier without
		// failing.
		if(msgfragment!=null)
		{
			msgfragment.refresh();
		}
		if(doclistfragment!=null)
		{
			doclistfragment.refresh();
		}
		
		if(EMChatManager.getInstance()!=null){
			int unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
			if(unreadMsgCountTotal>0){
				msgPoint.setVisibility(View.VISIBLE);
			}else{
				msgPoint.setVisibility(View.GONE);
			}
		}
		
	}
	/**
	 * 当有新请求进来时回调此方法更新界面
	 */
	public void refshPoint() {
		if(EMChatManager.getInstance()!=null){
			int unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
			if(unreadMsgCountTotal>0){
				msgPoint.setVisibility(View.VISIBLE);
			}else{
				msgPoint.setVisibility(View.GONE);
			}
		}
	}
	private void InitImageView() {
		// 初始化图片
		cursor = (ImageView) getActivity().findViewById(R.id.cursor);
		if (cursor != null) {
			// msgPoint is assigned only when the cursor view exists.
			msgPoint=(ImageView) getActivity().findViewById(R.id.fragment_msg_redpoint);
			ViewGroup.LayoutParams param = cursor.getLayoutParams();
			WindowManager wm = (WindowManager) getActivity().getSystemService(
					Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			// 获取分辨率宽度
			param.height = 5;
			param.width = width / 2;
			cursor.setLayoutParams(param);
			bmpW = width / 2; // 获取图片宽度 自适应屏幕大小
			offset = (width / 2 - bmpW) / 2;// 计算偏移量 (屏幕宽度/2 - 图片宽度)/2
		}
	}

	

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * The value is computed once when the listener is created; with offset 0 and bmpW 540, one
		 * is 540, the distance from tab 0 to tab 1.
		 */
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			// fragmentList holds exactly two pages, matching these two cases.
			switch (arg0) {
			case 0: // 跳转到第一个界面
				animation = new TranslateAnimation(one, 0, 0, 0);
				conversation_txt.setTextColor(getResources().getColor(R.color.login_top_blue));
				tonghang_txt.setTextColor(getResources().getColor(R.color.gray));
				conversationImg.setImageResource(R.drawable.msg_blue);
				tonghangImg.setImageResource(R.drawable.contact_gray);
				break;
			case 1://跳转到第二个界面
				animation = new TranslateAnimation(offset, one, 0, 0);
				conversation_txt.setTextColor(getResources().getColor(R.color.gray));
				tonghang_txt.setTextColor(getResources().getColor(R.color.login_top_blue));
				conversationImg.setImageResource(R.drawable.msg_gray);
				tonghangImg.setImageResource(R.drawable.contact_blue);
				break;
			}
			animation.setFillAfter(true);// true:图片停在动画结束位置
			// A duration of 0 with setFillAfter makes the cursor jump to its tab and stay there.
			animation.setDuration(0);
			cursor.startAnimation(animation);
			
		}

	}
	@Override
	public void onDetach() 
	{
		super.onDetach();
		fragmentList.clear();
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the doc list page first; request code 123 then opens MySignEdit
		// whatever the resultCode is.
		if(doclistfragment!=null)
		{
			doclistfragment.onActivityResult(requestCode, resultCode, data);
		}
		if(requestCode == 123)
		{
			//跳转到实名认证
			Intent intent=new Intent(getActivity(),MySignEdit.class);
			startActivity(intent);
		}
	}

	void startSyncServer() {
		if (!Config.IsSyncContacts) {
			Intent service = new Intent(getActivity(),
					ContactsSyncService.class);
			getActivity().startService(service);
		}
	}
    

	private void showPopupWindow(View view) {

		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.contact_topadd_view, null);

		add_myacode = (LinearLayout) contentView
				.findViewById(R.id.ct_add_myacode);// 我的二维码

		invite_doc = (LinearLayout) contentView.findViewById(R.id.ct_invite_doc);// 同行邀请

		add_clientlin= (LinearLayout) contentView.findViewById(R.id.ct_add_clientlin);// 客户端邀请

		add_scan_code= (LinearLayout) contentView.findViewById(R.id.ct_add_scan_code);// 扫描二维码
		
		add_myacode.setOnClickListener(itemsOnClick);

		invite_doc.setOnClickListener(itemsOnClick);

		add_clientlin.setOnClickListener(itemsOnClick);
		
		add_scan_code.setOnClickListener(itemsOnClick);

		// The last argument makes the popup focusable, so it receives the Back key; dismissing by
		// an outside touch also relies on the background set below.
		popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// 如果不设置PopupWindow的背景，有些版本就会出现一个问题：无论是点击外部区域还是Back键都无法dismiss弹框
		ColorDrawable dw = new ColorDrawable(0x00000000);
		popupWindow.setBackgroundDrawable(dw);
		// 设置好参数之后再show
		popupWindow.showAsDropDown(view);

	}

}
