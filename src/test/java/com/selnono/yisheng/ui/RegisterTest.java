/*
 * Drives the registration, password-reset and profile-wizard screens with Robolectric, typing into
 * fields, tapping buttons, and checking either the toast each refusal raises or the doctor record
 * the server ends up holding. Screens are chained by hand: the intent one screen fired is fetched
 * with next and used to start the following screen. Results travel back up the chain through back,
 * which feeds a finished child's result code and data to its parent. The phone, code and
 * new-password steps of a reset are shared through resetFrom, which returns its three screens in
 * start order so callers can pass results back from last to first.
 */
package com.selnono.yisheng.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.selnono.yisheng.Config;
import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.register.RegisterActivityNew;
import com.selnono.yisheng.ui.register.RegisterActivityThree;
import com.selnono.yisheng.ui.register.RegisterActivityTwo;
import com.selnono.yisheng.ui.userinfo.PassForgetActivity;
import com.selnono.yisheng.ui.userinfo.StepOne;
import com.selnono.yisheng.ui.userinfo.StepOtherActivity;
import com.selnono.yisheng.ui.userinfo.UserListInfo;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Register, forgotten password, profile wizard, and their input checks. */
public class RegisterTest extends AccountTest {

	/** The login screen → 注册 → phone, code, name and password → logged in, main screen. */
	@Test
	public void registerLogsIn() throws Exception {
		// A number from newPhone gets past the already-registered check, unlike one first passed
		// to register, as registerChecks shows.
		String phone = newPhone();
		LoginActivityNew login = start(LoginActivityNew.class, new Intent());
		RegisterActivityNew one = open(login, R.id.login_register, RegisterActivityNew.class);
		type(one, R.id.register_telnum, phone);
		click(one, R.id.btn_auth_code);
		// The second screen is started from the intent the first one fired, so it receives the
		// same extras a real start would carry.
		RegisterActivityTwo two = start(RegisterActivityTwo.class, next(one, RegisterActivityTwo.class));
		// code(phone) supplies the code that passes the server's check for this number; any other
		// code draws the wrong-code toast, as registerChecks shows.
		type(two, R.id.register_authcode_num, code(phone));
		click(two, R.id.btn_register_authcode_submit);
		RegisterActivityThree three = start(RegisterActivityThree.class, next(two, RegisterActivityThree.class));
		type(three, R.id.register_conplete_name, "李雷");
		type(three, R.id.register_conplete_pwd, "abc123");
		click(three, R.id.register_conplete_btnlogin);
		// Reaching the main screen marks the login; the asserts then check that the app's current
		// person and the server's doctor record both carry the new account.
		next(three, MainActivity.class);
		assertEquals(phone, Config.DOC_PERSON.mobile);
		assertEquals("李雷", doctor(phone).getString("real_name"));
	}

	/** Register checks: empty phone, known phone, bad or wrong code, missing name, short password. */
	@Test
	public void registerChecks() throws Exception {
		RegisterActivityNew one = start(RegisterActivityNew.class, new Intent());
		// Asking for a code before any number is typed draws the enter-a-phone-number toast.
		click(one, R.id.btn_auth_code);
		waitToast("请输入手机号码");
		String phone = newPhone();
		// The number is put on the server first, so typing it next opens a dialog screen and draws
		// the already-registered toast.
		register(phone, "");
		type(one, R.id.register_telnum, phone);
		click(one, R.id.btn_auth_code);
		next(one, AlertDialog.class);
		waitToast("该手机号已注册");

		phone = newPhone();
		type(one, R.id.register_telnum, phone);
		click(one, R.id.btn_auth_code);
		RegisterActivityTwo two = start(RegisterActivityTwo.class, next(one, RegisterActivityTwo.class));
		click(two, R.id.btn_register_authcode_submit);
		waitToast("请输入验证码");
		type(two, R.id.register_authcode_num, "12a4");
		click(two, R.id.btn_register_authcode_submit);
		waitToast("验证码输入不合法");
		// The typed code is built to differ from the real one: if code(phone) is 111111 the test
		// types 222222, otherwise 111111. The server must therefore refuse it as wrong rather than
		// malformed.
		type(two, R.id.register_authcode_num, code(phone).equals("111111") ? "222222" : "111111");
		click(two, R.id.btn_register_authcode_submit);
		waitToast("验证码错误");
		// An eleven-digit value is refused as malformed, just like the letter in 12a4, so length
		// is checked as well as characters.
		type(two, R.id.register_authcode_num, "13800000099");
		click(two, R.id.btn_register_authcode_submit);
		waitToast("验证码输入不合法");

		// The third screen is started directly with the PHONE and VTYPE extras the second screen
		// would pass, so a second round of code checks is skipped.
		Intent toThree = new Intent().putExtra("PHONE", phone).putExtra("VTYPE", code(phone));
		RegisterActivityThree three = start(RegisterActivityThree.class, toThree);
		click(three, R.id.register_conplete_btnlogin);
		waitToast("请输入您的真实姓名");
		type(three, R.id.register_conplete_name, "李雷");
		click(three, R.id.register_conplete_btnlogin);
		waitToast("请输入密码");
		// Three characters is below the screen's minimum, so this draws the too-short toast.
		type(three, R.id.register_conplete_pwd, "abc");
		click(three, R.id.register_conplete_btnlogin);
		waitToast("密码长度过短");
	}

