/*
 * Exercises picture-and-text consults as a logged-in doctor. It replies to an open consult, ends
 * it and reads an evaluated one, checking the server's rows through sync(). It toggles the service
 * and sets its price, and checks that the custom-price dialog refuses empty and zero input.
 * Screens are reached by clicking and then taking the started activity with next(); results are
 * handed back by hand with receiveResult.
 */
package com.selnono.yisheng.ui.pictxt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.ConsultTest;
import com.selnono.yisheng.ui.tele.TelPriceSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Picture-and-text consults, their service switch and price; the price screen's checks. */
public class PicTxtTest extends ConsultTest {

	@Test
	public void replyCloseAndReadTheEvaluation() throws Exception {
		login("13800000001");
		final PicTxtList list = start(PicTxtList.class, new Intent());
		waitUntil(new Condition() {
			public boolean holds() {
				// At least two consults must be loaded, because the test opens an open consult and
				// an evaluated one.
				return list.listPA.size() >= 2;
			}
		});
		// the open consult: a detailed reply, then the end of the consult
		final PicTxtChat chat = open(list, 1);
		chat.findViewById(R.id.pictxt_chat_request).performClick();
		final PictxtAskDetails details = next(chat, PictxtAskDetails.class);
		details.findViewById(R.id.pic_txt_next).performClick();
		assertEquals("回复不能为空", toast());
		((EditText) details.findViewById(R.id.pic_txt_detail)).setText("建议复查空腹血糖");
		details.findViewById(R.id.pic_txt_next).performClick();
		waitToast("提交成功");
		// The chat's CHATID extra is the key used to find this consult's rows in the server
		// record.
		int id = chat.getIntent().getIntExtra("CHATID", 0);
		// Exactly one detail row of this chat must carry the reply, with source_type 1.
		assertEquals(1, rows(sync(), "detail_list", "chat_id", id, "source_type", 1, "message", "建议复查空腹血糖"));
		chat.findViewById(R.id.pictxt_ask_end).performClick();
		final PicTxtChatEnd end = next(chat, PicTxtChatEnd.class);
		end.findViewById(R.id.btn_pictxt_ask_end_yes).performClick();
		result(end, new Intent());
		waitUntil(new Condition() {
			public boolean holds() {
				return end.isFinishing();
			}
		});
		// After the consult is ended, its summary row must have chat_status 2.
		assertEquals(1, rows(sync(), "summary_list", "chat_id", id, "chat_status", 2));
		// the evaluated consult: its evaluation
		PicTxtChat done = open(list, 3);
		done.findViewById(R.id.pic_txt_chat_evaluatebtn).performClick();
		PicTxteValuate valuate = next(done, PicTxteValuate.class);
		waitText(valuate, R.id.pictxt_evaluate_grade, "很满意");
		assertEquals("回复及时，非常专业。", text(valuate, R.id.pictxt_evaluate_txt));
	}

	/**
	 * Downloads the chat record with both begin dates set to 1 and returns its response object,
	 * which rows() counts in.
	 */
	static com.alibaba.fastjson.JSONObject sync() throws Exception {
		return post("file/download_chat_record", auth() + "\"summary_begin_date\":1,\"detail_begin_date\":1}").getJSONObject("response");
	}

	/** Opens the first consult of the list whose status is open (1) or the given one. */
	static PicTxtChat open(PicTxtList list, int status) {
		// Statuses below 1 are raised to 1 by Math.max, so open(list, 1) also matches a consult
		// with status 0; for example, status 0 gives max(0, 1) = 1.
		for (int i = 0; i < list.listPA.size(); i++)
			if (Math.max(list.listPA.get(i).getChat_status(), 1) == status) {
				// The position is shifted by one because the pull-to-refresh list view counts a
				// header row at position 0.
				shadowOf(list.pullListPic.getRefreshableView()).performItemClick(i + 1);
				return next(list, PicTxtChat.class);
			}
		throw new AssertionError("no consult with status " + status);
	}

	@Test
	public void serviceSwitchAndPriceReachTheServer() throws Exception {
		login("13800000001");
		PicTxtList list = start(PicTxtList.class, new Intent());
		list.findViewById(R.id.pictxt_ask_list_setting).performClick();
		PictxtServiceSetting set = next(list, PictxtServiceSetting.class);
		// The price label must show the server's price followed by "/次".
		waitText(set, R.id.pictxt_service_price_num, setting(111).getIntValue("price") + "/次");
		int status = setting(111).getIntValue("status");
		set.findViewById(R.id.rl_pictxt_isopen).performClick();
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				return setting(111).getIntValue("status") != status;
			}
		});
		// XOR with 1 flips only the low bit, so a status of 0 must become 1 and a status of 1 must
		// become 0.
		assertEquals(status ^ 1, setting(111).getIntValue("status"));

		set.findViewById(R.id.rl_pictxt_price).performClick();
		// Peek leaves the request queued for next() while keeping its intent to answer it below.
		Intent req = shadowOf(set).peekNextStartedActivityForResult().intent;
		TelPriceSetting price = next(set, TelPriceSetting.class);
		// Row 1 of the price list is the choice that the wait below expects to store as 100.
		shadowOf((android.widget.ListView) price.findViewById(R.id.list_service_setting_price)).performItemClick(1);
		shadowOf(set).receiveResult(req, android.app.Activity.RESULT_OK, shadowOf(price).getResultIntent());
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				return setting(111).getIntValue("price") == 100;
			}
		});
		assertEquals("100/次", text(set, R.id.pictxt_service_price_num));
	}

	@Test
	public void customPriceMustBeAPositiveNumber() throws Exception {
		login("13800000001");
		TelPriceSetting price = start(TelPriceSetting.class, new Intent());
		// Both an empty entry and "000" must each give their own toast and leave the price screen
		// open.
		for (String typed : new String[] { "", "000" }) {
			shadowOf((android.widget.ListView) price.findViewById(R.id.list_service_setting_price)).performItemClick(6);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) shadowOf(dialog).getView()).setText(typed);
			// In this dialog the negative button is the one that submits the typed price.
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(typed.isEmpty() ? "请自定义或选择合适的价格" : "输入价格必须大于0", toast());
		}
		assertEquals(false, price.isFinishing());
	}
}
