/*
 * Opens the telephone-consult service, sets a weekly time, and reads the seeded orders of one
 * month, including one order's detail. A second test leaves an open service with no times and
 * confirms the dialog, which must close the screen and clear the service bit. Server state is read
 * through setting(110), whose status is a bit set tested with the mask 2.
 */
package com.selnono.yisheng.ui.tele;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.ConsultTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Telephone consults: the service switch, price and times, then the orders of a month. */
public class TelTest extends ConsultTest {

	@Test
	public void openTheServiceThenReadTheOrders() throws Exception {
		login("13800000001");
		final TelAsk ask = start(TelAsk.class, new Intent());
		// Before setup, the open-service button is shown on the orders screen.
		assertEquals(View.VISIBLE, ask.findViewById(R.id.tele_ask_open).getVisibility());
		ask.findViewById(R.id.tele_ask_setting).performClick();
		// Kept so the settings request can be answered later, after the time setting.
		Intent req = shadowOf(ask).peekNextStartedActivityForResult().intent;
		TelServiceSetting set = next(ask, TelServiceSetting.class);
		waitText(set, R.id.tele_service_price_num, "50元");
		set.findViewById(R.id.rl_tele_isopen).performClick();
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				return (setting(110).getIntValue("status") & 2) != 0;
			}
		});

		// available times: nothing chosen is refused, then Monday's third slot
		set.findViewById(R.id.rl_tele_time).performClick();
		final TelTimeSetting time = next(set, TelTimeSetting.class);
		// The time adapter is created only after the settings load, so the test waits for it.
		waitUntil(new Condition() {
			public boolean holds() {
				return time.timeset_adapter != null;
			}
		});
		time.findViewById(R.id.tele_timesetting).performClick();
		assertEquals("您未设置咨询时间", toast());
		ExpandableListView days = (ExpandableListView) time.findViewById(R.id.tele_timesetting_list);
		// Child 0 of group 0 holds Monday's slot grid; slot position 2 is stored below as time_id
		// 3 with weekday 1.
		GridView slots = (GridView) time.timeset_adapter.getChildView(0, 0, true, null, days).findViewById(R.id.tele_timeset_gridview);
		slots.getAdapter().getView(2, null, slots).performClick();
		time.findViewById(R.id.tele_timesetting).performClick();
		waitToast("设置成功");
		assertEquals("周一", shadowOf(time).getResultIntent().getStringExtra("TIMESET"));
		// time_list is keyed by weekday, so key "1" holds Monday's rows.
		assertEquals(1, rows(setting(110).getJSONObject("time_list"), "1", "weekday", 1, "time_id", 3));
		shadowOf(set).receiveResult(shadowOf(set).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, shadowOf(time).getResultIntent());
		assertEquals("周一", text(set, R.id.tele_service_time_status));

		// the orders of the month of the seed orders, and one order's detail
		shadowOf(ask).receiveResult(req, android.app.Activity.RESULT_OK, null);
		// Each click goes back one month and the loop waits for the loading dialog to close, until
		// November 2023, the month of the two seeded orders.
		while (!text(ask, R.id.tele_ask_time).equals("2023年11月")) {
			ask.findViewById(R.id.tele_ask_pre).performClick();
			waitUntil(new Condition() {
				public boolean holds() {
					return !ask.progDialog.isShowing();
				}
			});
		}
		assertEquals(2, ask.adapter.getCount());
		// Picks the row whose order_status is 200: row 0 if it has that status, otherwise row 1.
		int paid = ask.listOrder.get(0).getOrder_status() == 200 ? 0 : 1;
		shadowOf(ask.teleList).performItemClick(paid);
		TelAskDetail detail = next(ask, TelAskDetail.class);
		assertEquals("刘芳", text(detail, R.id.tv_indent_order_name));
		assertEquals("13900000002", text(detail, R.id.tv_indent_order_tele));
	}

	@Test
	public void leavingAnOpenServiceWithoutTimesAsksToCompleteOrClose() throws Exception {
		login("13800000003");
		TelServiceSetting set = start(TelServiceSetting.class, new Intent());
		// the settings load first; a click before its reply would replace the pending request
		waitUntil(new Condition() {
			public boolean holds() {
				// The latest dialog is the loading one; once it is hidden the settings have
				// arrived.
				return !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing();
			}
		});
		set.findViewById(R.id.rl_tele_isopen).performClick();
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				return (setting(110).getIntValue("status") & 2) != 0;
			}
		});
		// Opening the service sets no times, so the time row still shows the unset text.
		assertEquals("未设置", text(set, R.id.tele_service_time_status));
		// Going back from an open service with no times shows the dialog; its positive button must
		// close the service and finish the screen.
		set.TitleGoBack(null);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(set.isFinishing());
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				return (setting(110).getIntValue("status") & 2) == 0;
			}
		});
	}
}
