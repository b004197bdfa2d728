/*
 * Stand-in for the chat helper library's helper (hxlib.controller.HXSDKHelper), the app's one
 * helper object (the app makes a subclass and calls onInit from its Application).
 * - onInit starts the chat client (stubs/com/easemob) with the app's model.
 * - pushActivity/popActivity keep the screens in front; none means the app is in the background.
 * - the notifier notices a new message: vibration and tone as the chat options say, and a status
 *   bar notice while the app is in the background. A new message that no EMEventListener had and
 *   no receiver of the app took (aborted) reaches it too.
 */
package hxlib.controller;

import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Vibrator;

import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.EMLog;

import hxlib.model.DefaultHXSDKModel;

public class HXSDKHelper {

	private static final String TAG = "HXSDKHelper";
	private static HXSDKHelper me;

	protected Context appContext;
	protected DefaultHXSDKModel hxModel;
	private final List<Context> activityList = new ArrayList<Context>();
	private final HXNotifier notifier = new HXNotifier();

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/** The app's model; a subclass gives its own. */
	protected DefaultHXSDKModel createModel() {
		return new DefaultHXSDKModel(appContext);
	}

	public synchronized void onInit(Context context) {
		if (appContext != null) {
			return;
		}
		appContext = context.getApplicationContext();
		hxModel = createModel();
		String process = hxModel.getAppProcessName();
		if (process != null && Build.VERSION.SDK_INT >= 28 && !process.equals(Application.getProcessName())) {
			// another process of the app: no chat client there
			return;
		}
		EMLog.debugMode = hxModel.isDebugMode();
		EMChat.getInstance().init(appContext);
		IntentFilter filter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// after the app's own receivers, which abort the messages they take
		filter.setPriority(-1);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				EMMessage message = EMChatManager.getInstance().getMessage(intent.getStringExtra("msgid"));
				if (message != null && !intent.getBooleanExtra("listened", false)) {
					notifier.onNewMsg(message);
				}
			}
		};
		if (Build.VERSION.SDK_INT >= 33) {
			appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			appContext.registerReceiver(receiver, filter);
		}
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public synchronized void pushActivity(Context activity) {
		if (!activityList.contains(activity)) {
			activityList.add(0, activity);
		}
	}

	public synchronized void popActivity(Context activity) {
		activityList.remove(activity);
	}

	synchronized boolean hasForegroundActivity() {
		return !activityList.isEmpty();
	}

	public class HXNotifier {

		private static final String CHANNEL = "chat";
		private static final int NOTIFY_ID = 341;
		private long lastNoticeTime;

		/** A new message: a status bar notice when the app is in the background, then tone and vibration. */
		public void onNewMsg(EMMessage message) {
			if (appContext == null) {
				return;
			}
			if (!hasForegroundActivity()) {
				showNotification(message);
			}
			viberateAndPlayTone(message);
		}

		/** Vibrates and plays the notification tone, as the chat options say; at most once a second. */
		public synchronized void viberateAndPlayTone(EMMessage message) {
			long now = System.currentTimeMillis();
			if (now - lastNoticeTime < 1000) {
				return;
			}
			lastNoticeTime = now;
			if (appContext == null) {
				return;
			}
			EMChatOptions options = EMChatManager.getInstance().getChatOptions();
			try {
				if (options.getNoticedByVibrate()) {
					Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
					if (vibrator != null) {
						vibrator.vibrate(new long[] { 0, 180, 80, 120 }, -1);
					}
				}
				if (options.getNoticedBySound()) {
					Ringtone tone = RingtoneManager.getRingtone(appContext,
							RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
					if (tone != null) {
						tone.play();
					}
				}
			} catch (Exception e) {
				EMLog.e(TAG, "no tone or vibration: " + e);
			}
		}

		private void showNotification(EMMessage message) {
			NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder;
			if (Build.VERSION.SDK_INT >= 26) {
				manager.createNotificationChannel(new NotificationChannel(CHANNEL, "聊天消息",
						NotificationManager.IMPORTANCE_DEFAULT));
				builder = new Notification.Builder(appContext, CHANNEL);
			} else {
				builder = new Notification.Builder(appContext);
			}
			int icon = appContext.getApplicationInfo().icon;
			builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
					.setContentTitle(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()))
					.setContentText(message.getType() == EMMessage.Type.TXT
							? ((TextMessageBody) message.getBody()).getMessage() : "您有一条新消息")
					.setWhen(message.getMsgTime())
					.setAutoCancel(true);
			Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
			if (launch != null) {
				builder.setContentIntent(PendingIntent.getActivity(appContext, 0, launch,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			}
			manager.notify(NOTIFY_ID, builder.build());
		}
	}
}
