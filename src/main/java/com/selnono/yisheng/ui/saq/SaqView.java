/*
 * Lists the locally stored questionnaire issues with their answer counts and keeps them in step
 * with the server. onCreate opens the issue, question and answer tables and fills the three
 * index-aligned lists (listissue, saqtitle, saqanswercount). The first onResume wires the list and
 * adapter callbacks and starts an incremental sync; later resumes only re-read the database. A
 * delete runs in three steps: a confirmation activity, a server request on a worker thread, and a
 * handler that deletes the local rows and drops the matching list entries.
 */
package com.selnono.yisheng.ui.saq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.saq.saq_listextar_adapter;
import com.selnono.yisheng.db.AnswerTable;
import com.selnono.yisheng.db.IssueTable;
import com.selnono.yisheng.db.QuestionTable;
import com.selnono.yisheng.domain.Answer;
import com.selnono.yisheng.domain.Issue;
import com.selnono.yisheng.domain.Question;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.saq.SaqDelIssue;
import com.selnono.yisheng.net.bean.saq.SaqSyncBack;
import com.selnono.yisheng.net.bean.saq.SaqSyncBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 随访+问卷页面
 */
public class SaqView extends BaseActivity {
	/**
	 * Kept at the same indexes as saqanswercount and listissue; the adapter reads these lists, so
	 * all three must be filled and removed from at the same positions.
	 */
	List<String> saqtitle = new ArrayList<String>();
	/**
	 * For each issue, the size of the list AnswerTable.GetPatientid returns for that issue id.
	 */
	List<Integer> saqanswercount = new ArrayList<Integer>();

	/**
	 * Stays null until the first onResume, which uses that null to choose between first-time setup
	 * and a plain reload.
	 */
	saq_listextar_adapter saqlist;

	ExpandableListView listsaq;

	CustomProgressDialog progDialog = null;

	/**
	 * Row of the issue being deleted, or -1 for none; the handler searches for the row again by
	 * issue id before using it.
	 */
	int delpostion = -1;

	// The issue named in the pending delete request.
	private Issue delIssue;

	private RelativeLayout rlEmpty;

	/**
	 * Set from the "OPEN" extra; when it is 2, tapping a group sends the chosen issue back to the
	 * caller instead of only expanding it.
	 */
	int OpenType = 1;
	// issue列表
	List<Issue> listissue;

