/*
 * Lets the user build a questionnaire from a title, a description and an ordered list of questions
 * passed in as JSON extras, then submit it to the server. onCreate wires the list and buttons.
 * Adding a question and editing the title open other screens whose results come back through
 * onActivityResult, while a long press shows a move/delete bar that works on the shared
 * selectIndex. Saving serializes the questions into a SaqIssueSubmit for a network thread whose
 * reply reaches the handler; on success the returned issue and questions go into the local tables
 * and the activity finishes with RESULT_OK.
 */
package com.selnono.yisheng.ui.saq;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.saq.saq_addinfo_adapter;
import com.selnono.yisheng.db.IssueTable;
import com.selnono.yisheng.db.QuestionTable;
import com.selnono.yisheng.domain.Issue;
import com.selnono.yisheng.domain.Question;
import com.selnono.yisheng.enums.QuestionTypeEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.saq.SaqIssueBack;
import com.selnono.yisheng.net.bean.saq.SaqIssueSubmit;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class SaqAddView extends BaseActivity {
	TextView tvtitle;
	TextView tvexpain;
	saq_addinfo_adapter addAdapter; 
	private LinearLayout choises;
	private RelativeLayout buttons;
	/**
	 * Holds the title and description being edited; it is created in onCreate only when extras are
	 * present, and the edit-title result updates it.
	 */
	Issue issue;
	private AppJsonNetComThread    netComThread;
	/**
	 * The questions in display order; the adapter is built on this same list object, so
	 * reordering, deleting or appending here changes what the list shows.
	 */
	List<Question> quesList = new ArrayList<Question>();
	List<QuestionTypeEnum> quesenmu = new ArrayList<QuestionTypeEnum>();
	CustomProgressDialog progDialog = null;
	
	/**
	 * Position of the selected question, or -1 before any row is chosen; it is only set when the
	 * adapter's UpdateSelect returns true.
	 */
	int selectIndex = -1;
	
	/**
	 * Created while the activity object is constructed, so it binds to the main looper and may
	 * touch views. The network thread reports through it: what 0 means the request failed, what 9
	 * means a reply string is ready on netComThread.
	 */
	Handler handler = new Handler(Looper.myLooper()) {

		public void handleMessage(Message msg) {
			// The progress dialog shown in PostMsg is closed for every outcome before the reply is
			// inspected.
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(SaqAddView.this, "提交失败 请稍后重试");
			} else if (msg.what == 9) {
				String json = netComThread.getRetnString();
				
				BaseError baseError = JSON.parseObject(json, BaseError.class);
				// An errcode of 0 marks success; any other code shows the server's errmsg and
				// keeps the screen open so the user can submit again.
				if(baseError.getErrcode()==0){
					SaqIssueBack saq = JSON.parseObject(baseError.getResponse(), SaqIssueBack.class);
					Issue issue = saq.getIssue();
					IssueTable issueTable = new IssueTable(SaqAddView.this);
					// The issue and each returned question are written to the local tables before
					// the result is set, so the calling screen can reload them once this one
					// closes.
					issueTable.InsertIssue(issue);
					quesList.clear();
					
					quesList = saq.getQuestion();
					QuestionTable qusTable = new QuestionTable(SaqAddView.this);
					for(Question qs : quesList){
						qusTable.InsertQues(qs);
					}
					
					setResult(RESULT_OK);
					
					finish();
				}else{
					CommonUtils.TostMessage(SaqAddView.this, baseError.getErrmsg());
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.randsaq_addview);
		progDialog= new CustomProgressDialog(this);
		Bundle bundle = getIntent().getExtras();
		// Every view lookup and listener below is set up only when extras are present.
		if (bundle != null){
			String title = bundle.getString("title");
			String expain = bundle.getString("expain");
			String queslist = bundle.getString("question");
			
			issue = new Issue();
			issue.setTitle(title);
			issue.setDescription(expain);
			
			// A missing or empty question extra keeps the initial empty list.
			if(!CommonUtils.stringIsNullOrEmpty(queslist)){
				quesList = JSON.parseArray(queslist, Question.class);
			}
			
			tvtitle = (TextView) findViewById(R.id.saqadd_title);
			tvexpain = (TextView) findViewById(R.id.saqadd_expain);
			
			tvtitle.setText(title);
			tvexpain.setText(expain);
			TextView tvsave = (TextView) findViewById(R.id.saq_save);
			ListView lvlist = (ListView) findViewById(R.id.saqadd_list);
			
			buttons =  (RelativeLayout) findViewById(R.id.saqadd_bottom);
			choises = (LinearLayout) findViewById(R.id.choise_saqadd_bottom);
			RelativeLayout btnUp = (RelativeLayout) findViewById(R.id.choise_up);
			RelativeLayout btndown = (RelativeLayout) findViewById(R.id.choise_down);
			RelativeLayout btnDelete =  (RelativeLayout) findViewById(R.id.choise_delete);
			
			addAdapter = new saq_addinfo_adapter(this, quesList);
			lvlist.setAdapter(addAdapter);
			
			// Tapping the title or the description opens the same edit screen with request code
			// 322; its result is applied in onActivityResult.
			tvtitle.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SaqAddView.this, SaqResetView.class);
					intent.putExtra("title", issue.getTitle());
					intent.putExtra("expain", issue.getDescription());
					startActivityForResult(intent, 322);
				}});
			tvexpain.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SaqAddView.this, SaqResetView.class);
					intent.putExtra("title", issue.getTitle());
					intent.putExtra("expain", issue.getDescription());
					startActivityForResult(intent, 322);
				}});
			
			lvlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if(addAdapter.UpdateSelect(position)){
						selectIndex = position;
					}
				}
			});
			// A long press swaps the bottom buttons for the up/down/delete bar and also selects
			// the row; returning true consumes the press so no ordinary click follows.
			lvlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					choises.setVisibility(View.VISIBLE);
					buttons.setVisibility(View.GONE);
					if(addAdapter.UpdateSelect(position)){
						selectIndex = position;
					}
					return true;
				}
			});
			btnUp.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Moving up needs a row that is not already at the top. Example: with three
					// questions and selectIndex 2, the item is removed, the index becomes 1 and
					// the item is reinserted at 1, so rows 1 and 2 swap.
					if(selectIndex>0&&selectIndex<quesList.size()){
						Question qs = quesList.get(selectIndex);
						quesList.remove(qs);
						selectIndex--;
						quesList.add(selectIndex,qs);
						// The highlight moves with the item so the same question stays selected
						// after the swap.
						addAdapter.UpdateSelect(selectIndex);
					}
				}});
			btndown.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Moving down needs a row below; with three questions, selectIndex 0 becomes 1
					// after the swap.
					if(selectIndex<quesList.size()-1){
						Question qs = quesList.get(selectIndex);
						quesList.remove(qs);
						selectIndex++;
						quesList.add(selectIndex,qs);
						addAdapter.UpdateSelect(selectIndex);
					}
				}});
			btnDelete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// the selection may be stale after an earlier delete
					if(selectIndex<0||selectIndex>=quesList.size()){
						return;
					}
					// Deletion waits for the user to confirm in a dialog that names the question
					// to be removed.
					new AlertDialog.Builder(SaqAddView.this)
					.setTitle("删除问题")
					.setMessage("确定删除问题:"+quesList.get(selectIndex).getTitle())
					.setPositiveButton("确定",new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog,int which) {
						// Removal is by position, using selectIndex as it stands when the user
						// confirms.
						quesList.remove(selectIndex);
						addAdapter.notifyDataSetChanged();
					}
					}).setNegativeButton("取消", null).show();
				}});
			
			lvlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					if(addAdapter.UpdateSelect(position)){
						selectIndex = position;
					}
					Question qus = quesList.get(position);
					if(qus.getQuestion_type()==QuestionTypeEnum.单行文本.getIndex()
					||qus.getQuestion_type()==QuestionTypeEnum.多行文本.getIndex()){
						
					}else if(qus.getQuestion_type()==QuestionTypeEnum.单选.getIndex()
							||qus.getQuestion_type()==QuestionTypeEnum.多选.getIndex()){
						
					}else if(qus.getQuestion_type()==QuestionTypeEnum.评价.getIndex()){
						
					}
				}
			});
			
			// Adding opens the type picker with request code 321; the new question comes back as
			// JSON and is appended in onActivityResult.
			RelativeLayout rtladd = (RelativeLayout) findViewById(R.id.saqadd_btnadd);
			rtladd.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SaqAddView.this,SaqTypeView.class);
					startActivityForResult(intent,321);
				}});
			
			 RelativeLayout rtlpreview = (RelativeLayout) findViewById(R.id.saqadd_perview);
			 rtlpreview.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					
					// The preview gets the current questions and issue as JSON strings, so it
					// shows edits that have not been submitted.
					Intent intent = new Intent(SaqAddView.this,SaqAutoView.class);
					intent.putExtra("QUESTION", JSON.toJSONString(quesList));
					intent.putExtra("ISSUE", JSON.toJSONString(issue));
					startActivity(intent);
				}});
			 
			tvsave.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				
					// At least one question is required, and the network check runs before any
					// request is built, so no progress dialog appears when offline.
					if(quesList.size()<=0){
						CommonUtils.TostMessage(SaqAddView.this, "请添加至少一个问题");
						
						return;
					}
					if(!CommonUtils.isNetWorkConnected( SaqAddView.this )){
						CommonUtils.TostMessage(SaqAddView.this, "无法访问网络,请检查网络连接");
						return ;
					}
					// The request carries the logged-in user's id and token from Config along with
					// the current title, description and question order.
					SaqIssueSubmit issueSubmit = new SaqIssueSubmit();
					issueSubmit.setUser_id(Config.APP_USERID);
					issueSubmit.setToken(Config.APP_TOKEN);
					issueSubmit.setTitle(issue.getTitle());
					issueSubmit.setDescription(issue.getDescription());
					issueSubmit.setQuestion_list(quesList);
					
					PostMsg(JSON.toJSONString(issueSubmit));
				}
			});
		}
	}
	/**
	 * 发送请求
	 */
	private void PostMsg(String jsonString ){
		// A new thread is created for each submit and kept in netComThread, which is where the
		// handler reads the reply from.
		netComThread =  new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(28);
		netComThread.SetJsonStr(jsonString);
		netComThread.start(); 
		progDialog.setMessage("提交中 请等待");
		progDialog.show();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// Cancelled results are ignored. Code 321 appends one question parsed from the QUESTION
		// extra; 322 copies the edited title and description into both the views and issue so a
		// later save sends them.
		if(resultCode==RESULT_OK){
			if(requestCode==321){
				quesList.add(JSON.parseObject(data.getStringExtra("QUESTION"),Question.class));
				addAdapter.notifyDataSetChanged();
			}else if(requestCode==322){
				String title = data.getStringExtra("title");
				String expain = data.getStringExtra("expain");
				
				tvtitle.setText(title);
				tvexpain.setText(expain);
				issue.setTitle(title);
				issue.setDescription(expain);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key counts; while the move/delete bar is showing it
		// is hidden and the normal buttons restored instead of leaving the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(choises.getVisibility()==View.VISIBLE){
				choises.setVisibility(View.GONE);
				buttons.setVisibility(View.VISIBLE);
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// A touch that reaches the activity while the bar is showing closes it and is consumed;
		// otherwise returning false leaves default handling in place.
		if(choises.getVisibility()==View.VISIBLE){
			choises.setVisibility(View.GONE);
			buttons.setVisibility(View.VISIBLE);
			return true;
		}
		return false;
	}
	
}
