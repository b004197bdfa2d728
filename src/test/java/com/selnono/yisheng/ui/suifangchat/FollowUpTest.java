/*
 * Covers follow-up consults as a logged-in doctor. The tests refuse an open consult and start a
 * free question to a patient, open a chat from the patient-question list, set the follow-up price
 * and reminder and toggle patient questions, and check the commission bounds. Results are checked
 * through sync()'s chat record or me()'s profile values. On PatConsultSetting, answered() must
 * follow each change so that the next click does not start before the previous reply is read.
 */
package com.selnono.yisheng.ui.suifangchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.ConsultTest;
import com.selnono.yisheng.ui.patconsult.PatConsultList;
import com.selnono.yisheng.ui.patconsult.PatConsultSetting;
import com.selnono.yisheng.ui.pictxt.PicTxtRefuseAsk;

import org.junit.Test;

import java.lang.reflect.Field;

/** Follow-up consults, patient questions, follow-up service settings. */
public class FollowUpTest extends ConsultTest {

	/**
	 * Same as the picture-and-text download, but from the follow-up chat record.
	 */
	static JSONObject sync() throws Exception {
		return post("file/sf_download_chat_record", auth() + "\"summary_begin_date\":1,\"detail_begin_date\":1}").getJSONObject("response");
	}

