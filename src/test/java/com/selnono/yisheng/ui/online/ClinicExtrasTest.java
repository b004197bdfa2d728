/*
 * Drives the clinic tab's extra screens under Robolectric after a doctor logs in: the news, banner
 * and help web pages, a calculator menu that only a held press reveals, the help-centre answer
 * flow, and a referral being sent, accepted or refused. Each test begins from main() or a login
 * call. The activity that a click opens is picked up with next. Server state is read back by
 * posting to its endpoints after the UI acts. The referral tests log in as the second doctor to
 * act on the receiving side.
 */
package com.selnono.yisheng.ui.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.selnono.yisheng.ColleaguesTest;
import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.ConsultTest;
import com.selnono.yisheng.ui.chat.ChatActivity;
import com.selnono.yisheng.ui.chat.xinlitai.MoreAction;
import com.selnono.yisheng.ui.my.MyHelpCenterWebView;
import com.selnono.yisheng.ui.helpcenter.HelpCenterActivity;
import com.selnono.yisheng.ui.helpcenter.HelpChat;
import com.selnono.yisheng.ui.helpcenter.HelpDetailActivity;
import com.selnono.yisheng.ui.online.referral.ReferralCenterList;
import com.selnono.yisheng.ui.online.referral.ReferralChooseDoc;
import com.selnono.yisheng.ui.online.referral.ReferralMessageDetails;
import com.selnono.yisheng.ui.online.referral.ReferralMessageEdit;
import com.selnono.yisheng.ui.online.referral.ReferralRefuse;
import com.selnono.yisheng.ui.web.BaseWebView;
import com.selnono.yisheng.ui.web.DefaultWebView;
import com.selnono.yisheng.ui.xinlitai.CrusadeRiskEvaluation;
import com.selnono.yisheng.ui.xinlitai.TaiJNReferenceCount;

import org.junit.Test;

import java.net.URL;
import java.time.Duration;

/** News and help pages, the hidden calculators: from the clinic tab after login. */
public class ClinicExtrasTest extends ConsultTest {

	/**
	 * Logs in as the first doctor and starts the main screen, then waits until the account figure
	 * reads 500.0, so every test starts once that figure has loaded.
	 */
	static MainActivity main() throws Exception {
		login("13800000001");
		MainActivity main = start(MainActivity.class, new Intent());
		waitText(main, R.id.my_count_text2, "500.0");
		return main;
	}

	/** Opens the web page the view's click starts; the title shows, the page's address is loaded and answers with the text. */
	static void web(MainActivity main, View item, String url, String title, String content) throws Exception {
		item.performClick();
		DefaultWebView page = next(main, DefaultWebView.class);
		assertEquals(title, text(page, R.id.login_title_text));
		// Robolectric's WebView renders nothing, so only the address it was asked to load can be
		// checked on the view.
		assertEquals(server + url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// The same address is fetched over the network and decoded as UTF-8, so the page text is
		// checked against what the server actually returns.
		assertTrue(new String(new URL(server + url).openStream().readAllBytes(), "UTF-8").contains(content));
	}

	@Test
	public void newsAndHelpPagesOpen() throws Exception {
		MainActivity main = main();
		web(main, main.findViewById(R.id.rl_doc_news), "/Main/Index/preview_app_list", "医学资讯", "秋冬季心脑血管病防治提示");
		// Me → 帮助中心
		main.findViewById(R.id.btn_my).performClick();
		main.findViewById(R.id.rl_my_suggest).performClick();
		assertEquals("帮助中心", text(next(main, MyHelpCenterWebView.class), R.id.login_title_text));
	}

	@Test
	public void bannersOpenTheirPages() throws Exception {
		main();
		// the init reply's two banners show from the next start: each page opens its own address and title
		MainActivity main = start(MainActivity.class, new Intent());
		assertTrue(main.findViewById(R.id.viewpager_contains).isShown());
		ViewGroup pager = (ViewGroup) main.findViewById(R.id.viewpager);
		// Exactly two banner pages are expected; a different count in the server's reply fails
		// here.
		assertEquals(2, pager.getChildCount());
		final ImageView first = (ImageView) pager.getChildAt(0);
		// Waits until the first banner has an image set, so the clicks below run only after the
		// pager has filled.
		waitUntil(new Condition() {
			public boolean holds() {
				return first.getDrawable() != null;
			}
		});
		web(main, pager.getChildAt(0), "/Main/Index/banner?id=1", "高血压防治指南", "成人血压140/90");
		web(main, pager.getChildAt(1), "/Main/Index/banner?id=2", "糖尿病随访要点", "每三个月复查");
	}

	/**
	 * Sends one touch event of the given action at point (0, 0), with both its down time and its
	 * event time set to now. A press is therefore a down call followed by a separate up call.
	 */
	static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
	}

