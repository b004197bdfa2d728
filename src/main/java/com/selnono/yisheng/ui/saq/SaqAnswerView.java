/*
 * Shows one respondent's answers to a questionnaire, built from intent extras in one of two modes.
 * Mode 1 parses a sent issue and an answer map keyed by question id, orders the entries with
 * MapSort and turns each into an Answer. Mode 2 takes a stored issue and answer list and loads the
 * questions from the local table. Both modes put a placeholder Answer carrying only the patient id
 * at index 0 before creating the adapter.
 */
package com.selnono.yisheng.ui.saq;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.saq.saq_answerview_adapter;
import com.selnono.yisheng.db.QuestionTable;
import com.selnono.yisheng.domain.Answer;
import com.selnono.yisheng.domain.Issue;
import com.selnono.yisheng.domain.Question;
import com.selnono.yisheng.net.bean.saq.SaqAnswerBean;
import com.selnono.yisheng.net.bean.saq.SaqSendBean;
import com.selnono.yisheng.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SaqAnswerView extends BaseActivity{
	
	saq_answerview_adapter  answerAdapter; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.randsaq_answerui);
		Bundle bundle = getIntent().getExtras();
		if(bundle!= null){
			Issue issue;
			List<Question> questions;
			List<Answer> answerlist;
			int opentype = bundle.getInt("open", -1);
			TextView tvTitle = (TextView) findViewById(R.id.saqanswer_title);
			ListView lvList = (ListView) findViewById(R.id.saqanswer_list);
			// Any other open value, including a missing one, leaves answerAdapter null and the
			// list empty.
			if(opentype>0){
				if(opentype==1){
					SaqSendBean issueBean = JSON.parseObject(bundle.getString("issue"), SaqSendBean.class);
					SaqAnswerBean answerBean = JSON.parseObject(bundle.getString("answer"), SaqAnswerBean.class);
					int answerid = bundle.getInt("pid");
					Map<String,String>  anmap = answerBean.getAnswer_list();
					// Keys are compared as strings, so "10" sorts before "2", and the answers are
					// added in that order.
					anmap = MapSort(anmap);
					List<Answer> listanswers = new ArrayList<Answer>();
					Answer answertop= new Answer();
					answertop.setPatient_id(answerid);
					// The placeholder at index 0 holds just the respondent id; real answers start
					// at index 1.
					listanswers.add(answertop);
					tvTitle.setText(issueBean.getTitle()+"回复");
					for (java.util.Map.Entry<String, String> entry : anmap.entrySet()) {
						Answer answer = new Answer();
						answer.setAnswer(entry.getValue());
						answer.setQuestion_id(Integer.parseInt(entry.getKey()));
						listanswers.add(answer);
					}
					// The creation time is multiplied by 1000L, so the arithmetic is done in long.
					answerAdapter = new saq_answerview_adapter(this, issueBean.getQuestion_array(),listanswers, answerBean.getCreate_time()*1000L);
				}else if(opentype==2){
					issue = JSON.parseObject(bundle.getString("ISSUETABLE"), Issue.class);
					answerlist = JSON.parseArray(bundle.getString("ANSWER"),Answer.class);
					QuestionTable	qusTable = new QuestionTable(this);
					questions = qusTable.getQuesList(issue.getQuestion_id());
					tvTitle.setText(issue.getTitle()+"回复");
					Answer answertop= new Answer();
					// The placeholder copies the patient id of the first stored answer. After the
					// insert, index 1 is that first real answer, and its creation time goes to the
					// adapter.
					answertop.setPatient_id(answerlist.get(0).getPatient_id());
					
					answerlist.add(0,answertop);
					answerAdapter = new saq_answerview_adapter(this, questions,answerlist,answerlist.get(1).getCreate_time());
				}
			}
			if(answerAdapter != null){
				lvList.setAdapter(answerAdapter);
			}
		}
	}
	/**
	 * Copies every entry into a TreeMap ordered by String.compareTo on the keys, so iteration is
	 * ascending lexicographic; for example, keys 3, 12, 1 come out as 1, 12, 3. Keys and values
	 * must be strings or the casts throw ClassCastException.
	 */
	public Map MapSort(Map map){
		 Map<String, String> mapVK = new TreeMap<String,String>(new Comparator<Object>() { 
			 public int compare(Object obj1, Object obj2) { 
				 String v1 = (String)obj1;
		
				 String v2 = (String)obj2; 
				 int comparison = v1.compareTo(v2);
				 return  comparison;
			 } }); 
		 Set col = map.keySet();
		 Iterator iter = col.iterator(); 
		 while (iter.hasNext()) {
			 String key = (String)iter.next();
			 String value = (String)map.get(key); 
			 mapVK.put(key, value); 
		 }
		 return mapVK;
	}
}
