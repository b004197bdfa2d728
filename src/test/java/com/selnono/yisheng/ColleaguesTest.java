package com.selnono.yisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.ui.client.ClientMedicalTransport;
import com.selnono.yisheng.db.InviteMessgeDao;
import com.selnono.yisheng.domain.InviteMessage;
import com.selnono.yisheng.services.ContactsSyncService;
import com.selnono.yisheng.ui.contact.SendCheckMsg;
import com.selnono.yisheng.ui.contact.telcontacts.AddContact_Telnum;
import com.selnono.yisheng.ui.my.MyPreViewAgreen;
import com.selnono.yisheng.widget.ExitDialogTransport;
import com.selnono.yisheng.ui.contact.NewFriendsMsgActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;

/**
 * Conversations, colleagues, adding and inviting colleagues, doctor groups and chat,
 * through the app's screens against the stand-in server and its chat relay.
 */
public class ColleaguesTest extends AppTest {

	/** A call to the stand-in server as another client would make it (the relay, or a doctor's request). */
	static Object call(String path, JSONObject body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(server + path).openConnection();
		if (body != null) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body.toJSONString().getBytes("UTF-8"));
			out.close();
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			text.write(buf, 0, n);
		return JSON.parseObject(text.toString("UTF-8")).get("response");
	}

	/** Another client sends a text message through the relay. */
	public static void relaySend(String from, String to, String text, String attributes) throws Exception {
		JSONObject msg = new JSONObject();
		msg.put("from", from);
		msg.put("to", to);
		msg.put("chatType", "chat");
		msg.put("type", "TXT");
		msg.put("body", JSON.parseObject("{\"message\":\"" + text + "\"}"));
		msg.put("attributes", JSON.parseObject(attributes));
		call("/relay/send", msg);
	}

	/** The messages waiting on the relay for another client, as "from to: text" lines. */
	public static String relayPoll(String user) throws Exception {
		StringBuilder out = new StringBuilder();
		JSONArray list = (JSONArray) call("/relay/poll?user=" + user, null);
		for (int i = 0; i < list.size(); i++) {
			JSONObject m = list.getJSONObject(i);
			out.append(m.getString("from") + " " + m.getString("to") + ": " + m.getJSONObject("body").getString("message") + "\n");
		}
		return out.toString();
	}

	static Activity start(Intent intent) throws Exception {
		return StartPathTest.start(intent);
	}

	static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A request of a doctor's client to the server (token and body as the app sends them). */
	static Object api(String cmd, String token, String json) throws Exception {
		JSONObject body = JSON.parseObject(json);
		body.put("token", token);
		return call("/service/web/" + cmd + ".php", body);
	}

	/** The server's record of a doctor's relation with a colleague (type 2) or patient (type 1). */
	static JSONObject relation(String token, int type, int friend) throws Exception {
		JSONArray all = (JSONArray) api("file/download_group", token, "{}");
		for (int i = 0; i < all.size(); i++)
			if (all.getJSONObject(i).getIntValue("type_id") == type && all.getJSONObject(i).getIntValue("friend_id") == friend)
				return all.getJSONObject(i);
		return null;
	}

	/** A new doctor registered through the server; its login reply (user_id, token). */
	static JSONObject newDoctor(String mobile, String name) throws Exception {
		api("user/verify_code_request", "", "{\"name\":\"" + mobile + "\",\"temp_id\":1}");
		return (JSONObject) api("user/register", "", "{\"mobile\":\"" + mobile + "\",\"verify_code\":\""
				+ StandInServer.code(mobile) + "\",\"pass\":\"secret\",\"real_name\":\"" + name + "\"}");
	}

	/** The doctor opened a screen; it is started as Android would. */
	static Activity next(Activity from) throws Exception {
		return StartPathTest.next(from);
	}

	/** The screen opened for a result (taken off the list of started screens too). */
	static Intent forResult(Activity from) {
		shadowOf(from).getNextStartedActivity();
		return shadowOf(from).getNextStartedActivityForResult().intent;
	}

	/** Waits for the screen the given one opens next, and starts it. */
	static Activity waitNext(Activity from) throws Exception {
		return start(waitNextIntent(from));
	}

	static Intent waitNextIntent(final Activity from) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(from).getNextStartedActivity();
	}

	/** The position of the row showing this name. */
	static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView view = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name);
			if (view != null && name.equals(view.getText().toString()))
				return i;
		}
		return -1;
	}

	/** A long press on a row, as the list's context menu takes it. */
	static void longPress(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		list.showContextMenuForChild(list.getChildAt(position - list.getFirstVisiblePosition()));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the row of this name (showing this last message, if given); its position. */
	static int waitRow(final ListView list, final String name, final String message) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				int i = row(list, name);
				return i > 0 && (message == null || message.equals(((TextView) list.getAdapter().getView(i, null, list)
						.findViewById(R.id.message)).getText().toString()));
			}
		});
		return row(list, name);
	}

	/** Log in as 王明 and open the messages tab; his colleagues show once the start-up sync ends. */
	static MainActivity messagesTab() throws Exception {
		// messages left on the relay by earlier tests are not part of this one
		relayPoll("doc_1");
		final Activity login = StartPathTest.loginScreen();
		StartPathTest.submit(login, "13800000001", "secret");
		waitUntil(new Condition() {
			public boolean holds() {
				return login.isFinishing();
			}
		});
		// background tasks (the start-up group sync among them) wait until the page has drawn and the chat has logged in
		final ArrayList<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				held.add(task);
			}
		});
		Config.ConnectedChatServer = false;
		MainActivity main = (MainActivity) next(login);
		main.findViewById(R.id.btn_conversation).performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				return Config.ConnectedChatServer && held.size() > 0;
			}
		});
		ShadowPausedAsyncTask.reset();
		for (Runnable task : held)
			task.run();
		waitRow(list(main, R.id.fm_doc_friend_list), "李华", null);
		return main;
	}

	@Test
	public void conversationListRoutesAndChatsBothWays() throws Exception {
		final MainActivity main = messagesTab();
		// 赵强 asks to be a colleague and the message center tells 王明, 李华 writes (one at a time: each reaches the app as an ordered broadcast)
		final ListView conversations = list(main, R.id.fm_tonghang_list);
		api("search/send_invite", ((JSONObject) api("user/login", "", "{\"mobile\":\"13800000003\"}")).getString("token"),
				"{\"send_id\":\"doc_3\",\"recv_id\":\"doc_1\",\"type\":2,\"status\":1,\"info\":\"我是赵强\"}");
		waitRow(conversations, "消息中心", "赵强请求添加您为同行");
		relaySend("doc_2", "doc_1", "王主任，会诊病人已转过去", "{}");
		int lihua = waitRow(conversations, "李华", "王主任，会诊病人已转过去");
		// newest first, under the search bar
		assertEquals(1, lihua);

		// the search bar is no conversation: a tap on it opens none
		click(conversations, 0);
		click(conversations, row(conversations, "消息中心"));
		assertEquals(NewFriendsMsgActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		click(conversations, lihua);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("doc_2", open.getStringExtra("userId"));

		// the chat shows the message and the reply reaches 李华 through the relay
		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, open).setup();
		ChatActivity chat = controller.get();
		assertEquals("李华", ((TextView) chat.findViewById(R.id.chat_client_name)).getText().toString());
		ListView messages = list(chat, R.id.list);
		int last = messages.getAdapter().getCount() - 1;
		assertEquals("王主任，会诊病人已转过去", ((TextView) messages.getAdapter().getView(last, null, messages).findViewById(R.id.tv_chatcontent)).getText().toString());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("收到，谢谢");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(last + 2, messages.getAdapter().getCount());
		final StringBuilder got = new StringBuilder();
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				got.append(relayPoll("doc_2"));
				return got.indexOf("收到，谢谢") >= 0;
			}
		});
		assertTrue(got.indexOf("doc_1 doc_2: 收到，谢谢") >= 0);

		// a draft to oneself shows as a conversation, and opening it is refused
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("备忘");
		controller.pause();
		HashMap<String, String> drafts = new HashMap<String, String>(Config.chatTempMsg);
		drafts.put("doc_1", "提醒自己");
		Config.chatTempMsg = drafts;
		// the next message refreshes the list
		relaySend("doc_2", "doc_1", "好的", "{}");
		click(conversations, waitRow(conversations, "doc_1", "[草稿]提醒自己"));
		assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());

		// a long press deletes a conversation; the message center's cannot be deleted
		Dialog before = ShadowDialog.getLatestDialog();
		longPress(conversations, row(conversations, "消息中心"));
		assertSame(before, ShadowDialog.getLatestDialog());
		longPress(conversations, row(conversations, "李华"));
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		assertEquals("删除会话", items.getAdapter().getItem(0).toString());
		items.performItemClick(items.getAdapter().getView(0, null, items), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, row(conversations, "李华"));
	}

	@Test
	public void colleagueListGroupsAndDelete() throws Exception {
		final MainActivity main = messagesTab();
		// 孙立 asks to be a colleague and 王明 accepts; the message center tells the app of each
		JSONObject sun = newDoctor("13800000021", "孙立");
		api("search/send_invite", sun.getString("token"), "{\"send_id\":\"doc_" + sun.getIntValue("user_id")
				+ "\",\"recv_id\":\"doc_1\",\"type\":2,\"status\":1,\"info\":\"我是孙立\"}");
		waitRow(list(main, R.id.fm_tonghang_list), "消息中心", "孙立请求添加您为同行");
		api("search/send_invite", Config.APP_TOKEN, "{\"send_id\":\"doc_" + sun.getIntValue("user_id")
				+ "\",\"recv_id\":\"doc_1\",\"type\":2,\"status\":0}");
		relaySend("selnono_20001", "doc_1", "孙立已成为您的同行", "{\"md_action\":2}");
		waitRow(list(main, R.id.fm_tonghang_list), "消息中心", "孙立已成为您的同行");
		final ListView colleagues = list(main, R.id.fm_doc_friend_list);
		int sunRow = waitRow(colleagues, "孙立", null);
		assertTrue(row(colleagues, "李华") > 0);

		// long press, confirm, and the colleague is gone from the server and the list
		colleagues.getOnItemLongClickListener().onItemLongClick(colleagues, null, sunRow, sunRow);
		Intent confirm = forResult(main);
		assertEquals("确定删除联系人:孙立", confirm.getStringExtra("msg"));
		shadowOf(main).receiveResult(confirm, Activity.RESULT_OK, new Intent());
		waitUntil(new Condition() {
			public boolean holds() {
				return row(colleagues, "孙立") < 0;
			}
		});
		assertEquals(2, relation(Config.APP_TOKEN, 2, sun.getIntValue("user_id")).getIntValue("status"));

		// 我的医生组 → 新建会诊群 → pick 李华 → name the group → its chat
		colleagues.getAdapter().getView(0, null, colleagues).findViewById(R.id.rl_docgroup).performClick();
		Activity groups = next(main);
		click(list(groups, R.id.list), 0);
		Activity pick = next(groups);
		pick.findViewById(R.id.docfriend_sure).performClick();
		assertEquals("请至少选择一名成员", ShadowToast.getTextOfLatestToast());
		ListView doctors = list(pick, R.id.doc_friend_list);
		View lihua = doctors.getAdapter().getView(row(doctors, "李华"), null, doctors);
		((CheckBox) lihua.findViewById(R.id.checkbox)).setChecked(true);
		pick.findViewById(R.id.docfriend_sure).performClick();
		Intent name = forResult(pick);
		shadowOf(pick).receiveResult(name, Activity.RESULT_OK, new Intent().putExtra("edittext", " "));
		assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
		shadowOf(pick).receiveResult(name, Activity.RESULT_OK, new Intent().putExtra("edittext", "糖尿病会诊"));
		final Activity picked = pick;
		waitUntil(new Condition() {
			public boolean holds() {
				return picked.isFinishing();
			}
		});
		Intent groupChat = shadowOf(pick).getNextStartedActivity();
		assertEquals(2, groupChat.getIntExtra("chatType", 0));
		ChatActivity chat = (ChatActivity) start(groupChat);
		ListView messages = list(chat, R.id.list);
		// the group shows under the name it was given, in the chat and on the groups screen
		assertEquals("糖尿病会诊", ((TextView) chat.findViewById(R.id.chat_client_name)).getText().toString());
		waitRow(list(start(groups.getIntent()), R.id.list), "糖尿病会诊", null);
		assertEquals("王明邀请李华加入会诊群", ((TextView) messages.getAdapter().getView(0, null, messages).findViewById(R.id.tv_chatcontent)).getText().toString());
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText("请看这个病例");
		chat.findViewById(R.id.btn_send).performClick();
		final String to = " " + groupChat.getStringExtra("groupId") + ": ";
		final StringBuilder got = new StringBuilder();
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				got.append(relayPoll("doc_2"));
				return got.indexOf("doc_1" + to + "请看这个病例") >= 0;
			}
		});
		assertTrue(got.indexOf("doc_1" + to + "王明邀请李华加入会诊群") >= 0);
	}

	@Test
	public void addColleagueByNameDepartmentAndScan() throws Exception {
		MainActivity main = messagesTab();
		ListView colleagues = list(main, R.id.fm_doc_friend_list);
		colleagues.getAdapter().getView(0, null, colleagues).findViewById(R.id.rl_add_doc).performClick();
		final Activity add = next(main);
		// colleagues one may know: same hospital or department, not yet added
		final ListView known = list(add, R.id.ct_add_list);
		waitUntil(new Condition() {
			public boolean holds() {
				return known.getAdapter() != null;
			}
		});
		String names = "";
		for (int i = 0; i < known.getAdapter().getCount(); i++)
			names += ((TextView) known.getAdapter().getView(i, null, known).findViewById(R.id.row_ct_name)).getText() + " ";
		assertTrue(names.contains("赵强") && !names.contains("李华"));

		// by name
		add.findViewById(R.id.rl_Search).performClick();
		final Activity search = next(add);
		EditText name = (EditText) search.findViewById(R.id.contact_add_reseach_edit);
		name.setText("无此人");
		search.findViewById(R.id.contact_seach).performClick();
		StartPathTest.waitToast("没有搜索到该医生");
		name.setText("赵");
		search.findViewById(R.id.contact_seach).performClick();
		Activity found = waitNext(search);
		assertEquals("查找医生结果", ((TextView) found.findViewById(R.id.blog_title)).getText().toString());
		assertTrue(row(((PullToRefreshListView) found.findViewById(R.id.onlinedoc_list)).getRefreshableView(), "赵强") > 0);

		// by department: the picker answers 心内科
		add.findViewById(R.id.ct_add_findsecah).performClick();
		Intent picker = forResult(add);
		assertEquals("com.selnono.yisheng.ui.userinfo.SearchDepartment", picker.getComponent().getClassName());
		shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("department", "心内科"));
		found = waitNext(add);
		assertEquals("心内科医师", ((TextView) found.findViewById(R.id.blog_title)).getText().toString());

		// by the QR code of a colleague's card; a code of another kind is refused
		add.findViewById(R.id.ct_add_qrcodeseach).performClick();
		Intent scan = forResult(add);
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://www.maidouyisheng.com/qrcode?utypeX_id=3"));
		assertEquals("无法识别格式", ShadowToast.getTextOfLatestToast());
		shadowOf(add).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "http://www.maidouyisheng.com/qrcode?utype1_id=3"));
		Intent profile = waitNextIntent(add);
		assertEquals("com.selnono.yisheng.ui.my.MyPreView", profile.getComponent().getClassName());
		assertEquals("赵强", JSON.parseObject(profile.getStringExtra("DOC")).getString("real_name"));
	}

	@Test
	public void colleagueRequest() throws Exception {
		messagesTab();
		JSONObject zhou = newDoctor("13800000022", "周敏");
		final int zhouId = zhou.getIntValue("user_id");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendCheckMsg.class)
				.putExtra("doc", JSON.toJSONString(api("search/get_doctor_info", Config.APP_TOKEN, "{\"search_id\":" + zhouId + "}")));
		Activity send = start(intent);
		EditText text = (EditText) send.findViewById(R.id.group_send_ctx);
		assertEquals("我是王明", text.getText().toString());
		// no network: refused
		ConnectivityManager cm = (ConnectivityManager) send.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		send.findViewById(R.id.group_msg_send).performClick();
		assertEquals("当前网络不可用,请检查网络连接", ShadowToast.getTextOfLatestToast());
		shadowOf(cm).setActiveNetworkInfo(network);

		text.setText("我是协和心内科王明");
		send.findViewById(R.id.group_msg_send).performClick();
		StartPathTest.waitToast("已发送好友申请");
		assertTrue(send.isFinishing());
		// 周敏 has the request, the server holds him as 王明's pending colleague, and the text is kept for next time
		JSONArray inbox = (JSONArray) api("file/download_message_center", zhou.getString("token"), "{\"begin_date\":0}");
		assertEquals("我是协和心内科王明", inbox.getJSONObject(0).getString("info"));
		assertEquals("doc_1", inbox.getJSONObject(0).getString("send_id"));
		assertEquals(1, relation(Config.APP_TOKEN, 2, zhouId).getIntValue("status"));
		send = start(intent);
		assertEquals("我是协和心内科王明", ((EditText) send.findViewById(R.id.group_send_ctx)).getText().toString());
	}

	/** The phone book: 赵强 (a doctor), 陈晨 (not yet a user) and the doctor's own number. */
	public static class PhoneBook extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(new String[] { "_id", "display_name", "data1", "sort_key" });
			rows.addRow(new Object[] { 1, "陈晨", "139 1111 2222", "chen chen" });
			rows.addRow(new Object[] { 2, "王明", "13800000001", "wang ming" });
			rows.addRow(new Object[] { 3, "赵强", "+8613800000003", "zhao qiang" });
			return rows;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void phoneContacts() throws Exception {
		MainActivity main = messagesTab();
		// the messages tab starts the background sync of the phone book
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
				&& !service.getComponent().getClassName().equals(ContactsSyncService.class.getName()))
			;
		assertTrue(service != null);
		ListView colleagues = list(main, R.id.fm_doc_friend_list);
		colleagues.getAdapter().getView(0, null, colleagues).findViewById(R.id.rl_add_doc).performClick();
		Activity add = next(main);
		add.findViewById(R.id.ct_add_telnum).performClick();
		// the notice comes first; without a phone book the screen says it cannot read it
		Intent notice = forResult(add);
		start(new Intent(add, AddContact_Telnum.class));
		assertEquals("无法获取您的手机联系人，可能是关闭了麦豆随访访问通讯录的权限，请到设置中开启。", ShadowToast.getTextOfLatestToast());

		Robolectric.setupContentProvider(PhoneBook.class, "com.android.contacts");
		shadowOf(add).receiveResult(notice, Activity.RESULT_OK, new Intent());
		final Activity phone = next(add);
		final ListView contacts = list(phone, R.id.simple_telnum_listview);
		waitUntil(new Condition() {
			public boolean holds() {
				return contacts.getAdapter() != null && contacts.getAdapter().getCount() == 2;
			}
		});
		// invite 陈晨: the server sends the SMS and the row reads 已邀请
		contactRow(contacts, "陈晨").findViewById(R.id.contact_telnum_add).performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				return "已邀请".equals(((TextView) contactRow(contacts, "陈晨").findViewById(R.id.contact_telnum_add_txt)).getText().toString());
			}
		});
		JSONArray invited = ((JSONObject) api("order/get_invitation_list", Config.APP_TOKEN, "{\"begin_date\":0}")).getJSONArray("doctor_list");
		assertEquals("13911112222", invited.getJSONObject(invited.size() - 1).getString("mobile"));
		// 赵强 is a doctor already: the request screen opens for him
		contactRow(contacts, "赵强").findViewById(R.id.contact_telnum_add).performClick();
		Intent request = waitNextIntent(phone);
		assertEquals(SendCheckMsg.class.getName(), request.getComponent().getClassName());
		assertEquals(3, JSON.parseObject(request.getStringExtra("doc")).getIntValue("user_id"));
	}

	static View contactRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.contact_telnum_name)).getText().toString()))
				return row;
		}
		return null;
	}

	@Test
	public void inviteColleagues() throws Exception {
		MainActivity main = messagesTab();
		main.findViewById(R.id.add_more_action_img).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.ct_invite_doc).performClick();
		Activity invite = next(main);
		String code = ((TextView) invite.findViewById(R.id.invite_tonghang_num)).getText().toString();
		assertEquals(Config.DOC_PERSON.invitation_code, code);
		invite.findViewById(R.id.invite_tonghang_copy).performClick();
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		assertEquals(code, ((ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		// the share sheet: by message, with the code in the text
		invite.findViewById(R.id.invite_tonghang_send).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.note_invite_qq).performClick();
		Intent share = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("invitation_code=" + code));
	}

	@Test
	public void chatSendsCardsAndForwards() throws Exception {
		messagesTab();
		// in the chat with 李华, 王明 sends a card picked from his colleagues
		ChatActivity chat = (ChatActivity) start(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", "doc_2"));
		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_business_card).performClick();
		Intent cards = forResult(chat);
		Activity transport = start(cards);
		transport.findViewById(R.id.business_card_transport_thang).performClick();
		Intent pickIntent = forResult(transport);
		Activity pick = start(pickIntent);
		click(list(pick, R.id.doc_friend_list), row(list(pick, R.id.doc_friend_list), "李华"));
		assertTrue(pick.isFinishing());
		shadowOf(transport).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		assertTrue(transport.isFinishing());
		shadowOf(chat).receiveResult(cards, Activity.RESULT_OK, shadowOf(transport).getResultIntent());
		final ListView messages = list(chat, R.id.list);
		int last = messages.getAdapter().getCount() - 1;
		assertEquals("李华", ((TextView) messages.getAdapter().getView(last, null, messages).findViewById(R.id.tv_papercar)).getText().toString());
		final StringBuilder got = new StringBuilder();
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				got.append(relayPoll("doc_2"));
				return got.indexOf("doc_1 doc_2: [名片]李华") >= 0;
			}
		});
		// the card opens the colleague's page; a long press forwards the message
		click(messages, last);
		Intent page = shadowOf(chat).getNextStartedActivity();
		assertEquals(2, page.getIntExtra("ID", 0));
		messages.getOnItemLongClickListener().onItemLongClick(messages, null, last, last);
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertEquals(1, forward.getIntExtra("ACTION", 0));
		ActivityController<ChatActivity> toWang = Robolectric.buildActivity(ChatActivity.class, new Intent(chat, ChatActivity.class)
				.putExtra("userId", "doc_3").putExtra("forward_msg_id", forward.getStringExtra("forward_msg_id"))).setup();
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				got.append(relayPoll("doc_3"));
				return got.indexOf("doc_1 doc_3: [名片]李华") >= 0;
			}
		});
		// turning the screen sends it no second time
		toWang.recreate();
		assertEquals(1, EMChatManager.getInstance().getConversation("doc_3").getAllMessages().size());

		// a medical record from 李华: a long press opens the forward sheet, which passes it on
		relaySend("doc_2", "doc_1", "病历:张伟", "{\"mddoc_type\":4,\"medical_id\":1,\"user_id\":1}");
		waitUntil(new Condition() {
			public boolean holds() {
				View row = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
				return row.findViewById(R.id.tv_chatcontent) != null
						&& "病历:张伟".equals(((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
			}
		});
		last = messages.getAdapter().getCount() - 1;
		messages.getOnItemLongClickListener().onItemLongClick(messages, null, last, last);
		Intent sheet = shadowOf(chat).getNextStartedActivity();
		assertEquals("张伟", sheet.getStringExtra("CNAME"));
		ExitDialogTransport transportSheet = (ExitDialogTransport) start(sheet);
		transportSheet.logout(null);
		Intent forwardRecord = shadowOf(transportSheet).getNextStartedActivity();
		assertEquals(ClientMedicalTransport.class.getName(), forwardRecord.getComponent().getClassName());
		assertEquals(1, forwardRecord.getIntExtra("HID", 0));
	}

	@Test
	public void colleagueRequestAccepted() throws Exception {
		messagesTab();
		// 吴刚 asks; his request, as the requests list opens it
		JSONObject wu = newDoctor("13800000023", "吴刚");
		final int wuId = wu.getIntValue("user_id");
		InviteMessage msg = new InviteMessage();
		msg.setFrom("doc_" + wuId);
		msg.setRecive("doc_1");
		msg.setType(2);
		msg.setStatus(1);
		msg.setReason("我是吴刚");
		msg.setRelate_file(JSON.toJSONString(api("search/get_doctor_info", Config.APP_TOKEN, "{\"search_id\":" + wuId + "}")));
		final InviteMessgeDao dao = new InviteMessgeDao(RuntimeEnvironment.getApplication());
		msg.setTime(System.currentTimeMillis());
		msg.setId(dao.saveMessage(msg));
		final Activity agree = start(new Intent(RuntimeEnvironment.getApplication(), MyPreViewAgreen.class)
				.putExtra("MSG", msg).putExtra("ID", wuId).putExtra("DOC", msg.getRelate_file()).putExtra("STATUS", 1));
		Button button = (Button) agree.findViewById(R.id.btntalk);
		assertEquals("同意添加", button.getText().toString());
		// the server refuses a request it doesn't hold: the stored invite stays open
		button.performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				return "该请求不存在或已处理".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(1, dao.getMessagesList().get(0).getStatus());
		api("search/send_invite", wu.getString("token"), "{\"send_id\":\"doc_" + wuId
				+ "\",\"recv_id\":\"doc_1\",\"type\":2,\"status\":1,\"info\":\"我是吴刚\"}");
		button.performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				return agree.isFinishing();
			}
		});
		// colleagues on the server both ways, and in the app's list
		assertEquals(0, relation(Config.APP_TOKEN, 2, wuId).getIntValue("status"));
		assertEquals(0, relation(wu.getString("token"), 2, 1).getIntValue("status"));
		assertEquals(0, MDApplication.getInstance().getPersonInfo(wuId, 2).status);
		assertEquals(0, dao.getMessagesList().get(0).getStatus());
	}
}
