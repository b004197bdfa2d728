package com.selnono.yisheng;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.easemob.chat.EMChatManager;
import com.selnono.yisheng.db.DbOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/**
 * Base of the app's tests: each test gets its own in-process stand-in server, fresh from the
 * seed file, and the app is pointed at it with the yisheng.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static String server;

	public interface Condition {
		boolean holds() throws Exception;
	}

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		System.setProperty("yisheng.server", server);
	}

	/** The app's token in Config, its banners in Constant, its database helper and chat client outlive a test. */
	@After
	public void stopServer() {
		Config.APP_TOKEN = null;
		Config.APP_USERID = 0;
		Constant.SystemOnline = null;
		DbOpenHelper.getInstance(MDApplication.getInstance()).closeDB();
		EMChatManager.getInstance().logout();
		StandInServer.stop();
	}

	/** Runs the main looper until the condition holds: replies arrive from other threads. */
	public static void waitUntil(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds())
				return;
			if (System.currentTimeMillis() > end)
				fail("condition not met in 10 s");
			Thread.sleep(20);
		}
	}
}
