/*
 * Shows one follow-up consultation thread between the signed-in doctor and a patient, backed by
 * local tables of chat summaries and chat details that both the send path and the sync path fill.
 * Text, doctor business cards and images are sent as a JSON command through AppJsonNetComThread.
 * The reply comes back on the handler, is stored locally, and its rows are appended to listChats,
 * the list the adapter shows. Images first pass through JunCardPhone, which writes an original and
 * a thumbnail named by MD5; UpdateLoadRelateFile then uploads both, and the image message is
 * posted only once every upload of the batch has succeeded. A broadcast receiver registered in
 * onResume and removed in onStop starts a sync when new messages arrive, and a BackTimeCount shows
 * the time left before the thread closes, three days after the earliest listed message of source
 * type 1.
 */
package com.selnono.yisheng.ui.suifangchat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.util.PathUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.PicTxtChatAdapter;
import com.selnono.yisheng.db.ChatPTAnswer;
import com.selnono.yisheng.db.ChatPTAnswerDetail;
import com.selnono.yisheng.db.DbActionRelateFile;
import com.selnono.yisheng.domain.ActionRelateFileEntity;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.enums.ActionRelateEnum;
import com.selnono.yisheng.enums.MsgSystemFromEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.pictxt.ChatReadCallBack;
import com.selnono.yisheng.net.bean.pictxt.ChatRecorderBean;
import com.selnono.yisheng.net.bean.pictxt.ChatSyncBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.contact.DocFriendActivity;
import com.selnono.yisheng.ui.contact.client.ClientPerview;
import com.selnono.yisheng.ui.imagechoice.ImageViewActivity;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.FileUtils;
import com.selnono.yisheng.utils.ImageUtils;
import com.selnono.yisheng.utils.MD5;
import com.selnono.yisheng.widget.PasteEditText;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * The extras CHATID, CHATSTATUS, PATID, EXTAR_ACTION and CLIENTPERSON drive this screen. A chat id
 * of 0 means no thread exists yet, and the first successful send adopts the id the server returns.
 */
public class SfClient_Chat extends BaseActivity implements View.OnClickListener {
	private LinearLayout   bgcontains;
    private ImageView imgbacktime;
    private TextView tvbacktime;
	
