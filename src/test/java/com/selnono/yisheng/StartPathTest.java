package com.selnono.yisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.ui.LoginActivityNew;
import com.selnono.yisheng.ui.WelcomeActivity;
import com.selnono.yisheng.ui.my.setting.MySetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;

/**
 * Start, log in, log out, and the main screen's red points for new messages: from the
 * manifest's launcher, against the stand-in server.
 */
public class StartPathTest extends AppTest {
	/**
	 * Seed account of a doctor; logInShowsTheFourTabs expects user id 5, the name 周平 and a balance
	 * of 500.0 for it.
	 */
	static final String DOCTOR = "13800000005";

	/**
	 * Loads the target class named in the Intent and runs create, start and resume through
	 * setup(); an Intent without a component fails with a NullPointerException.
	 */
	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen the given one opened, started as Android would. */
	static Activity next(Activity from) throws Exception {
		// getNextStartedActivity removes the recorded Intent, so each opened screen can be taken
		// only once; if nothing was started, start() fails on the null Intent.
		return start(shadowOf(from).getNextStartedActivity());
	}

	/**
	 * The manifest, not the test, decides the first screen.
	 */
	static Activity launch() throws Exception {
		return start(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
	}

	/** Welcome pages → 登录 → the login screen. */
	static Activity loginScreen() throws Exception {
		Activity welcome = launch();
		((ViewPager) welcome.findViewById(R.id.welcome_viewpager)).setCurrentItem(2);
		welcome.findViewById(R.id.start_login).performClick();
		return next(welcome);
	}

	/**
	 * Does not wait: empty fields are rejected at once with a toast, while server replies must be
	 * awaited by the caller.
	 */
	static void submit(Activity login, String mobile, String pwd) {
		((EditText) login.findViewById(R.id.login_username)).setText(mobile);
		((EditText) login.findViewById(R.id.login_userpwd)).setText(pwd);
		login.findViewById(R.id.btnlogin).performClick();
	}

	/**
	 * Matches only the latest toast, so an identical earlier toast satisfies it at once;
	 * loginChecks resets the toasts before repeating a message.
	 */
	static void waitToast(final String text) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** Logs in through the app's screens; returns the main screen with its init reply applied. */
	static MainActivity logIn(String mobile) throws Exception {
		final Activity login = loginScreen();
		submit(login, mobile, "secret");
		waitUntil(new Condition() {
			public boolean holds() {
				return login.isFinishing();
			}
		});
		// -1 marks the balance as not yet received, so the wait below passes only after the init
		// reply has set it.
		Config.Balance = -1;
		final MainActivity main = (MainActivity) next(login);
		// the clinic tab shows the balance of the init reply
		waitUntil(new Condition() {
			public boolean holds() {
				// A zero balance shows as "0"; any other value shows as the double's text, e.g.
				// 500 becomes "500.0", the text logInShowsTheFourTabs asserts.
				return Config.Balance >= 0 && (Config.Balance > 0 ? Config.Balance + "" : "0")
						.equals(((TextView) main.findViewById(R.id.my_count_text2)).getText().toString());
			}
		});
		return main;
	}

	/**
	 * Depth-first search for a TextView with exactly this text; a hidden match returns false, and
	 * the search then goes on to its siblings.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view.isShown();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void logInShowsTheFourTabs() throws Exception {
		MainActivity main = logIn(DOCTOR);
		MDApplication app = MDApplication.getInstance();
		assertEquals(DOCTOR, app.getUserName());
		assertEquals(5, Config.APP_USERID);
		assertTrue(app.getToken().length() > 0);
		assertEquals("500.0", ((TextView) main.findViewById(R.id.my_count_text2)).getText().toString());
		// the patients tab lists the doctor's patients, the me tab the doctor
		main.findViewById(R.id.btn_address_list).performClick();
		// Gives the patients tab time to load its list.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ExpandableListView patients = (ExpandableListView) main.findViewById(R.id.exlist_suifang);
		// Names stay hidden until their group is expanded.
		patients.expandGroup(0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shows(patients, "张伟"));
		main.findViewById(R.id.btn_my).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.rt_row_my).isShown());
		assertEquals("周平", ((TextView) main.findViewById(R.id.frament_my_name)).getText().toString());
		main.findViewById(R.id.btn_conversation).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.findViewById(R.id.vPager).isShown());
	}

	@Test
	public void messagesThatTheMainScreenDoesNotShowLightTheirRedPoints() throws Exception {
		final MainActivity main = logIn("13800000001");
		final View consults = main.findViewById(R.id.client_askmsg_redpoint), tabMark = main.findViewById(R.id.unread_online_number);
		// 使用帮助 is read, so only new messages light the tab's mark
		Instrumentation android = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		assertTrue(tabMark.isShown());
		main.findViewById(R.id.rl_helpcenter).performClick();
		// Takes the help screen's Intent off the record so that the later next(main) gets the
		// consult list.
		shadowOf(main).getNextStartedActivity();
		android.callActivityOnPause(main);
		android.callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tabMark.isShown() || main.findViewById(R.id.helpcenter_redpoint).isShown());
		// A message from patient 2 to this doctor, sent through the server's relay.
		ColleaguesTest.relaySend("pat_2", "doc_1", "医生您好，这两天有点头晕", "{}");
		waitUntil(new Condition() {
			public boolean holds() {
				return consults.isShown() && tabMark.isShown();
			}
		});
		// 患者提问 lists the chat, which shows the message
		main.findViewById(R.id.rl_client_askmsg).performClick();
		// Pausing the main screen keeps it behind the list and chat screens until it is resumed
		// below.
		android.callActivityOnPause(main);
		Activity list = next(main);
		final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.sf_list)).getRefreshableView();
		// rows show no names: 刘芳 is patient 2
		final int[] at = new int[1];
		waitUntil(new Condition() {
			public boolean holds() {
				// Skips the first and last adapter positions and leaves the matching position in
				// at[0] for the click after the wait.
				for (at[0] = 1; at[0] < rows.getCount() - 1; at[0]++)
					if (((PicAnswer) rows.getAdapter().getItem(at[0])).getPatient_id() == 2)
						return true;
				return false;
			}
		});
		shadowOf(rows).performItemClick(at[0]);
		final Activity chat = next(list);
		waitUntil(new Condition() {
			public boolean holds() {
				return shows(chat.findViewById(R.id.sf_chat_list), "医生您好，这两天有点头晕");
			}
		});
		// Pausing chat and list and resuming main stands for closing both screens with back.
		android.callActivityOnPause(chat);
		android.callActivityOnPause(list);
		android.callActivityOnResume(main);
		shadowOf(Looper.getMainLooper()).idle();
		// After the message has been read, neither the consult mark nor the tab's mark shows.
		assertFalse(consults.isShown() || tabMark.isShown());
		// the 小麦 assistant's message lights its own red point
		ColleaguesTest.relaySend("selnono_10001", "doc_1", "您有一条新的系统消息", "{}");
		waitUntil(new Condition() {
			public boolean holds() {
				return main.findViewById(R.id.xiaomai_redpoint).isShown() && tabMark.isShown();
			}
		});
		assertFalse(consults.isShown());
	}

	@Test
	public void loginChecks() throws Exception {
		Activity login = loginScreen();
		// A blank mobile counts as empty.
		submit(login, " ", "secret");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		submit(login, DOCTOR, "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// an unknown account twice: the server's message, then the prompt to recover the password
		submit(login, "13811112222", "secret");
		waitToast("手机号或密码错误");
		// The first failure opens no screen; only the second one starts the recover-password
		// prompt.
		assertNull(shadowOf(login).getNextStartedActivity());
		// Without the reset, the toast from the first attempt would satisfy the next waitToast at
		// once.
		ShadowToast.reset();
		submit(login, "13811112222", "secret");
		waitToast("手机号或密码错误");
		Intent prompt = shadowOf(login).getNextStartedActivity();
		assertEquals("是否前往找回密码", prompt.getStringExtra("msg"));
		// a disabled account stays out
		submit(login, "13800000004", "secret");
		waitToast("当前用户已被禁用");
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		// no server
		System.setProperty("yisheng.server", "http://127.0.0.1:9");
		submit(login, DOCTOR, "secret");
		waitToast("登录失败: 请检查网络连接");
	}

	@Test
	public void startWithSavedSession() throws Exception {
		// Finishing the main screen leaves the saved session in place for the next launch.
		logIn(DOCTOR).finish();
		// the next start goes through the start page and logs in by itself
		Activity welcome = launch();
		// Lets the start page's timed step run and open the login screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Activity login = next(welcome);
		// With a saved password the login screen logs in by itself, finishes, and opens the main
		// screen.
		assertTrue(login.isFinishing());
		assertTrue(next(login) instanceof MainActivity);
		// without the saved password the login form stays
		MDApplication.getInstance().setPassword(null);
		login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivityNew.class));
		assertFalse(login.isFinishing());
		assertEquals(DOCTOR, ((TextView) login.findViewById(R.id.txt_login_username_olduser)).getText().toString());
	}

	@Test
	public void plusMenuOpensItsScreens() throws Exception {
		MainActivity main = logIn(DOCTOR);
		int[] items = { R.id.ct_add_myacode, R.id.ct_invite_doc, R.id.ct_add_clientlin, R.id.ct_add_scan_code };
		String[] screens = { "MyQrcode", "NoteInviteTonghang", "NoteInviteClient", "AddContactActivity" };
		for (int i = 0; i < items.length; i++) {
			// The plus menu closes after each pick, so it is reopened for every item.
			main.findViewById(R.id.add_more_action_img).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			popup.getContentView().findViewById(items[i]).performClick();
			assertFalse(popup.isShowing());
			// Peeking leaves the Intent recorded, so next(main) can still take and start it.
			Intent intent = shadowOf(main).peekNextStartedActivity();
			assertTrue(intent.getComponent().getClassName().endsWith(screens[i]));
			Activity screen = next(main);
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void logOutClearsTheSession() throws Exception {
		MainActivity main = logIn(DOCTOR);
		main.findViewById(R.id.btn_my).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.rl_my_setting).performClick();
		// The settings screen is started for a result, and its logout reaches the main screen only
		// through that result.
		ShadowActivity.IntentForResult forSetting = shadowOf(main).getNextStartedActivityForResult();
		Activity setting = start(forSetting.intent);
		setting.findViewById(R.id.rl_login_out).performClick();
		assertTrue(setting.isFinishing());
		// Hands the main screen the settings screen's result, as Android would when it closes.
		shadowOf(main).receiveResult(forSetting.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		assertTrue(main.isFinishing());
		assertNull(MDApplication.getInstance().getToken());
		assertNull(MDApplication.getInstance().getPassword());
		assertNull(Config.APP_TOKEN);
		// After logout the main screen opens the welcome pages again.
		Activity welcome = next(main);
		assertTrue(welcome instanceof WelcomeActivity);
		assertTrue(welcome.findViewById(R.id.welcome_viewpager).isShown());
	}

	/** A session saved by an earlier run of the app, as LoginActivityNew saves it. */
	static void saveSession(String mobile) throws Exception {
		// Clears the in-memory session so that only the saved values in MDApplication stand for
		// the earlier run.
		Config.APP_TOKEN = null;
		Config.DOC_PERSON = null;
		HttpURLConnection http = (HttpURLConnection) new URL(server + "/service/web/user/login.php").openConnection();
		http.setDoOutput(true);
		http.getOutputStream().write(("{\"mobile\":\"" + mobile + "\"}").getBytes("UTF-8"));
		// The reply's "response" field holds the doctor as a JSON string; it is parsed again for
		// the token below.
		String doc = JSON.parseObject(new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("response");
		MDApplication app = MDApplication.getInstance();
		app.setUserName(mobile);
		// An empty, not null, password; startWithSavedSession shows that a null one keeps the
		// login form.
		app.setPassword("");
		app.setToken(JSON.parseObject(doc).getString("token"));
		app.setDocPersonString(doc);
	}

	@Test
	public void disabledAccountGoesOfflineAtStart() throws Exception {
		saveSession("13800000004");
		Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivityNew.class));
		// A settings screen on top of the login screen; being disabled must close it as well as
		// the main screen.
		final Activity setting = start(new Intent(login, MySetting.class));
		Activity main = next(login);
		waitUntil(new Condition() {
			public boolean holds() {
				return setting.isFinishing();
			}
		});
		assertTrue(main.isFinishing());
		assertEquals("当前用户已被禁用", ShadowToast.getTextOfLatestToast());
		assertTrue(next(main) instanceof LoginActivityNew);
		assertNull(MDApplication.getInstance().getToken());
	}
}
