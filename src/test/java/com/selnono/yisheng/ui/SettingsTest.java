/*
 * Exercises the screens under the settings menu: password change, phone-number change, the about
 * screen's version check and update download, message-notification switches, and the new-patient
 * options. Each test logs in first, then opens screens through their menu rows or starts them
 * directly. It checks toasts, view state, the app's stored settings, the chat client's options, or
 * the doctor record the server returns. Server-side effects arrive asynchronously, so the tests
 * poll with waitUntil instead of asserting at once. Results from nested screens are passed back by
 * hand with RegisterTest.back.
 */
package com.selnono.yisheng.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.services.NotificationDownloadService;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.contact.MessegeNoticeSetting;
import com.selnono.yisheng.ui.my.changetel.CTLoginOut;
import com.selnono.yisheng.ui.my.changetel.ChangeTelnum;
import com.selnono.yisheng.ui.my.changetel.ChangeTelnumAntoCode;
import com.selnono.yisheng.ui.my.setting.MyAbout;
import com.selnono.yisheng.ui.my.setting.MyAccountPwd;
import com.selnono.yisheng.ui.my.setting.MyAccountSafe;
import com.selnono.yisheng.ui.my.setting.MyMoreAccount_Free;
import com.selnono.yisheng.ui.my.setting.MySetting;
import com.selnono.yisheng.ui.my.setting.NewclientNoticeSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** Me → 设置: password, phone number, about, notification and new-patient settings. */
public class SettingsTest extends AccountTest {

	/** 账户安全 → 修改密码, with its checks and the server's refusal of a wrong old password. */
	@Test
	public void changePassword() throws Exception {
		loggedIn("");
		// The account-safety screen is reached from a freshly started settings screen, and its
		// password row opens the change screen.
		MyAccountSafe safe = open(start(MySetting.class, new Intent()), R.id.rl_account_safe, MyAccountSafe.class);
		MyAccountPwd pwd = open(safe, R.id.rl_change_pwd, MyAccountPwd.class);
		// With every field empty, the first check to fire is the empty-password toast.
		click(pwd, R.id.my_editpwd_ok);
		waitToast("密码不能为空");
		type(pwd, R.id.pwd_oldpwd, "old123");
		type(pwd, R.id.pwd_userpwd, "new123");
		type(pwd, R.id.pwd_reuserpwd, "new124");
		click(pwd, R.id.my_editpwd_ok);
		waitToast("两次密码不一致");
		type(pwd, R.id.pwd_reuserpwd, "new123");
		click(pwd, R.id.my_editpwd_ok);
		waitToast("修改密码成功");
		// After the success toast the screen closes itself.
		assertTrue(pwd.isFinishing());

		// After this second login the same inputs that succeeded above draw the wrong-old-password
		// toast, so the refusal comes from the server's answer and not from the screen's field
		// checks.
		loggedIn("set elsewhere");
		pwd = start(MyAccountPwd.class, new Intent());
		type(pwd, R.id.pwd_oldpwd, "old123");
		type(pwd, R.id.pwd_userpwd, "new123");
		type(pwd, R.id.pwd_reuserpwd, "new123");
		click(pwd, R.id.my_editpwd_ok);
		waitToast("原密码错误");
	}

