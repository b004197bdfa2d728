/*
 * Drives the doctor's chat screens against the test server: the consult chat opened from the
 * patients tab, the follow-up chat fed through the chat relay, the quick-reply list and its
 * editor, and the picture album. Screens are built with Robolectric, and their results are passed
 * back by hand to the screen that asked for them. Messages are checked in the chat list's adapter
 * through shows and hints, and on the server through serverHas, which downloads the chat record
 * and matches it by patient and text. Album answers the album screens' media-store queries with a
 * fixed list of picture paths. The last test checks the week rule used by CommonUtils.IsOneWeek.
 */
package com.selnono.yisheng.ui.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnono.yisheng.ColleaguesTest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.enums.MsgEnum;
import com.selnono.yisheng.ui.imagechoice.ImageListActivity;
import com.selnono.yisheng.ui.imagechoice.ImageViewActivity;
import com.selnono.yisheng.ui.client.fastrequest.FastReEdit;
import com.selnono.yisheng.ui.client.fastrequest.FastRequestList;
import com.selnono.yisheng.ui.contact.PatientAppTest;
import com.selnono.yisheng.ui.suifangchat.SfClientChat;
import com.selnono.yisheng.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/** Follow-up chat with a patient, quick replies. */
public class PatientChatTest extends PatientAppTest {

	/** Whether the chat list shows a message with this text. */
	static boolean shows(ListAdapter adapter, String text) {
		// Items that are not PicAnswerDetail are skipped, and the text must equal the message
		// exactly.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof PicAnswerDetail && text.equals(((PicAnswerDetail) adapter.getItem(i)).getMessage()))
				return true;
		return false;
	}