	// 删除用的position
	protected int listPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.randsaqview);
		progDialog = new CustomProgressDialog(this);
		// Falls back to 1 when the extras lack the "OPEN" key.
		OpenType = getIntent().getExtras().getInt("OPEN",
				1);
		ImageButton btnadd = (ImageButton) findViewById(R.id.saq_add);
		rlEmpty = (RelativeLayout) findViewById(R.id.saq_enp_empty);
		listsaq = (ExpandableListView) findViewById(R.id.saq_list);

		btnadd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itsaq = new Intent(SaqView.this, SaqCreateView.class);
				startActivityForResult(itsaq, 311);
			}
		});
		// The tables must exist before onResume, which queries them on every call.
		issTable = new IssueTable(this);
		answerTable = new AnswerTable(this);
		quesTable = new QuestionTable(this);
		listissue = issTable.GetAllIssue();
		for (Issue sue : listissue) {
			saqtitle.add(sue.getTitle());
			saqanswercount.add(answerTable.GetPatientid(sue.getIssue_id())
					.size());
		}

	}

	/**
	 * Chooses between the list and the empty placeholder by looking only at saqtitle.
	 */
	void IsSaqEmpty() {
		if (saqtitle == null || saqtitle.size() <= 0) {
			listsaq.setVisibility(View.GONE);
			rlEmpty.setVisibility(View.VISIBLE);
		} else {
			listsaq.setVisibility(View.VISIBLE);
			rlEmpty.setVisibility(View.GONE);

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume this builds the adapter and listeners, then syncs with the server;
		// on later resumes it reloads from the local tables.
		if (saqlist == null) {
			saqlist = new saq_listextar_adapter(this, saqtitle,
					saqanswercount);
			listsaq.setAdapter(saqlist);
			listsaq.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

				@Override
				public boolean onGroupClick(ExpandableListView parent,
						View v, int groupPosition, long id) {
					// Returns the issue and its question list as JSON and finishes; returning
					// false keeps the default expand and collapse behaviour.
					if (OpenType == 2) {
						Intent intent = new Intent();
						intent.putExtra("ISSUE", JSON.toJSONString(listissue
								.get(groupPosition)));
						intent.putExtra("QUESTION",

						JSON.toJSONString(quesTable.getQuesList(listissue.get(
								groupPosition).getQuestion_id())));
						setResult(RESULT_OK, intent);
						finish();
					}
					return false;

				}
			});
			saqlist.OnSaqItemClick = new saq_listextar_adapter.SaqItemclick() {

				@Override
				public void clickpostion(final int postion, int type) {
					listPosition = postion;
					if (type == 1) {
						// The name field is prefilled with the title plus "2", so "Sleep" becomes
						// "Sleep2", with the cursor placed at the end.
						String title = listissue.get(postion).getTitle()
								+ "2";
						final EditText edname = new EditText(SaqView.this);
						edname.setSingleLine(true);
						edname.setText(title);
						edname.setSelection(title.length());
						// The name is capped at 20 characters.
						edname.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								20) });

						new AlertDialog.Builder(SaqView.this)
								.setTitle("\u8bf7\u8f93\u5165\u590d\u5236\u95ee\u5377\u540d\u79f0")
								.setIcon(android.R.drawable.ic_dialog_info)
								.setView(edname)
								.setPositiveButton(
										"\u53d6\u6d88", null)
								.setNegativeButton(
										"\u786e\u5b9a",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												String rename = edname.getText()
														.toString();
												// An empty name only shows a toast, and the dialog
												// closes without starting anything.
												if (CommonUtils
														.stringIsNullOrEmpty(rename)
														) {
													CommonUtils
															.TostMessage(
																	SaqView.this,
																	"\u95ee\u5377\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
												} else {

													// The new name, the source issue's description and
													// its question list are passed to SaqAddView; when
													// it returns, onResume reloads the list from the
													// database.
													Intent intent = new Intent(
															SaqView.this,
															SaqAddView.class);
													intent.putExtra(
															"title",
															rename);
													intent.putExtra(
															"expain",
															listissue
																	.get(postion)
																	.getDescription());
													intent.putExtra(
															"question",
															JSON.toJSONString(quesTable
																	.getQuesList(listissue
																			.get(postion)
																			.getQuestion_id())));
													startActivityForResult(
															intent,
															331);
												}
											}
										}).show();
					} else if (type == 2) {
						Intent intent = new Intent(SaqView.this,
								SaqSendView.class);
						intent.putExtra("ISSUE",
								JSON.toJSONString(listissue.get(postion)));

						intent.putExtra("QUESTION",

						JSON.toJSONString(quesTable.getQuesList(listissue.get(
								postion).getQuestion_id())));
						startActivityForResult(intent,

						332);
					} else if (type == 3) {
						Intent intent = new Intent(SaqView.this,
								SaqAnswerListView.class);
						intent.putExtra("ISSTITLE", listissue.get(postion)
								.getTitle());
						intent.putExtra("ISSUEID", listissue.get(postion)
								.getIssue_id());
						intent.putExtra("ISSUETABLE",
								JSON.toJSONString(listissue.get(postion)));
						startActivityForResult(intent,
								333);
					} else if (type == 4) {
						// 删除问卷
						Intent intent = new Intent(SaqView.this,
								com.selnono.yisheng.ui.chat.AlertDialog.class);
						// Only a RESULT_OK reply to request 123 goes on to send the delete.
						intent.putExtra("cancel", true);
						intent.putExtra("titleIsCancel", true);
						intent.putExtra("msg", "\u786e\u8ba4\u5220\u9664\u8be5\u95ee\u5377,\u5220\u9664\u540e\u8be5\u968f\u8bbf\u95ee\u5377\u76f8\u5173\u6570\u636e\u5c06\u4e00\u5e76\u5220\u9664\uff1f");
						startActivityForResult(intent,
								123);
					}
				}
			};
			getBlogList();
		} else {
			ReLoadSaq();
		}
	}

	/**
	 * Clears and refills the same list objects from the database, then passes them to the adapter
	 * and updates the empty view.
	 */
	void ReLoadSaq() {
		saqtitle.clear();
		saqanswercount.clear();
		listissue = issTable.GetAllIssue();
		for (Issue sue : listissue) {
			saqtitle.add(sue.getTitle());
			saqanswercount.add(answerTable.GetPatientid(sue.getIssue_id())
					.size());
		}
		saqlist.updateItem(saqtitle, saqanswercount);
		IsSaqEmpty();
	}

	/**
	 * Asks only for rows newer than the local data: if the newest stored issue time is 1000,
	 * issue_time is sent as 1001, and the same is done for answers.
	 */
	void getBlogList() {
		SaqSyncBean request = new SaqSyncBean();
		request.setUser_id(Config.APP_USERID);
		request.setToken(Config.APP_TOKEN);
		request.setIssue_time(issTable.GetLastTime() + 1L);
		request.setAnswer_time(answerTable.GetLastTime() + 1L);
		RequestParams params = new RequestParams();
		try {
			// The body is the escaped JSON of the request; an encoding exception is only printed,
			// and the send still goes ahead.
			params.setBodyEntity(new StringEntity(
					CommonUtils.getEscString(JSON.toJSONString(request))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(30),
				params, true, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed sync is only logged; the list keeps its local contents.
						LogUtil.i("saq ", "sync error" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The reply is unescaped with getEscDecString before parsing; a nonzero
						// errcode shows errmsg and nothing is stored.
						BaseError baseError = JSON
								.parseObject(CommonUtils
										.getEscDecString(responseInfo.result),
										BaseError.class);
						if (baseError.getErrcode() != 0) {
							CommonUtils.TostMessage(SaqView.this,
									baseError.getErrmsg());
						} else {
							// synclen counts how many of the three kinds (issues, questions,
							// answers) came back non-empty, from 0 to 3. With 2 issues and no
							// questions or answers it is 1, so the list is reloaded; at 0 only the
							// empty view is refreshed.
							int synclen = 0;
							// 同步完成
							SaqSyncBack syncBack = JSON.parseObject(
									baseError.getResponse(),
									SaqSyncBack.class);
							if (syncBack.getIssue() != null
									&& syncBack.getIssue().size() > 0) {
								for (Issue issue : syncBack.getIssue()) {
									issTable.InsertIssue(issue);
								}
								synclen++;
							}
							if (syncBack.getQuestion() != null
									&& syncBack.getQuestion().size() > 0) {
								for (Question qus : syncBack.getQuestion()) {
									quesTable.InsertQues(qus);
								}
								synclen++;
							}
							if (syncBack.getAnswer() != null
									&& syncBack.getAnswer().size() > 0) {
								for (Answer as : syncBack.getAnswer()) {
									answerTable.InsertAnswer(as);
								}
								synclen++;
							}
							if (synclen > 0)
								ReLoadSaq();
							else {
								IsSaqEmpty();
							}
							LogUtil.i("saq ", "getsuccess:"
									+ responseInfo.result);
						}
					}
				});
	}

	/**
	 * Kept as a field because the handler reads the reply with getRetnString after the thread
	 * posts its message.
	 */
	private AppJsonNetComThread netComThread;
	QuestionTable quesTable;
	AnswerTable answerTable;
	IssueTable issTable;

	// 发送删除命令
	private void PostMsg(String jsonString) {
		// A new thread is built for each delete, with command index 29, and the progress dialog
		// stays up until the handler runs.
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(29);
		netComThread.SetJsonStr(jsonString);
		netComThread.start();
		progDialog.setMessage("\u5220\u9664\u4e2d \u8bf7\u7b49\u5f85");
		progDialog.show();

	}

	/**
	 * Bound to the looper of the thread that builds the activity. what 0 shows a network failure
	 * toast, and what 10 parses the reply; any other value only closes the progress dialog.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(SaqView.this, "\u5220\u9664\u5931\u8d25 \u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
			} else if (msg.what == 10) {
				BaseError baseError = JSON.parseObject(
						netComThread.getRetnString(), BaseError.class);
				if (baseError.getErrcode() != 0) {
					CommonUtils.TostMessage(SaqView.this,
							baseError.getErrmsg());
				} else {
					// 做删除数据库操作
					QuestionTable quesTable = new QuestionTable(SaqView.this);
					// delIssue is fixed when the request is sent; its row is looked up again
					// here because the list may have been reloaded meanwhile.
					int issuid = delIssue.getIssue_id();
					delpostion = -1;
					// Linear search by issue id, because the lists may have been rebuilt by
					// ReLoadSaq since the request was sent.
					for (int i = 0; i < listissue.size(); i++) {
						if (listissue.get(i).getIssue_id() == issuid) {
							delpostion = i;
							break;
						}
					}
					// Local rows are deleted by issue id and question id even when the issue is no
					// longer in the list.
					issTable.DelIssue(issuid);
					answerTable.DelAnser(issuid);
					quesTable.DelQues(delIssue
							.getQuestion_id());
					// The issue is not in the current list, so there is nothing to remove from the
					// adapter's lists.
					if (delpostion < 0) {
						IsSaqEmpty();
						return;
					}

					// The same index is removed from all three lists so they stay aligned.
					listissue.remove(delpostion);
					saqtitle.remove(delpostion);
					saqanswercount.remove(delpostion);
					saqlist.notifyDataSetChanged();
					listsaq.invalidate();
					IsSaqEmpty();
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == 311) {
				// Request 311 (SaqCreateView) reloads the list from the database.
				ReLoadSaq();
			} else if (requestCode == 123) {
				// The group is collapsed before its row can be removed.
				listsaq.collapseGroup(listPosition);
				// 删除问卷 发送到后台
				SaqDelIssue saqdel = new SaqDelIssue();
				saqdel.setToken(Config.APP_TOKEN);
				saqdel.setUser_id(Config.APP_USERID);
				saqdel.setIssue_id(listissue.get(listPosition).getIssue_id());
				delpostion = listPosition;
				// The issue is captured now, so the handler deletes this issue even if the list is
				// rebuilt while the request is running.
				delIssue = listissue.get(listPosition);
				PostMsg(JSON.toJSONString(saqdel));

			}
		}
	}
}
