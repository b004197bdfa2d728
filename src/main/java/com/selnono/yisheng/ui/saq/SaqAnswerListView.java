/*
 * Lists the replies received for one questionnaire, read from the local answer table, and lets the
 * user open or forward one of them. For each respondent row returned by GetPatientid it loads that
 * respondent's full answer set, so allLists stays index-aligned with answerList and with the list
 * positions. A tap opens SaqAnswerView in mode 2 with that set. A long press records the position
 * and shows a bottom dialog whose transport action builds a SaqSendBean from the stored issue and
 * its questions and hands both to ClientMedicalTransport.
 */
package com.selnono.yisheng.ui.saq;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.saq.saq_answerlist_adapter;
import com.selnono.yisheng.db.AnswerTable;
import com.selnono.yisheng.db.QuestionTable;
import com.selnono.yisheng.domain.Answer;
import com.selnono.yisheng.domain.Issue;
import com.selnono.yisheng.domain.Question;
import com.selnono.yisheng.net.bean.saq.SaqSendBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.client.ClientMedicalTransport;
import com.selnono.yisheng.widget.TransportSaqDialog;

import java.util.ArrayList;
import java.util.List;

public class SaqAnswerListView extends BaseActivity{
	AnswerTable answerTable;
	List<Answer> answerList;
	List<List<Answer>> allLists;
	String IssueString;
	/**
	 * Position of the last long-pressed row, -1 until one is pressed; the dialog action checks it
	 * before indexing allLists.
	 */
	int longclick_postion = -1;
	TransportSaqDialog myDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.randsaq_answerlist_ui);
		myDialog = new TransportSaqDialog(this,R.style.MyDialogStyle);
		Bundle bundle = getIntent().getExtras();
		// A missing ISSUEID reads as -1 and leaves the screen empty with no listeners.
		int issid = bundle.getInt("ISSUEID", -1);
		if(issid != -1){
			TextView tvtitle = (TextView) findViewById(R.id.client_info_title);
			IssueString = bundle.getString("ISSUETABLE");
			String isstitle = bundle.getString("ISSTITLE");
			tvtitle.setText(isstitle+"回复");
			answerList = new ArrayList<Answer>();
			allLists = new ArrayList<List<Answer>>();
			answerTable = new AnswerTable(this);
			answerList = answerTable.GetPatientid(issid);
			for(Answer aw : answerList){
				// Each set is looked up by issue, patient and creation time, so a patient who
				// answered twice yields two separate sets.
				List<Answer> answer = answerTable.getPatAnswer(issid, aw.getPatient_id(), aw.getCreate_time());
				allLists.add(answer);
			}
			
			ListView lvAnswer = (ListView) findViewById(R.id.saqanswer_list);
			saq_answerlist_adapter answerAdapter = new saq_answerlist_adapter(this,answerList);
			lvAnswer.setAdapter(answerAdapter);
			
			lvAnswer.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					List<Answer> answers =  allLists.get(position);
					Intent intent = new Intent(SaqAnswerListView.this, SaqAnswerView.class);
					// Mode 2 tells SaqAnswerView to read the ISSUETABLE and ANSWER extras.
					intent.putExtra("open", 2);
					intent.putExtra("ISSUETABLE", IssueString);
					intent.putExtra("ANSWER", JSON.toJSONString(answers));
					 startActivityForResult(intent,401);
			}});
			
			lvAnswer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long longClickPosition) {
					 int[] location = new int[2]; 
					 view.getLocationOnScreen(location);
					 long id = position;
					 longclick_postion=position;
					 DisplayMetrics dm = new DisplayMetrics();
					 Display display = getWindowManager().getDefaultDisplay();    
					 display.getMetrics(dm);
					 WindowManager.LayoutParams params = myDialog.getWindow().getAttributes(); 
			
					 // With bottom gravity, y is an offset up from the bottom edge. Example: on a
					 // 1920-pixel-high display with the row's top at 1500, y is 420, so the
					 // dialog's bottom sits at the row's top and it appears just above the pressed
					 // row.
					 params.gravity = Gravity.BOTTOM;  
					 params.y = display.getHeight() - location[1];  
					 myDialog.getWindow().setAttributes(params);
					 myDialog.setCanceledOnTouchOutside(true);
					 myDialog.show();
					return true;
				}
			});
			
			myDialog.dialogOnclickInterface=new TransportSaqDialog.IDialogOnclickInterface() {
				@Override
				public void transport_saq_click() {
					if (longclick_postion >=0) {
						myDialog.dismiss();
						QuestionTable	qusTable = new QuestionTable(SaqAnswerListView.this);
						// The issue is rebuilt from the ISSUETABLE JSON passed in, and its
						// question_id selects the question list from the local table.
						Issue issue = JSON.parseObject(IssueString,Issue.class);
						List<Question> questions = qusTable.getQuesList(issue.getQuestion_id());
						SaqSendBean saqsend =new 	SaqSendBean();
						saqsend.setCreate_time(issue.getCreate_time());
						saqsend.setIssue_id(issue.getIssue_id());
						saqsend.setDoctor_id(issue.getDoctor_id());
						saqsend.setQuestion_array(questions);
						saqsend.setTitle(issue.getTitle());
						Intent intent = new Intent(SaqAnswerListView.this, ClientMedicalTransport.class);
						intent.putExtra("ANSWER", JSON.toJSONString(allLists.get(longclick_postion)));
						intent.putExtra("ISSUE", JSON.toJSONString(saqsend));
						intent.putExtra("ACTION", 1);
						startActivity(intent);
						// The list closes after handing off, so leaving the transport screen does
						// not return here.
						finish();
					}
				};
			};
		}
	}
}
