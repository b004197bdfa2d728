package com.selnono.yisheng.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.AppTest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.domain.DocPerson;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StandInServer;

/**
 * Shared steps of the account and settings tests: screens are started with the Intent their
 * caller started, and the stand-in server is read through its own endpoints.
 */
public abstract class AccountTest extends AppTest {
	static int phones = 0;

	static String newPhone() {
		return "137" + String.format("%08d", (System.nanoTime() / 1000 + ++phones) % 100000000);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the next screen the activity starts and checks which one it is. */
	static Intent next(final Activity a, Class<?> type) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return shadowOf(a).peekNextStartedActivity() != null;
			}
		});
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Clicks the view and starts the screen it opens. */
	static <T extends Activity> T open(Activity a, int id, Class<T> type) throws Exception {
		click(a, id);
		return start(type, next(a, type));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view; toasts shown before the click no longer count. */
	static void click(Activity a, int id) {
		ShadowToast.reset();
		a.findViewById(id).performClick();
	}

	static void waitToast(final String text) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Clicks row i once the list shows rows. */
	static void clickRow(final ListView lv, int i) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() > 0;
			}
		});
		lv.performItemClick(null, i, i);
	}

	static String code(String phone) {
		return StandInServer.code(phone);
	}

	/** One call to the stand-in server, as the app sends it. */
	static JSONObject post(String cmd, Object... kv) throws Exception {
		JSONObject q = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			q.put((String) kv[i], kv[i + 1]);
		HttpURLConnection c = (HttpURLConnection) new URL(server + "/service/web/" + cmd + ".php").openConnection();
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		os.write(q.toJSONString().getBytes(StandardCharsets.UTF_8));
		os.close();
		return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** The doctor's record as the server keeps it, read with the app's session. */
	static JSONObject doctor(String phone) throws Exception {
		return post("search/get_doctor_info", "token", Config.APP_TOKEN, "mobile", phone).getJSONObject("response");
	}

	static void register(String phone, String pass) throws Exception {
		post("user/verify_code_request", "name", phone, "temp_id", 1, "msg_type", 1);
		post("user/register", "mobile", phone, "verify_code", code(phone), "real_name", "张三", "pass", pass);
	}

	/** A newly registered doctor whose session the app has saved, as after a login. */
	static String loggedIn(String pass) throws Exception {
		String phone = newPhone();
		register(phone, pass);
		return login(phone, pass);
	}

	static String login(String phone, String pass) throws Exception {
		String json = post("user/login", "mobile", phone, "pass", pass).getString("response");
		Config.DOC_PERSON = JSON.parseObject(json, DocPerson.class);
		Config.APP_TOKEN = Config.DOC_PERSON.token;
		Config.APP_USERID = Config.DOC_PERSON.user_id;
		MDApplication.getInstance().setToken(Config.APP_TOKEN);
		MDApplication.getInstance().setUserName(phone);
		MDApplication.getInstance().setDocPersonString(json);
		return phone;
	}
}