	/** 更换手机号 → voice code to the new number → verified → log in again with it. */
	@Test
	public void changePhone() throws Exception {
		String old = loggedIn("");
		String phone = newPhone();
		MySetting setting = start(MySetting.class, new Intent());
		MyAccountSafe safe = open(setting, R.id.rl_account_safe, MyAccountSafe.class);
		ChangeTelnum change = open(safe, R.id.rl_change_num, ChangeTelnum.class);
		// The old number is shown masked: the first three digits, four stars, then everything from
		// index 7 on. For example, 13800001234 shows as 138****1234.
		assertEquals(old.substring(0, 3) + "****" + old.substring(7),
				((TextView) change.findViewById(R.id.change_telnum_oldtel)).getText().toString());
		// The code button checks the password first and the new number second, one toast per tap.
		click(change, R.id.btn_changetel_auth_code);
		waitToast("请输入密码");
		type(change, R.id.change_telnum_pass, "abc123");
		click(change, R.id.btn_changetel_auth_code);
		waitToast("请输入新手机号");
		type(change, R.id.change_telnum_new, phone);
		click(change, R.id.btn_changetel_auth_code);
		// A confirmation screen for a voice code opens; answering it with RESULT_OK lets the
		// change screen go on to the verify screen.
		Intent voice = next(change, AlertDialog.class);
		shadowOf(change).receiveResult(voice, Activity.RESULT_OK, new Intent());
		ChangeTelnumAntoCode verify = start(ChangeTelnumAntoCode.class, next(change, ChangeTelnumAntoCode.class));
		// The anonymous Condition can only read a final local, hence the copy.
		final String mobile = phone;
		// The code for the new number arrives asynchronously, so the test waits until code returns
		// one before typing.
		waitUntil(new Condition() {
			public boolean holds() {
				return code(mobile) != null;
			}
		});
		type(verify, R.id.register_authcode_num, "12a");
		click(verify, R.id.btn_register_authcode_submit);
		waitToast("验证码输入不合法");
		// This is typed to differ from the real code, 222222 if that is 111111 and 111111
		// otherwise, so the server refuses it as wrong.
		type(verify, R.id.register_authcode_num, code(phone).equals("111111") ? "222222" : "111111");
		click(verify, R.id.btn_register_authcode_submit);
		waitToast("验证码错误");
		type(verify, R.id.register_authcode_num, code(phone));
		click(verify, R.id.btn_register_authcode_submit);
		waitToast("手机号更换成功！");
		// Results are handed back from verify to change, then to safety, then to settings; the
		// settings screen's result then carries ChangeTel set to true.
		RegisterTest.back(verify, change);
		RegisterTest.back(change, safe);
		RegisterTest.back(safe, setting);
		assertTrue(shadowOf(setting).getResultIntent().getBooleanExtra("ChangeTel", false));
		// The server's record, looked up by the new number, now holds it as the mobile.
		assertEquals(phone, doctor(phone).getString("mobile"));

		// A freshly started log-out screen shows the new number, and its button leads back to the
		// login screen.
		CTLoginOut done = start(CTLoginOut.class, new Intent());
		assertEquals(phone, ((TextView) done.findViewById(R.id.change_telnum_loginout_newtel)).getText().toString());
		click(done, R.id.btn_changetel_loginout);
		next(done, LoginActivityNew.class);
	}

