/*
 * Stand-in for the chat SDK's chat manager (com.easemob.chat.EMChatManager): a small chat client
 * on the stand-in server's chat relay.
 * - login checks the account on the relay (/relay/login), loads the user's groups and then polls
 *   /relay/poll every second until logout; callbacks come on the main thread.
 * - sendMessage posts the message to /relay/send; its callback tells the relay's answer.
 * - conversations and their messages are kept in memory, per logged-in user.
 * - a polled message joins its conversation, goes to the registered EMEventListeners and then as
 *   the ordered broadcast getNewMessageBroadcastAction() (extras "msgid", "from", "type" and
 *   "listened", true when a listener had it), on the main thread.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;

public class EMChatManager {

	private static final String TAG = "EMChatManager";
	private static final EMChatManager instance = new EMChatManager();

	private final Hashtable<String, Hashtable<String, EMConversation>> conversationsByUser = new Hashtable<String, Hashtable<String, EMConversation>>();
	private final Map<EMEventListener, EMNotifierEvent.Event[]> listeners = new LinkedHashMap<EMEventListener, EMNotifierEvent.Event[]>();
	private final Object pollLock = new Object();
	private volatile String currentUser;
	// each login starts a session; a poller runs while its session is the current one
	private volatile int session;
	private EMChatOptions options = new EMChatOptions();

	public static EMChatManager getInstance() {
		return instance;
	}

	String currentUser() {
		return currentUser;
	}

	/**
	 * Checks the account with a relay over HTTP and then polls that relay once a second, whereas
	 * the SDK signs in to its own IM server and receives messages over its own connection.
	 */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread() {
			public void run() {
				try {
					JSONObject body = new JSONObject();
					body.put("username", username);
					body.put("password", password);
					RelayClient.post("/relay/login", body);
				} catch (final EaseMobException e) {
					runOnMain(new Runnable() {
						public void run() {
							callback.onError(e.getErrorCode(), e.getMessage());
						}
					});
					return;
				}
				final int mySession;
				synchronized (pollLock) {
					mySession = ++session;
					currentUser = username;
					pollLock.notifyAll();
				}
				EMGroupManager.getInstance().clear();
				try {
					EMGroupManager.getInstance().getGroupsFromServer();
				} catch (EaseMobException e) {
					EMLog.e(TAG, "groups not loaded: " + e.getMessage());
				}
				startPolling(username, mySession);
				runOnMain(new Runnable() {
					public void run() {
						callback.onSuccess();
					}
				});
			}
		}.start();
	}

	public void logout() {
		synchronized (pollLock) {
			session++;
			currentUser = null;
			pollLock.notifyAll();
		}
		EMGroupManager.getInstance().clear();
	}

	/** The user is back in the app: poll at once. */
	public void activityResumed() {
		synchronized (pollLock) {
			pollLock.notifyAll();
		}
	}

	/**
	 * The nick argument is ignored and the result only tells whether a user is logged in; the SDK
	 * sends the nickname to its server for push notifications.
	 */
	public boolean updateCurrentUserNick(String nick) {
		// the relay keeps no nicknames
		return currentUser != null;
	}

	public EMChatOptions getChatOptions() {
		return options;
	}

	public void setChatOptions(EMChatOptions options) {
		this.options = options;
	}

	public String getNewMessageBroadcastAction() {
		Context context = EMChat.getInstance().getAppContext();
		return "easemob.newmsg." + (context == null ? "" : context.getPackageName());
	}

	public void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		synchronized (listeners) {
			listeners.put(listener, events);
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	private Hashtable<String, EMConversation> conversations(String user) {
		String key = user == null ? "" : user;
		synchronized (conversationsByUser) {
			Hashtable<String, EMConversation> table = conversationsByUser.get(key);
			if (table == null) {
				table = new Hashtable<String, EMConversation>();
				conversationsByUser.put(key, table);
			}
			return table;
		}
	}

	private EMConversation conversation(String user, String username) {
		Hashtable<String, EMConversation> table = conversations(user);
		synchronized (table) {
			EMConversation conversation = table.get(username);
			if (conversation == null) {
				conversation = new EMConversation(username);
				conversation.group = EMGroupManager.getInstance().getGroup(username) != null;
				table.put(username, conversation);
			}
			return conversation;
		}
	}

	/** The conversation with this peer or group, made empty when there is none yet. */
	public EMConversation getConversation(String username) {
		return conversation(currentUser, username);
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		return new Hashtable<String, EMConversation>(conversations(currentUser));
	}

	/** Conversations live in memory: nothing to load. */
	public void loadAllConversations() {
	}

	/**
	 * isGroup is ignored and only the logged-in user's in-memory entry is removed; the SDK also
	 * deletes the conversation's messages from its local database.
	 */
	public boolean deleteConversation(String username, boolean isGroup) {
		return conversations(currentUser).remove(username) != null;
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/** The logged-in user's message with this id, or null. */
	public EMMessage getMessage(String msgId) {
		for (EMConversation conversation : getAllConversations().values()) {
			EMMessage message = conversation.getMessage(msgId, false);
			if (message != null) {
				return message;
			}
		}
		return null;
	}

	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		final String user = currentUser;
		message.from = user;
		message.direct = EMMessage.Direct.SEND;
		if (message.getTo() != null) {
			conversation(user, message.conversationId()).addMessage(message);
		}
		new Thread() {
			public void run() {
				EaseMobException failure = null;
				try {
					if (user == null) {
						throw new EaseMobException(-1, "not logged in");
					}
					JSONObject response = (JSONObject) RelayClient.post("/relay/send", message.toJson());
					if (response != null && response.getString("msgId") != null) {
						message.msgId = response.getString("msgId");
					}
				} catch (EaseMobException e) {
					failure = e;
				}
				if (callback == null) {
					if (failure != null) {
						EMLog.e(TAG, "message not sent: " + failure.getMessage());
					}
					return;
				}
				final EaseMobException error = failure;
				runOnMain(new Runnable() {
					public void run() {
						if (error == null) {
							callback.onSuccess();
						} else {
							callback.onError(error.getErrorCode(), error.getMessage());
						}
					}
				});
			}
		}.start();
	}

	private void startPolling(final String user, final int mySession) {
		Thread poller = new Thread("chat-poll") {
			public void run() {
				while (mySession == session) {
					try {
						JSONArray list = (JSONArray) RelayClient.get("/relay/poll?user=" + RelayClient.encode(user));
						for (int i = 0; list != null && i < list.size(); i++) {
							receive(user, mySession, list.getJSONObject(i));
						}
					} catch (EaseMobException e) {
						EMLog.d(TAG, "poll failed: " + e.getMessage());
					}
					synchronized (pollLock) {
						if (mySession != session) {
							return;
						}
						try {
							pollLock.wait(1000);
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			}
		};
		poller.setDaemon(true);
		poller.start();
	}

	private void receive(final String user, final int mySession, JSONObject json) {
		final EMMessage message;
		try {
			message = EMMessage.fromJson(json);
		} catch (RuntimeException e) {
			EMLog.e(TAG, "bad message " + json + ": " + e);
			return;
		}
		final String conversationId = message.conversationId();
		if (message.getChatType() == EMMessage.ChatType.GroupChat
				&& EMGroupManager.getInstance().getGroup(conversationId) == null) {
			// a group made by someone else: learn of it
			try {
				EMGroupManager.getInstance().getGroupsFromServer();
			} catch (EaseMobException e) {
				EMLog.e(TAG, "groups not loaded: " + e.getMessage());
			}
		}
		runOnMain(new Runnable() {
			public void run() {
				conversation(user, conversationId).addMessage(message);
				if (mySession == session) {
					dispatch(message);
				}
			}
		});
	}

	private void dispatch(EMMessage message) {
		List<EMEventListener> targets = new ArrayList<EMEventListener>();
		synchronized (listeners) {
			for (Map.Entry<EMEventListener, EMNotifierEvent.Event[]> entry : listeners.entrySet()) {
				if (Arrays.asList(entry.getValue()).contains(EMNotifierEvent.Event.EventNewMessage)) {
					targets.add(entry.getKey());
				}
			}
		}
		for (EMEventListener listener : targets) {
			listener.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
		}
		Context context = EMChat.getInstance().getAppContext();
		if (context != null) {
			Intent intent = new Intent(getNewMessageBroadcastAction());
			intent.setPackage(context.getPackageName());
			intent.putExtra("msgid", message.getMsgId());
			intent.putExtra("from", message.getFrom());
			intent.putExtra("type", message.getType().ordinal());
			intent.putExtra("listened", !targets.isEmpty());
			context.sendOrderedBroadcast(intent, null);
		}
	}

	private static void runOnMain(Runnable task) {
		new Handler(Looper.getMainLooper()).post(task);
	}
}