	@Test
	public void heldLabelOpensTheCalculators() throws Exception {
		MainActivity main = main();
		View label = main.findViewById(R.id.msg_left_touch);
		// a short press leaves the button hidden, a hold of 3 s shows it
		touch(label, MotionEvent.ACTION_DOWN);
		touch(label, MotionEvent.ACTION_UP);
		assertEquals(View.GONE, main.findViewById(R.id.ct_left_btn).getVisibility());
		touch(label, MotionEvent.ACTION_DOWN);
		// The thread sleeps 3 s between the down and up events to make the hold; the earlier
		// down/up pair has no pause.
		Thread.sleep(3000);
		touch(label, MotionEvent.ACTION_UP);
		assertTrue(main.findViewById(R.id.ct_left_btn).isShown());
		main.findViewById(R.id.ct_left_btn).performClick();
		MoreAction more = next(main, MoreAction.class);

		// CRUSADE: each empty field is named, in order; then the score's band
		more.findViewById(R.id.chat_xinlitai_crusade).performClick();
		CrusadeRiskEvaluation crusade = next(more, CrusadeRiskEvaluation.class);
		int[] fields = { R.id.edt_crusade_weight1, R.id.edt_crusade_age, R.id.edt_crusade_jixian, R.id.edt_crusade_jigan,
				R.id.edt_crusade_shousuo, R.id.edt_crusade_xinlv };
		String[] checks = { "请输入体重信息", "请输入年龄信息", "请输入基线血细胞容积比", "请输入肌酐清除率", "请输入收缩率", "请输入心率" };
		String[] values = { "70", "65", "40", "90", "120", "80" };
		// Each pass clicks before filling field i, so the toast names the first field still empty.
		// On the first pass nothing is filled and the weight message shows, then the weight is set
		// to 70. This proves that the checks run in the array's order.
		for (int i = 0; i < fields.length; i++) {
			crusade.findViewById(R.id.roundProgressBar).performClick();
			assertEquals(checks[i], toast());
			((EditText) crusade.findViewById(fields[i])).setText(values[i]);
		}
		crusade.findViewById(R.id.roundProgressBar).performClick();
		// Moves the main looper 1 s forward, so a result posted with a delay can show before it is
		// checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(crusade.findViewById(R.id.crusade_results_txt).isShown());
		// The second result line must start with the bleeding-risk label followed by the band
		// shown on the first line, so the two lines agree.
		assertTrue(text(crusade, R.id.crusade_results_txt2).startsWith("出血风险" + text(crusade, R.id.crusade_results_txt)));

		// dose plan from the weight; a weight outside the table is refused
		more.findViewById(R.id.chat_xinlitai_taijn).performClick();
		TaiJNReferenceCount dose = next(more, TaiJNReferenceCount.class);
		((EditText) dose.findViewById(R.id.reference_count_editnum)).setText("45.4");
		dose.findViewById(R.id.btn_reference_pci).performClick();
		assertTrue(dose.findViewById(R.id.reference_count_results_contains).isShown());
		// For 45.4 the PCI button fills three results, pinned as 7.0ml, 16.0ml/h and 1.8ml/h. The
		// ACS button then gives 16.0ml/h in its own field.
		assertEquals("7.0ml", text(dose, R.id.qian_zhushe_result));
		assertEquals("16.0ml/h", text(dose, R.id.zhong_dizhu_result));
		assertEquals("1.8ml/h", text(dose, R.id.hou_dizhu_result2));
		dose.findViewById(R.id.btn_reference_acs).performClick();
		assertEquals("16.0ml/h", text(dose, R.id.hou_jingdi_result));
		((EditText) dose.findViewById(R.id.reference_count_editnum)).setText("70");
		dose.findViewById(R.id.btn_reference_pci).performClick();
		// A weight of 70 gives 11.0ml and 25.0ml/h, so the results follow the entered weight.
		assertEquals("11.0ml", text(dose, R.id.qian_zhushe_result));
		assertEquals("25.0ml/h", text(dose, R.id.zhong_dizhu_result));
		// A non-numeric entry and the value 153 get the same toast, and the field is emptied after
		// each.
		for (String weight : new String[] { "公斤", "153" }) {
			((EditText) dose.findViewById(R.id.reference_count_editnum)).setText(weight);
			dose.findViewById(R.id.btn_reference_acs).performClick();
			assertEquals("请输入正确体重值", toast());
			assertEquals("", text(dose, R.id.reference_count_editnum));
		}
		dose.findViewById(R.id.goto_reference_gridview).performClick();
		BaseWebView page = next(dose, BaseWebView.class);
		assertEquals("泰加宁（比伐卢）", text(page, R.id.login_title_text));
		// the instructions page ships in the app's assets
		assertEquals("file:///android_asset/instruction.html", shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// Opening the asset throws if instruction.html is not packaged, so this proves that the
		// loaded file exists; the stream is closed at once.
		page.getAssets().open("instruction.html").close();
	}

	@Test
	public void helpCentreReplyReachesTheServer() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.rl_helpcenter).performClick();
		final HelpCenterActivity centre = next(main, HelpCenterActivity.class);
		// my answers sync shortly after opening: none yet
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitUntil(new Condition() {
			public boolean holds() {
				return centre.findViewById(R.id.layout_help_contains).getVisibility() == View.VISIBLE;
			}
		});
		// the seed's two open questions, newest first
		ListView list = waitRows(centre, R.id.helpcenter_client_list, 2);
		shadowOf(list).performItemClick(1);
		final HelpDetailActivity detail = next(centre, HelpDetailActivity.class);
		detail.findViewById(R.id.hele_geto_answer).performClick();
		HelpChat chat = next(detail, HelpChat.class);
		// onClick is called directly with the send button; with the field empty, the reply is
		// refused with a toast and nothing is sent.
		chat.onClick(chat.findViewById(R.id.btn_send));
		assertEquals("回复不能为空", toast());
		((EditText) chat.findViewById(R.id.help_sendmessage)).setText("建议先做睡眠监测。");
		chat.onClick(chat.findViewById(R.id.btn_send));
		// The body is auth() followed by both begin dates set to 0 and the closing brace.
		final String mine = auth() + "\"begin_date\":0,\"detail_begin_date\":0}";
		// The send is not awaited, so the server is polled until exactly one answer detail is
		// listed.
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				return post("pat_help/my_answer", mine).getJSONObject("response").getJSONArray("detail_list").size() == 1;
			}
		});
		assertEquals("建议先做睡眠监测。", post("pat_help/my_answer", mine).getJSONObject("response")
				.getJSONArray("detail_list").getJSONObject(0).getString("message"));
		// back on the question, answered: 我来回答 is gone; my answers now hold the question
		chat.finish();
		resume(detail);
		waitUntil(new Condition() {
			public boolean holds() {
				return detail.findViewById(R.id.layout_bottom_btns).getVisibility() == View.GONE;
			}
		});
		resume(centre);
		centre.findViewById(R.id.ct_right_btn).performClick();
		waitRows(centre, R.id.helpcenter_myanswer_list, 1);
	}

	@Test
	public void referralApplyReachesTheOtherDoctor() throws Exception {
		main();
		// the chat's 转介推荐 → the referral hall → a doctor who takes referrals
		ReferralChooseDoc choose = start(ReferralChooseDoc.class, new Intent());
		waitText(choose, R.id.referral_doc_onlinenum, "到转诊大厅看看(1位医生在接受转诊)");
		choose.findViewById(R.id.referral_skip_referral_center).performClick();
		ReferralCenterList hall = next(choose, ReferralCenterList.class);
		ListView list = waitRows(hall, R.id.zhuanzhen_center_list, 1);
		shadowOf(list).performItemClick(1);
		// Picking a doctor finishes the hall and hands back DOCID 2, its name and the referral
		// extra in the result intent.
		assertTrue(hall.isFinishing());
		Intent picked = shadowOf(hall).getResultIntent();
		assertEquals(2, picked.getIntExtra("DOCID", 0));
		// the write-up, as the chat opens it with the picked doctor and its patient
		Intent edit = new Intent().putExtra("DOCID", 2).putExtra("DOCNAME", picked.getStringExtra("DOCNAME"))
				.putExtra("REFERRAL", picked.getStringExtra("REFERRAL")).putExtra("ACTIONTYPE", 1);
		// PID 3 is a patient outside this doctor's list. After the empty-text check passes, the
		// server refuses the send.
		ReferralMessageEdit write = start(ReferralMessageEdit.class, edit.putExtra("PID", 3));
		assertEquals("李华", text(write, R.id.referral_message_docname));
		write.findViewById(R.id.referral_request_edit_submit).performClick();
		assertEquals("请填写转诊说明", toast());
		((EditText) write.findViewById(R.id.referral_request_edit_txt)).setText("血糖控制不佳，请协助调整用药。");
		write.findViewById(R.id.referral_request_edit_submit).performClick();
		waitToast("该患者不在您的列表中");
		// The same intent is reused with PID overwritten to 1, a listed patient; this send
		// succeeds and closes the screen.
		final ReferralMessageEdit send = start(ReferralMessageEdit.class, edit.putExtra("PID", 1));
		((EditText) send.findViewById(R.id.referral_request_edit_txt)).setText("血糖控制不佳，请协助调整用药。");
		send.findViewById(R.id.referral_request_edit_submit).performClick();
		waitToast("操作成功");
		assertTrue(send.isFinishing());
		// 李华 opens it from 王明's chat, sees the write-up and its patient, and accepts
		login("13800000002");
		start(MainActivity.class, new Intent());
		ChatActivity chat = start(ChatActivity.class, new Intent().putExtra("userId", "doc_1"));
		final ListView messages = (ListView) chat.findViewById(R.id.list);
		waitUntil(new Condition() {
			public boolean holds() {
				return messages.getAdapter().getCount() == 1;
			}
		});
		// performItemClick with a null view runs the list's item listener for the first message
		// directly.
		messages.performItemClick(null, 0, 0);
		final ReferralMessageDetails details = next(chat, ReferralMessageDetails.class);
		waitText(details, R.id.online_referral_message_details, "血糖控制不佳，请协助调整用药。");
		assertEquals("王明", text(details, R.id.referral_message_docname));
		assertEquals("张伟", text(details, R.id.online_referral_message_name));
		details.findViewById(R.id.referral_message_agreen).performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				return details.isFinishing();
			}
		});
		// is_receive reads 2 once the apply is accepted; the refusal test below sees 3 for a
		// refused apply.
		assertEquals(2, post("file/download_refer_apply", auth() + "\"refer_apply_id\":1}").getJSONObject("response").getIntValue("is_receive"));
		// the chat relay passes the answer on as the chat client sends it
		final StringBuilder got = new StringBuilder();
		// Each relay poll's output is appended, so the expected line is still found if it arrives
		// over several polls.
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				got.append(ColleaguesTest.relayPoll("doc_1"));
				return got.indexOf("doc_2 doc_1: 我已接受您的转诊申请（患者：张伟）") >= 0;
			}
		});
	}

	@Test
	public void referralRefusedWithItsReason() throws Exception {
		login("13800000001");
		// Creates the apply directly on the server as the first doctor, for doctor 2 and patient
		// 2, so the test begins on the receiving side.
		post("user/add_refer_apply", auth() + "\"condition\":1,\"doc_id\":2,\"pat_id\":2,\"contents\":\"请会诊\"}");
		login("13800000002");
		start(MainActivity.class, new Intent());
		// the apply as the chat opens it: 李华 refuses, giving a reason; the write-up closes with the refusal
		Intent open = new Intent().putExtra("APPLYID", 1).putExtra("STATUS", 1);
		final ReferralMessageDetails details = start(ReferralMessageDetails.class, open);
		waitText(details, R.id.online_referral_message_details, "请会诊");
		details.findViewById(R.id.referral_message_refuse).performClick();
		// The refuse screen was started for a result; its intent is taken and started by hand so
		// that a reply can be fed back later.
		Intent refuseIntent = shadowOf(details).getNextStartedActivityForResult().intent;
		final ReferralRefuse refuse = start(ReferralRefuse.class, refuseIntent);
		((EditText) refuse.findViewById(R.id.referral_request_edit_txt)).setText("本周门诊已满");
		refuse.findViewById(R.id.referral_request_edit_submit).performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				return refuse.isFinishing();
			}
		});
		// Delivering RESULT_OK for that same intent is what finishes the details screen.
		shadowOf(details).receiveResult(refuseIntent, Activity.RESULT_OK, null);
		assertTrue(details.isFinishing());
		com.alibaba.fastjson.JSONObject apply = post("file/download_refer_apply", auth() + "\"refer_apply_id\":1}").getJSONObject("response");
		assertEquals(3, apply.getIntValue("is_receive"));
		assertEquals("本周门诊已满", apply.getString("refusal_reason"));
		assertTrue(ColleaguesTest.relayPoll("doc_1").contains("我已拒绝您的转诊申请，原因：本周门诊已满"));
		// a handled apply offers no answer any more, only its patient
		final ReferralMessageDetails again = start(ReferralMessageDetails.class, new Intent().putExtra("APPLYID", 1));
		waitText(again, R.id.online_referral_message_details, "请会诊");
		assertEquals(View.GONE, again.findViewById(R.id.referral_message_groupbtn).getVisibility());
		assertTrue(again.findViewById(R.id.referral_message_patient).isShown());
	}
}
