package com.selnono.yisheng.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.AppTest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.domain.DocPerson;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Consult and service-setting tests: a doctor of the seed data logged in, screens started as the app starts them. */
public abstract class ConsultTest extends AppTest {

	/** Posts a command to the stand-in server as the app would and returns its reply. */
	protected static JSONObject post(String cmd, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server + "/service/web/" + cmd + ".php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Logs the doctor in and keeps the session where the app keeps it. */
	protected static void login(String mobile) throws Exception {
		JSONObject me = post("user/login", "{\"mobile\":\"" + mobile + "\"}").getJSONObject("response");
		Config.DOC_PERSON = JSON.parseObject(me.toJSONString(), DocPerson.class);
		Config.APP_TOKEN = Config.DOC_PERSON.token;
		Config.APP_USERID = Config.DOC_PERSON.user_id;
		MDApplication.getInstance().setToken(Config.APP_TOKEN);
		MDApplication.getInstance().setDocPersonString(me.toJSONString());
	}

	/** The start of a request body with the session. */
	protected static String auth() {
		return "{\"token\":\"" + Config.APP_TOKEN + "\",\"user_id\":" + Config.APP_USERID + ",";
	}

	/** The rows of a reply's list that hold all the given key/value pairs. */
	protected static int rows(JSONObject response, String list, Object... pairs) {
		int n = 0;
		for (Object o : response.getJSONArray(list)) {
			boolean all = true;
			for (int i = 0; i < pairs.length; i += 2)
				all &= String.valueOf(pairs[i + 1]).equals(((JSONObject) o).getString((String) pairs[i]));
			n += all ? 1 : 0;
		}
		return n;
	}

	/** A service setting as the server keeps it now. */
	protected static JSONObject setting(int type) throws Exception {
		return post("setting/get_service_setting", auth() + "\"setting_type\":" + type + "}").getJSONObject("response");
	}

	/** The doctor as the server keeps it now. */
	protected static JSONObject me() throws Exception {
		return post("search/get_doctor_info", auth() + "\"search_id\":" + Config.APP_USERID + "}").getJSONObject("response");
	}

	static final Map<Activity, ActivityController<?>> started = new HashMap<Activity, ActivityController<?>>();

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		started.put(c.get(), c);
		return c.get();
	}

	/** The screen comes back to the front (after the one it opened closes). */
	protected static void resume(Activity a) {
		started.get(a).pause().resume();
	}

	/** Starts the screen the given one opened last. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		org.junit.Assert.assertEquals(type.getName(), intent.getComponent().getClassName());
		return start(type, intent);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Waits until the view shows the text (replies arrive from other threads). */
	protected static void waitText(final Activity a, final int id, final String expected) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return expected.equals(text(a, id));
			}
		});
	}

	protected static void waitToast(final String expected) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return expected.equals(toast());
			}
		});
	}

	/** Waits until a pull-to-refresh list shows at least n rows, then returns its list view. */
	protected static ListView waitRows(Activity a, int id, final int n) throws Exception {
		final ListView list = ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
		waitUntil(new Condition() {
			public boolean holds() {
				return list.getAdapter() != null && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= n;
			}
		});
		return list;
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Hands the screen a result as the screen it opened would return it. */
	protected static void result(Activity a, Intent data) {
		Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
		shadowOf(a).receiveResult(req, Activity.RESULT_OK, data);
	}
}
