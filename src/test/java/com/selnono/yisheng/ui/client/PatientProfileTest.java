/*
 * Drives a doctor's view of one followed patient through Robolectric, then checks the server's
 * copy of each change. openProfile prepares the server over HTTP, opens the patients tab, finds
 * the patient and walks from the chat screen to the profile screen; both tests start from there.
 * The first test sets a remark and tag, moves the patient into the group made during setup and
 * sets a follow-up price, then reads the relation back with serverRow(1). The second adds, edits
 * and deletes health records and counts them at the server through serverRecords.
 */
package com.selnono.yisheng.ui.client;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.bean.HealthPerview;
import com.selnono.yisheng.ui.contact.PatientAppTest;
import com.selnono.yisheng.ui.contact.TeamManagerActivity;
import com.selnono.yisheng.ui.suifangchat.SfClientPriceSetting;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A patient's profile (remark and tag, group, follow-up price), health records. */
public class PatientProfileTest extends PatientAppTest {

	/** Doctor 2 follows seed patient 张伟; his profile opened from the chat title. */
	ClientPerviewActivity openProfile() throws Exception {
		login("13800000002");
		// Server setup before the app starts: the first post links this doctor to patient 1, the
		// relation serverRow(1) reads later, and the second creates the group that the group step
		// below picks by name.
		post("group/group_operator", auth() + "\"action_id\":4,\"type_id\":1,\"friend_id\":1}");
		post("group/group_operator", auth() + "\"action_id\":1,\"type_id\":1,\"group_name\":\"复诊组\"}");
		openPatientsTab("13800000002");
		// patientRow waits until the patient is listed and expands his group, so the flat position
		// it returns is only valid after it has run.
		int at = patientRow("张伟");
		list.performItemClick(row(at), at, 0);
		// The chat screen comes first; tapping the name in its title is what opens the profile
		// screen.
		ClientConsultActivity chat = next(main, ClientConsultActivity.class);
		chat.findViewById(R.id.chat_client_name).performClick();
		return next(chat, ClientPerviewActivity.class);
	}

