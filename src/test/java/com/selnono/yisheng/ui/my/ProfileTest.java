/*
 * Drives the Me tab through Robolectric and compares what the screens show with the doctor record
 * the server returns. Small helpers start activities from recorded intents (start, next), pass
 * results back (back), wait for a toast or a finish, and send raw HTTP commands (call) to read or
 * prepare server state. The tests cover certifying a newly registered doctor with avatar and
 * certificate uploads, editing intro, specialty and title, a colleague's and one's own home page,
 * the QR code decoded back to text, and the evaluation list; two of them then point the app at a
 * dead local port to see its network error messages.
 */
package com.selnono.yisheng.ui.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.AppTest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.ui.LoginActivityNew;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.my.updateinfo.MyCommitCert;
import com.selnono.yisheng.ui.my.updateinfo.MyCommitHead;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.ui.suifangchat.SfClientChat;
import com.selnono.yisheng.utils.ImageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import server.StandInServer;

/**
 * Certification, profile editing, home page, QR code, evaluations: from the
 * Me tab, against the stand-in server.
 */
public class ProfileTest extends AppTest {

	static Activity start(Intent intent) throws Exception {
		// The class comes from the intent's component name, so any activity the app asked for can
		// be built with that intent and brought through create, start and resume by setup().
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The screen that the given one opened, started as Android would. */
	static Activity next(Activity from) throws Exception {
		// Each call consumes one recorded start, so calls must follow the order the screen started
		// things; no recorded start fails on assertNotNull.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		return start(intent);
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	static void back(Activity parent, Activity child) {
		// The first idle lets pending work finish the child; the second runs whatever the parent's
		// onActivityResult posted.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(child.isFinishing());
		// The child's launch intent is passed as the request, matching the intent the parent
		// recorded when it started the child.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void waitToast(final String text) throws Exception {
		// Polled rather than asserted because the toast follows a server reply.
		waitUntil(new Condition() {
			public boolean holds() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void waitFinish(final Activity a) throws Exception {
		waitUntil(new Condition() {
			public boolean holds() {
				return a.isFinishing();
			}
		});
	}

	/** A command to the stand-in server as another client would send it; returns its reply. */
	static JSONObject call(String cmd, Object body) throws Exception {
		// The URL is the server base plus /service/web/<cmd>.php; the body is the object
		// serialized as UTF-8 JSON.
		HttpURLConnection conn = (HttpURLConnection) new URL(server + "/service/web/" + cmd + ".php").openConnection();
		conn.setDoOutput(true);
		OutputStream out = conn.getOutputStream();
		out.write(JSON.toJSONString(body).getBytes("UTF-8"));
		out.close();
		// With the \A delimiter the scanner returns the whole reply as one token, parsed as a
		// single JSON object.
		return JSON.parseObject(new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next());
	}

	/** The doctor as the server keeps it. */
	static JSONObject doctor(int id) throws Exception {
		// Asked with the logged-in doctor's token and id from Config, for the record of doctor id.
		return call("search/get_doctor_info", JSON.parseObject("{\"token\":\"" + Config.APP_TOKEN + "\",\"user_id\":"
				+ Config.APP_USERID + ",\"search_id\":" + id + "}")).getJSONObject("response");
	}

	/** A new doctor, registered with the server's verification code (not yet certified). */
	static void register(String mobile) throws Exception {
		// A code is requested first so the server holds one; the server class's code method reads
		// it back for the register call.
		call("user/verify_code_request", JSON.parseObject("{\"name\":\"" + mobile + "\",\"temp_id\":1}"));
		call("user/register", JSON.parseObject("{\"mobile\":\"" + mobile + "\",\"real_name\":\"赵新\",\"verify_code\":\""
				+ StandInServer.code(mobile) + "\"}"));
	}

	/** Logs in through the login screen; returns the main screen showing the Me tab. */
	static MainActivity meTab(String mobile) throws Exception {
		// The login screen is built straight from an intent, as if launched, and filled with the
		// mobile and a fixed password.
		final Activity login = start(new Intent(RuntimeEnvironment.getApplication(), LoginActivityNew.class));
		((TextView) login.findViewById(R.id.login_username)).setText(mobile);
		((TextView) login.findViewById(R.id.login_userpwd)).setText("secret");
		login.findViewById(R.id.btnlogin).performClick();
		// Login finishes its screen after the server answers; only then is the main screen's start
		// recorded for next.
		waitFinish(login);
		MainActivity main = (MainActivity) next(login);
		// Idling after each step lets the tab switch and its layout run before the caller reads
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.btn_my).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	static File picture(String path, int width) {
		// Parent folders first, then a 240-high RGB_565 bitmap of the given width; at 320 or 400
		// wide the picture is wider than tall, which the thumbnail check below relies on.
		new File(path).getParentFile().mkdirs();
		ImageUtils.saveBitmap(Bitmap.createBitmap(width, 240, Bitmap.Config.RGB_565), path);
		return new File(path);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void certification() throws Exception {
		// Reported as mounted so code that checks the storage state goes on to write its files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A freshly registered number is not certified, so the status tag invites certification.
		register("13800000071");
		MainActivity main = meTab("13800000071");
		assertEquals("去实名认证", text(main, R.id.my_status_tag));
		// the prompt that guards verified-only actions leads to the certification screen
		main.findViewById(R.id.add_more_action_img).performClick();
		// The popup's scan entry is guarded for verified doctors, so it opens the prompt dialog
		// instead.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ct_add_scan_code).performClick();
		Intent prompt = shadowOf(main).getNextStartedActivity();
		assertEquals(AlertDialog.class.getName(), prompt.getComponent().getClassName());
		assertEquals("您是未认证医生，请进行实名医师认证", prompt.getStringExtra("msg"));
		// Answering the prompt with OK makes the main screen open the signing screen, checked here
		// by class without running it.
		shadowOf(main).receiveResult(prompt, Activity.RESULT_OK, new Intent());
		assertEquals(MySignEdit.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.rt_row_my_auth).performClick();
		Activity sign = next(main);
		assertTrue(sign instanceof MySignEdit);
		sign.findViewById(R.id.btnmy_submit).performClick();
		// Submitting with nothing uploaded is refused first for the missing avatar.
		assertEquals("请先上传头像信息", ShadowToast.getTextOfLatestToast());

		// avatar: camera, crop, save (two uploads, then the profile)
		sign.findViewById(R.id.my_auth_logo).performClick();
		final Activity head = next(sign);
		assertTrue(head instanceof MyCommitHead);
		head.findViewById(R.id.commit_logo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = shadowOf(head).getNextStartedActivity();
		// The camera result carries no data; the picture the screen goes on to read is written to
		// the temp path before the result is given back.
		picture(Config.APP_TEMP_DIR + "caputure_temp.jpg", 320);
		shadowOf(head).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(head).getNextStartedActivity();
		// The crop request uses the system crop action; its output file is likewise written by the
		// test before the result.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		picture(Config.APP_DIR + Config.APP_USERID + "/userlogo_orgain.jpg", 320);
		shadowOf(head).receiveResult(crop, Activity.RESULT_OK, null);
		head.findViewById(R.id.commit__title_save).performClick();
		waitFinish(head);
		back(sign, head);
		// After the save, the server's logo names a thumbnail file.
		assertTrue(doctor(Config.APP_USERID).getString("logo").contains("_thumb.jpg"));

		sign.findViewById(R.id.btnmy_submit).performClick();
		// With the avatar done, submitting now fails on the missing certificate.
		assertEquals("请先完善实名认证信息", ShadowToast.getTextOfLatestToast());

		// certificate: two pictures from the picker, then save
		sign.findViewById(R.id.rl_my_list_card).performClick();
		final Activity cert = next(sign);
		assertTrue(cert instanceof MyCommitCert);
		cert.findViewById(R.id.commit_title_save).performClick();
		assertEquals("请提交认证资料", ShadowToast.getTextOfLatestToast());
		cert.findViewById(R.id.imgbtn_commitcert).performClick();
		// Item 0 starts the image picker, whose result hands back the chosen paths under
		// SELIMAGES.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent picker = shadowOf(cert).getNextStartedActivity();
		ArrayList<String> chosen = new ArrayList<String>();
		chosen.add(picture(Config.APP_TEMP_DIR + "card1.jpg", 320).getPath());
		chosen.add(picture(Config.APP_TEMP_DIR + "card2.jpg", 400).getPath());
		Instrumentation android = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		// Pausing and resuming around the result follows what Android does on returning from the
		// picker, so the screen's resume code sees the new pictures.
		android.callActivityOnPause(cert);
		shadowOf(cert).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELIMAGES", chosen));
		android.callActivityOnResume(cert);
		// back in front, each shows as its thumbnail
		final ViewGroup grid = (ViewGroup) cert.findViewById(R.id.dt_gv_commitcert);
		waitUntil(new Condition() {
			public boolean holds() {
				// Each poll moves the looper on 100 ms so background thumbnail work can post its
				// result.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Drawable d = ((ImageView) grid.getChildAt(1).findViewById(R.id.button_avatar)).getDrawable();
				// the wide thumbnail made from the picture, not the square failure image
				return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() > ((BitmapDrawable) d).getBitmap().getHeight();
			}
		});
		cert.findViewById(R.id.commit_title_save).performClick();
		waitFinish(cert);
		back(sign, cert);
		// The signing screen marks the certificate row as uploaded once the result comes back.
		assertEquals("已上传", text(sign, R.id.iv_my_play_book));

		sign.findViewById(R.id.btnmy_submit).performClick();
		// With both parts done the application is sent; the server then has auth_status 0 and the
		// two work card pictures in relate_file.
		waitToast("提交成功，请耐心等待");
		JSONObject me = doctor(Config.APP_USERID);
		assertEquals(0, me.getIntValue("auth_status"));
		assertEquals(2, JSON.parseObject(me.getString("relate_file")).getJSONArray("work_card").size());
	}

	/** The views of a list's rows, laid out as on the screen. */
	static String rows(ListView list) {
		// populateItems makes the ListView create its rows, so their text can be read without a
		// visible window.
		shadowOf(list).populateItems();
		StringBuilder out = new StringBuilder();
		collect(list, out);
		return out.toString();
	}

	/**
	 * Depth-first: each TextView adds its text and a '|', so tests can match consecutive fields
	 * such as name|comment|.
	 */
	static void collect(View v, StringBuilder out) {
		if (v instanceof TextView)
			out.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void editProfile() throws Exception {
		MainActivity main = meTab("13800000001");
		main.findViewById(R.id.rt_row_my).performClick();
		final MyViewActivity view = (MyViewActivity) next(main);
		view.findViewById(R.id.rl_my_list_docname).performClick();
		// The name row is locked for this certified doctor, so tapping it only shows a toast.
		assertEquals("实名认证后不能修改该信息，如需修改请联系小麦", ShadowToast.getTextOfLatestToast());

		// intro
		view.findViewById(R.id.rl_my_list_summary).performClick();
		Activity intro = next(view);
		((TextView) intro.findViewById(R.id.my_specialty)).setText("专注高血压随访管理。");
		intro.findViewById(R.id.my_specok).performClick();
		waitFinish(intro);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		back(view, intro);
		assertEquals("专注高血压随访管理。", text(view, R.id.iv_my_summary));

		// specialty: the doctor's two, selected, and the department's other suggestion from the server
		view.findViewById(R.id.rl_my_list_specialty).performClick();
		final Activity spec = next(view);
		final ViewGroup flow = (ViewGroup) spec.findViewById(R.id.flow);
		// The doctor's two specialties plus one department suggestion come from the server, so
		// three chips mean the load is done.
		waitUntil(new Condition() {
			public boolean holds() {
				return flow.getChildCount() == 3;
			}
		});
		// Tapping both selected chips clears them, so the save is refused as empty; tapping them
		// again in reverse order restores the original two.
		flow.getChildAt(0).performClick();
		flow.getChildAt(1).performClick();
		spec.findViewById(R.id.my_spec_ok).performClick();
		assertEquals("专长不能为空", ShadowToast.getTextOfLatestToast());
		flow.getChildAt(1).performClick();
		flow.getChildAt(0).performClick();
		spec.findViewById(R.id.my_spec_ok).performClick();
		waitFinish(spec);
		back(view, spec);

		// title: picked from the server's list (the earlier save's toast is cleared, so the wait below is for this save)
		ShadowToast.reset();
		view.findViewById(R.id.rl_my_list_title).performClick();
		Activity titles = next(view);
		final ListView list = (ListView) titles.findViewById(R.id.simple_listview);
		waitUntil(new Condition() {
			public boolean holds() {
				// Four titles come from the server; item 1 is the one saved.
				return list.getAdapter() != null && list.getAdapter().getCount() == 4;
			}
		});
		// Picking finishes the list screen; back hands the result to the profile screen, which
		// then saves, so the toast is awaited afterwards.
		shadowOf(list).performItemClick(1);
		back(view, titles);
		waitToast("保存成功");
		assertEquals("副主任医师", text(view, R.id.iv_my_title));

		// The server copy holds all three edits, the specialties joined by a space.
		JSONObject me = doctor(1);
		assertEquals("专注高血压随访管理。", me.getString("summary"));
		assertEquals("冠心病 高血压", me.getString("specialty"));
		assertEquals("副主任医师", me.getString("title"));

		// no server: the code's own message
		System.setProperty("yisheng.server", "http://127.0.0.1:9");
		view.findViewById(R.id.rl_my_list_summary).performClick();
		intro = next(view);
		intro.findViewById(R.id.my_specok).performClick();
		waitToast("保存失败 请检查网络连接");
	}

	@Test
	public void homePage() throws Exception {
		MainActivity main = meTab("13800000001");
		// the colleagues come with the group sync that the main screen starts
		waitUntil(new Condition() {
			public boolean holds() {
				// The colleague lookup needs the group sync the main screen starts; the wait ends
				// once doc_2 resolves to a person.
				return CommonUtils.GetPersonFromHuanxinID("doc_2") != null;
			}
		});
		// a colleague's row, as the colleague list opens it
		JSONObject colleague = doctor(2);
		// Opened with the colleague's id and JSON record, the extras the colleague list passes.
		Intent intent = new Intent(main, MyPreView.class).putExtra("ID", 2).putExtra("DOC", colleague.toJSONString());
		final MyPreView page = (MyPreView) start(intent);
		waitUntil(new Condition() {
			public boolean holds() {
				// The list fills after a server reply, so the rows are read again on each poll
				// until the name appears.
				return rows((ListView) page.findViewById(R.id.my_mainview_list)).contains("李华|");
			}
		});
		String shown = rows((ListView) page.findViewById(R.id.my_mainview_list));
		// The rows text is the assert's message, so a failure prints what was shown.
		assertTrue(shown, shown.contains("内分泌科|") && shown.contains("糖尿病|"));
		assertEquals("交流", text(page, R.id.btntalk));

		// my own page: my services, and the button edits my profile
		MyPreView mine = (MyPreView) start(new Intent(main, MyPreView.class).putExtra("ID", Config.APP_USERID));
		assertEquals("我的主页", text(mine, R.id.my_mainview_tip));
		shown = rows((ListView) mine.findViewById(R.id.my_mainview_list));
		assertTrue(shown, shown.contains("王明|") && shown.contains("图文咨询|"));
		mine.findViewById(R.id.btntalk).performClick();
		assertTrue(next(mine) instanceof MyViewActivity);
	}

	@Test
	public void qrCode() throws Exception {
		MainActivity main = meTab("13800000001");
		main.findViewById(R.id.add_more_action_img).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ct_add_myacode).performClick();
		Activity qr = next(main);
		assertTrue(qr instanceof MyQrcode);
		assertEquals("王明", text(qr, R.id.my_qrcode_name));
		Bitmap image = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.my_qrcode_qrimg)).getDrawable()).getBitmap();
		int[] pixels = new int[image.getWidth() * image.getHeight()];
		image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		// The QR image's pixels go through ZXing's binarizer and reader; the decoded text must
		// equal the code in Config.DOC_PERSON.
		BinaryBitmap scanned = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels)));
		assertEquals(Config.DOC_PERSON.qr_code, new QRCodeReader().decode(scanned).getText());
	}

	@Test
	public void evaluations() throws Exception {
		MainActivity main = meTab("13800000001");
		main.findViewById(R.id.layout_grade_evaluate).performClick();
		final Activity grades = next(main);
		final ListView list = ((PullToRefreshListView) grades.findViewById(R.id.my_grade_evaluate_list)).getRefreshableView();
		waitUntil(new Condition() {
			public boolean holds() {
				// Both evaluations must be listed in this order, each as the patient's name
				// followed by the comment.
				return rows(list).contains("张伟|随访很耐心。|张伟|回复及时，非常专业。|");
			}
		});
		// a row opens its consultation: follow-up (service 3) or picture-and-text (service 1)
		shadowOf(list).performItemClick(1);
		assertEquals(SfClientChat.class.getName(), shadowOf(grades).getNextStartedActivity().getComponent().getClassName());
		shadowOf(list).performItemClick(2);
		assertEquals(3, shadowOf(grades).getNextStartedActivity().getIntExtra("CHATID", 0));

		// no server: the code's own message
		System.setProperty("yisheng.server", "http://127.0.0.1:9");
		main.findViewById(R.id.layout_grade_evaluate).performClick();
		// The evaluation screen starts, its load fails against the dead port and it shows its own
		// error toast.
		next(main);
		waitToast("加载失败，请检查网络连接");
	}
}
