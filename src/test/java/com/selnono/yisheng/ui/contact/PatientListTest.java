/*
 * Tests the patients tab: its grouped list and search, deleting a patient by long press, and
 * creating, renaming and deleting patient groups. Each change is checked in the server's group
 * rows, the same rows serverRow searches; serverGroups keeps the ones with friend_id 0 and type_id
 * 1 and returns their names. Refusals that need no server call are checked straight from the
 * latest toast, while server results are polled.
 */
package com.selnono.yisheng.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.ClientPerson;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Patient list and search, delete a patient, patient groups. */
public class PatientListTest extends PatientAppTest {

	@Test
	public void listShowsGroupedPatientsAndSearchFindsThemByPinyin() throws Exception {
		openPatientsTab("13800000001");
		// Waiting for one patient first makes sure the list is loaded; patientRow also expands the
		// group holding each one.
		patientRow("刘芳");
		ClientPerson zhang = (ClientPerson) list.getItemAtPosition(patientRow("张伟"));
		// the tag shows in place of the name
		assertEquals("高血压", zhang.usertag);
		// Group 0 is the default group.
		View group = row(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)));
		assertEquals("默认组", ((TextView) group.findViewById(R.id.group_title)).getText().toString());

		main.findViewById(R.id.btnSearch).performClick();
		final SeachResultList screen = next(main, SeachResultList.class);
		// Opened from the patients tab, the search screen gets type 1 in its intent.
		assertEquals(1, screen.getIntent().getIntExtra("type", 0));
		final ListView patients = (ListView) screen.findViewById(R.id.list_seach_detail_2);
		((EditText) screen.findViewById(R.id.etSearch)).setText("刘");
		// Filtering runs as the text changes, so the result count is polled.
		waitUntil(new Condition() {
			public boolean holds() {
				return patients.getAdapter().getCount() == 1;
			}
		});
		assertEquals("刘芳", ((ClientPerson) patients.getAdapter().getItem(0)).real_name);
		// a tag is searched by its initials
		((EditText) screen.findViewById(R.id.etSearch)).setText("gxy");
		// The match is checked by user_id 1, the patient whose tag was read above, whose initials
		// are the typed letters.
		waitUntil(new Condition() {
			public boolean holds() {
				return patients.getAdapter().getCount() == 1
						&& ((ClientPerson) patients.getAdapter().getItem(0)).user_id == 1;
			}
		});
	}

	@Test
	public void longPressDeletesThePatientAtTheServer() throws Exception {
		// doctor 3 follows seed patient 3
		String token = post("user/login", "{\"mobile\":\"13800000003\"}").getJSONObject("response").getString("token");
		post("group/group_operator", "{\"token\":\"" + token + "\",\"action_id\":4,\"type_id\":1,\"friend_id\":3}");
		openPatientsTab("13800000003");
		// the header row (search, 新患者, 邀请患者) is no patient and takes no long press
		assertEquals(false, list.getOnItemLongClickListener().onItemLongClick(list, row(0), 0, 0));
		int at = patientRow("陈静");
		list.getOnItemLongClickListener().onItemLongClick(list, row(at), at, 0);
		// Delete asks for confirmation naming the patient before anything is sent.
		confirm(main, "确定删除您的患者:陈静", null);
		waitUntil(new Condition() {
			public boolean holds() {
				return !listed("陈静");
			}
		});
		// A deleted patient stays among the server rows with status 2 instead of disappearing.
		assertEquals(2, serverRow(3).getIntValue("status"));
	}

	/** The names of the doctor's patient groups at the server. */
	static List<String> serverGroups() throws Exception {
		List<String> names = new ArrayList<String>();
		for (Object o : serverGroupRows()) {
			JSONObject r = (JSONObject) o;
			// Rows with no patient (friend_id 0) are the ones that name a group.
			if (r.getIntValue("friend_id") == 0 && r.getIntValue("type_id") == 1)
				names.add(r.getString("group_name"));
		}
		return names;
	}

	@Test
	public void groupsAreCreatedRenamedAndDeletedAtTheServer() throws Exception {
		openPatientsTab("13800000002");
		main.findViewById(R.id.rl_group_manage).performClick();
		final TeamManagerActivity teams = next(main, TeamManagerActivity.class);
		final ListView rows = (ListView) teams.findViewById(R.id.ct_team_list);
		for (final String name : new String[] { "糖尿病组", "甲状腺组" }) {
			// Each add is measured against the count before it, so the wait only ends once this
			// add shows.
			final int before = rows.getAdapter().getCount();
			teams.findViewById(R.id.layout_manage_team_header).performClick();
			confirm(teams, null, name);
			waitUntil(new Condition() {
				public boolean holds() {
					return rows.getAdapter().getCount() == before + 1;
				}
			});
			assertTrue(serverGroups().contains(name));
		}
		// names the code refuses before asking the server
		String[][] refused = { { "糖尿病组", "已存在该分组" }, { "默认组", "已存在该分组" }, { " ", "分组名不能为空" } };
		for (String[] r : refused) {
			teams.findViewById(R.id.layout_manage_team_header).performClick();
			confirm(teams, null, r[0]);
			// Each refusal is checked at once, without a wait, because no server call is made.
			assertEquals(r[1], ShadowToast.getTextOfLatestToast());
		}
		// Row 1 is the default group, just below the header at row 0.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals("默认组不可修改", ShadowToast.getTextOfLatestToast());
		// rows below the header: the default group first, then in the order made
		int diabetes = rows.getAdapter().getCount() - 2, thyroid = diabetes + 1;
		rows.performItemClick(rows.getChildAt(diabetes), diabetes, diabetes);
		confirm(teams, null, "糖尿病随访组");
		// The remove button asks to confirm and, by its message, moves the group's patients to the
		// default group.
		rows.getChildAt(thyroid).findViewById(R.id.group_remove).performClick();
		confirm(teams, "确定删除分组:甲状腺组?组内患者将移到默认组", null);
		// Rename and delete reach the server asynchronously; the poll ends once the new name is
		// there and both old names are gone.
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				List<String> now = serverGroups();
				return now.contains("糖尿病随访组") && !now.contains("糖尿病组") && !now.contains("甲状腺组");
			}
		});
	}
}
