package com.selnono.yisheng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.selnono.yisheng.enums.MsgSystemFromEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.InitBean;
import com.selnono.yisheng.net.bean.group.GroupSyncPost;
import com.selnono.yisheng.services.NotificationDownloadService;
import com.selnono.yisheng.task.AppInitTask;
import com.selnono.yisheng.task.LoadFriedTask;
import com.selnono.yisheng.ui.LoginActivityNew;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.fragment.ContactFragment;
import com.selnono.yisheng.ui.fragment.DocFragment;
import com.selnono.yisheng.ui.fragment.MyFragment;
import com.selnono.yisheng.ui.fragment.OnlineFragment;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.MessageUtils;
import com.selnono.yisheng.utils.PreferenceUtils;
import com.umeng.analytics.MobclickAgent;

import hxlib.controller.HXSDKHelper;

/**
 * 主界面：接诊、患者、消息、我 四个tab。启动时向服务器取初始化数据，登录聊天服务器，
 * 消息中心有变化时同步群组。
 */
public class MainActivity extends FragmentActivity implements EMEventListener {
	public static MainActivity activityInstance;
	// 强制下线的广播，BaseActivity 收到后关闭
	public static final String OFFLINMESSAGE = "com.selnono.yisheng.OFFLINMESSAGE";