	@Test
	public void remarkGroupAndPriceAreKeptAtTheServer() throws Exception {
		final ClientPerviewActivity profile = openProfile();
		// Before any remark the name field shows the real name; once the tag is saved it shows the
		// tag instead.
		assertEquals("张伟", text(profile, R.id.client_info_name));
		profile.findViewById(R.id.remark_message_totail).performClick();
		// answer checks that the remark screen was started for a result, runs it, waits until it
		// finishes and hands its result back, so the profile has updated before the asserts below.
		answer(profile, ClientRemarkMessage.class, new Action<ClientRemarkMessage>() {
			public void on(ClientRemarkMessage remark) {
				((EditText) remark.findViewById(R.id.client_remark_tag)).setText("老张");
				((EditText) remark.findViewById(R.id.client_remark_details)).setText("高血压十年，规律服药");
				remark.findViewById(R.id.client_remark_specok).performClick();
			}
		});
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("老张", text(profile, R.id.client_info_name));
		assertEquals("高血压十年，规律服药", text(profile, R.id.remark_message_details));

		profile.findViewById(R.id.rl_team_name).performClick();
		// The group row is found by its text, not a fixed position, because positions depend on
		// how many groups exist; clicking the match picks it and closes the screen.
		answer(profile, TeamManagerActivity.class, new Action<TeamManagerActivity>() {
			public void on(TeamManagerActivity teams) {
				ListView rows = (ListView) teams.findViewById(R.id.ct_team_list);
				for (int i = 0; i < rows.getCount(); i++)
					if ("复诊组".equals(rows.getItemAtPosition(i)))
						rows.performItemClick(rows.getChildAt(i), i, i);
			}
		});
		// The group name only shows once the server answers, so it is polled rather than asserted.
		waitUntil(new Condition() {
			public boolean holds() {
				return "复诊组".equals(text(profile, R.id.team_name_txt));
			}
		});

		profile.findViewById(R.id.rl_suifang_pictxt_price).performClick();
		answer(profile, SfClientPriceSetting.class, new Action<SfClientPriceSetting>() {
			public void on(SfClientPriceSetting prices) {
				ListView rows = (ListView) prices.findViewById(R.id.list_service_setting_price);
				// a custom price must be above 0
				rows.performItemClick(rows.getChildAt(5), 5, 5);
				// Typing 0 into the price dialog is refused with a toast; the next try leaves the
				// input empty and gets a different refusal.
				confirm(prices, null, "0");
				assertEquals("输入价格必须大于0", ShadowToast.getTextOfLatestToast());
				rows.performItemClick(rows.getChildAt(5), 5, 5);
				confirm(prices, null, "");
				assertEquals("请自定义或选择合适的价格", ShadowToast.getTextOfLatestToast());
				// Row 1 is a preset price; picking it closes the screen without a dialog, and the
				// profile then shows 30 per visit.
				rows.performItemClick(rows.getChildAt(1), 1, 1);
			}
		});
		assertEquals("30元/次", text(profile, R.id.pictxt_price_suifang_num));
		// Price and group reach the server asynchronously, so the relation row is polled until
		// both are there; the remark fields are then read from a fresh copy of the same row.
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				JSONObject r = serverRow(1);
				return r.getIntValue("sf_price") == 30 && "复诊组".equals(r.getString("group_name"));
			}
		});
		JSONObject r = serverRow(1);
		assertEquals("老张", r.getString("user_tag"));
		assertEquals("高血压十年，规律服药", r.getString("desc"));
	}

	/** The patient's health records the server keeps. */
	static int serverRecords(String description) throws Exception {
		// Counting rather than finding lets callers tell one save (1) from a duplicate (2) or a
		// deletion (0).
		int n = 0;
		for (Object o : post("search/search_medical_record", auth() + "\"type\":2,\"patient_id\":1,\"medical_time\":0}")
				.getJSONArray("response"))
			if (description.equals(((JSONObject) o).getString("self_description")))
				n++;
		return n;
	}

	@Test
	public void healthRecordsAreAddedAndDeleted() throws Exception {
		ClientPerviewActivity profile = openProfile();
		profile.findViewById(R.id.rl_client_health_perview).performClick();
		final ClientHealthPerview records = next(profile, ClientHealthPerview.class);
		final ListView rows = (ListView) records.findViewById(R.id.health_list);
		// the seed record, and the list's footer
		waitUntil(new Condition() {
			public boolean holds() {
				return rows.getCount() >= 2;
			}
		});
		// The baseline already includes the seed record and the footer, so later checks are
		// relative to it rather than a fixed number.
		final int before = rows.getCount();
		for (final String description : new String[] { "复查血压 140/90", "心电图正常" }) {
			// Each pass adds one record: an empty submit is refused first, then the type is picked
			// from a list that loads asynchronously.
			records.findViewById(R.id.chp_add).performClick();
			answer(records, ClientHealthEdit.class, new Action<ClientHealthEdit>() {
				public void on(ClientHealthEdit edit) throws Exception {
					// neither a description nor pictures
					edit.findViewById(R.id.msg_client_health_commit_btn).performClick();
					assertEquals("请提交影像资料", ShadowToast.getTextOfLatestToast());
					edit.findViewById(R.id.layout_ask_record_type).performClick();
					answer(edit, ClientHealthRecordType.class, new Action<ClientHealthRecordType>() {
						public void on(ClientHealthRecordType types) throws Exception {
							final ListView list = (ListView) types.findViewById(R.id.list_service_record_type);
							waitUntil(new Condition() {
								public boolean holds() {
									// The type list fills from the server; more than one child
									// means row 1 exists to be clicked.
									return list.getChildCount() > 1;
								}
							});
							list.performItemClick(list.getChildAt(1), 1, 1);
						}
					});
					assertEquals("检查报告", text(edit, R.id.dt_hh_record_type));
					((EditText) edit.findViewById(R.id.dt_hh_self)).setText(description);
					// the first is kept from the patient
					if (description.startsWith("复查"))
						edit.findViewById(R.id.layout_ask_isallowed).performClick();
					edit.findViewById(R.id.msg_client_health_commit_btn).performClick();
				}
			});
			// Each description is unique, so exactly one server match proves this pass saved once.
			assertEquals(1, serverRecords(description));
		}
		waitUntil(new Condition() {
			public boolean holds() {
				// Requiring getChildCount to equal getCount means every row, including the two new
				// ones, is laid out, so getChildAt below finds the row at a position.
				return rows.getCount() == before + 2 && rows.getChildCount() == rows.getCount();
			}
		});
		// an edit keeps a record from the patient as it was
		int hidden = 0;
		// The row is found by its description instead of assuming the list's order.
		while (!"复查血压 140/90".equals(((HealthPerview) rows.getItemAtPosition(hidden)).getSelf_description()))
			hidden++;
		rows.performItemClick(rows.getChildAt(hidden), hidden, hidden);
		answer(records, ClientHealthDetail.class, new Action<ClientHealthDetail>() {
			public void on(ClientHealthDetail detail) throws Exception {
				detail.findViewById(R.id.msg_client_health_update_btn).performClick();
				answer(detail, ClientHealthEdit.class, new Action<ClientHealthEdit>() {
					public void on(ClientHealthEdit edit) {
						((EditText) edit.findViewById(R.id.dt_hh_self)).setText("复查血压 135/85");
						edit.findViewById(R.id.msg_client_health_commit_btn).performClick();
					}
				});
			}
		});
		// One match for the new text means the edit changed the record in place; the loop then
		// checks that is_allowed_view is still 2, the value this record got when the toggle was
		// pressed on creation.
		assertEquals(1, serverRecords("复查血压 135/85"));
		for (Object o : post("search/search_medical_record", auth() + "\"type\":2,\"patient_id\":1,\"medical_time\":0}").getJSONArray("response"))
			if ("复查血压 135/85".equals(((JSONObject) o).getString("self_description")))
				assertEquals(2, ((JSONObject) o).getIntValue("is_allowed_view"));
		// open the newest record, edit it and delete it from the editor's menu
		int newest = 0;
		while (!"心电图正常".equals(((HealthPerview) rows.getItemAtPosition(newest)).getSelf_description()))
			newest++;
		rows.performItemClick(rows.getChildAt(newest), newest, newest);
		answer(records, ClientHealthDetail.class, new Action<ClientHealthDetail>() {
			public void on(ClientHealthDetail detail) throws Exception {
				assertEquals("心电图正常", text(detail, R.id.dt_hh_self));
				detail.findViewById(R.id.msg_client_health_update_btn).performClick();
				answer(detail, ClientHealthEdit.class, new Action<ClientHealthEdit>() {
					public void on(ClientHealthEdit edit) {
						// The transport button opens a sheet dialog; its first item is taken as
						// delete, which then asks for the confirmation checked by confirm.
						edit.findViewById(R.id.dt_hh_msg_transport).performClick();
						Dialog sheet = ShadowDialog.getLatestDialog();
						ViewGroup items = (ViewGroup) sheet.findViewById(android.R.id.content);
						((ViewGroup) items.getChildAt(0)).getChildAt(0).performClick();
						confirm(edit, "删除之后将无法再恢复，是否确认要删除？", null);
					}
				});
			}
		});
		// Deleting leaves the list one row above the baseline and removes the record at the
		// server; both are polled because the reply comes asynchronously.
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				return rows.getCount() == before + 1 && serverRecords("心电图正常") == 0;
			}
		});
	}
}
