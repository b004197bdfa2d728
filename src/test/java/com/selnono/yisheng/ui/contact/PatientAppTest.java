package com.selnono.yisheng.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DbOpenHelper;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.ui.ConsultTest;
import com.selnono.yisheng.ui.chat.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** What the patient jobs' tests share: the patients tab, the confirm dialog, the server's view. */
public abstract class PatientAppTest extends ConsultTest {

	protected MainActivity main;
	protected ExpandableListView list;

	/** Logs the doctor in and opens the patients tab. */
	protected void openPatientsTab(String mobile) throws Exception {
		// a new start of the app: the last user's database is not open
		DbOpenHelper.getInstance(MDApplication.getInstance()).closeDB();
		login(mobile);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.btn_address_list).performClick();
		list = (ExpandableListView) main.findViewById(R.id.exlist_suifang);
		waitUntil(new Condition() {
			public boolean holds() {
				return list.getExpandableListAdapter() != null && list.getChildCount() > 1;
			}
		});
	}

	/** Waits for the patient to be listed, opens his group by a tap and returns his row's position. */
	protected int patientRow(final String name) throws Exception {
		final int[] at = new int[1];
		waitUntil(new Condition() {
			public boolean holds() {
				ExpandableListAdapter adapter = list.getExpandableListAdapter();
				for (int g = 0; g < adapter.getGroupCount(); g++)
					for (int c = 0; c < adapter.getChildrenCount(g); c++)
						if (name.equals(((ClientPerson) adapter.getChild(g, c)).real_name)) {
							if (!list.isGroupExpanded(g))
								row(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g))).performClick();
							at[0] = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
							return row(at[0]) != null;
						}
				return false;
			}
		});
		return at[0];
	}

	/** Whether the patient is listed. */
	protected boolean listed(String name) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++)
			for (int c = 0; c < adapter.getChildrenCount(g); c++)
				if (name.equals(((ClientPerson) adapter.getChild(g, c)).real_name))
					return true;
		return false;
	}

	/** The row on screen at a list position. */
	protected View row(int position) {
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Runs the screen that from opened for a result, does act on it and hands its result back. */
	protected static <T extends Activity> T answer(Activity from, Class<T> type, Action<T> act) throws Exception {
		ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(type.getName(), asked.intent.getComponent().getClassName());
		final T screen = Robolectric.buildActivity(type, asked.intent).setup().get();
		act.on(screen);
		waitUntil(new Condition() {
			public boolean holds() {
				return screen.isFinishing();
			}
		});
		shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return screen;
	}

	protected interface Action<T> {
		void on(T screen) throws Exception;
	}

	/**
	 * Runs the confirm dialog that activity has just opened for a result: checks its message,
	 * types input (when not null), presses OK and hands the dialog's result back.
	 */
	protected static void confirm(Activity activity, String msg, String input) {
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
		assertEquals(AlertDialog.class.getName(), asked.intent.getComponent().getClassName());
		if (msg != null)
			assertEquals(msg, asked.intent.getStringExtra("msg"));
		AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, asked.intent).setup().get();
		if (input != null)
			((EditText) dialog.findViewById(R.id.alert_edit)).setText(input);
		dialog.findViewById(R.id.btn_ok).performClick();
		shadow.receiveResult(asked.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
	}

	/** The logged-in doctor's contact rows as the server keeps them. */
	protected static JSONArray serverGroupRows() throws Exception {
		return post("file/download_group", "{\"token\":\"" + Config.APP_TOKEN + "\"}").getJSONArray("response");
	}

	/** The doctor's relation to a patient as the server keeps it. */
	protected static JSONObject serverRow(int friendId) throws Exception {
		for (Object o : serverGroupRows()) {
			JSONObject r = (JSONObject) o;
			if (r.getIntValue("friend_id") == friendId && r.getIntValue("type_id") == 1)
				return r;
		}
		return null;
	}
}
