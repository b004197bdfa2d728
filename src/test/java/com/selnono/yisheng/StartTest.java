/*
 * Checks that the manifest's launcher is the welcome screen, that it has three pages, and that the
 * login button on the last page opens the login screen with its login button shown. Each screen is
 * built from the Intent the previous one recorded, as Android would start it.
 */
package com.selnono.yisheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.selnono.yisheng.ui.LoginActivityNew;
import com.selnono.yisheng.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The manifest's launcher shows the welcome pages, whose login button opens the login screen. */
public class StartTest extends AppTest {
	@Test
	public void launcherShowsWelcomeAndOpensLogin() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		ViewPager pages = (ViewPager) welcome.findViewById(R.id.welcome_viewpager);
		// The welcome adapter holds exactly three pages, indexes 0 to 2.
		assertEquals(3, pages.getAdapter().getCount());
		// The login button is clicked after moving to the last page, index 2, as a user would
		// reach it.
		pages.setCurrentItem(2);
		welcome.findViewById(R.id.start_login).performClick();
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(LoginActivityNew.class.getName(), next.getComponent().getClassName());
		Activity login = Robolectric.buildActivity(LoginActivityNew.class, next).setup().get();
		assertTrue(login.findViewById(R.id.btnlogin).isShown());
	}
}