	/** 关于 shows the version; an older app is offered the new one, downloaded by the service. */
	@Test
	public void aboutAndUpdate() throws Exception {
		loggedIn("");
		MySetting setting = start(MySetting.class, new Intent());
		MyAbout about = open(setting, R.id.rl_about_selnono, MyAbout.class);
		// The version text fills in only after the check answers, so the test polls it.
		final TextView msg = (TextView) about.findViewById(R.id.version_msg);
		waitUntil(new Condition() {
			public boolean holds() {
				return msg.getText().toString().equals("已是最新版本");
			}
		});
		// APP_VERSION is lowered for the second check so that the server's version counts as
		// newer. The finally block restores it even if the wait fails, so later tests see the
		// installed version.
		String installed = Config.APP_VERSION;
		Config.APP_VERSION = "2.4.0";
		try {
			about = open(setting, R.id.rl_about_selnono, MyAbout.class);
			final TextView offer = (TextView) about.findViewById(R.id.version_msg);
			waitUntil(new Condition() {
				public boolean holds() {
					return offer.getText().toString().startsWith("可更新至 ");
				}
			});
		} finally {
			Config.APP_VERSION = installed;
		}
		// Tapping the version row asks for confirmation, and OK makes the about screen start the
		// download service.
		click(about, R.id.rl_version_msg);
		shadowOf(about).receiveResult(next(about, AlertDialog.class), Activity.RESULT_OK, new Intent());
		// The service intent is taken from the application's started services and run by hand,
		// because Robolectric only records started services and does not run them.
		Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotificationDownloadService.class.getName(), download.getComponent().getClassName());
		// The service is created and given one start command, with flags 0 and start id 1.
		final ServiceController<NotificationDownloadService> service = Robolectric
				.buildService(NotificationDownloadService.class, download).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) about.getSystemService(Activity.NOTIFICATION_SERVICE);
		// The progress notification is posted under the id the intent carries, or 0 if it has
		// none.
		assertNotNull(shadowOf(nm).getNotification(download.getIntExtra("id", 0)));
		// The service stops itself when the download ends; only then is the apk file checked for
		// content.
		waitUntil(new Condition() {
			public boolean holds() {
				return shadowOf(service.get()).isStoppedBySelf();
			}
		});
		assertTrue(new File(Config.APP_DIR, "app.apk").length() > 0);
	}

	/** 新消息提醒 switches are kept and mirrored into the chat client's options. */
	@Test
	public void notificationSwitches() throws Exception {
		loggedIn("");
		MySetting setting = start(MySetting.class, new Intent());
		MyMoreAccount_Free free = open(setting, R.id.rl_new_message, MyMoreAccount_Free.class);
		// The first tap turns new-message notices off, which the app stores and which hides the
		// sound row. The second tap turns them back on and shows the vibrate row.
		click(free, R.id.im_free_newmessage);
		assertFalse(MDApplication.getInstance().getNewMsgNotify());
		assertEquals(View.GONE, free.findViewById(R.id.msg_voice_setting).getVisibility());
		click(free, R.id.im_free_newmessage);
		assertEquals(View.VISIBLE, free.findViewById(R.id.msg_shake_setting).getVisibility());
		// With notices on, the sound and vibrate taps each switch one option off, and the change
		// is mirrored into the chat client's options.
		click(free, R.id.im_free_sounds);
		click(free, R.id.im_free_shake);
		assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedBySound());
		assertFalse(EMChatManager.getInstance().getChatOptions().getNoticedByVibrate());

		// Reopening the screen shows the vibrate switch drawn closed, so the off state was kept.
		// One tap then turns vibrate on in both the app and the chat client.
		free = open(setting, R.id.rl_new_message, MyMoreAccount_Free.class);
		ImageView shake = (ImageView) free.findViewById(R.id.im_free_shake);
		assertEquals(R.drawable.switch_close, shadowOf(shake.getDrawable()).getCreatedFromResId());
		click(free, R.id.im_free_shake);
		assertTrue(MDApplication.getInstance().getShakeSetting());
		assertTrue(EMChatManager.getInstance().getChatOptions().getNoticedByVibrate());
	}

	/**
	 * 新患者申请 (verified doctors only) switch and the notice text patients read, both kept
	 * by the server.
	 */
	@Test
	public void newPatientSettings() throws Exception {
		loggedIn("");
		// For the freshly made account this row only opens a dialog screen; the seed account
		// logged in next gets the settings screen.
		open(start(MySetting.class, new Intent()), R.id.rl_newclient_notice, AlertDialog.class);
		// The account switches to a seed account; phone is final so the anonymous Condition can
		// read it.
		final String phone = login("13800000001", "");
		NewclientNoticeSetting setting = open(start(MySetting.class, new Intent()), R.id.rl_newclient_notice,
				NewclientNoticeSetting.class);
		// The switch tap reaches the server asynchronously, so the test polls the doctor record
		// until sf_apply_switch reads 0.
		click(setting, R.id.rl_suifang_pictxt_switch);
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				return doctor(phone).getIntValue("sf_apply_switch") == 0;
			}
		});
		MessegeNoticeSetting notice = open(setting, R.id.messege_notice_setting, MessegeNoticeSetting.class);
		// the notice the server holds has been asked for, under the screen's progress dialog
		final Dialog asking = ShadowDialog.getLatestDialog();
		// Waiting for that dialog to close means the load has answered before the test types and
		// submits.
		waitUntil(new Condition() {
			public boolean holds() {
				return !asking.isShowing();
			}
		});
		// An empty notice is refused with the enter-a-subject toast. A typed notice is saved and
		// read back from the server under clinic_notice.
		click(notice, R.id.notice_setting_btn);
		waitToast("请输入主题");
		type(notice, R.id.notice_setting_detail, "请先上传近期的检查报告");
		click(notice, R.id.notice_setting_btn);
		waitToast("提交成功");
		assertEquals("请先上传近期的检查报告", doctor(phone).getString("clinic_notice"));
	}
}
