/*
 * Loads one system questionnaire by issue id, builds an input view for each question, and posts
 * the collected answers back. onCreate sends the fetch through PostMsg, whose background thread
 * reports to handler; a successful fetch stores the parsed bean in issue and calls InitView. Each
 * input gets its question id as its view id, and the submit listener uses that id to find the
 * answer again; choice options get the id qid*100 plus their index. Each submit tap rebuilds
 * postanswer, which is the list sent, and answlist, of which only the size is read here.
 */
package com.selnono.yisheng.ui.saq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.Constant;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.Answer;
import com.selnono.yisheng.domain.Question;
import com.selnono.yisheng.enums.QuestionTypeEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.saq.SaqAnswerPost;
import com.selnono.yisheng.net.bean.saq.SaqSendBean;
import com.selnono.yisheng.net.bean.saq.SaqSystemGet;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统问卷的显示与提交
 */
public class SaqSystemView extends BaseActivity {

	LinearLayout lineMain;

	TextView tvdes;

	TextView tvtitle;

	TextView tv_des;

	/**
	 * Shown by PostMsg when a request starts and dismissed by handler on every reply message.
	 */
	private CustomProgressDialog progDialog = null;

	/**
	 * Replaced on each PostMsg call; handler reads the reply text from whichever thread was
	 * started last.
	 */
	private AppJsonNetComThread netComThread;
	
	/**
	 * Stays null until the fetch succeeds; AddAnswer and the confirm action read its issue id.
	 */
	SaqSendBean issue;

	//儲存答案
	List<Answer> postanswer=new ArrayList<Answer>();

	/**
	 * Keyed by question id as a string, so a question appears at most once per submit.
	 */
	Map<String, String> answlist = new HashMap<String, String>();
	