	/**
	 * First visible row and visible row count, updated by the scroll listener and read in onResume
	 * to decide whether to jump to the newest message; -1 means no scroll callback has run yet.
	 */
	int firstViewItem=-1;
	int viewCount;
	/**
	 * Set by the receiver when a sync for this thread starts, and cleared by onResume once it has
	 * checked whether to scroll.
	 */
	boolean haveNewRecorder = false;
	/**表示文字的内容*/
	private PasteEditText mEditTextContent;
	private View buttonSend;
	private InputMethodManager manager;
	private LinearLayout btnContainer;
	private Button btnMore;
	private NewMessageBroadcastReceiver receiver;
	private int chatid;
	private AppJsonNetComThread netComThread;
	private ListView sfchatlist;
	private PicTxtChatAdapter adapter;
	/**
	 * A status at or below 1 keeps the thread open for input and the countdown; any value above 1
	 * hides the input bar and shows the closed banner.
	 */
	private int  chatstatus;
	private int patient_id;
	private LinearLayout ChateValuate;
	private TextView evaluatetxt;
	private TextView sf_chat_evaluatebtn;
	ProgressDialog progDialog;
	ChatPTAnswer dbPT;
	ChatPTAnswerDetail dbPTDetail;
	DbActionRelateFile dbRelateFile;
	List<PicAnswerDetail> listChats;
	private RelativeLayout edittext_layout;
	private BackTimeCount mc;
	/**
	 * Milliseconds left before the thread closes. It is updated on each tick and set to 0 when the
	 * timer finishes; at or below 10 no timer is started.
	 */
	long EndTime;
	private LinearLayout bar_bottom;    
	private String card_username;
	private int card_uid;
	private String card_logo;
	private MDGroups mdinfo;
	private ClientPerson cp;
	/**
	 * 1 opens the image picker and 2 opens the business-card picker from onResume, after which it
	 * is reset to 0.
	 */
	private int EXTAR_ACTION;
	/**
	 * Runs on the looper of the thread that creates the activity and receives results from
	 * AppJsonNetComThread. A what of 0 is a network failure, 54 is the reply to a send, and any
	 * other value only dismisses the dialog.
	 */
	Handler handler = new Handler(Looper.myLooper()){
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			String returuString=netComThread.getRetnString();
			 if(msg.what==0){
				 CommonUtils.TostMessage(SfClient_Chat.this, "提交失败 请检查网络连接");
				 }else if(msg.what==54){//新加内容返回
					// A non-zero errcode shows the server's message and keeps the typed text, so
					// it can be sent again.
					BaseError error=JSON.parseObject(returuString,BaseError.class);
					if(error.getErrcode()!=0){
			    		 CommonUtils.TostMessage(SfClient_Chat.this, error.getErrmsg());
			    		 }else{
			    			 mEditTextContent.setText("");
			    			 JSONObject chatJson=JSON.parseObject(error.getResponse());
			    			 List<PicAnswer> paList=null;
			    			 List<PicAnswerDetail> padList=null;
			    			 String summary=chatJson.getString("summary_list");
			    			 String detail=chatJson.getString("detail_list");
			    			 // For a new thread the server's summary carries the id, which is kept
			    			 // so later sends and the detail filter below use it.
			    			 if(chatid==0){
			    				 PicAnswer picAnswer=JSON.parseObject(chatJson.getString("summary"), PicAnswer.class);
			    				 chatid=picAnswer.getChat_id();
			    			 }
			    			 // A value of three characters or fewer, such as an empty array "[]",
			    			 // is treated as no rows.
			    			 if(summary!=null&&summary.length()>3){
			    				 paList=JSON.parseArray(summary,PicAnswer.class);
			    			 }
			    			 if(detail!=null&&detail.length()>3){
			    				 padList=JSON.parseArray(detail,PicAnswerDetail.class);
			    			 }
			    			 if(paList!=null&&paList.size()>0){
			    					 for(PicAnswer pa:paList){
			    						 dbPT.InsertPTAnswer(pa);
			    					 }
			    			 }
			    			 // Every detail row is stored locally, but only the rows of this
			    			 // thread are appended to the visible list.
			    			 if(padList!=null&&padList.size()>0){
			    				 for(PicAnswerDetail pd:padList){
			    					 dbPTDetail.InsertPTDetail(pd);
			    					 if(pd.getChat_id()==chatid){
			    						 listChats.add(pd);
			    					 }
			    				 }
			    				 adapter.updateItem(listChats);
			    			 }
			    			 // The countdown may not have started when the thread had no
			    			 // qualifying reply yet, so it is computed again after a send. For
			    			 // example, a reply at 1,000,000 s gives 1,000,000,000 + 259,200,000
			    			 // ms as the closing time; if that is more than 10 ms away, a timer
			    			 // with one-minute ticks starts.
			    			 if(EndTime<=0&&chatstatus<=1){
				     				long suifangCreateTime=getDocFirstReTime()*1000+3*24*60*60*1000;
				     				EndTime=suifangCreateTime-System.currentTimeMillis();
				     				if(EndTime>10){
				     					mc=new BackTimeCount(EndTime,60*1000);
				     					mc.start();
				     					bgcontains.setVisibility(View.VISIBLE);
				     					
				     				}
			    			 }
			    		 }
					 
				 }
				 
		 }
	 };
	
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		
		 super.onCreate(savedInstanceState);
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sf_chatlist);
		
		manager = ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Bundle bundle=this.getIntent().getExtras();
		// Without extras there is no thread to show, so the activity closes at once.
		if(bundle==null){
			finish();
			return;
		}
		chatid=bundle.getInt("CHATID");
		chatstatus=bundle.getInt("CHATSTATUS",0);
		patient_id=bundle.getInt("PATID",0);
		EXTAR_ACTION=bundle.getInt("EXTAR_ACTION",0);
		progDialog=new ProgressDialog(this);
		dbPT=new ChatPTAnswer(this);
		dbPTDetail=new ChatPTAnswerDetail(this);
		// Marks the thread's stored messages as read before loading them, so the list itself comes
		// from the local table.
		dbPTDetail.updateReadStatus(chatid);
		sfchatlist=(ListView)findViewById(R.id.sf_chat_list);
		listChats=dbPTDetail.getChatPTAnswer(chatid);
		// The client record is read only for an existing thread; for a new one cp stays null, and
		// the adapter receives null.
		if(chatid>0)
		     cp=JSON.parseObject(bundle.getString("CLIENTPERSON"), ClientPerson.class);
		adapter=new PicTxtChatAdapter(this,listChats,cp);
		sfchatlist.setAdapter(adapter);
		ChateValuate=(LinearLayout)findViewById(R.id.sf_chat_evaluate);
	    evaluatetxt=(TextView)findViewById(R.id.sf_chat_evaluatetxt);
	    sf_chat_evaluatebtn=(TextView)findViewById(R.id.sf_chat_evaluatebtn);
	    
		// 表示文字内容
		mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
		edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
		buttonSend = findViewById(R.id.btn_send);
		btnMore = (Button) findViewById(R.id.btn_more);
		btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
		edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
		edittext_layout.requestFocus();
		bar_bottom=(LinearLayout)findViewById(R.id.bar_bottom);
		// Above 1 the thread is closed. Status 3 gets the evaluated text and the evaluate button,
		// 6 gets a plain closed text, and any other value gets the awaiting-evaluation text
		// without the button.
		if(chatstatus>1){
			bar_bottom.setVisibility(View.GONE);
			ChateValuate.setVisibility(View.VISIBLE);
			if(chatstatus==3){
				evaluatetxt.setText("本次咨询已结束（已评价）");
				sf_chat_evaluatebtn.setVisibility(View.VISIBLE);
			}else if(chatstatus==6){
				evaluatetxt.setText("本次咨询已结束");
				sf_chat_evaluatebtn.setVisibility(View.GONE);
			}else{
				evaluatetxt.setText("本次咨询已结束（待评价）");
				sf_chat_evaluatebtn.setVisibility(View.GONE);
			}
		}
		// A draft kept by SaveTemp for this thread is put back into the input with the cursor at
		// its end, then deleted so it is restored only once.
		if(listChats.size()>0){
			dbRelateFile=new DbActionRelateFile(this);
			List<ActionRelateFileEntity> ChatTemp=dbRelateFile.getActionRelate(ActionRelateEnum.SUIFANG_TEMP_RECORDER.getIndex(), listChats.get(0).getChat_id());
			if(ChatTemp!=null&&ChatTemp.size()>0){
				ActionRelateFileEntity tempEntity= ChatTemp.get(0);
				if(!CommonUtils.stringIsNullOrEmpty(tempEntity.getRelate_file())){
					mEditTextContent.setText(tempEntity.getRelate_file());
					mEditTextContent.setSelection(tempEntity.getRelate_file().length());
				}
				dbRelateFile.deleteActionRelate(tempEntity.getMain_id());
			}
		}
		initClickView();
		// The closing time is three days after the first qualifying reply; create_time is in
		// seconds, hence the factor 1000. With no such reply getDocFirstReTime gives 0, EndTime is
		// far negative, and no timer starts.
		long suifangCreateTime=getDocFirstReTime()*1000+3*24*60*60*1000;
		EndTime=suifangCreateTime-System.currentTimeMillis();
		
		bgcontains=(LinearLayout) this.findViewById(R.id.bg_sfclient_backtime);
		imgbacktime=(ImageView) this.findViewById(R.id.img_sfclient_backtime);
		tvbacktime=(TextView) this.findViewById(R.id.tv_sfclient_backtime);
		if(chatstatus>1||EndTime<=10){
			bgcontains.setVisibility(View.GONE);
			
		}else{
			 mc=new BackTimeCount(EndTime,60*1000);
			 mc.start();
		}
		// Tapping the banner switches between the remaining time with a closing note and the icon
		// hidden, and the plain time with the icon shown; a negative EndTime cancels the timer
		// instead.
		bgcontains.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(EndTime>=0){
					if(SfClient_Chat.this.imgbacktime.getVisibility()==View.VISIBLE){
						tvbacktime.setText(getStringTime(EndTime)+"后问题将关闭");
						SfClient_Chat.this.imgbacktime.setVisibility(View.GONE);
					}else{
						tvbacktime.setText(getStringTime(EndTime));
						SfClient_Chat.this.imgbacktime.setVisibility(View.VISIBLE);
					}
				}else{
				    if(mc!=null)
					  mc.cancel();
			}}
		});
		// For an existing thread, a read receipt is posted as command 48 with the user's token.
		if(chatid>0){
			ChatReadCallBack chatcallback= new ChatReadCallBack();
			chatcallback.setChat_id(chatid);
			chatcallback.setToken(Config.APP_TOKEN);
			chatcallback.setUser_id(Config.APP_USERID);
			PostMsg(48,JSON.toJSONString(chatcallback));
		}
	 }
	 /**
	  * Returns create_time of the first message in list order whose source type is 1, the type
	  * this activity sets on what it sends. With fewer than two messages, or none of that type, it
	  * returns 0.
	  */
	 private long getDocFirstReTime(){
		 if(listChats!=null&&listChats.size()>1){
			 for(PicAnswerDetail pd:listChats){
				 if (pd.getSource_type()==1) {
					return pd.getCreate_time();
				}
			 }
			 return 0;
			}else{
				return 0;
			}
	 }
	 /**
	  * Adds a header row with the client's avatar, name and age when the thread exists; cp must
	  * have been parsed in onCreate. Tapping the row opens ClientPerview for that user.
	  */
	 void initTopView(){
		 if(chatid>0){
		 RelativeLayout hearderViewLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.row_pictxt_chat_clientdetails, null);
		 sfchatlist.addHeaderView(hearderViewLayout);
		 RelativeLayout clientDetails=(RelativeLayout) hearderViewLayout.findViewById(R.id.rt_pictxt_chat_clientdetailt);
		 ImageView clientAvatar=(ImageView) hearderViewLayout.findViewById(R.id.pictxt_chat_my_avatar);
		 TextView clientName=(TextView) hearderViewLayout.findViewById(R.id.pictxt_chat_client_name);
		 TextView clientSex=(TextView) hearderViewLayout.findViewById(R.id.pictxt_chat_client_sex);
		 Date date =new Date(cp.birthday*1000L);
		 // The birthday is stored in seconds.
		 int age= CommonUtils.getAge(date, new Date(System.currentTimeMillis()));
		 BitmapUtils bitmapUtils= BitmapHelp.getBitmapUtils();
		 bitmapUtils.configDefaultLoadingImage(R.drawable.default_white);
		 bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_white);
		 mdinfo= MDApplication.getInstance().getPersonInfo(cp.user_id, 1);
		 // A non-empty usertag from the cached person info takes the place of the real name.
		 if(!CommonUtils.stringIsNullOrEmpty(mdinfo.usertag)){
			 clientName.setText(mdinfo.usertag);
		 }else{
		   clientName.setText(cp.real_name);}
		// A sex of 1 picks one label and any other value picks the other, each followed by the age
		// in whole years.
		clientSex.setText(cp.sex==1?"男，"+age+"岁":"女，"+age+"岁");
		bitmapUtils.display(clientAvatar, cp.logo);
		 clientDetails.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SfClient_Chat.this,ClientPerview.class);
				intent.putExtra("ID", cp.user_id);
				startActivity(intent);
			}
		});
		 }
	 }
	 /**
	  * Wires the list, evaluate button and input box listeners; onCreate calls it only after those
	  * views have been found.
	  */
	 void initClickView(){
		 sfchatlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Stored for onResume, which uses them to judge how near the end the user is.
				firstViewItem=firstVisibleItem;
				viewCount=visibleItemCount;
			}
		});
		 sf_chat_evaluatebtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SfClient_Chat.this,SfClientEvaluate.class);
				intent.putExtra("CHATID", chatid);
				startActivity(intent);
				
			}
		});
		 mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus){
						edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
					}else{
						edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
					}
				}
			});
			mEditTextContent.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
					btnContainer.setVisibility(View.GONE);
				}
			});
			// Non-empty text swaps the more button for the send button, and clearing the text
			// swaps them back.
			mEditTextContent.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					if (!TextUtils.isEmpty(s)) {
						btnMore.setVisibility(View.GONE);
						buttonSend.setVisibility(View.VISIBLE);
					} else {
						btnMore.setVisibility(View.VISIBLE);
						buttonSend.setVisibility(View.GONE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			 // Touching the list hides the keyboard and the extra panel; returning false lets the
			 // list still scroll.
			 sfchatlist.setOnTouchListener(new View.OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						hideKeyboard();
						btnContainer.setVisibility(View.GONE);
						return false;
					}
				});
	 }
	 
	 
	 
	 
	@Override
	protected void onResume() {
		super.onResume();
		  // A receiver is registered on resume when none is held and unregistered in onStop, so the
		  // calls stay paired. Priority 5 orders it in the ordered broadcast, so abortBroadcast below
		  // stops lower receivers from getting the message.
		  if(receiver==null){
		  receiver=new NewMessageBroadcastReceiver();
		  IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		  intentFilter.setPriority(5);
		 registerReceiver(receiver, intentFilter);}
		 // onStop cancels and clears the timer, so it is rebuilt here from the first reply time if
		 // the thread is still open and time was left when last seen.
		 if(mc==null&&chatstatus<=1&&EndTime>10){
			 EndTime=getDocFirstReTime()*1000+3*24*60*60*1000-System.currentTimeMillis();
			 mc=new BackTimeCount(EndTime,60*1000);
			 mc.start();
		 }
		 // Jumps to the newest message when the list was at its top, or when new messages arrived
		 // and the user is within half a screen plus one row of the end. For example, with 20
		 // rows, first visible 12 and 6 visible: 18 is below 20 and 2 is at most 4, so it scrolls.
		 if (firstViewItem==0) {
			 sfchatlist.setSelection(listChats.size()-1);
		}else if(haveNewRecorder&&viewCount>0){
			haveNewRecorder=false;
			int scount=listChats.size();
			if(viewCount+firstViewItem<scount&&scount-(viewCount+firstViewItem)<=viewCount/2+1){
				sfchatlist.setSelection(listChats.size()-1);
			}
		}
		 
		 // EXTAR_ACTION is reset before acting, so the picker opens only once per onCreate.
		 if(patient_id>0&&EXTAR_ACTION>0){
				if(EXTAR_ACTION==1){
					EXTAR_ACTION=0;
					selectPicFromLocal();
				}else if (EXTAR_ACTION==2) {
					EXTAR_ACTION=0;
					Intent intent1 = new Intent(this, DocFriendActivity.class);
					Bundle bundle=new Bundle();
					bundle.putInt("ACTION", 1);
					intent1.putExtras(bundle);
					startActivityForResult(intent1, 12);
				}}
	}
	public void editClick(View v) {
		more(btnContainer);
	}
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Send builds the same bean as the card and image paths. Sender and doctor are both the
		// signed-in user, and the last sync times of both local tables let the reply carry every
		// newer row.
		if (id == R.id.btn_send) {
			String s = mEditTextContent.getText().toString();
			if(CommonUtils.stringIsNullOrEmpty(s)){
				CommonUtils.TostMessage(SfClient_Chat.this, "回复不能为空");
			}else{
				ChatRecorderBean ChatBean=new ChatRecorderBean();
				 ChatBean.setUser_id(Config.APP_USERID);
				 ChatBean.setToken(Config.APP_TOKEN);
				 ChatBean.setDoctor_id(Config.APP_USERID);
				 ChatBean.setSource_type(1);
				 ChatBean.setName(Config.DOC_PERSON.real_name);
				 ChatBean.setMessage(s);
				 ChatBean.setSummary_begin_date(dbPT.getLastTime());
				 ChatBean.setDetail_begin_date(dbPTDetail.getLastTime());
				 ChatBean.setChat_id(chatid);
				 // A thread id of 0 asks the server to open a new thread for this patient, with
				 // free_care 2.
				 if(chatid==0){
				 ChatBean.setPatient_id(patient_id);
				 ChatBean.setFree_care(2);}
				 PostMsg(54, JSON.toJSONString(ChatBean));
				 // The dialog is shown only when online, matching PostMsg, which only toasts when
				 // offline; the handler dismisses it.
				 if(CommonUtils.isNetWorkConnected(this)) progDialog.show();
			}
				
		} else if (id == R.id.btn_picture) {
			selectPicFromLocal();
		} else if (id == R.id.btn_take_picture) {
			selectPicFromCamera();
		}else if(id==R.id.btn_business_card){
			Intent intent1 = new Intent(this, DocFriendActivity.class);
			Bundle bundle=new Bundle();
			bundle.putInt("ACTION", 1);
			intent1.putExtras(bundle);
			startActivityForResult(intent1, 12);
		}
	}

	@Override
	public void onBackPressed() {
		// A first back press closes the extra panel; the next one saves the typed text as a draft
		// and leaves.
		if (btnContainer.getVisibility() == View.VISIBLE) {
			btnContainer.setVisibility(View.GONE);
		} else {
			 SaveTemp();
			super.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onResume; receiver is cleared so the next resume
		// registers again.
		unregisterReceiver(receiver);
		receiver=null;
		if(mc!=null){
		  mc.cancel();
		  mc=null;}
	}
	/**
	 * Stores non-empty input under the thread id with SUIFANG_TEMP_RECORDER, the entry that
	 * onCreate reads back and deletes.
	 */
	void SaveTemp(){
		String detailsstr=mEditTextContent.getText().toString();
		if(!CommonUtils.stringIsNullOrEmpty(detailsstr)){
			if(dbRelateFile==null)
			   dbRelateFile=new DbActionRelateFile(this);
			ActionRelateFileEntity actionEntity=new ActionRelateFileEntity();
			actionEntity.setAction_id(ActionRelateEnum.SUIFANG_TEMP_RECORDER.getIndex());
			actionEntity.setAction_mainid(chatid);
			actionEntity.setUser_id(Config.APP_USERID);
			actionEntity.setRelate_file(detailsstr);
			dbRelateFile.InsertRetl(actionEntity);
		}
	}
	/**
	 * When offline, only a toast appears and no thread starts. When online, each call starts a new
	 * AppJsonNetComThread and keeps it in netComThread, the field from which the handler reads the
	 * reply.
	 */
	private void PostMsg(int cmdx, String jsonString) {
		 if(!CommonUtils.isNetWorkConnected(this))
			 CommonUtils.TostMessage(this, "网络不可用，请检查网络连接");
		 else{
		 netComThread=new AppJsonNetComThread(handler);
		 netComThread.setCmdIndex(cmdx);
		 netComThread.SetJsonStr(jsonString);
		 netComThread.start();}
	 }
	/**
	 * Fetches every summary and detail newer than the last stored times through command 53 and
	 * merges them the way the send reply does. The JSON body is escaped with getEscString and the
	 * reply decoded with getEscDecString; a failure is ignored.
	 */
	void updateChatRecorder(){
		 long lastmsg=dbPT.getLastTime();
		 long last_detail=dbPTDetail.getLastTime();
		 ChatSyncBean request=	new ChatSyncBean();
		 request.setSummary_begin_date(lastmsg);
		 request.setDetail_begin_date(last_detail);
		 request.setUser_id(Config.APP_USERID);
		 request.setToken(Config.APP_TOKEN);
		 RequestParams params=new RequestParams();
		 try {
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(request))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http=new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(53),params,true,new RequestCallBack<String>() {
			

			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				BaseError error=JSON.parseObject(CommonUtils.getEscDecString(arg0.result),BaseError.class);
			    if(error.getErrcode()!=0){
		    		 CommonUtils.TostMessage(SfClient_Chat.this, error.getErrmsg());
		    		 }else{
		    			 // A response shorter than three characters carries no rows.
		    			 if(error.getResponse().length()<3)
		    				 return;
		    			 JSONObject chatJson=JSON.parseObject(error.getResponse());
		    			 List<PicAnswer> paList=null;
		    			 List<PicAnswerDetail> padList=null;
		    			 String summary=chatJson.getString("summary_list");
		    			 String detail=chatJson.getString("detail_list");
		    			 if(summary.length()>3){
		    				 paList=JSON.parseArray(summary,PicAnswer.class);
		    			 }
		    			 if(detail.length()>3){
		    				 padList=JSON.parseArray(detail,PicAnswerDetail.class);
		    			 }
		    			 if(paList!=null&&paList.size()>0){
		    					 for(PicAnswer pa:paList){
		    						 dbPT.InsertPTAnswer(pa);
		    					 }
		    			 }
		    			 // Rows of other threads are stored but not shown; the adapter is
		    			 // refreshed for each row of the batch.
		    			 if(padList!=null&&padList.size()>0){
		    				 for(PicAnswerDetail pd:padList){
		    					 dbPTDetail.InsertPTDetail(pd);
		    					 if(pd.getChat_id()==chatid){
		    						 listChats.add(pd);
		    					 }
		    					 
		    				 
		    				 adapter.notifyDataSetChanged();}
		    			 }
		    		 }
			}
		}); 
	 }
	 /**
	  * Uses request 11; the picker returns the chosen paths as SELIMAGES.
	  */
	 public void selectPicFromLocal() {
			Intent intent = new Intent(this,ImageViewActivity.class);
			startActivityForResult(intent,11);
		}
	/**
	 * Without external storage the camera is not opened. The photo path joins the user name and
	 * the current time, and its folder is created before the capture starts under request 14.
	 */
	public void selectPicFromCamera() {
			if (!CommonUtils.isExitsSdcard()) {
				CommonUtils.TostMessage(SfClient_Chat.this, "SD卡不存在，不能拍照");
				return;
			}
			cameraFile = new File(PathUtil.getInstance().getImagePath(), MDApplication
					.getInstance().getUserName()
					+ System.currentTimeMillis() + ".jpg");
			cameraFile.getParentFile().mkdirs();
			startActivityForResult(new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
					MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
					14);
		}
	 /**
	  * Target of the last camera capture, read back when request 14 returns.
	  */
	 File cameraFile;
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only a RESULT_OK reply is handled.
			if (resultCode == RESULT_OK) { 
				if (requestCode == 11) {
					if (data != null) {
						// Each chosen image becomes an MD5-named original and thumbnail. If none
						// could be decoded, the dialog closes at once and UpdateLoadRelateFile has
						// nothing to send.
						photoList.clear();
						ArrayList<String> imagelist = data.getStringArrayListExtra("SELIMAGES");
						if(imagelist!=null&&imagelist.size()>0){
							progDialog.show();
						for(String ss:imagelist){
						JunCardPhone(1,ss);}
						if(photoList.isEmpty()) progDialog.dismiss();
						UpdateLoadRelateFile(photoList,"chat_record");}
					}
				}else if(requestCode==12){
					// Request 12 returns the chosen doctor; a positive id leads to a confirmation
					// dialog under request 13.
					card_username=data.getStringExtra("UNAME");
					card_uid=data.getIntExtra("UID", 0);
					card_logo=data.getStringExtra("ULOGO");
					if(card_uid>0){
					Intent intent=new Intent(SfClient_Chat.this, AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", true);
					intent.putExtra("msg","是否向患者发送该医生的名片?");
					startActivityForResult(intent, 13);
					}
				}else if(requestCode==13){//转发名片
					ChatRecorderBean ChatBean=new ChatRecorderBean();
					 ChatBean.setUser_id(Config.APP_USERID);
					 ChatBean.setToken(Config.APP_TOKEN);
					 ChatBean.setDoctor_id(Config.APP_USERID);
					 ChatBean.setSource_type(1);
					 ChatBean.setName(Config.DOC_PERSON.real_name);
					 ChatBean.setMessage("推荐您咨询这个医生");
					 ChatBean.setSummary_begin_date(dbPT.getLastTime());
					 ChatBean.setDetail_begin_date(dbPTDetail.getLastTime());
					 ChatBean.setChat_id(chatid);
					 if(chatid==0){
					 ChatBean.setPatient_id(patient_id);
					 ChatBean.setFree_care(2);}
					 // The card travels in relate_file as {"name_card":{user_id,real_name,logo}},
					 // beside a fixed text message.
					 JSONObject simplePer=new JSONObject();
					 simplePer.put("user_id", card_uid);
					 simplePer.put("real_name", card_username);
					 simplePer.put("logo", card_logo);
					 JSONObject namecardObject=new JSONObject();
					 namecardObject.put("name_card", simplePer);
					 ChatBean.setRelate_file(namecardObject.toJSONString());
				PostMsg(54, JSON.toJSONString(ChatBean));
				if(CommonUtils.isNetWorkConnected(this)) progDialog.show();
				}else if(requestCode==14){
					// A camera result is processed like a single picked image.
					if (cameraFile != null && cameraFile.exists()){
						photoList.clear();
						progDialog.show();
						JunCardPhone(1, cameraFile.getAbsolutePath());
						if(photoList.isEmpty()) progDialog.dismiss();
						UpdateLoadRelateFile(photoList,"chat_record");
					}
				}
		}}
		
		/**
		 * 隐藏软键盘
		 */
		private void hideKeyboard() {
			if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
				if (getCurrentFocus() != null)
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		/**
		 * 点击增加按钮
		 * 
		 * @param view
		 */
		public void more(View view) {
			// Opening the panel hides the keyboard first, so the panel and the keyboard are not
			// open together.
			if (btnContainer.getVisibility() == View.VISIBLE) {
				btnContainer.setVisibility(View.GONE);
			} else {
				hideKeyboard();
				btnContainer.setVisibility(View.VISIBLE);
			}

		}
	 
		/**
		 * MD5 names of the current batch's images, in order. JunCardPhone fills it, and the list
		 * is sent as the image list once all uploads succeed.
		 */
		private List<String> photoList = new ArrayList<String>();
		private class NewMessageBroadcastReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only messages from the SUIFANGZIXUN sender are consumed here; others continue to
				// lower-priority receivers.
				String username = intent.getStringExtra("from");
				if(username.equals(MsgSystemFromEnum.SUIFANGZIXUN.getIndex())){
				// 拦截该广播，不再向后传递
				abortBroadcast();
				updateChatRecorder();
				// Lets onResume decide whether to scroll to the new rows.
				haveNewRecorder=true;
				}			
			}
		}
		String thumb="_thumb.jpg";
		String oragin="_origin.jpg";
		/**
		 * Decodes the image scaled to the screen width, rotates it by its stored degree, and makes
		 * a thumbnail whose short side is 90 px. For example, 1200x800 gives 800/90 = 8 and a
		 * 150x90 thumbnail. Square images, or those with a short side of 90 or less, keep the full
		 * bitmap as the thumbnail.
		 */
		void JunCardPhone(int cid,String pathString){
			Bitmap bps=ImageUtils.decodeSampledBitmapFromResource(pathString, Config.APP_SCREN_WIDTH);
			// A bitmap that fails to decode adds nothing to photoList.
			if(bps!=null){
				int y2=ImageUtils.readPictureDegree(pathString);
				if(y2>0)
					bps= ImageUtils.RotateBitmap(y2, bps);
				Bitmap SmallBtmap=null;
				if(bps.getWidth()>bps.getHeight()&&bps.getHeight()>90){
					SmallBtmap= ThumbnailUtils.extractThumbnail(bps, bps.getWidth()/(bps.getHeight()/90), 90);
					SmallBtmap=ImageUtils.getScaleBitmap(SmallBtmap);
				}else if (bps.getHeight()>bps.getWidth()&&bps.getWidth()>90) {
					SmallBtmap= ThumbnailUtils.extractThumbnail(bps, 90,bps.getHeight()/(bps.getWidth()/90));
				SmallBtmap=ImageUtils.getScaleBitmap(SmallBtmap);}else{
					SmallBtmap=bps;
				}
				 // Both images are written to fixed temp paths that each call overwrites, then
				 // copied under the user's folder and named by the MD5 of the saved original, so
				 // the same image yields the same name.
				 String tempOrgPath=Config.APP_TEMP_DIR+File.separator+"temp"+oragin;
				 String tempThumbPath=Config.APP_TEMP_DIR+File.separator+"temp"+thumb;
				 ImageUtils.saveBitmap(bps, tempOrgPath);
				ImageUtils.saveBitmap(SmallBtmap, tempThumbPath);
				 String orgmd5= MD5.md5sum(tempOrgPath);
				 FileUtils.copyFile(tempOrgPath, Config.APP_DIR+Config.APP_USERID+File.separator+orgmd5+oragin);
				 FileUtils.copyFile(tempThumbPath, Config.APP_DIR+Config.APP_USERID+File.separator+orgmd5+thumb);
				 photoList.add(orgmd5);
				 SmallBtmap.recycle();
				 bps.recycle();
				 }
			}
		/**
		 * Counters for one upload batch, shared by every callback: uploads started, uploads
		 * succeeded, and failures in total.
		 */
		int UPLOADFILECOUNT;
		int SUCCESSFILECOUNT;
		int ERROTCOUNT;
		/**
		 * Uploads the original and the thumbnail of each image whose original exists, two uploads
		 * per image. For example, 3 images give UPLOADFILECOUNT 6, and the message is posted after
		 * the sixth success. The des text goes in the description field.
		 */
		void UpdateLoadRelateFile(List<String> files,String des){
			UPLOADFILECOUNT=0;
			SUCCESSFILECOUNT=0;
			ERROTCOUNT=0;
			for(String lt:files){
				 String  fullpath=Config.APP_DIR+Config.APP_USERID+File.separator+lt+oragin;
				if(new File(fullpath).exists()){
				List<NameValuePair> listnames=GetUpNameList("medical_record", fullpath, 0,lt,des);
				UPLOADFILECOUNT++;
				upload(fullpath,listnames);
				String full_thum=Config.APP_DIR+Config.APP_USERID+File.separator+lt+thumb;
				listnames=GetUpNameList("medical_record", full_thum, 1,lt,des);
				UPLOADFILECOUNT++;
				upload(full_thum, listnames);
			}
			}
		
		}
		/**
		 * Form fields sent with each file: the file size read from disk, the MD5 name shared by
		 * original and thumbnail, the upload time in seconds, and is_thumb 0 for the original or 1
		 * for the thumbnail.
		 */
		public List<NameValuePair> GetUpNameList(String ap_path,String filepath,int is_thumb,String md5String,String desption){
			List<NameValuePair> plist2=new ArrayList<NameValuePair>();
			plist2.add(new BasicNameValuePair("user_id", Config.APP_USERID+""));
			plist2.add(new BasicNameValuePair("type","1"));
			plist2.add(new BasicNameValuePair("app_path", ap_path));
			plist2.add(new BasicNameValuePair("suffix","jpg"));
			String filesize= new File(filepath).length()+"";
			plist2.add(new BasicNameValuePair("size", filesize));
			String uptime=System.currentTimeMillis()/1000+"";
			plist2.add(new BasicNameValuePair("md5", md5String));
			plist2.add(new BasicNameValuePair("upload_time", uptime));
			plist2.add(new BasicNameValuePair("description", desption));
			plist2.add(new BasicNameValuePair("user_type", "2"));
			plist2.add(new BasicNameValuePair("token", Config.APP_TOKEN));
			plist2.add(new BasicNameValuePair("is_thumb", is_thumb+""));
			return plist2;
		}
		/**
		 * Sends the file as the multipart field uploadedfile to site 3, together with the given
		 * fields.
		 */
		private void upload (final String path,final List<NameValuePair> nlist){
			 RequestParams params = new RequestParams();
			 params.addBodyParameter("uploadedfile", new File(path));
			 params.addBodyParameter(nlist);
			 HttpUtils http=new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(3), params, false, new RequestCallBack<String >(){
					@Override
					public void onStart() {
						LogUtil.i("stepone", "start");
					}
					
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtil.i("stepone", "onFailure");
						// The failure count is shared by all uploads of one batch, not kept per
						// file. Up to the third failure in total the same file is resent with the
						// same fields. On the fourth, the dialog closes and the message is not
						// sent.
						ERROTCOUNT++;
						if(ERROTCOUNT>3){
						progDialog.dismiss();
						CommonUtils.TostMessage(SfClient_Chat.this, "提交失败 请稍后重试 ");
						}else{
							upload(path, nlist);
						}
					}
					
					@Override
					public void onSuccess(ResponseInfo<String> arg) {
						
						SUCCESSFILECOUNT++;
						LogUtil.i("success", SUCCESSFILECOUNT+","+UPLOADFILECOUNT);
						// Once successes reach the number of uploads started, the image message is
						// posted with relate_file {"image":[md5 names]}; its reply then goes
						// through the handler like a text send.
						if(SUCCESSFILECOUNT>=UPLOADFILECOUNT){
							ChatRecorderBean ChatBean=new ChatRecorderBean();
							 ChatBean.setUser_id(Config.APP_USERID);
							 ChatBean.setToken(Config.APP_TOKEN);
							 ChatBean.setDoctor_id(Config.APP_USERID);
							 ChatBean.setSource_type(1);
							 ChatBean.setName(Config.DOC_PERSON.real_name);
							 ChatBean.setSummary_begin_date(dbPT.getLastTime());
							 ChatBean.setDetail_begin_date(dbPTDetail.getLastTime());
							 if(chatid==0){
								 ChatBean.setPatient_id(patient_id);
								 ChatBean.setFree_care(2);}
							 ChatBean.setChat_id(chatid);
							JSONObject imageObject=new JSONObject();
							imageObject.put("image", photoList);
							ChatBean.setRelate_file(imageObject.toJSONString());
							PostMsg(54, JSON.toJSONString(ChatBean));
						}
					}
				});
		}
		/**
		 * Counts down to the thread's closing time in one-minute ticks, keeping EndTime current
		 * for the banner click and onResume.
		 */
		class BackTimeCount extends CountDownTimer{

			public BackTimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}
			@Override
			public void onFinish() {
				// 倒计时结束，咨询关闭
				bgcontains.setClickable(false);
		        // The icon is hidden and the click disabled, so the banner keeps showing only the
		        // closed text.
		        imgbacktime.setVisibility(View.GONE);
		        EndTime=0;
		        tvbacktime.setText("本次咨询已结束");
			}
			@Override
			public void onTick(long millisUntilFinished) {
				
				 if(imgbacktime.getVisibility()==View.GONE){
					 imgbacktime.setVisibility(View.VISIBLE);
		           }
				//如果计时时间大于3个小时，图片显示绿色
			   EndTime=millisUntilFinished;
		        tvbacktime.setText(getStringTime(EndTime));
		        // At 3 hours (10,800,000 ms) or less, the icon turns red.
		        if(millisUntilFinished<=3*60*60*1000){
				     imgbacktime.setBackgroundResource(R.drawable.sfclient_backtime_red);//红色
		        }else{
		        	imgbacktime.setBackgroundResource(R.drawable.sfclient_backtime_green);//绿色
		        }
			}}
		/**
		 * Gives whole hours above one hour, whole minutes above one minute, and otherwise an empty
		 * string. For example, 5,400,000 ms gives 1 hour and 90,000 ms gives 1 minute.
		 */
		String getStringTime(long timetag){
			if(timetag>60*60*1000){
				return timetag/(60*60*1000)+"小时";
			}else if(timetag>60*1000){
				return timetag/(60*1000)+"分钟";
			}else{
				return "";
			}
		}
}