	private Button[] mTabs;
	private TextView unreadOnlineLabel;
	private TextView unreadAddressLabel;
	private TextView unreadLabel;
	private TextView unreadMyLabel;
	private OnlineFragment onlineFragment;
	private ContactFragment contactFragment;
	private DocFragment docFragment;
	private MyFragment myFragment;
	private Fragment[] fragments;
	private int currentTabIndex = 0;
	private NewMessageBroadcastReceiver msgReceiver;
	private AppJsonNetComThread initThread;
	private AppJsonNetComThread groupThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		activityInstance = this;
		CommonUtils.onResumeBaseData();
		if (Config.APP_SCREN_WIDTH == 0) {
			Config.APP_SCREN_WIDTH = getWindow().getWindowManager().getDefaultDisplay().getWidth();
			Config.APP_SCREN_HEIGHT = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		}
		mTabs = new Button[4];
		mTabs[0] = (Button) findViewById(R.id.btn_online);
		mTabs[1] = (Button) findViewById(R.id.btn_address_list);
		mTabs[2] = (Button) findViewById(R.id.btn_conversation);
		mTabs[3] = (Button) findViewById(R.id.btn_my);
		mTabs[0].setSelected(true);
		unreadOnlineLabel = (TextView) findViewById(R.id.unread_online_number);
		unreadAddressLabel = (TextView) findViewById(R.id.unread_address_number);
		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);
		unreadMyLabel = (TextView) findViewById(R.id.unread_my_number);

		onlineFragment = new OnlineFragment();
		contactFragment = new ContactFragment();
		docFragment = new DocFragment();
		myFragment = new MyFragment();
		fragments = new Fragment[] { onlineFragment, contactFragment, docFragment, myFragment };
		// 四个页面都加入，只显示接诊
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fragment_container, onlineFragment)
				.add(R.id.fragment_container, contactFragment).hide(contactFragment)
				.add(R.id.fragment_container, docFragment).hide(docFragment)
				.add(R.id.fragment_container, myFragment).hide(myFragment)
				.show(onlineFragment).commit();

		msgReceiver = new NewMessageBroadcastReceiver();
		registerReceiver(msgReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()));

		InitData();
		LoginEMG();
	}

	/**
	 * tab 点击
	 */
	public void onTabClicked(View view) {
		int index = currentTabIndex;
		switch (view.getId()) {
		case R.id.btn_online:
			index = 0;
			break;
		case R.id.btn_address_list:
			index = 1;
			break;
		case R.id.btn_conversation:
			index = 2;
			break;
		case R.id.btn_my:
			index = 3;
			break;
		}
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			trx.show(fragments[index]).commit();
			mTabs[currentTabIndex].setSelected(false);
			mTabs[index].setSelected(true);
			currentTabIndex = index;
			refreshFragment(fragments[index]);
		}
	}

	/**
	 * 取初始化数据：余额、版本、最新的个人信息、群组和系统事件
	 */
	public void InitData() {
		if (Config.DOC_PERSON == null)
			return;
		InitBean bean = new InitBean();
		bean.setToken(Config.APP_TOKEN);
		bean.setUser_id(Config.APP_USERID);
		bean.setMobile_type(1);
		bean.setDevice_name(Build.MODEL);
		bean.setAndroid_version(Build.VERSION.RELEASE);
		bean.setApp_version(Config.APP_VERSION);
		bean.setResolut_sign(CommonUtils.GetStartAdLeave());
		bean.setSystem_begin_date(PreferenceUtils.getInstance(this).getSystemEventLastTime());
		initThread = new AppJsonNetComThread(initHandler);
		initThread.setCmdIndex(AppJsonCmdTransfer.APP_XML_INIT);
		initThread.SetJsonStr(JSON.toJSONString(bean));
		initThread.start();
	}

	Handler initHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AppJsonCmdTransfer.APP_XML_INIT && initThread.getRetnString() != null)
				new AppInitTask(MainActivity.this, initCallBack).execute(initThread.getRetnString());
		}
	};

	/**
	 * AppInitTask 在后台线程回调，界面操作放回主线程
	 */
	AppInitTask.InitCallBack initCallBack = new AppInitTask.InitCallBack() {
		@Override
		public void initComplate() {
			runOnUiThread(new Runnable() {
				public void run() {
					refreshFragment(onlineFragment);
					refreshFragment(myFragment);
					updateOnlineUnreadLabel();
					updateUnreadLabel();
				}
			});
		}

		@Override
		public void groupComplete(boolean InitSuccess, boolean newGroup) {
			Config.UserListChange = true;
			runOnUiThread(new Runnable() {
				public void run() {
					refreshFragment(contactFragment);
					refreshFragment(docFragment);
				}
			});
		}

		@Override
		public void loginCallBack(int runStatus) {
			runOnUiThread(new Runnable() {
				public void run() {
					CommonUtils.TostMessage(MainActivity.this, "当前用户已被禁用");
					offLine();
				}
			});
		}

		@Override
		public void initError(boolean isParseError, int errcode, String errmsg) {
			LogUtil.e("init", errcode + " " + errmsg);
		}

		@Override
		public void appNewVersion(final int needUpdate, final String description) {
			if (needUpdate <= 0)
				return;
			runOnUiThread(new Runnable() {
				public void run() {
					Intent intent = new Intent(MainActivity.this, AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", false);
					intent.putExtra("msg", description);
					intent.putExtra("title", "更新版本");
					intent.putExtra("OK", "立即更新");
					intent.putExtra("CANCEL", "下次再说");
					startActivityForResult(intent, 1);
				}
			});
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent service = new Intent(this, NotificationDownloadService.class);
			service.putExtra("id", 100);
			service.putExtra("url", "http://download.example/app.apk");
			startService(service);
		}
	}

	/**
	 * 同步群组（患者、同行）
	 */
	void SyncGroup() {
		GroupSyncPost post = new GroupSyncPost();
		post.setUser_id(Config.APP_USERID);
		post.setToken(Config.APP_TOKEN);
		groupThread = new AppJsonNetComThread(groupHandler);
		groupThread.setCmdIndex(AppJsonCmdTransfer.APP_XML_GROUPSYNC);
		groupThread.SetJsonStr(JSON.toJSONString(post));
		groupThread.start();
	}

	Handler groupHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == AppJsonCmdTransfer.APP_XML_GROUPSYNC && groupThread.getRetnString() != null)
				new LoadFriedTask(MainActivity.this, new LoadFriedTask.LoadFriedCallBack() {
					@Override
					public void complete(int resultid, boolean success, boolean error) {
						if (!success)
							return;
						Config.UserListChange = true;
						runOnUiThread(new Runnable() {
							public void run() {
								refreshFragment(contactFragment);
								refreshFragment(docFragment);
							}
						});
					}
				}).execute(groupThread.getRetnString());
		}
	};

	/**
	 * 登录聊天服务器，帐号 doc_用户id
	 */
	void LoginEMG() {
		if (Config.DOC_PERSON == null)
			return;
		EMChatManager.getInstance().login("doc_" + Config.APP_USERID,
				CommonUtils.getMD5(Config.DOC_PERSON.passwd), new EMCallBack() {
					@Override
					public void onSuccess() {
						Config.ConnectedChatServer = true;
						EMChatManager.getInstance().updateCurrentUserNick(Config.DOC_PERSON.real_name);
						runOnUiThread(new Runnable() {
							public void run() {
								updateUnreadLabel();
								refreshFragment(docFragment);
							}
						});
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(int code, String message) {
						Config.ConnectedChatServer = false;
						LogUtil.e("chat login", code + " " + message);
					}
				});
	}

	/**
	 * 下线：关闭所有界面，清除登录信息，回到登录页
	 */
	void offLine() {
		sendBroadcast(new Intent(OFFLINMESSAGE));
		MDApplication.getInstance().logout();
		Intent intent = new Intent(this, LoginActivityNew.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 消息tab的未读数，患者tab的新患者数，我的tab的新评价
	 */
	public void updateUnreadLabel() {
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		showCount(unreadLabel, count);
		showCount(unreadAddressLabel, PreferenceUtils.getInstance(this).getReportSize());
		showCount(unreadMyLabel, PreferenceUtils.getInstance(this).getEvaluateSize());
	}

	/**
	 * 接诊tab：患者提问、小麦助手、使用帮助有未读时显示红点
	 */
	public void updateOnlineUnreadLabel() {
		PreferenceUtils pref = PreferenceUtils.getInstance(this);
		int count = pref.getConsultSize() + pref.getXiaoMaiCout() + pref.getHlepSize();
		unreadOnlineLabel.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
	}

	void showCount(TextView label, int count) {
		if (count > 0) {
			label.setText(count > 99 ? "99+" : String.valueOf(count));
			label.setVisibility(View.VISIBLE);
		} else {
			label.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 只刷新视图已建好的页面
	 */
	void refreshFragment(Fragment fragment) {
		if (!fragment.isAdded() || fragment.getView() == null)
			return;
		if (fragment == onlineFragment)
			onlineFragment.refresh();
		else if (fragment == contactFragment)
			contactFragment.refresh();
		else if (fragment == docFragment)
			docFragment.refresh();
		else if (fragment == myFragment)
			myFragment.refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMChatManager.getInstance().activityResumed();
		// 在前台时收新消息，同其他聊天界面
		HXSDKHelper.getInstance().pushActivity(this);
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		MobclickAgent.onResume(this);
		updateUnreadLabel();
		updateOnlineUnreadLabel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		HXSDKHelper.getInstance().popActivity(this);
		EMChatManager.getInstance().unregisterEventListener(this);
		MobclickAgent.onPause(this);
	}

	/**
	 * 主界面不显示消息：通知，并点亮系统发送者的红点
	 */
	@Override
	public void onEvent(EMNotifierEvent event) {
		if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
			EMMessage message = (EMMessage) event.getData();
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			MessageUtils.getUnReadPointMessage(message.getFrom());
			// the tab labels follow in NewMessageBroadcastReceiver; the SDK sends the event on its
			// own thread, so the tab is refreshed on the UI thread
			runOnUiThread(new Runnable() {
				public void run() {
					refreshFragment(onlineFragment);
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(msgReceiver);
		if (activityInstance == this)
			activityInstance = null;
	}

	/**
	 * 新消息：刷新未读数；消息中心的通知表示患者或同行有变化，同步群组
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			if (MsgSystemFromEnum.MESSAGECENTER.getIndex().equals(from)
					|| MsgSystemFromEnum.MESSAGEPATENT.getIndex().equals(from)) {
				SyncGroup();
			}
			updateUnreadLabel();
			updateOnlineUnreadLabel();
			if (currentTabIndex == 2)
				refreshFragment(docFragment);
		}
	}
}