	/** The 48-hour free-talk hints that the chat shows. */
	static int hints(ListAdapter adapter) {
		// A hint is a PicAnswerDetail with source_type 10 whose message contains the 48-hour
		// phrase. Counting them lets tests check that the hint appears once and not once per
		// message.
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof PicAnswerDetail && ((PicAnswerDetail) adapter.getItem(i)).getSource_type() == 10
					&& ((PicAnswerDetail) adapter.getItem(i)).getMessage().contains("48小时内"))
				n++;
		return n;
	}

	void waitShows(final ListView chat, final String text) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return chat.getAdapter() != null && shows(chat.getAdapter(), text);
			}
		});
	}

	/** Whether the server keeps this doctor's message in a follow-up chat with the patient. */
	static boolean serverHas(int patientId, String text) throws Exception {
		// The request sends both begin dates as 0. The response holds a summary list naming each
		// chat's patient and a detail list of messages keyed by chat id.
		JSONObject r = post("file/sf_download_chat_record", "{\"token\":\"" + Config.APP_TOKEN
				+ "\",\"summary_begin_date\":0,\"detail_begin_date\":0}").getJSONObject("response");
		// First the chats belonging to this patient are gathered; then the messages are searched
		// for one in those chats with source_type 1 and exactly this text.
		List<Integer> chats = new ArrayList<Integer>();
		for (Object o : r.getJSONArray("summary_list"))
			if (((JSONObject) o).getIntValue("patient_id") == patientId)
				chats.add(((JSONObject) o).getIntValue("chat_id"));
		for (Object o : r.getJSONArray("detail_list")) {
			JSONObject m = (JSONObject) o;
			if (chats.contains(m.getIntValue("chat_id")) && m.getIntValue("source_type") == 1 && text.equals(m.getString("message")))
				return true;
		}
		return false;
	}

	/** Opens the chat with seed patient 刘芳 as a tap on her in the patients tab does. */
	ClientConsultActivity openChat() throws Exception {
		// Logs in as a seed doctor, finds the patient's row by name and taps it as a user would;
		// next returns the chat screen the main screen started.
		openPatientsTab("13800000001");
		int at = patientRow("刘芳");
		list.performItemClick(row(at), at, 0);
		return next(main, ClientConsultActivity.class);
	}

	static void send(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
		chat.findViewById(R.id.btn_send).performClick();
	}

	@Test
	public void chatShowsThePatientsMessagesAndSendsTheDoctorsReplies() throws Exception {
		ClientConsultActivity chat = openChat();
		assertEquals("刘芳", ((TextView) chat.findViewById(R.id.chat_client_name)).getText().toString());
		final ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.patconsult_chat_list)).getRefreshableView();
		waitUntil(new Condition() {
			public boolean holds() {
				// More than two items means at least one message has loaded besides the two
				// pull-to-refresh rows.
				return messages.getAdapter() != null && messages.getAdapter().getCount() > 2;
			}
		});
		// A single space is refused like an empty reply, so blank text counts as empty.
		send(chat, " ");
		assertEquals("回复不能为空", ShadowToast.getTextOfLatestToast());
		for (String text : new String[] { "早晚各测一次血压", "下周复诊" }) {
			// records sync by whole seconds: each reply goes out in a second of its own
			Thread.sleep(1010 - System.currentTimeMillis() % 1000);
			send(chat, text);
			waitShows(messages, text);
			// The reply must also be in the server's record for patient id 2, not only on screen.
			assertTrue(serverHas(2, text));
		}
		// replies in the open chat open no new one: no free-talk hint
		assertEquals(0, hints(messages.getAdapter()));
	}

	@Test
	public void theFirstMessageToAPatientWithNoOpenChatShowsTheFreeTalkHintOnce() throws Exception {
		// A different seed account, with a patient who has no open chat.
		openPatientsTab("13800000005");
		int at = patientRow("张伟");
		list.performItemClick(row(at), at, 0);
		ClientConsultActivity chat = next(main, ClientConsultActivity.class);
		ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.patconsult_chat_list)).getRefreshableView();
		// the sync that opening the chat starts has answered: it cannot bring the new chat back over the hint
		final View syncing = chat.findViewById(R.id.pat_cousult_chat_progressbar);
		waitUntil(new Condition() {
			public boolean holds() {
				return syncing.getVisibility() == View.GONE;
			}
		});
		// The first send adds the hint, and the count is still 1 after the second send, so only
		// the message that opens the chat brings one.
		for (String text : new String[] { "您好，我是周医生，最近血压怎么样？", "有不舒服随时告诉我" }) {
			// Each send lands in a second of its own, for the same whole-second sync.
			Thread.sleep(1010 - System.currentTimeMillis() % 1000);
			send(chat, text);
			waitShows(messages, text);
			assertEquals(1, hints(messages.getAdapter()));
		}
	}

	@Test
	public void followUpChatReceivesThroughTheChatRelayAndReplies() throws Exception {
		openPatientsTab("13800000001");
		// as the follow-up consult list opens a chat
		Intent intent = new Intent(main, SfClientChat.class).putExtra("CHATID", 1).putExtra("CHATSTATUS", 1)
				.putExtra("CLIENTPERSON", "{\"user_id\":1,\"real_name\":\"张伟\"}");
		// setup takes the activity through create, start and resume, as a real open would.
		SfClientChat chat = Robolectric.buildActivity(SfClientChat.class, intent).setup().get();
		ListView messages = (ListView) chat.findViewById(R.id.sf_chat_list);
		// the patient writes twice on the relay, as the README's curl line does; records sync by whole seconds,
		// so the next message goes out in a second of its own
		for (String text : new String[] { "医生您好，今天血压150/90", "晚上又量了一次，145/90" }) {
			// The relay ids use the same number, 1, as the user_id in the extras. Each message
			// must be shown before the next one is sent.
			ColleaguesTest.relaySend("pat_1", "doc_1", text, "{}");
			waitShows(messages, text);
			Thread.sleep(1010 - System.currentTimeMillis() % 1000);
		}
		send(chat, "血压偏高，请低盐饮食");
		waitShows(messages, "血压偏高，请低盐饮食");
		// Patient id 1 matches the user_id in CLIENTPERSON.
		assertTrue(serverHas(1, "血压偏高，请低盐饮食"));
		// the doctor's first reply opens the 48-hour free window
		assertEquals(View.VISIBLE, chat.findViewById(R.id.bg_sfclient_backtime).getVisibility());
	}

	@Test
	public void quickRepliesAreAddedEditedDeletedAndPickedIntoTheChat() throws Exception {
		ClientConsultActivity chat = openChat();
		// The quick-reply button starts the reply list for a result. The list is built from that
		// very intent so its result can be handed back to the chat.
		chat.findViewById(R.id.btn_fast_request).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(chat).getNextStartedActivityForResult();
		FastRequestList replies = Robolectric.buildActivity(FastRequestList.class, asked.intent).setup().get();
		final ListView rows = ((PullToRefreshListView) replies.findViewById(R.id.fast_request_list)).getRefreshableView();
		// 设置 switches to managing, then 添加 opens the editor
		replies.findViewById(R.id.fast_request_setting).performClick();
		String[] added = { "请按时服药", "请一周后复诊" };
		// In managing mode the same button adds a reply, opening the editor that edit runs. After
		// each add the list holds one more row beyond the two pull-to-refresh rows.
		for (int i = 0; i < added.length; i++) {
			replies.findViewById(R.id.fast_request_setting).performClick();
			edit(replies, added[i], false);
			waitRows(rows, i + 1);
		}
		// a tap while managing edits the reply
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		edit(replies, "请每天按时服药", false);
		rows.performItemClick(rows.getChildAt(2), 2, 0);
		// Deleting the second reply leaves one.
		edit(replies, null, true);
		waitRows(rows, 1);
		// Leaving managing mode makes a tap pick a reply, and the list's result carries its text
		// into the chat's input box.
		replies.findViewById(R.id.fast_request_finish).performClick();
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		shadowOf(chat).receiveResult(asked.intent, shadowOf(replies).getResultCode(), shadowOf(replies).getResultIntent());
		assertEquals("请每天按时服药", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());
	}

	/** Runs the editor the reply list has opened: saves text, or deletes the reply. */
	void edit(FastRequestList replies, String text, boolean delete) throws Exception {
		// Must be called after the reply list has started the editor. The editor is built from
		// that intent so its result matches the list's request.
		ShadowActivity.IntentForResult asked = shadowOf(replies).getNextStartedActivityForResult();
		final FastReEdit editor = Robolectric.buildActivity(FastReEdit.class, asked.intent).setup().get();
		if (delete) {
			editor.findViewById(R.id.btn_delete_fast).performClick();
		} else {
			((EditText) editor.findViewById(R.id.edit_fast_request)).setText(text);
			editor.findViewById(R.id.btn_finish_fast).performClick();
		}
		// The toast is checked only once the editor has begun finishing.
		waitUntil(new Condition() {
			public boolean holds() {
				return editor.isFinishing();
			}
		});
		assertEquals(delete ? "删除成功" : "提交成功", ShadowToast.getTextOfLatestToast());
		// The editor's result goes to the list as the answer to the request the list made.
		shadowOf(replies).receiveResult(asked.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/**
	 * The child count is checked as well, so the rows are laid out before tests tap them through
	 * getChildAt.
	 */
	void waitRows(final ListView rows, final int count) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				// with the pull-to-refresh header and footer rows
				return rows.getAdapter().getCount() == count + 2 && rows.getChildCount() == count + 2;
			}
		});
	}

	/** The device's pictures, as the media store lists them. */
	public static class Album extends ContentProvider {
		/**
		 * Static, so the test fills it before the provider is registered and every query reads it;
		 * it is cleared first so earlier runs leave nothing behind.
		 */
		static final ArrayList<String> PICTURES = new ArrayList<String>();

		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query, whatever its URI, columns, filter or order, gets one DATA column listing
		 * each stored path in insertion order.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : PICTURES)
				c.addRow(new Object[] { p });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writes change nothing: insert returns null, and delete and update report 0 rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void picturesPickedInTheAlbumAreUploadedAndSent() throws Exception {
		ClientConsultActivity chat = openChat();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the user's folders, as the app's start makes them, and two photos in the camera folder
		new File(Config.APP_DIR + Config.APP_USERID).mkdirs();
		new File(Config.APP_TEMP_DIR).mkdirs();
		// The album shows the folder's name, Camera, as its title, which the assert below checks.
		File camera = new File(Config.APP_DIR, "Camera");
		camera.mkdirs();
		Album.PICTURES.clear();
		for (int color : new int[] { Color.RED, Color.BLUE }) {
			Bitmap b = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
			b.eraseColor(color);
			// Each file is named after its colour's int value, so the two names differ.
			File f = new File(camera, color + ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			Album.PICTURES.add(f.getAbsolutePath());
		}
		// Registering under the media store's authority routes the album screens' media queries to
		// Album.
		Robolectric.buildContentProvider(Album.class).create(MediaStore.AUTHORITY);
		ListView messages = ((PullToRefreshListView) chat.findViewById(R.id.patconsult_chat_list)).getRefreshableView();
		// The item count before picking is kept so the test can check later that messages were
		// added.
		final int before = messages.getAdapter().getCount();

		// The more button reveals the picture button, which opens the album screen answered below.
		chat.findViewById(R.id.btn_more).performClick();
		chat.findViewById(R.id.btn_picture).performClick();
		answer(chat, ImageViewActivity.class, new Action<ImageViewActivity>() {
			public void on(ImageViewActivity album) throws Exception {
				final GridView folders = (GridView) album.findViewById(R.id.images_gv);
				waitUntil(new Condition() {
					public boolean holds() {
						// Both photos sit in one folder, so the album lists exactly one entry.
						return folders.getChildCount() == 1;
					}
				});
				assertEquals("Camera", ((TextView) folders.getChildAt(0).findViewById(R.id.title)).getText().toString());
				folders.performItemClick(folders.getChildAt(0), 0, 0);
				answer(album, ImageListActivity.class, new Action<ImageListActivity>() {
					public void on(ImageListActivity folder) throws Exception {
						final GridView pictures = (GridView) folder.findViewById(R.id.images_gv);
						waitUntil(new Condition() {
							public boolean holds() {
								return pictures.getChildCount() == 2;
							}
						});
						pictures.performItemClick(pictures.getChildAt(0), 0, 0);
						// Two pictures are picked out of the nine allowed, as the send label
						// reads.
						pictures.performItemClick(pictures.getChildAt(1), 1, 1);
						assertEquals("发送 (2/9)", ((TextView) folder.findViewById(R.id.btn_image_send)).getText().toString());
						folder.findViewById(R.id.btn_image_send).performClick();
					}
				});
			}
		});
		// each picture goes up, and then one message carries both
		final ListAdapter adapter = messages.getAdapter();
		// Passes once two items of image type are listed in the chat.
		waitUntil(new Condition() {
			public boolean holds() {
				int pictures = 0;
				for (int i = 0; i < adapter.getCount(); i++)
					if (adapter.getItem(i) instanceof PicAnswerDetail
							&& ((PicAnswerDetail) adapter.getItem(i)).MessageType() == MsgEnum.IMAGE.getIndex())
						pictures++;
				return pictures == 2;
			}
		});
		assertTrue(adapter.getCount() > before);
	}

	/** A chat time in this week shows its weekday; the week runs from Monday 0:00 to Sunday night. */
	@Test
	public void chatWeekRunsFromMondayToSunday() throws Exception {
		// The reference is a Wednesday afternoon. The Monday of its week at 9:00 and that week's
		// Sunday at 22:00 fall inside, while the Sunday just before, at 13:00, falls outside, so
		// weeks start on Monday and not on Sunday.
		Date wednesdayAfternoon = new GregorianCalendar(2026, Calendar.DECEMBER, 16, 15, 0).getTime();
		assertTrue(CommonUtils.IsOneWeek(wednesdayAfternoon, new GregorianCalendar(2026, Calendar.DECEMBER, 14, 9, 0).getTime()));
		assertTrue(CommonUtils.IsOneWeek(wednesdayAfternoon, new GregorianCalendar(2026, Calendar.DECEMBER, 20, 22, 0).getTime()));
		assertFalse(CommonUtils.IsOneWeek(wednesdayAfternoon, new GregorianCalendar(2026, Calendar.DECEMBER, 13, 13, 0).getTime()));
	}
}