	/**
	 * 忘记密码 for a new account leads to the profile wizard (avatar, hospital,
	 * department, title), which saves the profile and logs in; a second reset, now that the
	 * profile is complete, goes back to the login screen, which opens the main screen.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void forgottenPasswordThenProfile() throws Exception {
		String phone = newPhone();
		register(phone, "");
		LoginActivityNew login = start(LoginActivityNew.class, new Intent());
		// The returned screens are the phone, code and new-password screens in that order; index 2
		// takes the new password.
		Activity[] steps = resetFrom(login, phone);
		PassForgetActivity reset = (PassForgetActivity) steps[2];
		type(reset, R.id.login_forgetpwd_userpwd, "newpass1");
		click(reset, R.id.btn_login_forgetpwd);
		StepOne wizard = start(StepOne.class, next(reset, StepOne.class));

		// step 1: name and an avatar picked from the gallery and cropped (the device has an SD card)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The logo tap opens a choice dialog. Item 0 must be the gallery choice, because answer
		// below checks that an ACTION_PICK request was made.
		click(wizard, R.id.regstep_logo);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		// A real 320 by 320 JPEG is written where the pick result points, so the wizard finds a
		// decodable image; native graphics mode makes compress produce real bytes.
		File photo = new File(Config.APP_DIR + Config.APP_USERID + "/userlogo_orgain.jpg");
		photo.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Requests are answered in the order the screen started them: the gallery pick first, then
		// the crop it leads to, each with RESULT_OK.
		answer(wizard, Intent.ACTION_PICK, new Intent().setData(Uri.fromFile(photo)));
		answer(wizard, "com.android.camera.action.CROP", new Intent());
		type(wizard, R.id.regstep_username, "韩梅梅");
		click(wizard, R.id.btnregister_next);

		// step 2: the picker walks city, hospital, department, sub-department and title
		UserListInfo list = open(wizard, R.id.reg_hospital, UserListInfo.class);
		ListView lv = (ListView) list.findViewById(R.id.simple_listview);
		// Each pass taps row 0 at the current level, so the first entry is chosen at every level;
		// the asserts below name the entries this ends on.
		for (int level = 1; level <= 6; level++)
			clickRow(lv, 0);
		// The picker's result must be delivered by hand before the final tap. Otherwise the wizard
		// still lacks a hospital and refuses with the missing-hospital toast seen in
		// profileChecks.
		back(list, wizard);
		click(wizard, R.id.btnregister_next_three);
		next(wizard, MainActivity.class);
		assertEquals("北京协和医院", doctor(phone).getString("hospital"));
		assertEquals("心内科", doctor(phone).getString("department"));
		assertEquals("主任医师", doctor(phone).getString("title"));
		assertEquals("韩梅梅", doctor(phone).getString("real_name"));
		// The logo on the server equals the one the app now holds for the logged-in person.
		assertEquals(Config.DOC_PERSON.logo, doctor(phone).getString("logo"));

		// The same login screen starts the second reset, so the reset's result flows back to it at
		// the end.
		steps = resetFrom(login, phone);
		type(steps[2], R.id.login_forgetpwd_userpwd, "newpass2");
		click(steps[2], R.id.btn_login_forgetpwd);
		waitToast("密码重设成功");
		// Results go up one screen at a time, newest first. The login screen therefore receives
		// what the reset produced and goes on to the main screen.
		back(steps[2], steps[1]);
		back(steps[1], steps[0]);
		back(steps[0], login);
		next(login, MainActivity.class);
	}

	/** Forgotten password and wizard checks: new password length, empty name, missing hospital, empty typed item. */
	@Test
	public void profileChecks() throws Exception {
		String phone = loggedIn("");
		// The reset screen is started directly with a made-up code, so only its input checks are
		// exercised here.
		Intent toReset = new Intent().putExtra("PHONE", phone).putExtra("VTYPE", "123456");
		PassForgetActivity reset = start(PassForgetActivity.class, toReset);
		click(reset, R.id.btn_login_forgetpwd);
		waitToast("请输入新密码");
		// Five characters is one short of the 6 to 18 range, and the nineteen-character value
		// below is one over it; both draw the same range toast.
		type(reset, R.id.login_forgetpwd_userpwd, "12345");
		click(reset, R.id.btn_login_forgetpwd);
		waitToast("请输入6-18位字母数字或下划线");
		type(reset, R.id.login_forgetpwd_userpwd, "1234567890123456789");
		click(reset, R.id.btn_login_forgetpwd);
		waitToast("请输入6-18位字母数字或下划线");

		// An empty name is refused before step 2. Once a name is typed, the first next moves on,
		// and the second next is refused because no hospital has been picked.
		StepOne wizard = start(StepOne.class, new Intent());
		click(wizard, R.id.btnregister_next);
		waitToast("姓名不能为空");
		type(wizard, R.id.regstep_username, "韩梅梅");
		click(wizard, R.id.btnregister_next);
		click(wizard, R.id.btnregister_next_three);
		waitToast("医院信息不能为空");

		// The free-text item screen is given a title extra. On confirm it returns the typed text
		// under the data key, and refuses empty text.
		StepOtherActivity other = start(StepOtherActivity.class, new Intent().putExtra("title", "医院"));
		click(other, R.id.other_specok);
		waitToast("内容不能为空");
		type(other, R.id.other_name, "社区医院");
		click(other, R.id.other_specok);
		assertEquals("社区医院", shadowOf(other).getResultIntent().getStringExtra("data"));
	}

