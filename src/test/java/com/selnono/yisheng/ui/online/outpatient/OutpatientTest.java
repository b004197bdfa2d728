/*
 * Drives the outpatient screens as a logged-in doctor. It picks schedule slots in the grid, saves
 * them and compares the value read back through setting(120). It then posts a stop-clinic notice,
 * checking each validation toast before the valid submit, and compares both the server copy and
 * the schedule screen's text. Last, it opens the list form of the schedule. Each step waits for
 * the activity to finish, a view's text or a toast before asserting.
 */
package com.selnono.yisheng.ui.online.outpatient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.ConsultTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The outpatient schedule and the stop-clinic notice. */
public class OutpatientTest extends ConsultTest {

	@Test
	public void scheduleTwoSlotsAndPostANotice() throws Exception {
		login("13800000001");
		final MyOutCall call = start(MyOutCall.class, new Intent());
		waitText(call, R.id.tv_my_out_addbtn, "创建门诊安排");
		call.findViewById(R.id.tv_my_out_addbtn).performClick();
		final MyOutCallAddTime add = next(call, MyOutCallAddTime.class);
		GridView grid = (GridView) add.findViewById(R.id.my_out_time_gridView);
		// Positions 0, 8 and 4 are clicked, then 4 again, so 4 ends unselected. Only positions 0
		// and 8 stay chosen, and they are stored 1-based as the "[1,9]" asserted below.
		shadowOf(grid).performItemClick(0);
		shadowOf(grid).performItemClick(8);
		shadowOf(grid).performItemClick(4);
		shadowOf(grid).performItemClick(4);
		add.findViewById(R.id.my_out_time_ok).performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				return add.isFinishing();
			}
		});
		assertEquals("[1,9]", setting(120).getString("out_call_time"));
		// The add button's label only switches to the edit text once the schedule screen is
		// resumed after the add screen finishes.
		resume(call);
		waitText(call, R.id.tv_my_out_addbtn, "修改门诊安排");
		assertEquals(View.VISIBLE, call.findViewById(R.id.layout_my_out_gridview).getVisibility());

		// the notice: text, then an end date, are required; a past date is refused
		call.NoticeSetting(null);
		MyOutNotice notice = next(call, MyOutNotice.class);
		notice.findViewById(R.id.my_outcall_notice_btn).performClick();
		assertEquals("请输入主题", toast());
		((EditText) notice.findViewById(R.id.my_out_notice_details)).setText("下周一停诊一天");
		notice.findViewById(R.id.my_outcall_notice_btn).performClick();
		assertEquals("请输入截止时间", toast());
		Calendar day = Calendar.getInstance();
		// One year back from today is earlier than today, so it must be refused with a toast.
		pick(notice, day.get(Calendar.YEAR) - 1, day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		assertEquals("选择时间不合法", toast());
		// Seven days after today is the later date that the screen accepts.
		day.add(Calendar.DAY_OF_MONTH, 7);
		pick(notice, day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		notice.findViewById(R.id.my_outcall_notice_btn).performClick();
		waitToast("提交成功");
		assertEquals("下周一停诊一天", setting(120).getString("notice_content"));
		// Answers the notice request with RESULT_OK so the schedule screen shows the new notice
		// text.
		shadowOf(call).receiveResult(shadowOf(call).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, null);
		assertEquals("下周一停诊一天", text(call, R.id.outnotice_details));

		// the older list form of the schedule opens; its clinic list, unlike the slots, is empty
		final MyOutCallOld list = start(MyOutCallOld.class, new Intent());
		waitUntil(new Condition() {
			public boolean holds() {
				return list.findViewById(R.id.my_out_empty).getVisibility() == View.VISIBLE;
			}
		});
	}

	/**
	 * Clicks the notice's date row to open the dialog, sets the date, confirms with the positive
	 * button and idles the main looper so the date listener and any toast run before the caller
	 * asserts. month is zero-based, as Calendar and DatePickerDialog both count it.
	 */
	static void pick(MyOutNotice notice, int year, int month, int dayOfMonth) {
		notice.findViewById(R.id.rl_my_outcall_notice).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(year, month, dayOfMonth);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
