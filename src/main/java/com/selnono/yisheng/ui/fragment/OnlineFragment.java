/*
 * Builds the consultation home screen: a banner carousel filled from a shared list of system
 * events, a set of entry rows that open other screens, red badge dots driven by stored counters,
 * and a drop-down menu of contact actions. onCreateView inflates the layout and wires it through
 * initView once, then hands back the same view on later calls. onActivityCreated sizes and fills
 * the carousel, and onResume shows the chat-connection error bar and calls refresh to redraw the
 * balance, badges and verification rows. Auto-scrolling is a Handler message loop that the page
 * listener keeps re-posting; isRunning gates it, and onDetach and onDestroy clear that flag.
 */
package com.selnono.yisheng.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.util.NetUtils;
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.Constant;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DbActionRelateFile;
import com.selnono.yisheng.domain.ActionRelateFileEntity;
import com.selnono.yisheng.domain.system.SystemEventCOM;
import com.selnono.yisheng.enums.ActionRelateEnum;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.ui.chat.xinlitai.MoreAction;
import com.selnono.yisheng.ui.contact.AddContactActivity;
import com.selnono.yisheng.ui.helpcenter.HelpCenterActivity;
import com.selnono.yisheng.ui.my.MyQrcode;
import com.selnono.yisheng.ui.my.invitedoc.NoteInviteTonghang;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.ui.online.income.MyCount;
import com.selnono.yisheng.ui.online.inveteclient.NoteInviteClient;
import com.selnono.yisheng.ui.patconsult.PatConsultList;
import com.selnono.yisheng.ui.web.DefaultWebView;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PreferenceUtils;
import com.selnono.yisheng.widget.viewpager.MyViewPager;
import com.selnono.yisheng.widget.viewpager.ViewFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 接诊UI
 */
public class OnlineFragment extends Fragment {

	private RelativeLayout docNews;
	private RelativeLayout helpcenter;
	private RelativeLayout clientAsk;
	private ImageView clientAsk_redPoint;
	private ImageView helpcenter_redPoint;
	private RelativeLayout inviteClient;
	private TextView inviteClient_txt;
	private RelativeLayout xiaomai;
	private ImageView xiaomai_redPoint;
	private RelativeLayout myCount;
	private TextView myCount_number;
	private TextView myAuth;
	private RelativeLayout myAuthLayout;
	private View myAuthLine;

	private PopupWindow popupWindow;
	private LinearLayout add_myacode; // 展示我的二维码
	private LinearLayout invite_doc; // 邀请医生
	private LinearLayout add_clientlin; // 邀请患者
	private LinearLayout add_scan_code; // 扫描二维码

	private ImageView addAction;

	private View rootView;
	public RelativeLayout errorItem;
	public TextView errorText;

	BitmapUtils bitmapUtils;

	private MyViewPager viewpager;
	private RelativeLayout vpagerContains;
	private LinearLayout ll_point_group;