	/** 忘记密码 on the login screen through to the new-password screen: the three screens. */
	Activity[] resetFrom(LoginActivityNew login, String phone) throws Exception {
		// The forgotten-password link opens the same first screen as registration. From the code
		// screen it leads to the new-password screen instead of the name screen.
		RegisterActivityNew one = open(login, R.id.login_forgetpwd, RegisterActivityNew.class);
		type(one, R.id.register_telnum, phone);
		click(one, R.id.btn_auth_code);
		RegisterActivityTwo two = start(RegisterActivityTwo.class, next(one, RegisterActivityTwo.class));
		type(two, R.id.register_authcode_num, code(phone));
		click(two, R.id.btn_register_authcode_submit);
		// Callers rely on the order: 0 is the phone screen, 1 the code screen and 2 the
		// new-password screen, and results are handed back from 2 towards 0.
		return new Activity[] { one, two, start(PassForgetActivity.class, next(two, PassForgetActivity.class)) };
	}

	/** Hands the finished screen's result to the screen that started it. */
	static void back(Activity child, Activity parent) {
		// The child's own starting intent is passed as the request, which is the intent the parent
		// started it with; the code and data are whatever the child set before finishing.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Answers the activity's pending request of the given action, as the other app would. */
	static void answer(Activity a, String action, Intent data) {
		// This takes the next activity the screen started, so calls must follow the screen's own
		// start order. A mismatched action fails the test before any result is delivered.
		Intent request = shadowOf(a).getNextStartedActivity();
		assertEquals(action, request.getAction());
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, data);
	}
}