	/** The screen reads the reply of its latest request only, so each is answered before the next, as a user would wait. */
	static void answered(final PatConsultSetting set) throws Exception {
		// The private netComThread field holds the screen's latest request thread and is read by
		// reflection.
		final Field last = PatConsultSetting.class.getDeclaredField("netComThread");
		last.setAccessible(true);
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				// Waits for that thread to end, then idles the main looper so the reply it posted
				// is handled before the caller asserts.
				return !((Thread) last.get(set)).isAlive();
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void refuseAConsultAndAskAPatientWithin48Hours() throws Exception {
		login("13800000001");
		SfClientList list = start(SfClientList.class, new Intent());
		ListView rows = waitRows(list, R.id.sf_list, 1);
		int open = -1;
		// Keeps the last consult with status at most 1 and source_type 2. If none matches, open
		// stays -1 and the get below throws.
		for (int i = 0; i < list.listPA.size(); i++)
			if (list.listPA.get(i).getChat_status() <= 1 && list.listPA.get(i).getSource_type() == 2)
				open = i;
		final int id = list.listPA.get(open).getChat_id();
		// Position plus one, skipping the list's header row.
		shadowOf(rows).performItemClick(open + 1);
		SfClientChat chat = next(list, SfClientChat.class);
		ListView lines = (ListView) chat.findViewById(R.id.sf_chat_list);
		// The refuse button sits in the last adapter row, built here with getView instead of from
		// a laid-out list.
		View footer = lines.getAdapter().getView(lines.getCount() - 1, null, lines);
		assertEquals(View.VISIBLE, footer.findViewById(R.id.btn_refuse_ask).getVisibility());
		footer.findViewById(R.id.btn_refuse_ask).performClick();
		final PicTxtRefuseAsk refuse = next(chat, PicTxtRefuseAsk.class);
		refuse.findViewById(R.id.btn_refuse_ask_submit).performClick();
		// With no reason typed, the refusal is not submitted and the screen stays open.
		assertEquals(false, refuse.isFinishing());
		((EditText) refuse.findViewById(R.id.refuse_ask_txt)).setText("您的情况建议尽快到医院面诊");
		refuse.findViewById(R.id.btn_refuse_ask_submit).performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				return refuse.isFinishing();
			}
		});
		// The refused consult's summary row must now have chat_status 5.
		assertEquals(1, rows(sync(), "summary_list", "chat_id", id, "chat_status", 5));

		// asking a patient about the illness (as the follow-up request message opens the chat)
		Intent ask = new Intent().putExtra("PATID", 2).putExtra("CLIENTPERSON", "{\"user_id\":2,\"real_name\":\"刘芳\"}");
		SfClientChat free = start(SfClientChat.class, ask);
		free.findViewById(R.id.btn_send).performClick();
		assertEquals("回复不能为空", toast());
		((EditText) free.findViewById(R.id.et_sendmessage)).setText("最近血糖控制得怎么样？");
		free.findViewById(R.id.btn_send).performClick();
		// Once sent, the remaining reply time reads 47 hours, within the 48 hours named in the
		// test.
		waitText(free, R.id.tv_sfclient_backtime, "47小时");
		assertEquals(1, rows(sync(), "detail_list", "source_type", 1, "message", "最近血糖控制得怎么样？"));
		// The new summary row must have free_care 2 and status 1 for patient 2.
		assertEquals(1, rows(sync(), "summary_list", "patient_id", 2, "free_care", 2, "chat_status", 1));
	}

	@Test
	public void patientQuestionsListOpensTheChatAndTheSettings() throws Exception {
		login("13800000001");
		PatConsultList list = start(PatConsultList.class, new Intent());
		ListView rows = waitRows(list, R.id.sf_list, 1);
		shadowOf(rows).performItemClick(1);
		// A plain start, not for result, carrying a positive CHATID to SfClientChat.
		Intent chat = shadowOf(list).getNextStartedActivity();
		assertEquals(SfClientChat.class.getName(), chat.getComponent().getClassName());
		assertTrue(chat.getIntExtra("CHATID", 0) > 0);
		list.findViewById(R.id.sf_list_setting).performClick();
		SfClientServiceSetting setting = next(list, SfClientServiceSetting.class);
		// The commission label is the profile's refer_proportion with a percent sign.
		assertEquals(me().getIntValue("refer_proportion") + "%", text(setting, R.id.suifang_refcommisson));
	}

	@Test
	public void followUpPriceReminderAndPatientQuestionsSwitch() throws Exception {
		login("13800000001");
		final PatConsultSetting set = start(PatConsultSetting.class, new Intent());
		set.findViewById(R.id.rl_suifang_pictxt_price).performClick();
		Intent req = shadowOf(set).peekNextStartedActivityForResult().intent;
		SfClientPriceSetting price = next(set, SfClientPriceSetting.class);
		ListView prices = (ListView) price.findViewById(R.id.list_service_setting_price);
		// Row 5 leads to a typed price; a result of "0" must be refused with a toast.
		shadowOf(prices).performItemClick(5);
		result(price, new Intent().putExtra("edittext", "0"));
		assertEquals("输入价格必须大于0", toast());
		// Row 1 is the price the label below expects to read 30元.
		shadowOf(prices).performItemClick(1);
		shadowOf(set).receiveResult(req, android.app.Activity.RESULT_OK, shadowOf(price).getResultIntent());
		// The reply must be read before the next setting is clicked.
		answered(set);
		assertEquals("30元/次", text(set, R.id.pictxt_price_suifang_num));

		set.findViewById(R.id.rl_suifang_pictxt_note).performClick();
		req = shadowOf(set).peekNextStartedActivityForResult().intent;
		SfClientSettingNote note = next(set, SfClientSettingNote.class);
		// Row 2 is the three-hour reminder.
		shadowOf((ListView) note.findViewById(R.id.list_sfservice)).performItemClick(2);
		shadowOf(set).receiveResult(req, android.app.Activity.RESULT_OK, shadowOf(note).getResultIntent());
		answered(set);
		assertEquals("3小时后提醒", text(set, R.id.pictxt_note_suifang_status));

		// Switching patient questions must change zx_hz, while the price and reminder chosen above
		// stay stored in the profile.
		final int accepts = me().getIntValue("zx_hz");
		set.findViewById(R.id.pat_cousult_switch_status).performClick();
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				return me().getIntValue("zx_hz") != accepts;
			}
		});
		assertEquals(30, me().getIntValue("sf_price"));
		assertEquals(3, me().getIntValue("sf_sms_remind"));
	}

	@Test
	public void commissionMustBeGivenAndAtMost100() throws Exception {
		login("13800000001");
		SfClientServiceSetting set = start(SfClientServiceSetting.class, new Intent());
		set.findViewById(R.id.rl_suifang_refcommission).performClick();
		final SfCommissionSetting commission = next(set, SfCommissionSetting.class);
		EditText value = (EditText) commission.findViewById(R.id.ed_commission);
		// Empty, then 101, then 15: only the last passes and closes the screen.
		value.setText("");
		commission.findViewById(R.id.sf_commission_save).performClick();
		assertEquals("分成比例不能为空", toast());
		value.setText("101");
		commission.findViewById(R.id.sf_commission_save).performClick();
		assertEquals("分成比例不能大于100", toast());
		value.setText("15");
		commission.findViewById(R.id.sf_commission_save).performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				return commission.isFinishing();
			}
		});
		assertEquals(15, me().getIntValue("refer_proportion"));
	}
}
