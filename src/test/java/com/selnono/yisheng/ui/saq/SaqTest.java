/*
 * Follows a questionnaire from the chat screen's questionnaire button through the list in pick
 * mode and the editor's checks. It then saves a two-question questionnaire and confirms it in the
 * server's issue download. Last, the list's result is fed back to the chat, where it must be sent
 * to the patient as a questionnaire message. The same pick intent, taken from the chat's started
 * request, opens the list both times, so the second list returns its result to that request.
 */
package com.selnono.yisheng.ui.saq;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.enums.MsgExtarTypeEnum;
import com.selnono.yisheng.ui.ConsultTest;
import com.selnono.yisheng.ui.chat.ChatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;


/** A questionnaire made in the editor reaches the server and is attached to a patient's chat; answers come back. */
public class SaqTest extends ConsultTest {

	@Test
	public void createAndAttachQuestionnaire() throws Exception {
		login("13800000001");

		// 聊天页的问卷按钮打开问卷列表（选择模式）
		Intent chatIntent = new Intent().putExtra("userId", "pat_2");
		// The chat screen is built directly for peer pat_2, whose conversation is read back at the
		// end.
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
		chat.findViewById(R.id.btn_questionnaire).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(2, pick.getIntExtra("OPEN", 0));
		// the list syncs the questionnaires and the answers of two patients that the server holds
		final SaqView before = Robolectric.buildActivity(SaqView.class, pick).setup().get();
		final ExpandableListView held = (ExpandableListView) before.findViewById(R.id.saq_list);
		waitUntil(new Condition() {
			public boolean holds() {
				// One group row: the single questionnaire that the server already holds.
				return held.getExpandableListAdapter().getGroupCount() == 1;
			}
		});
		View seeded = held.getExpandableListAdapter().getGroupView(0, false, null, held);
		assertEquals("睡眠质量调查", ((TextView) seeded.findViewById(R.id.saq_row_txt)).getText().toString());
		// The row's count label reflects the two patients' answers synced with the list.
		assertEquals("2 回复", ((TextView) seeded.findViewById(R.id.saq_row_msg)).getText().toString());
		before.finish();

		// 编辑页: 没有问题不能保存; 保存两道题的问卷
		SaqAddView empty = Robolectric.buildActivity(SaqAddView.class, new Intent().putExtra("title", "空问卷")).setup().get();
		empty.findViewById(R.id.saq_save).performClick();
		assertEquals("请添加至少一个问题", toast());
		// 单选题: 至少两个选项
		SaqChoiceView single = Robolectric.buildActivity(SaqChoiceView.class, new Intent().putExtra("SINGLE", true)).setup().get();
		// Holds the option fields; the second option is child 2, not child 1.
		ViewGroup options = (ViewGroup) single.findViewById(R.id.choice_mianline);
		((EditText) single.findViewById(R.id.saqchoice_name)).setText("伤口情况");
		((EditText) options.getChildAt(0)).setText("好");
		single.findViewById(R.id.saqchoice_btnsure).performClick();
		assertEquals("请至少填写两个选项", toast());
		((EditText) options.getChildAt(2)).setText("一般");
		single.findViewById(R.id.saqchoice_btnsure).performClick();
		// The editor starts from two questions: the single-choice one that the choice screen
		// returned as QUESTION, and a hand-written type 4 question with no candidate items.
		Intent add = new Intent().putExtra("title", "术后随访").putExtra("expain", "请如实填写")
				.putExtra("question", "[" + shadowOf(single).getResultIntent().getStringExtra("QUESTION") + ","
						+ "{\"question_type\":4,\"title\":\"其他不适\",\"cand_item\":\"\"}]");
		// 上移 after the selected last question is deleted has nothing to move
		SaqAddView moves = Robolectric.buildActivity(SaqAddView.class, add).setup().get();
		ListView questions = (ListView) moves.findViewById(R.id.saqadd_list);
		// Long-clicking position 1 selects the second and last question.
		questions.getOnItemLongClickListener().onItemLongClick(questions, null, 1, 1);
		moves.findViewById(R.id.choise_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		moves.findViewById(R.id.choise_up).performClick();
		// Deleting leaves one question, and the move-up that follows changes nothing.
		assertEquals(1, questions.getAdapter().getCount());
		// A fresh editor from the same intent, so both questions are saved despite the deletion
		// above.
		final SaqAddView editor = Robolectric.buildActivity(SaqAddView.class, add).setup().get();
		editor.findViewById(R.id.saq_save).performClick();
		waitUntil(new Condition() {
			public boolean holds() {
				return editor.isFinishing();
			}
		});
		// Times of 0 ask for every issue and answer, so the new questionnaire sits beside the held
		// one.
		JSONObject sync = post("issue/download_issue", "{\"token\":\"" + Config.APP_TOKEN + "\",\"user_id\":" + Config.APP_USERID
				+ ",\"issue_time\":0,\"answer_time\":0}").getJSONObject("response");
		assertEquals("术后随访", sync.getJSONArray("issue").getJSONObject(1).getString("title"));
		// Four question rows: the two just saved plus the held questionnaire's questions.
		assertEquals(4, sync.getJSONArray("question").size());

		// 选中问卷返回聊天，作为问卷消息发给患者
		final SaqView list = Robolectric.buildActivity(SaqView.class, pick).setup().get();
		final ExpandableListView lv = (ExpandableListView) list.findViewById(R.id.saq_list);
		waitUntil(new Condition() {
			public boolean holds() {
				return lv.getExpandableListAdapter().getGroupCount() == 2;
			}
		});
		// Gives the list bounds before its first row is clicked.
		lv.layout(0, 0, 480, 800);
		// Group row 0 is the new questionnaire, as the sent title shows, though it is at index 1
		// in the server's issue array.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		// Handing the pick result to the chat is what makes it send the questionnaire message.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(list).getResultIntent());
		EMMessage sent = EMChatManager.getInstance().getConversation("pat_2").getLastMessage();
		assertEquals("问卷:术后随访", ((TextMessageBody) sent.getBody()).getMessage());
		// The message's mddoc_type attribute marks it as a questionnaire.
		assertEquals(MsgExtarTypeEnum.ISSUE.getIndex(), sent.getIntAttribute("mddoc_type", 0));
	}
}
