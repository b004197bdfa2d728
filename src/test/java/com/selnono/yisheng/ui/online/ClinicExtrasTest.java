package com.selnono.yisheng.ui.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.selnono.yisheng.MainActivity;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.ConsultTest;
import com.selnono.yisheng.ui.chat.xinlitai.MoreAction;
import com.selnono.yisheng.ui.helpcenter.HelpCenterActivity;
import com.selnono.yisheng.ui.helpcenter.HelpChat;
import com.selnono.yisheng.ui.helpcenter.HelpDetailActivity;
import com.selnono.yisheng.ui.web.BaseWebView;
import com.selnono.yisheng.ui.web.DefaultWebView;
import com.selnono.yisheng.ui.xinlitai.CrusadeRiskEvaluation;
import com.selnono.yisheng.ui.xinlitai.TaiJNReferenceCount;

import org.junit.Test;

import java.time.Duration;

/** J47 news and banner pages, J48 the hidden calculators: from the clinic tab after login. */
public class ClinicExtrasTest extends ConsultTest {

	static MainActivity main() throws Exception {
		login("13800000001");
		MainActivity main = start(MainActivity.class, new Intent());
		waitText(main, R.id.my_count_text2, "500.0");
		return main;
	}

	/** Opens the web page the view's click starts; the title shows and the page's address is loaded. */
	static void web(MainActivity main, View item, String url, String title) {
		item.performClick();
		DefaultWebView page = next(main, DefaultWebView.class);
		assertEquals(title, text(page, R.id.login_title_text));
		assertEquals(server + url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void newsAndBannersOpenTheirPages() throws Exception {
		MainActivity main = main();
		web(main, main.findViewById(R.id.rl_doc_news), "/Main/Index/preview_app_list", "医学资讯");
		// the init reply's two banners, each opening its own page
		assertEquals(View.VISIBLE, main.findViewById(R.id.viewpager_contains).getVisibility());
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		View first = (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		View second = (View) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem() + 1);
		web(main, first, "/Main/Event/train", "基层医生培训计划");
		web(main, second, "/Main/Event/hypertension", "高血压防治周");
	}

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
		for (int i = 0; i < fields.length; i++) {
			crusade.findViewById(R.id.roundProgressBar).performClick();
			assertEquals(checks[i], toast());
			((EditText) crusade.findViewById(fields[i])).setText(values[i]);
		}
		crusade.findViewById(R.id.roundProgressBar).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(crusade.findViewById(R.id.crusade_results_txt).isShown());
		assertTrue(text(crusade, R.id.crusade_results_txt2).startsWith("出血风险" + text(crusade, R.id.crusade_results_txt)));

		// dose plan from the weight; a weight outside the table is refused
		more.findViewById(R.id.chat_xinlitai_taijn).performClick();
		TaiJNReferenceCount dose = next(more, TaiJNReferenceCount.class);
		((EditText) dose.findViewById(R.id.reference_count_editnum)).setText("45.4");
		dose.findViewById(R.id.btn_reference_pci).performClick();
		assertTrue(dose.findViewById(R.id.reference_count_results_contains).isShown());
		assertEquals("7.0ml", text(dose, R.id.qian_zhushe_result));
		assertEquals("16.0ml/h", text(dose, R.id.zhong_dizhu_result));
		assertEquals("1.8ml/h", text(dose, R.id.hou_dizhu_result2));
		dose.findViewById(R.id.btn_reference_acs).performClick();
		assertEquals("16.0ml/h", text(dose, R.id.hou_jingdi_result));
		for (String weight : new String[] { "公斤", "30" }) {
			((EditText) dose.findViewById(R.id.reference_count_editnum)).setText(weight);
			dose.findViewById(R.id.btn_reference_acs).performClick();
			assertEquals("请输入正确体重值", toast());
			assertEquals("", text(dose, R.id.reference_count_editnum));
		}
		dose.findViewById(R.id.goto_reference_gridview).performClick();
		BaseWebView page = next(dose, BaseWebView.class);
		assertEquals("泰加宁（比伐卢）", text(page, R.id.login_title_text));
	}

	@Test
	public void helpCentreReplyReachesTheServer() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.rl_helpcenter).performClick();
		HelpCenterActivity centre = next(main, HelpCenterActivity.class);
		// the seed's two open questions, newest first
		ListView list = waitRows(centre, R.id.helpcenter_client_list, 2);
		shadowOf(list).performItemClick(1);
		HelpDetailActivity detail = next(centre, HelpDetailActivity.class);
		detail.findViewById(R.id.hele_geto_answer).performClick();
		HelpChat chat = next(detail, HelpChat.class);
		chat.onClick(chat.findViewById(R.id.btn_send));
		assertEquals("回复不能为空", toast());
		((EditText) chat.findViewById(R.id.help_sendmessage)).setText("建议先做睡眠监测。");
		chat.onClick(chat.findViewById(R.id.btn_send));
		final String mine = auth() + "\"begin_date\":0,\"detail_begin_date\":0}";
		waitUntil(new Condition() {
			public boolean holds() throws Exception {
				return post("pat_help/my_answer", mine).getJSONObject("response").getJSONArray("detail_list").size() == 1;
			}
		});
		assertEquals("建议先做睡眠监测。", post("pat_help/my_answer", mine).getJSONObject("response")
				.getJSONArray("detail_list").getJSONObject(0).getString("message"));
		// my answers now hold the question
		chat.finish();
		resume(centre);
		centre.findViewById(R.id.ct_right_btn).performClick();
		waitRows(centre, R.id.helpcenter_myanswer_list, 1);
	}
}
