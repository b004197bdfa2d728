/*
 * Tests the new-patient notices, the report switch behind them and the SMS invite flow, each
 * starting from the patients tab. The first test stores an older application in the local invite
 * database before opening the notices, accepts the top application and checks the relation at the
 * server, then flips the report switch twice so it ends where it began. switchOf tells the switch
 * state by the drawable resource its image was made from. The second test invites two numbers,
 * checking the refusals for empty and short input, then labels each new patient and reads the
 * label back from the server.
 */
package com.selnono.yisheng.ui.contact;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.InviteMessgeDao;
import com.selnono.yisheng.domain.InviteMessage;
import com.selnono.yisheng.ui.client.ClientRemarkMessage;
import com.selnono.yisheng.ui.client.ClientReportSetting;
import com.selnono.yisheng.ui.online.inveteclient.NoteInviteClient;
import com.selnono.yisheng.ui.online.inveteclient.NoteInviteClient_finish;
import com.selnono.yisheng.ui.online.inveteclient.NoteInviteClient_sendNote;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.Calendar;

/** Applications and notices, new-patient report setting, invite patients. */
public class PatientInviteTest extends PatientAppTest {

	@Test
	public void aPatientsApplicationIsAccepted() throws Exception {
		openPatientsTab("13800000001");
		// an older application from a patient whose birthday is tomorrow, 28 years ago (a leap year back, so 29 February stays)
		Calendar born = Calendar.getInstance();
		// A day is added before the 28 years are taken off, so the birthday falls tomorrow and the
		// age shown is still 27.
		born.add(Calendar.DAY_OF_MONTH, 1);
		born.add(Calendar.YEAR, -28);
		InviteMessage older = new InviteMessage();
		older.setFrom("pat_9");
		older.setRecive("doc_1");
		older.setType(1);
		older.setStatus(1);
		// The early time is what makes this the older application; the test then expects it on row
		// 2, below the seeded one on row 1.
		older.setTime(1);
		// The birthday goes into the relate_file JSON in seconds, so the milliseconds are divided
		// by 1000.
		older.setRelate_file("{\"user_id\":9,\"real_name\":\"赵敏\",\"birthday\":" + born.getTimeInMillis() / 1000 + "}");
		// Saved through the DAO before the notices screen opens, so the screen's first load reads
		// it.
		new InviteMessgeDao(main).saveMessage(older);
		main.findViewById(R.id.rl_container_newclient).performClick();
		final NewFriendsMsgActivity notices = next(main, NewFriendsMsgActivity.class);
		assertEquals("患者报到", text(notices, R.id.msgcenter_title));
		final ListView rows = ((PullToRefreshListView) notices.findViewById(R.id.firend_list)).getRefreshableView();
		waitUntil(new Condition() {
			public boolean holds() {
				// Waiting for a name view on row 2 means both application rows are bound before
				// they are read.
				return rows.getChildCount() > 2 && rows.getChildAt(2).findViewById(R.id.invmsg_client_name) != null;
			}
		});
		final View row = rows.getChildAt(1);
		assertEquals("陈静", ((TextView) row.findViewById(R.id.invmsg_client_name)).getText().toString());
		// 27, not 28, until the birthday comes
		assertEquals("赵敏", ((TextView) rows.getChildAt(2).findViewById(R.id.invmsg_client_name)).getText().toString());
		assertEquals("27岁", ((TextView) rows.getChildAt(2).findViewById(R.id.invmsg_client_age)).getText().toString());
		row.findViewById(R.id.invmsg_client_state_agreen).performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				return row.findViewById(R.id.invmsg_client_state_agreened).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("已添加", ((TextView) row.findViewById(R.id.invmsg_client_state_agreened)).getText().toString());
		// Accepting sets the relation with patient 3 to status 0 at the server; it is read only
		// after the accepted label shows.
		assertEquals(0, serverRow(3).getIntValue("status"));

		// the report setting behind the notices: a switch kept at the server
		notices.findViewById(R.id.client_report_setting).performClick();
		final ClientReportSetting setting = next(notices, ClientReportSetting.class);
		// The starting value is read from the server, so the test works from either state and
		// leaves it as found.
		final int was = setting(109).getIntValue("sf_pat_notice");
		waitUntil(new Condition() {
			public boolean holds() {
				return switchOf(setting) == (was == 1 ? R.drawable.switch_open : R.drawable.switch_close);
			}
		});
		// First to the opposite value, then back; the image changes at once on the press, while
		// the server value is polled until it catches up.
		for (final int now : new int[] { 1 - was, was }) {
			setting.findViewById(R.id.new_client_suifang_status).performClick();
			assertEquals(now == 1 ? R.drawable.switch_open : R.drawable.switch_close, switchOf(setting));
			waitUntil(new Condition() {
				public boolean holds() throws Exception {
					return setting(109).getIntValue("sf_pat_notice") == now;
				}
			});
		}
	}

	static int switchOf(ClientReportSetting setting) {
		// getCreatedFromResId returns the resource the drawable was made from, compared with the
		// open and closed switch images.
		return Shadows.shadowOf(((ImageView) setting.findViewById(R.id.im_new_client_suifang)).getDrawable())
				.getCreatedFromResId();
	}

	@Test
	public void patientsAreInvitedBySmsAndLabelled() throws Exception {
		openPatientsTab("13800000002");
		main.findViewById(R.id.rl_invite_client).performClick();
		NoteInviteClient invite = next(main, NoteInviteClient.class);
		String[][] patients = { { "13911112222", "新患者甲" }, { "13911113333", "新患者乙" } };
		for (final String[] p : patients) {
			invite.findViewById(R.id.note_invite_weixin_scan).performClick();
			final NoteInviteClient_sendNote sms = next(invite, NoteInviteClient_sendNote.class);
			EditText mobile = (EditText) sms.findViewById(R.id.note_invite_client_num);
			// Three sends per number: empty, seven digits, then the full eleven; only the last one
			// leaves the screen.
			sms.findViewById(R.id.note_invite_client_send).performClick();
			assertEquals("请输入患者手机号码", toast());
			mobile.setText("1391111");
			sms.findViewById(R.id.note_invite_client_send).performClick();
			assertEquals("请输入11位手机号码", toast());
			mobile.setText(p[0]);
			sms.findViewById(R.id.note_invite_client_send).performClick();
			waitUntil(new Condition() {
				public boolean holds() {
					return sms.isFinishing();
				}
			});
			NoteInviteClient_finish done = next(sms, NoteInviteClient_finish.class);
			// The finish screen carries the new patient's friend id in FID (0 when absent), which
			// is matched against the server rows below.
			final int friend = done.getIntent().getIntExtra("FID", 0);
			done.findViewById(R.id.remark_message_totail).performClick();
			answer(done, ClientRemarkMessage.class, new Action<ClientRemarkMessage>() {
				public void on(ClientRemarkMessage remark) {
					((EditText) remark.findViewById(R.id.client_remark_tag)).setText(p[1]);
					remark.findViewById(R.id.client_remark_specok).performClick();
				}
			});
			assertEquals(p[1], text(done, R.id.remark_message_name));
			JSONObject r = null;
			// The last server row with this friend id is the one checked for the tag.
			for (Object o : serverGroupRows())
				if (((JSONObject) o).getIntValue("friend_id") == friend)
					r = (JSONObject) o;
			assertEquals(p[1], r.getString("user_tag"));
		}
	}
}