	/**
	 * Bound to the looper of the thread that builds the activity, so replies from the network
	 * thread are handled there.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(android.os.Message msg) {
			progDialog.dismiss();

			String returuString = netComThread.getRetnString();

			if (msg.what == 0) {
				CommonUtils.TostMessage(SaqSystemView.this, "操作失败  请检查网络连接");
			} else if (msg.what == 15) {

				// Both reply kinds first decode the BaseError envelope; on errcode 0 its response
				// field holds the nested JSON payload.
				BaseError baseError = JSON.parseObject(returuString,
						BaseError.class);
				if (baseError.getErrcode() != 0)
					CommonUtils.TostMessage(SaqSystemView.this,
							baseError.getErrmsg());
				else {
				issue = JSON.parseObject(baseError.getResponse(),
						SaqSendBean.class);
					InitView();
				}
			} else if (msg.what == 16) {

				BaseError baseError = JSON.parseObject(returuString,
						BaseError.class);
				if (baseError.getErrcode() != 0)
					CommonUtils.TostMessage(SaqSystemView.this, "提交失败  请稍后重试");
				else {

					// After a successful submit the shared Constant.SystemSaq is cleared and the
					// screen closes.
					Constant.SystemSaq=null;
					CommonUtils.TostMessage(SaqSystemView.this, "提交成功");
					finish();
				}
			}
		};
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.randsaq_autocreate);
		progDialog = new CustomProgressDialog(this);

		// A missing ISSID extra yields -1, so nothing is fetched and the view fields are never
		// looked up.
		int issid = getIntent().getExtras().getInt("ISSID", -1);
		if (issid >= 0) {
			lineMain = (LinearLayout) findViewById(R.id.saqauto_main);
			tvdes = (TextView) findViewById(R.id.saqauto_description);
			tv_des = (TextView) findViewById(R.id.tv_description);
			tvtitle = (TextView) findViewById(R.id.saqauto_title);

			SaqSystemGet sysget = new SaqSystemGet();
			sysget.setToken(Config.APP_TOKEN);
			sysget.setUser_id(Config.APP_USERID);
			sysget.setIssue_id(issid);
			PostMsg(JSON.toJSONString(sysget),
					36);
		}

	}

	void InitView() {
		if (issue != null) {
			final List<Question> question = issue.getQuestion_array();
			tvtitle.setText(issue.getTitle());
			// The description must be non-null here; an empty one hides both the label and the
			// text.
			if (issue.getDescription().length() == 0) {
				tvdes.setVisibility(View.GONE);
				tv_des.setVisibility(View.GONE);
			} else {
				tvdes.setVisibility(View.VISIBLE);
				tv_des.setVisibility(View.VISIBLE);
				tvdes.setText(issue.getDescription());
			}
			// Questions are numbered from 1 in display order, so the first title reads "1、"
			// followed by its text.
			int k = 0;
			for (Question qus : question) {
				k++;

				lineMain.addView(generateTextView(qus.getTitle(), k));
				// A question whose type matches none of the five kinds gets a title but no input,
				// and the submit loop skips it as well.
				if (qus.getQuestion_type() == QuestionTypeEnum.单行文本.getIndex()) {
					lineMain.addView(genSingleEditText(qus));
				} else if (qus.getQuestion_type() == QuestionTypeEnum.多行文本.getIndex()) {
					lineMain.addView(genMuliteEditText(qus));
				} else if (qus.getQuestion_type() == QuestionTypeEnum.单选.getIndex()) {
					lineMain.addView(genSinleRadioGroup(qus));
				} else if (qus.getQuestion_type() == QuestionTypeEnum.多选.getIndex()) {
					lineMain.addView(genMutileRadioGroup(qus));

				} else if (qus.getQuestion_type() == QuestionTypeEnum.评价.getIndex()) {
					lineMain.addView(genAssessmentex(qus));
				}
			}

			TextView txtSubmit = (TextView) findViewById(R.id.saqauto_submit);
			txtSubmit.setVisibility(View.VISIBLE);
			txtSubmit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 每次提交重新收集答案
					postanswer.clear();
					answlist.clear();
					for (Question qus : question) {
						if (qus.getQuestion_type() == QuestionTypeEnum.单行文本.getIndex()) {
							EditText editText = (EditText) lineMain
									.findViewById(qus.getQuestion_id());
							String tString = editText.getText().toString();
							if (!CommonUtils.stringIsNullOrEmpty(tString)) {
								answlist.put(qus.getQuestion_id() + "", tString);
								AddAnswer(tString, qus.getQuestion_id());
							}
						} else if (qus.getQuestion_type() == QuestionTypeEnum.多行文本.getIndex()) {
							EditText editText = (EditText) lineMain
									.findViewById(qus.getQuestion_id());
							String tString = editText.getText().toString();
							if (!CommonUtils.stringIsNullOrEmpty(tString)) {
								answlist.put(qus.getQuestion_id() + "", tString);
								AddAnswer(tString, qus.getQuestion_id());
							}
						} else if (qus.getQuestion_type() == QuestionTypeEnum.单选.getIndex()) {
							RadioGroup rdGroup = (RadioGroup) lineMain
									.findViewById(qus.getQuestion_id());

							// The checked id is qid*100 plus the option index, so % 100 recovers
							// the index: question 7, option 2 gives id 702 and sends "2".
							int ckid = rdGroup.getCheckedRadioButtonId();
							if (ckid != -1) {
								answlist.put(qus.getQuestion_id() + "",
										ckid % 100 + "");
								AddAnswer(ckid % 100 + "", qus.getQuestion_id());
							}

						} else if (qus.getQuestion_type() == QuestionTypeEnum.多选.getIndex()) {
							RadioGroup rdGroup = (RadioGroup) lineMain
									.findViewById(qus.getQuestion_id());
							String selectlist = "";
							// 选项与分隔线交替排列，选项位于偶数位置
							for (int i = 0; i < (rdGroup.getChildCount() / 2 + 1); i++) {
								// With n options the group holds 2n-1 children, so childCount/2+1
								// equals n; for 3 options 5/2+1 = 3 reads children 0, 2 and 4.
								CheckBox cBox = (CheckBox) rdGroup
										.getChildAt(i * 2);
								if (cBox.isChecked()) {
									// Checked indices are joined with a trailing comma, e.g.
									// "0,2," for the first and third options; the substring below
									// trims it to "0,2".
									selectlist += cBox.getId() % 100 + ",";
								}
							}
							if (!CommonUtils.stringIsNullOrEmpty(selectlist)) {
								selectlist = selectlist.substring(0,
										selectlist.length() - 1);

								answlist.put(qus.getQuestion_id() + "",
										selectlist);
								AddAnswer(selectlist, qus.getQuestion_id());
							}

						} else if (qus.getQuestion_type() == QuestionTypeEnum.评价.getIndex()) {
							RelativeLayout relativeLayout = (RelativeLayout) lineMain
									.findViewById(qus.getQuestion_id());
							RatingBar rb = (RatingBar) relativeLayout
									.getChildAt(0);
							// Ratings are sent zero-based: 4 stars becomes "3", and an untouched
							// bar at 0 gives -1, which skips the question.
							int starts = (int) rb.getRating() - 1;
							if (starts >= 0) {
								answlist.put(qus.getQuestion_id() + "", starts
										+ "");
								AddAnswer(starts + "", qus.getQuestion_id());
							}
						}
					}
					// Submission needs at least one answered question; otherwise only a toast is
					// shown.
					if (answlist.size() == 0) {
						CommonUtils.TostMessage(SaqSystemView.this, "请填写至少一个问题");
					} else {
						new AlertDialog.Builder(SaqSystemView.this)
								.setTitle("提示")
								.setMessage("确认已完整回答并提交问卷?")
								.setPositiveButton("取消", null)
								.setNegativeButton("确定",
										new DialogInterface.OnClickListener() {
											// The button labelled 确定 is registered as the negative
											// button; only it sends the answers.
											public void onClick(
													DialogInterface dialog,
													int which) {


												// The post uses postanswer as it stood when the
												// submit button was tapped.
												SaqAnswerPost post_answer = new SaqAnswerPost();
												post_answer.setAnswer_list(postanswer);
												post_answer.setIssue_id(issue.getIssue_id());
												post_answer.setToken(Config.APP_TOKEN);
												post_answer.setUser_id(Config.APP_USERID);
												PostMsg(JSON.toJSONString(post_answer),
														37);
												progDialog.setMessage("提交中 请等待");
											}
										}).show();
					}
				}
			});
		}
	}

	void AddAnswer(String answerString, int qid) {
		Answer answer = new Answer();
		answer.setAnswer(answerString);
		// The creation time is stored in whole seconds since the epoch.
		answer.setCreate_time(System.currentTimeMillis() / 1000);
		answer.setIssue_id(issue.getIssue_id());
		answer.setQuestion_id(qid);
		postanswer.add(answer);
	}

	private void PostMsg(String jString, int cmdindx) {
		// Without a connection only a toast appears: no thread starts and the progress dialog
		// stays hidden.
		if (!CommonUtils.isNetWorkConnected(this)) {
			CommonUtils.TostMessage(this, "无法连接到网络,请检查网络连接");
		} else {
			// A new thread is made for every request, with the handler as its reply target and
			// cmdindx selecting the command.
			netComThread = new AppJsonNetComThread(handler);
			netComThread.setCmdIndex(cmdindx);
			netComThread.SetJsonStr(jString);
			netComThread.start();
			progDialog.show();
		}
	}

	TextView generateTextView(String tip, int k) {
		TextView tvtip = new TextView(this);
		tvtip.setPadding(25, 15, 15, 25);
		// The title is prefixed with its number and "、", e.g. "3、" for the third question.
		tvtip.setText(k + "、" + tip);
		tvtip.setTextColor(getResources().getColor(R.color.black));
		tvtip.setTextSize(15);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		tvtip.setLayoutParams(lp);
		return tvtip;
	}

	RadioGroup genSinleRadioGroup(Question question) {
		int qid = question.getQuestion_id();
		// cand_item holds a JSON array of option strings, and each string becomes one button.
		List<String> items = (List) JSON.parse(question.getCand_item());
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		RadioGroup radioGroup = new RadioGroup(this);
		radioGroup.setId(qid);
		radioGroup.setPadding(20, 0, 20, 0);
		radioGroup.setBackgroundColor(Color.WHITE);
		radioGroup.setLayoutParams(lp);

		for (int i = 0; i < items.size(); i++) {
			RadioButton rb = new RadioButton(this);
			rb.setButtonDrawable(R.drawable.checkbox_single_selector);
			
			if (Build.VERSION.SDK_INT >= 17)
				rb.setPadding(20, 30, 20, 30);
			rb.setLayoutParams(lp);
			rb.setText(items.get(i));
			// 选项id = 题目id * 100 + 选项序号
			rb.setId(qid * 100 + i);
			radioGroup.addView(rb);
			// Dividers go only between options, never after the last one, which gives the 2n-1
			// child layout the submit loop relies on.
			if (i != items.size() - 1) {
				radioGroup.addView(generateLineView());
			}
		}
		return radioGroup;
	}

	RadioGroup genMutileRadioGroup(Question question) {
		int qid = question.getQuestion_id();
		List<String> items = (List) JSON.parse(question.getCand_item());
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		RadioGroup radioGroup = new RadioGroup(this);
		radioGroup.setId(qid);
		radioGroup.setPadding(20, 0, 20, 0);
		radioGroup.setBackgroundColor(Color.WHITE);
		radioGroup.setLayoutParams(lp);

		for (int i = 0; i < items.size(); i++) {
			CheckBox rb = new CheckBox(this);
			rb.setButtonDrawable(R.drawable.checkbox_many_selector);
			
			if (Build.VERSION.SDK_INT >= 17)
				rb.setPadding(20, 30, 20, 30);
			rb.setLayoutParams(lp);
			rb.setText(items.get(i));
			// The same qid*100+index id scheme as the single-choice group, so the submit loop can
			// recover indices with % 100.
			rb.setId(qid * 100 + i);
			radioGroup.addView(rb);

			if (i != items.size() - 1) {
				radioGroup.addView(generateLineView());
			}
		}
		return radioGroup;
	}

	EditText genSingleEditText(Question question) {
		EditText editText = new EditText(this);
		// The question id doubles as the view id, so the submit listener finds this field with
		// findViewById.
		editText.setId(question.getQuestion_id());
		editText.setSingleLine(true);
		editText.setPadding(20, 35, 20, 35);
		editText.setHint("请输入内容");
		editText.setHintTextColor(getResources().getColor(R.color.hitcolor));
		editText.setTextSize(16);
		editText.setBackgroundResource(R.color.white);
		editText.setTextColor(getResources().getColor(R.color.black));
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(lp);
		return editText;
	}

	EditText genMuliteEditText(Question question) {
		EditText editText = new EditText(this);
		editText.setSingleLine(false);
		editText.setGravity(android.view.Gravity.START);
		editText.setLines(3);
		editText.setPadding(20, 35, 20, 35);
		editText.setHint("请输入内容");
		editText.setTextSize(16);
		editText.setBackgroundResource(R.color.white);
		editText.setTextColor(getResources().getColor(R.color.black));
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		editText.setLayoutParams(lp);
		editText.setId(question.getQuestion_id());
		return editText;
	}

	View genAssessmentex(Question question) {
		// Inflated against lineMain for its layout params but not attached; InitView adds the
		// returned view itself.
		View view = LayoutInflater.from(this).inflate(R.layout.row_ratingbar, lineMain, false);
		// The inner layout takes the question id, and the submit listener casts its first child to
		// RatingBar, so the layout must keep the bar first.
		RelativeLayout rtlTop = (RelativeLayout) view.findViewById(R.id.rowrbtop);
		rtlTop.setId(question.getQuestion_id());
		return view;
	}


	/**
	 * Builds in code the same shape the submit listener expects: a layout carrying the question id
	 * whose child 0 is a centred five-star bar with whole-star steps.
	 */
	RelativeLayout genAssessment(Question question) {
		RelativeLayout rtlLayout = new RelativeLayout(this);
		rtlLayout.setId(question.getQuestion_id());
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.topMargin = 10;
		rtlLayout.setPadding(5, 5, 5, 5);
		rtlLayout.setBackgroundResource(R.color.white);
		rtlLayout.setLayoutParams(lp);

		@SuppressWarnings("deprecation")
		RatingBar rb = new RatingBar(this);
		RelativeLayout.LayoutParams lprb = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lprb.addRule(RelativeLayout.CENTER_IN_PARENT);
		rb.setMinimumHeight(48);
		rb.setNumStars(5);
		rb.setStepSize(1);
		rb.setLayoutParams(lprb);
		rtlLayout.addView(rb);
		return rtlLayout;
	}

	/**
	 * A 2-pixel full-width line inset 15 on each side, placed between choice options.
	 */
	View generateLineView() {
		View lineView = new View(this);
		LayoutParams lpline = new LayoutParams(LayoutParams.FILL_PARENT, 2);
		lpline.leftMargin = 15;
		lpline.rightMargin = 15;
		lineView.setBackgroundResource(R.color.hitcolor);
		lineView.setLayoutParams(lpline);
		return lineView;
	}
}