	/**
	 * Index of the indicator dot that is currently enabled, so onPageSelected can disable it once
	 * a different page becomes current.
	 */
	private int lastIndex = 0;
	private List<ImageView> imageViews = new ArrayList<ImageView>(); // 轮播图图片对象
	private List<String> webList = new ArrayList<String>(); // 轮播图链接
	private List<String> titleList = new ArrayList<String>(); // 轮播图标题
	/**
	 * isRunning decides whether a queued message may advance the carousel; isAutoRuning marks a
	 * page change caused by the handler, so onPageSelected can tell it apart from a user swipe.
	 */
	private boolean isRunning = false;
	private boolean isAutoRuning = false;
	/**
	 * Each message moves the pager one page forward, but only while isRunning is set. The next
	 * message is posted by onPageSelected, not here, so the loop continues only as long as page
	 * changes keep arriving. With more than one image the adapter count is Integer.MAX_VALUE, so
	 * +1 does not run off the end in normal use.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isRunning) {
				isAutoRuning = true;
				viewpager.setCurrentItem(viewpager.getCurrentItem() + 1);
			}
		}
	};
	private ImageView btnMoreLeft;
	/**
	 * Store for per-user action status rows. It is created in onActivityCreated and used by the
	 * account row click and by onStop.
	 */
	DbActionRelateFile db_action;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreation. On a later call it is detached from its
		// old parent, because a view that still has a parent cannot be attached to the new
		// container. initView is not run again, so listeners and carousel lists stay as first
		// built.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.activity_online_ui, container,
					false);
			initView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (db_action == null) {
			db_action = new DbActionRelateFile(getActivity());
		}
		//轮播图
		// 初始化轮播退，动态加载轮播图集
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		// The banner height is 3/8 of the screen width; for example, a screen 1080 px wide gives a
		// banner 405 px tall.
		int width = wm.getDefaultDisplay().getWidth();
		vpagerContains.setLayoutParams(new LinearLayout.LayoutParams(width,
				width * 3 / 8));
		// 我的认证
		myAuth.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MySignEdit.class);
				startActivity(intent);
			}
		});
		

		// The carousel is filled only while its container is still GONE, which is how initView
		// leaves it. After the first fill it is VISIBLE, so a later onActivityCreated on the kept
		// view does not add images and dots a second time.
		if (vpagerContains.getVisibility() == View.GONE
				&& Constant.SystemOnline != null
				&& Constant.SystemOnline.size() > 0) {
			vpagerContains.setVisibility(View.VISIBLE);
			SystemEventCOM sysevent;
			for (int i = 0; i < Constant.SystemOnline.size(); i++) {
				sysevent = Constant.SystemOnline.get(i);
				// The newer image URL is used when present; when it is null or empty, the older
				// one is used instead.
				if (CommonUtils.stringIsNullOrEmpty(sysevent.getNew_img_url())) {
					imageViews.add(ViewFactory.getImageView(getActivity(),
							sysevent.getImg_url()));
				} else {
					imageViews.add(ViewFactory.getImageView(getActivity(),
							sysevent.getNew_img_url()));
				}
				// webList and titleList are appended in step with imageViews, so one index picks
				// the image, link and title of the same event.
				webList.add(sysevent.getUrl());
				titleList.add(sysevent.getTitle());
				// Dots are added only when there are several events. Only the first dot starts
				// enabled, which matches the page the pager opens on.
				if (Constant.SystemOnline.size() > 1) {
					// 添加点
					ImageView iv_point = new ImageView(getActivity());
					iv_point.setBackgroundResource(R.drawable.point_selector);

					DrawerLayout.LayoutParams params = new DrawerLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					params.leftMargin = 15;
					iv_point.setLayoutParams(params);
					ll_point_group.addView(iv_point);
					if (i == 0) {
						iv_point.setEnabled(true);
					} else {
						iv_point.setEnabled(false);
					}
				}
			}
			// A single image gets a one-page adapter, no dots and no auto-scroll.
			if (imageViews.size() == 1) {
				MyPagerAdapter adapter = new MyPagerAdapter(imageViews,
						getActivity());
				viewpager.setAdapter(adapter);

				isRunning = false;
			} else if (imageViews.size() > 1) {

				MyPagerAdapter adapter = new MyPagerAdapter(imageViews,
						getActivity());
				viewpager.setAdapter(adapter);
				// Starts near the middle of the huge page range, on a multiple of the image count,
				// so the first page shows image 0 and the user can swipe either way. With 4
				// images: Integer.MAX_VALUE / 2 = 1073741823, and 1073741823 % 4 = 3, so the
				// position is 1073741820.
				int position = Integer.MAX_VALUE / 2
						- Integer.MAX_VALUE / 2 % imageViews.size();
				viewpager.setCurrentItem(position);

				isRunning = true;
				handler.sendEmptyMessageDelayed(0, 3000);

				// 添加页面切换的监听
				viewpager.setOnPageChangeListener(new OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						// 当前position作为中间的位置，求出圆点的位置
						int indexPosition = position % imageViews.size();
						// 更改页面上对应的点
						ll_point_group.getChildAt(indexPosition).setEnabled(
								true);
						// 将以前位置的点置为false
						ll_point_group.getChildAt(lastIndex)
								.setEnabled(false);
						// 将当前位置联为旧的位置的索引
						lastIndex = indexPosition;
						// After an automatic advance, the next one is queued for 3 s later. After
						// a user swipe, pending messages are removed and the next advance waits 4
						// s, so the pager does not move again right after the user's swipe.
						if (isAutoRuning) {
							isAutoRuning = false;
							handler.sendEmptyMessageDelayed(0, 3000);
						} else {
							handler.removeMessages(0);
							handler.sendEmptyMessageDelayed(0, 4000);
						}

					}

					@Override
					public void onPageScrolled(int position, float offset,
							int offsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
			}
		}
		// Restarts auto-scroll when the view is reused with several images but isRunning was
		// cleared, for example by onDetach.
		if (imageViews.size() > 1 && !isRunning
				&& vpagerContains.getVisibility() == View.VISIBLE) {
			// 如果为多张图片并且没有开始轮播则开始轮播
			isRunning = true;
			handler.sendEmptyMessageDelayed(0, 3000);
		}

	}

	/**
	 * Looks up and wires every view and loads shared event data, so it must run before
	 * onActivityCreated, which reads vpagerContains, ll_point_group and Constant.SystemOnline.
	 */
	void initView(View rootview) {
		errorItem = (RelativeLayout) rootview.findViewById(R.id.rl_error_item);
		errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		// The shared event list and the official event are parsed from stored JSON only when
		// nothing is held in memory yet. If the stored string is null or empty, the value stays
		// null and the carousel stays hidden.
		if (Constant.SystemOnline == null) {
			String onlineString = PreferenceUtils.getInstance(
					MDApplication.getInstance()).getSystemOnlie();
			if (!CommonUtils.stringIsNullOrEmpty(onlineString)) {
				Constant.SystemOnline = JSON.parseArray(onlineString,
						SystemEventCOM.class);
			}
		}
		if(Constant.SystemActive==null){
			String sysActive= PreferenceUtils.getInstance(MDApplication.getInstance()).getOfficialEvent();
			if(!CommonUtils.stringIsNullOrEmpty(sysActive)){
				Constant.SystemActive=JSON.parseObject(sysActive,SystemEventCOM.class);
			}
		}
		vpagerContains = (RelativeLayout) rootview
				.findViewById(R.id.viewpager_contains);
		viewpager = (MyViewPager) rootview.findViewById(R.id.viewpager);
		ll_point_group = (LinearLayout) rootview
				.findViewById(R.id.ll_point_group);
		// Clears the image list and the dots and hides the container, so onActivityCreated's GONE
		// check rebuilds the carousel from scratch.
		imageViews.clear();
		// 初始化轮播图数据源
		int count = ll_point_group.getChildCount();
		if (count > 0) {
			ll_point_group.removeAllViews();
		}
		vpagerContains.setVisibility(View.GONE);
		// 我的认证
		myAuthLayout = (RelativeLayout) rootview
				.findViewById(R.id.my_myauth_layout);
		myAuthLine = rootview.findViewById(R.id.my_myauth_line);
		myAuth = (TextView) rootview.findViewById(R.id.my_myauth_tip2);

		clientAsk = (RelativeLayout) rootview
				.findViewById(R.id.rl_client_askmsg);
		clientAsk_redPoint = (ImageView) rootview
				.findViewById(R.id.client_askmsg_redpoint);
		helpcenter = (RelativeLayout) rootview
				.findViewById(R.id.rl_helpcenter);
		helpcenter_redPoint = (ImageView) rootview
				.findViewById(R.id.helpcenter_redpoint);
		inviteClient = (RelativeLayout) rootview
				.findViewById(R.id.rl_invite_client);
		inviteClient_txt = (TextView) rootview
				.findViewById(R.id.invite_client_text2);
		docNews = (RelativeLayout) rootview.findViewById(R.id.rl_doc_news);
		myCount = (RelativeLayout) rootview.findViewById(R.id.rl_my_count);
		myCount_number = (TextView) rootview
				.findViewById(R.id.my_count_text2);
		xiaomai = (RelativeLayout) rootview
				.findViewById(R.id.rl_xiaomai);
		xiaomai_redPoint = (ImageView) rootview
				.findViewById(R.id.xiaomai_redpoint);

		// 医生资讯
		docNews.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						DefaultWebView.class);
				intent.putExtra("web", "http://app-host.example/Main/Index/preview_app_list");
				intent.putExtra("title", "医学资讯");
				startActivity(intent);
			}
		});
		// 使用帮助
		helpcenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the stored help counter before opening help, so the refresh that runs on
				// return hides the help dot.
				PreferenceUtils.getInstance(getActivity()).setHelpSize(0);
				Intent intent = new Intent(getActivity(),
						HelpCenterActivity.class);
				startActivity(intent);
			}
		});
		// 邀请患者
		inviteClient.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						NoteInviteClient.class);
				startActivity(intent);
			}
		});
		// 患者提问
		clientAsk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a loaded profile with auth_status 1 opens the question list. A missing
				// profile or any other status shows the verification prompt through toSignEdit.
				if (Config.DOC_PERSON != null && Config.DOC_PERSON.auth_status == 1) {
					Intent intent = new Intent(getActivity(),
							PatConsultList.class);
					startActivity(intent);
				} else {
					toSignEdit();
				}
			}
		});
		// 小麦助手
		xiaomai.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the stored assistant counter so its red dot disappears on the next
				// refresh.
				PreferenceUtils.getInstance(getActivity())
						.setXiaoMaiCount(0);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", "selnono_10001");
				intent.putExtra("userName", "小麦助手");
				startActivity(intent);
			}
		});
		// 我的账户
		myCount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears a pending income marker in three places: in memory, on screen, and as
				// status 0 in the action store for the current user.
				if (Config.APP_MYINCOME_ADD > 0) {
					myCount_number.setText("");
					Config.APP_MYINCOME_ADD = 0;
					db_action.setStatus(Config.APP_USERID,
							ActionRelateEnum.MYINCOME_ADD.getIndex(), 0);
				}
				Intent intent = new Intent(getActivity(), MyCount.class);
				startActivity(intent);
			}
		});
		
		// 初始化更多行动图标
		btnMoreLeft = (ImageView) rootview.findViewById(R.id.ct_left_btn);
		final TextView tvTouch = (TextView)rootview.findViewById(R.id.msg_left_touch);
		btnMoreLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MoreAction.class);
				startActivity(intent);
			}
		});
		// Hidden touch area: holding it for at least 3 s hides it and reveals the more-action
		// button. ACTION_DOWN records the start time. ACTION_UP or ACTION_MOVE then compares the
		// elapsed time against 3000 ms; for example, lifting after 2.5 s changes nothing.
		tvTouch.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					TLJTOUCHTIME = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_UP:
					// 大于3秒则视为长按
					if (System.currentTimeMillis() - TLJTOUCHTIME >= 3 * 1000) {
						tvTouch.setVisibility(View.GONE);
						btnMoreLeft.setVisibility(View.VISIBLE);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					// 大于3秒则视为长按
					if (System.currentTimeMillis() - TLJTOUCHTIME >= 3 * 1000) {
						tvTouch.setVisibility(View.GONE);
						btnMoreLeft.setVisibility(View.VISIBLE);
						// Once the button is revealed during a move, the event is no longer
						// consumed. Every other event returns true, so the rest of the gesture
						// keeps arriving here.
						return false;
					}
					break;
			}
				return true;
			}
		});

		addAction = (ImageView) rootview
				.findViewById(R.id.add_more_action_img);
		addAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});
	}
	/**
	 * Time in milliseconds of the last ACTION_DOWN on the hidden touch area.
	 */
	private long TLJTOUCHTIME;

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The error bar is shown whenever the chat server is not connected. Its text separates two
		// cases: no network at all, and a network that cannot reach the server.
		if (!Config.ConnectedChatServer) {
			errorItem.setVisibility(View.VISIBLE);
			if (NetUtils.hasNetwork(getActivity()))
				errorText.setText("连接不到聊天服务器,正在重试");
			else
				errorText.setText("当前网络不可用，请检查网络设置");
		} else {
			errorItem.setVisibility(View.GONE);
		}
		refresh();
	}

	/**
	 * Shows the same balance text that refresh writes. A balance of zero or below is shown as "0".
	 */
	public void refshBalane() {
		if (Config.Balance > 0)
			myCount_number.setText(Config.Balance + "");
		else
			myCount_number.setText("0");
	}

	/**
	 * ui刷新
	 */
	public void refresh() {
		if (Config.Balance > 0)
			myCount_number.setText(Config.Balance + "");
		else
			myCount_number.setText("0");
		// Three stored counters drive the red dots; a count above zero shows the dot for that row.
		int consultsize = PreferenceUtils.getInstance(getActivity())
				.getConsultSize();
		int xiaomaisize = PreferenceUtils.getInstance(getActivity())
				.getXiaoMaiCout();
		int pathelpsize = PreferenceUtils.getInstance(getActivity())
				.getHlepSize();
		if (consultsize > 0) {
			clientAsk_redPoint.setVisibility(View.VISIBLE);
		} else {
			clientAsk_redPoint.setVisibility(View.GONE);
		}
		if (xiaomaisize > 0) {
			xiaomai_redPoint.setVisibility(View.VISIBLE);
		} else {
			xiaomai_redPoint.setVisibility(View.GONE);
		}
		if (pathelpsize > 0) { // 使用帮助
			helpcenter_redPoint.setVisibility(View.VISIBLE);
		} else {
			helpcenter_redPoint.setVisibility(View.GONE);
		}

		// 邀请患者
		if (Constant.SysInvitePat == null) { // 邀请患者事件注册
			String patString = PreferenceUtils.getInstance(getActivity())
					.getPatInviteEvent();
			if (!CommonUtils.stringIsNullOrEmpty(patString)) {
				Constant.SysInvitePat = JSON.parseObject(patString,
						SystemEventCOM.class);
			}
		}
		if (Constant.SysInvitePat != null) {
			inviteClient_txt.setVisibility(View.VISIBLE);
			inviteClient_txt.setText(Constant.SysInvitePat.getWords());
		} else {
			inviteClient_txt.setVisibility(View.INVISIBLE);
		}

		// The verification row appears only when a profile is loaded and its auth_status is not 1.
		// With no profile, the row is hidden and the divider line is shown instead.
		if (Config.DOC_PERSON != null && Config.DOC_PERSON.auth_status != 1) {
			myAuthLine.setVisibility(View.GONE);
			myAuthLayout.setVisibility(View.VISIBLE);
		} else {
			myAuthLine.setVisibility(View.VISIBLE);
			myAuthLayout.setVisibility(View.GONE);
		}
	}

	int tjn_status;

	@Override
	public void onStop() {
		super.onStop();
		// While tjn_status is not 1 and the more-action button is visible, a SHOWTJNVIEW row with
		// status 1 is inserted for the current user each time the fragment stops.
		if (tjn_status != 1) {
			if (btnMoreLeft.getVisibility() == View.VISIBLE) {
				ActionRelateFileEntity actionEntity = new ActionRelateFileEntity();
				actionEntity.setAction_id(ActionRelateEnum.SHOWTJNVIEW
						.getIndex());
				actionEntity.setAction_status(1);
				actionEntity.setUser_id(Config.APP_USERID);
				db_action.InsertRetl(actionEntity);
			}
		}
	}

	/**
	 * Configures the shared bitmap loader: the same drawable for loading and for failed images,
	 * and RGB_565 decoding at 2 bytes per pixel.
	 */
	void initBitmap() {
		bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_white);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_white);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	/**
	 * Opens the prompt activity with request code 123. onActivityResult opens the verification
	 * editor only when the prompt returns RESULT_OK.
	 */
	public void toSignEdit() {
		// 跳转认证
		Intent intent = new Intent(getActivity(), AlertDialog.class);
		intent.putExtra("cancel", true);
		intent.putExtra("titleIsCancel", true);
		intent.putExtra("msg", "您是未认证医生，请进行实名医师认证");
		startActivityForResult(intent, 123);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity a = getActivity();
		// Any result other than RESULT_OK is ignored. Request code 123 comes from toSignEdit or
		// from the scan-code menu item.
		if (resultCode == a.RESULT_OK) {
			switch (requestCode) { // 请求码
			case 123: {
				Intent intent = new Intent(getActivity(), MySignEdit.class);
				startActivity(intent);
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		isRunning = false;
		// Removing every queued message ends the auto-scroll loop. Clearing isRunning makes a
		// message that is already being delivered do nothing.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isRunning = false;
	}

	/**
	 * Pager adapter that hands out the same ImageView objects again for every position mapping to
	 * the same image. destroyItem removes nothing, so instantiateItem must detach a view from any
	 * earlier parent before adding it.
	 */
	class MyPagerAdapter extends PagerAdapter {

		List<ImageView> imageViews;
		Context context;

		public MyPagerAdapter(List<ImageView> imageViews, Context context) {
			this.context = context;
			this.imageViews = imageViews;
		}

		@Override
		public int getCount() {
			// More than one image reports Integer.MAX_VALUE pages for endless paging; zero or one
			// image reports the real size.
			return imageViews.size() > 1 ? Integer.MAX_VALUE : imageViews
					.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps a page position to an image by remainder; for example, position 1073741825 with
			// 4 images gives index 1. The negative check moves a negative remainder back into
			// range.
			int i = position % imageViews.size();
			if (i < 0) {
				i = i + imageViews.size();
			}
			ImageView view = imageViews.get(i);
			// The index is captured for the click handler, so a tap opens the link and title of
			// the event shown on that page.
			final int index = i;
			// 给ImageView设置点击事件
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, DefaultWebView.class);
					intent.putExtra("web", webList.get(index));
					intent.putExtra("title", titleList.get(index));
					startActivity(intent);
				}
			});
			/*
			 * 如果View已经有一个父辈，则在其父辈中删除该View 则在添加到容器里会抛出IllegalStateException
			 */
			ViewParent vp = view.getParent();
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}
	/**
	 * One shared listener serves all four popup rows. It closes the popup first and then switches
	 * on the clicked row's id.
	 */
	private itemsOnClick itemsOnClick = new itemsOnClick();
	//联系人事件
		class itemsOnClick implements android.view.View.OnClickListener {

			@Override
			public void onClick(View v) {
				Intent itlogin;
				popupWindow.dismiss();
				switch (v.getId()) {
				// 显示我的二维码
				case R.id.ct_add_myacode:
					itlogin = new Intent(getActivity(), MyQrcode.class);
					startActivity(itlogin);
					break;
				// 邀请医生加入医友圈
				case R.id.ct_invite_doc:
					Intent itadd;
					itadd = new Intent(getActivity(),
							NoteInviteTonghang.class);
					startActivity(itadd);
					break;
				// 添加患者
				case R.id.ct_add_clientlin:
					itlogin = new Intent(getActivity(), NoteInviteClient.class);
					startActivity(itlogin);
					break;
				// 扫描二维码
				case R.id.ct_add_scan_code:
					// Scanning is open only to verified doctors. Others get the same prompt as
					// toSignEdit, with request code 123.
					if (Config.DOC_PERSON != null && Config.DOC_PERSON.auth_status == 1) {
						itadd = new Intent(getActivity(), AddContactActivity.class);
						itadd.putExtra("typeid", 3);
						startActivity(itadd);
					} else {
						// 跳转认证
						itadd = new Intent(getActivity(), AlertDialog.class);
						itadd.putExtra("cancel", true);
						itadd.putExtra("titleIsCancel", true);
						itadd.putExtra("msg", "您是未认证医生，请进行实名医师认证");
						startActivityForResult(itadd, 123);
					}
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Inflates a fresh menu layout and creates a new focusable PopupWindow on every call,
		 * replacing the field that itemsOnClick dismisses. The touch interceptor returns false, so
		 * touches still reach the popup, and a fully transparent background is set before it drops
		 * down below the tapped view.
		 */
		private void showPopupWindow(View view) {
			// 一个自定义的布局，作为显示的内容
			View contentView = LayoutInflater.from(
					getActivity()).inflate(
					R.layout.contact_topadd_view, null);
			add_myacode = (LinearLayout) contentView
					.findViewById(R.id.ct_add_myacode);
			invite_doc = (LinearLayout) contentView
					.findViewById(R.id.ct_invite_doc);
			add_clientlin = (LinearLayout) contentView
					.findViewById(R.id.ct_add_clientlin);
			add_scan_code = (LinearLayout) contentView
					.findViewById(R.id.ct_add_scan_code);

			// 设置按钮监听
			add_myacode.setOnClickListener(itemsOnClick);
			invite_doc.setOnClickListener(itemsOnClick);
			add_clientlin.setOnClickListener(itemsOnClick);
			add_scan_code.setOnClickListener(itemsOnClick);

			// 设置好参数之后再show
			popupWindow = new PopupWindow(contentView,
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);

			popupWindow.setTouchable(true);

			popupWindow.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
					// 这里如果返回true的话，touch事件将被拦截
					// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss

				}
			});
			ColorDrawable dw = new ColorDrawable(0x00000000);

			// 设置弹出窗体的背景
			popupWindow.setBackgroundDrawable(dw);
			// 设置好参数之后再show
			popupWindow.showAsDropDown(view);

		}
}
