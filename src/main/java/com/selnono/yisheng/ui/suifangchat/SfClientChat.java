/*
 * Shows one follow-up chat thread from the local database in a list and lets the doctor send text,
 * pictures, camera shots or a doctor's card to the patient. Outgoing messages and sync requests go
 * through PostMsg on a fresh AppJsonNetComThread, whose reply comes back to the handler; the
 * handler stores the returned rows and appends this chat's rows to listChats. listChats is the one
 * list the adapter, the handler, the push-driven sync in updateChatRecorder and onCreate all add
 * to. Pictures pass through JunCardPhone, which fills photoList, then UpdateLoadRelateFile and
 * upload, which send the message once every file of the batch has succeeded. A BackTimeCount
 * countdown, whose deadline is 48 hours after the first source-type-1 entry, drives the
 * remaining-time panel.
 */
package com.selnono.yisheng.ui.suifangchat;

import android.content.Context;
import android.content.Intent;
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
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.PathUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.MDHxSdkHelper;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.ConsultAdapter;
import com.selnono.yisheng.db.ChatPTAnswer;
import com.selnono.yisheng.db.ChatPTAnswerDetail;
import com.selnono.yisheng.db.DbActionRelateFile;
import com.selnono.yisheng.db.EstimateTable;
import com.selnono.yisheng.domain.ActionRelateFileEntity;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.Estimate;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.enums.ActionRelateEnum;
import com.selnono.yisheng.enums.ChatStatus;
import com.selnono.yisheng.enums.MsgSystemFromEnum;
import com.selnono.yisheng.enums.ServiceEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.pictxt.ChatDocReqBean;
import com.selnono.yisheng.net.bean.pictxt.ChatReadCallBack;
import com.selnono.yisheng.net.bean.pictxt.ChatRecorderBean;
import com.selnono.yisheng.net.bean.pictxt.ChatSyncBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.client.ClientHealthDetail;
import com.selnono.yisheng.ui.client.ClientHealthEdit;
import com.selnono.yisheng.ui.client.fastrequest.FastRequestList;
import com.selnono.yisheng.ui.contact.DocFriendActivity;
import com.selnono.yisheng.ui.imagechoice.ImageViewActivity;
import com.selnono.yisheng.ui.online.referral.ReferralChooseDoc;
import com.selnono.yisheng.ui.online.referral.ReferralMessageEdit;
import com.selnono.yisheng.ui.pictxt.PicTxtRefuseAsk;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.FileUtils;
import com.selnono.yisheng.utils.ImageUtils;
import com.selnono.yisheng.utils.MD5;
import com.selnono.yisheng.utils.MessageUtils;
import com.selnono.yisheng.utils.PreferenceUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.selnono.yisheng.widget.PasteEditText;

import hxlib.controller.HXSDKHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the click listener for the buttons whose ids onClick checks, and as the chat SDK event
 * listener between onResume and onStop.
 */
public class SfClientChat extends BaseActivity implements View.OnClickListener,
		EMEventListener {
	/**
	 * Zero means no chat exists yet. The first accepted send creates it, and the handler's command
	 * 54 branch then copies the new id in.
	 */
	private int chatid;
	private int patient_id;
	/**
	 * Values above 2 hide the input bar and show the summary panel instead. 3, 5 and 6 each get
	 * extra handling in onCreate.
	 */
	private int chatstatus;
	/**
	 * One-shot action taken on resume: 1 opens the picture picker and 2 opens the doctor-friend
	 * picker. It only runs when patient_id is positive, and it is reset to 0 so it runs once.
	 */
	private int EXTAR_ACTION;
	/**
	 * Tested with CommonUtils.ServiceGetSatus for the SUMMARIZE flag. It is updated in memory
	 * after a summary is saved (result 113).
	 */
	private int EXTSATUS;
	private ClientPerson cp;
	private TextView evaluatetxt, sf_chat_evaluatebtn;
	private InputMethodManager manager;
	private ListView sfchatlist;
	private ConsultAdapter adapter;
	private TextView sfchattitle;
	private LinearLayout ChateValuate, bar_bottom;
	TextView btnEnd;
	ChatPTAnswer dbPT;
	LinearLayout linHealth;
	ChatPTAnswerDetail dbPTDetail;
	private PasteEditText mEditTextContent;
	private View buttonSend;
	private Button btnMore;
	private LinearLayout btnContainer;
	DbActionRelateFile dbRelateFile;
	private AppJsonNetComThread netComThread;
	CustomProgressDialog progDialog;
	/**
	 * Scroll position recorded by the list's scroll listener. It stays -1 until the first scroll
	 * callback, and onResume uses it to decide whether to jump to the end.
	 */
	int firstViewItem = -1, viewCount;
	/**
	 * Set when a follow-up push triggers a sync, and consumed by onResume's auto-scroll check.
	 */
	boolean haveNewRecorder = false;
	List<PicAnswerDetail> listChats;

	/**
	 * Created while the activity is constructed, so replies are handled on that thread's looper.
	 * Every reply dismisses the progress dialog first. msg.what is 0 on failure; otherwise it is
	 * compared against the same command numbers passed to PostMsg. The reply text is read from
	 * whichever thread netComThread last held.
	 */
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			String returuString = netComThread.getRetnString();
			if (msg.what == 0) {

				// Failures of command 56, the read receipt sent from onCreate, stay silent. Every
				// other failure shows a network toast.
				if (netComThread.getCmdIndex() != 56) {
					CommonUtils.TostMessage(SfClientChat.this,
							"提交失败 请检查网络连接");
				}

			} else if (msg.what == 54) {
				BaseError error;
				try {
					error = JSON.parseObject(returuString, BaseError.class);
				} catch (JSONException e) {
					CommonUtils.TostMessage(SfClientChat.this,
							"提交数据异常 请检查网络连接");
					return;
				} catch (Exception e) {
					CommonUtils.TostMessage(SfClientChat.this,
							"提交数据异常 请检查网络连接");
					return;
				}
				if (error.getErrcode() != 0) {
					CommonUtils.TostMessage(SfClientChat.this,
							error.getErrmsg());
				} else {

					// The input box is cleared only after the server accepted the message, so a
					// rejected send keeps the typed text.
					mEditTextContent.setText("");
					JSONObject chatJson = JSON.parseObject(error.getResponse());
					List<PicAnswer> paList = null;
					List<PicAnswerDetail> padList = null;
					String summary = chatJson.getString("summary_list");
					String detail = chatJson.getString("detail_list");

					// First message of a new chat: the chat id is taken from the "summary" object.
					// A local notice entry with source type 10 is appended ahead of the synced
					// rows.
					if (chatid == 0) {
						PicAnswer picAnswer = JSON.parseObject(
								chatJson.getString("summary"), PicAnswer.class);
						chatid = picAnswer.getChat_id();
						PicAnswerDetail message = new PicAnswerDetail();
						message.setChat_id(chatid);
						message.setSource_type(10);
						message.setMessage("您向患者询问病情后，该患者在48小时内可以与您免费交流。");
						listChats.add(message);

					}

					// Strings of three characters or fewer, such as an empty array "[]", are
					// treated as no data and are not parsed.
					if (summary != null && summary.length() > 3) {
						paList = JSON
								.parseArray(summary, PicAnswer.class);
					}
					if (detail != null && detail.length() > 3) {
						padList = JSON
								.parseArray(detail, PicAnswerDetail.class);
					}

					if (paList != null && paList.size() > 0) {
						for (PicAnswer pa : paList) {
							dbPT.InsertPTAnswer(pa);
						}
					}
					// Every returned detail row is stored, but only rows of this chat reach the
					// screen. Rows with a relate_file go to ParseRelateFile together with
					// listChats; the others are appended directly.
					if (padList != null && padList.size() > 0) {
						for (PicAnswerDetail pd : padList) {
							dbPTDetail.InsertPTDetail(pd);
							if (pd.getChat_id() == chatid) {
								if (CommonUtils.checkNetString(pd
										.getRelate_file())) {
									dbPTDetail.ParseRelateFile(listChats, pd,
											pd.getRelate_file());
								} else {
									listChats.add(pd);
								}

							}
						}
						adapter.updateItem(listChats);
						// Scrolls to the newest entry after the adapter receives the updated list.
						sfchatlist.setSelection(listChats.size() - 1);

					}

					// Starts the countdown once a doctor reply exists, if none is running and the
					// chat is still open. Example: a first reply at 1,000,000 s gives a deadline
					// of 1,000,000,000 + 172,800,000 = 1,172,800,000 ms, minus the current time.
					if (EndTime <= 0 && chatstatus <= 2) {
						// the free follow-up closes 48 hours after the doctor's first reply
						long suifangCreateTime = getDocFirstReTime() * 1000
								+ 172800000L;
						EndTime = suifangCreateTime - System.currentTimeMillis();
						// Deadlines 10 ms or less away start no timer. Once a countdown runs, the
						// refuse-ask button in the footer is hidden.
						if (EndTime > 10) {
							mc = new BackTimeCount(EndTime, 60 * 1000);
							mc.start();
							bgcontains.setVisibility(View.VISIBLE);
							if (btnRefuse.getVisibility() == View.VISIBLE)
								btnRefuse.setVisibility(View.GONE);
						}
					}

				}
			} else if (msg.what == 58) {
				// Reply to command 58, the sync sent from the evaluate button. Returned rows are
				// stored, and the screen reopens as a new instance, with the chat id from the
				// response when present. CHATSTATUS is not put in this intent, so the new instance
				// reads 0.
				BaseError basedata = JSON.parseObject(
						netComThread.getRetnString(), BaseError.class);

				if (basedata.getErrcode() != 0) {
					CommonUtils.TostMessage(SfClientChat.this,
							basedata.getErrmsg());
				} else {
					Intent intent = new Intent(SfClientChat.this, SfClientChat.class);
					// A response of three characters or fewer skips parsing, but the activity
					// still restarts with the client person only.
					if (basedata.getResponse().length() > 3) {
						JSONObject chatJson = JSON
								.parseObject(basedata.getResponse());

						List<PicAnswer> paList = null;
						List<PicAnswerDetail> padList = null;
						String summary = chatJson.getString("summary_list");
						String detail = chatJson.getString("detail_list");

						if (summary.length() > 3) {
							paList = JSON
									.parseArray(summary, PicAnswer.class);
						}
						if (detail.length() > 3) {
							padList = JSON
									.parseArray(detail, PicAnswerDetail.class);
						}

						if (paList != null && paList.size() > 0) {
							for (PicAnswer pa : paList) {
								dbPT.InsertPTAnswer(pa);
							}
						}
						if (padList != null && padList.size() > 0) {
							for (PicAnswerDetail pd : padList) {
								dbPTDetail.InsertPTDetail(pd);
							}
						}

						if(chatJson.containsKey("chat_id"))
						{
							intent.putExtra("CHATID", chatJson.getIntValue("chat_id"));
						}
					}
					
					
					intent.putExtra("CLIENTPERSON", JSON.toJSONString(cp));
					intent.putExtra("PATID", cp.user_id);
					
					startActivity(intent);
					
					// Finishing here leaves only the freshly started instance on the stack.
					finish();
				}

			}
		}
	};
	long EndTime;
	private BackTimeCount mc;
	private ImageView imgbacktime;
	private TextView tvbacktime;
	private LinearLayout bgcontains;
	private TextView btnRefuse;

	/**
	 * 获得产生的时间
	 * 
	 * @return
	 */
	private long getDocFirstReTime() {
		// Scans in list order and returns the create_time of the first entry with source type 1,
		// the type this screen sends. Callers multiply it by 1000, so it is in seconds. With no
		// such entry it returns 0, which puts the deadline 48 hours after the epoch and makes
		// EndTime negative, so no countdown starts.
		if (listChats != null && listChats.size() > 0) {
			for (PicAnswerDetail pd : listChats) {
				if (pd.getSource_type() == 1) {
					return pd.getCreate_time();
				}
			}
		}

		return 0;
	}

	/**
	 * Same scan for source type 2. It returns 0 when no such entry exists, and is used only for
	 * the closed-chat label in onCreate.
	 */
	private long getPatFirstReTime() {
		if (listChats != null && listChats.size() > 0) {
			for (PicAnswerDetail pd : listChats) {
				if (pd.getSource_type() == 2) {
					return pd.getCreate_time();
				}
			}
		}

		return 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sf_chatlist);

		this.manager = ((InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE));
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Without extras the screen closes and none of the views or fields below are set up.
		if (bundle == null) {
			finish();
		} else {
			chatid = bundle.getInt("CHATID", 0);
			chatstatus = bundle.getInt("CHATSTATUS", 0);
			patient_id = bundle.getInt("PATID", 0);
			EXTAR_ACTION = bundle.getInt("EXTAR_ACTION", 0);
			EXTSATUS = bundle.getInt("EXTSTATUS", 0);
			String clientperson = bundle.getString("CLIENTPERSON");
			progDialog = new CustomProgressDialog(this);
			dbPT = new ChatPTAnswer(this);
			dbPTDetail = new ChatPTAnswerDetail(this);
			// Marks the chat as read locally before its entries are loaded for display.
			dbPTDetail.updateReadStatus(chatid);
			sfchatlist = (ListView) findViewById(R.id.sf_chat_list);
			listChats = dbPTDetail.getChatPTAnswerEx2(chatid);
			if (listChats.size() > 0) {
				listChats.get(0).setFirstQuestionType();
			}
			// The client person comes from the CLIENTPERSON JSON extra, else from the
			// application's cache for patient_id. An empty ClientPerson is the last fallback, so
			// cp.user_id can be read later.
			if (!CommonUtils.stringIsNullOrEmpty(clientperson)) {
				cp = JSON.parseObject(bundle.getString("CLIENTPERSON"),
						ClientPerson.class);
			} else {
				MDGroups mdinfo = MDApplication.getInstance()
						.getPersonInfo(patient_id, 1);
				if (mdinfo != null && mdinfo.clientPersion != null) {
					cp = mdinfo.clientPersion;
				} else {
					cp = new ClientPerson();
				}
			}

			sfchattitle = (TextView) findViewById(R.id.sf_chatlist_title);

			RelativeLayout footererViewLayout = (RelativeLayout) LayoutInflater
					.from(this).inflate(R.layout.pictxt_ask_chat_footerview,
							null);

			// The footer holds the refuse-ask button. It starts hidden and is shown only by the
			// check further down.
			sfchatlist.addFooterView(footererViewLayout);
			btnRefuse = (TextView) footererViewLayout.findViewById(R.id.btn_refuse_ask);
			btnRefuse.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SfClientChat.this,
							PicTxtRefuseAsk.class);
					intent.putExtra("CHATID", chatid);
					intent.putExtra("SERVICEID", ServiceEnum.SFCAHT.getIndex());
					// Request 112; a RESULT_OK answer closes this screen in onActivityResult.
					startActivityForResult(intent, 112);
				}
			});

			ChateValuate = (LinearLayout) findViewById(R.id.sf_chat_evaluate);

			evaluatetxt = (TextView) findViewById(R.id.sf_chat_evaluatetxt);
			sf_chat_evaluatebtn = (TextView) findViewById(R.id.sf_chat_evaluatebtn);
			mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
			edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
			buttonSend = findViewById(R.id.btn_send);
			btnMore = (Button) findViewById(R.id.btn_more);
			btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
			edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
			edittext_layout.requestFocus();
			bar_bottom = (LinearLayout) findViewById(R.id.bar_bottom);
			linHealth = (LinearLayout) findViewById(R.id.sfclient_health);
			// Closed chat: the bottom input bar is swapped for the summary panel. The label reads
			// "view summary" when the SUMMARIZE flag is set, else "fill in summary" with the
			// health shortcut shown.
			if (chatstatus > 2) {
				bar_bottom.setVisibility(View.GONE);
				ChateValuate.setVisibility(View.VISIBLE);

				if (CommonUtils.ServiceGetSatus(
						ChatStatus.SUMMARIZE.getIndex(), EXTSATUS)) {
					evaluatetxt.setText("查看咨询总结");
					sf_chat_evaluatebtn.setVisibility(View.VISIBLE);
				} else {
					evaluatetxt.setText("填写咨询总结");
					linHealth.setVisibility(View.VISIBLE);
					sf_chat_evaluatebtn.setVisibility(View.GONE);
				}
				// Status 3 appends the stored estimate, if any, as a local entry of source type
				// 11. Its content is the message and its overall score goes into msg_id.
				if (chatstatus == 3) {
					// 显示服务评价
					EstimateTable estimateTable = new EstimateTable(this);
					Estimate estimate = estimateTable
							.getEstimate(chatid, 3);
					if (estimate != null) {
						PicAnswerDetail message = new PicAnswerDetail();
						message.setChat_id(chatid);
						message.setSource_type(11);
						message.setMessage(estimate.getContent());
						message.setMsg_id(estimate.getOverall());
						listChats.add(message);
					}

				} else if (chatstatus == 5 || chatstatus == 6) {

					// Statuses 5 and 6 show fixed refund labels, grey out the label and disable
					// it.
					if (chatstatus == 5) {
						evaluatetxt.setText("退款中");
					} else {
						evaluatetxt.setText("已退款");
					}
					evaluatetxt.setBackgroundColor(getResources().getColor(
							R.color.common_background_color));
					evaluatetxt.setTextColor(getResources().getColor(
							R.color.gray));
					evaluatetxt.setEnabled(false);
					sf_chat_evaluatebtn.setVisibility(View.GONE);
					linHealth.setVisibility(View.GONE);
				} else {
					// Other closed statuses disable the label with a "closed" text when either
					// side has no message in the thread.
					if(getDocFirstReTime() == 0 || getPatFirstReTime() == 0){
						evaluatetxt.setText("已关闭");
						evaluatetxt.setBackgroundColor(getResources().getColor(
								R.color.common_background_color));
						evaluatetxt.setTextColor(getResources().getColor(
								R.color.gray));
						evaluatetxt.setEnabled(false);
						sf_chat_evaluatebtn.setVisibility(View.GONE);
						linHealth.setVisibility(View.GONE);
					}
				}
			}

			// The adapter is given listChats itself, so later additions show after
			// adapter.updateItem or notifyDataSetChanged.
			adapter = new ConsultAdapter(this, listChats, cp);
			sfchatlist.setAdapter(adapter);

			// Restores a draft saved by SaveTemp, keyed by SUIFANG_TEMP_RECORDER and the chat id
			// of the first entry. The stored row is deleted right away, so a draft is restored
			// once.
			if (listChats.size() > 0) {
				dbRelateFile = new DbActionRelateFile(this);
				List<ActionRelateFileEntity> ChatTemp = dbRelateFile
						.getActionRelate(
								ActionRelateEnum.SUIFANG_TEMP_RECORDER
										.getIndex(), listChats.get(0)
										.getChat_id());
				if (ChatTemp != null && ChatTemp.size() > 0) {
					ActionRelateFileEntity tempEntity = ChatTemp.get(0);
					if (!CommonUtils.stringIsNullOrEmpty(tempEntity
							.getRelate_file())) {
						mEditTextContent
								.setText(tempEntity.getRelate_file());
						mEditTextContent.setSelection(tempEntity
								.getRelate_file().length());
					}
					dbRelateFile.deleteActionRelate(tempEntity.getMain_id());
				}
			}
			initClickView();
			// the free follow-up closes 48 hours after the doctor's first reply
			long suifangCreateTime = getDocFirstReTime() * 1000
					+ 172800000L;
			// EndTime is computed even for closed chats, but a timer starts only when chatstatus
			// is 2 or less and more than 10 ms remain.
			EndTime = suifangCreateTime - System.currentTimeMillis();
			bgcontains = (LinearLayout) findViewById(R.id.bg_sfclient_backtime);
			imgbacktime = (ImageView) findViewById(R.id.img_sfclient_backtime);
			tvbacktime = (TextView) findViewById(R.id.tv_sfclient_backtime);
			if (chatstatus > 2 || EndTime <= 10) {
				bgcontains.setVisibility(View.GONE);
			} else {
				mc = new BackTimeCount(EndTime, 60 * 1000);
				mc.start();
			}

			bgcontains.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While time remains, each tap alternates between "time + will close" text
					// with the icon hidden and the bare time with the icon shown. Once EndTime is
					// negative, the running timer is cancelled instead.
					if (EndTime >= 0) {
						if (imgbacktime.getVisibility() == View.VISIBLE) {
							tvbacktime.setText(getStringTime(EndTime)
									+ "后问题将关闭");
							imgbacktime.setVisibility(View.GONE);
						} else {
							tvbacktime.setText(getStringTime(EndTime));
							imgbacktime.setVisibility(View.VISIBLE);
						}
					} else {
						if (mc != null) {
							mc.cancel();
						}
					}
				}
			});

			if (listChats.size() > 0) {
				// The refuse button appears only for an open chat that has entries but no
				// source-type-1 entry yet.
				if (getDocFirstReTime() == 0 && chatstatus <= 2) {
					btnRefuse.setVisibility(View.VISIBLE);
				}
			}

			evaluatetxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With the summary flag set, this opens the read-only detail. Without it, it
					// opens the editor for result 113. Open chats (status 2 or less) ignore the
					// tap.
					if (chatstatus > 2
							&& CommonUtils.ServiceGetSatus(
									ChatStatus.SUMMARIZE.getIndex(), EXTSATUS)) {
						Intent intent = new Intent(SfClientChat.this,
								ClientHealthDetail.class);
						intent.putExtra("CHATID", chatid);
						intent.putExtra("CLIENTID", cp.user_id);
						startActivity(intent);
					} else if (chatstatus > 2) {
						Intent intent = new Intent(SfClientChat.this,
								ClientHealthEdit.class);
						intent.putExtra("CHATID", chatid);
						intent.putExtra("CLIENTID", cp.user_id);
						startActivityForResult(intent, 113);
					}
				}
			});

			linHealth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SfClientChat.this,
							ClientHealthEdit.class);
					intent.putExtra("CHATID", chatid);
					intent.putExtra("CLIENTID", cp.user_id);
					startActivityForResult(intent, 113);
				}
			});

			// Read receipt, command 56, only for an existing chat. No dialog is shown, and its
			// failure toast is suppressed in the handler.
			if (chatid > 0) {
				ChatReadCallBack chatcallback = new ChatReadCallBack();
				chatcallback.setChat_id(chatid);
				chatcallback.setToken(Config.APP_TOKEN);
				chatcallback.setUser_id(Config.APP_USERID);
				PostMsg(56, JSON.toJSONString(chatcallback));
			}
		}

	}

	/**
	 * Must run after onCreate has looked up the views, since every listener here uses those
	 * fields.
	 */
	void initClickView() {

		sfchatlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstViewItem = firstVisibleItem;
				viewCount = visibleItemCount;
			}
		});

		sf_chat_evaluatebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requests rows newer than the last stored summary and detail times. Command 58 is
				// posted only when cp is set.
				ChatDocReqBean chatreq = new ChatDocReqBean();
				chatreq.setUser_id(Config.APP_USERID);
				chatreq.setToken(Config.APP_TOKEN);
				chatreq.setSummary_begin_date(dbPT.getLastTime());
				chatreq.setDetail_begin_date(dbPTDetail.getLastTime());
				if (cp != null) {
					chatreq.setTarget_id(cp.user_id);
					PostMsg(58, JSON.toJSONString(chatreq));
				}

			}
		});

		mEditTextContent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					edittext_layout
							.setBackgroundResource(R.drawable.input_bar_bg_active);
				} else {
					edittext_layout
							.setBackgroundResource(R.drawable.input_bar_bg_normal);
				}

			}
		});
		mEditTextContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				edittext_layout
						.setBackgroundResource(R.drawable.input_bar_bg_active);
				btnContainer.setVisibility(View.GONE);
			}
		});
		mEditTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Non-empty text shows the send button. Empty text shows the more button instead,
				// so only one is visible.
				if (!TextUtils.isEmpty(s)) {
					btnMore.setVisibility(View.GONE);
					buttonSend.setVisibility(View.VISIBLE);
				} else {
					btnMore.setVisibility(View.VISIBLE);
					buttonSend.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		sfchatlist.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				btnContainer.setVisibility(View.GONE);
				// Returning false leaves the touch to the list, so scrolling still works after the
				// keyboard and panel are hidden.
				return false;
			}
		});

	}

	@Override
	protected void onResume() {
		// Registers for new-message events; onStop unregisters. If onStop cancelled a timer while
		// the panel was visible, the timer is rebuilt from the first source-type-1 time.
		super.onResume();
		MDHxSdkHelper sdkHelper = (MDHxSdkHelper) HXSDKHelper
				.getInstance();
		sdkHelper.pushActivity(SfClientChat.this);
		EMChatManager.getInstance().registerEventListener(this,
				new EMNotifierEvent.Event[] { EMNotifierEvent.Event.EventNewMessage });
		if (mc == null && EndTime > 0
				&& bgcontains.getVisibility() == View.VISIBLE) {
			// the free follow-up closes 48 hours after the doctor's first reply
			EndTime = getDocFirstReTime() * 1000 + 172800000L
					- System.currentTimeMillis();
			mc = new BackTimeCount(EndTime, 60 * 1000);
			mc.start();
		}
		// At the top of the list, resume jumps to the end. Otherwise, after new rows arrived, it
		// jumps only when the last visible row is close to the end. Example: 20 entries, first
		// visible 10 and 6 visible leave 4 remaining, and 4 is at most 6/2+1 = 4, so it jumps.
		if (firstViewItem == 0) {
			sfchatlist.setSelection(listChats.size() - 1);
		} else if (haveNewRecorder && viewCount > 0) {
			haveNewRecorder = false;
			int scount = listChats.size();
			if (viewCount + firstViewItem < scount) {
				if (scount - (viewCount + firstViewItem) <= ((viewCount / 2) + 1)) {
					sfchatlist.setSelection(listChats.size() - 1);
				}
			}
		}

		if (patient_id > 0 && EXTAR_ACTION > 0) {
			if (EXTAR_ACTION == 1) {
				EXTAR_ACTION = 0;
				selectPicFromLocal();

			} else if (EXTAR_ACTION == 2) {
				EXTAR_ACTION = 0;
				Intent intent = new Intent(SfClientChat.this,
						DocFriendActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("ACTION", 1);
				intent.putExtras(bundle);
				startActivityForResult(intent, 12);
			}
		}

	}

	/**
	 * Toggles the more-actions panel; same path as more.
	 */
	public void editClick(View view) {
		more(btnContainer);

	}

	@Override
	public void onClick(View view) {

		int id = view.getId();
		// Empty text only shows a toast. The last stored times let the server return rows newer
		// than them, which the handler's command 54 branch stores. A new chat also carries
		// patient_id and free_care 2.
		if (id == R.id.btn_send) {
			String s = mEditTextContent.getText().toString();
			if (CommonUtils.stringIsNullOrEmpty(s)) {
				CommonUtils.TostMessage(SfClientChat.this, "回复不能为空");
			} else {
				ChatRecorderBean ChatBean = new ChatRecorderBean();
				ChatBean.setUser_id(Config.APP_USERID);
				ChatBean.setToken(Config.APP_TOKEN);
				ChatBean.setDoctor_id(Config.APP_USERID);
				ChatBean.setSource_type(1);
				ChatBean.setName(Config.DOC_PERSON.real_name);
				ChatBean.setMessage(s);
				ChatBean.setSummary_begin_date(dbPT.getLastTime());
				ChatBean.setDetail_begin_date(dbPTDetail.getLastTime());
				ChatBean.setChat_id(chatid);
				if (chatid == 0) {
					ChatBean.setPatient_id(patient_id);
					ChatBean.setFree_care(2);
				}
				PostMsg(54, JSON.toJSONString(ChatBean));
				progDialog.show();
			}
		} else if (id == R.id.btn_picture) {
			selectPicFromLocal();
		} else if (id == R.id.btn_take_picture) {
			selectPicFromCamera();
		} else if (id == R.id.btn_business_card) {
			// 医生朋友选择
			Intent intent = new Intent(SfClientChat.this,
					DocFriendActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("ACTION", 1);
			intent.putExtras(bundle);
			startActivityForResult(intent, 12);
		} else if (id == R.id.btn_referral) {// 转诊
			Intent intent = new Intent(SfClientChat.this, ReferralChooseDoc.class);
			startActivityForResult(intent, 15);
		} else if (id == R.id.btn_fast_request) {
			Intent intent = new Intent(SfClientChat.this, FastRequestList.class);
			startActivityForResult(intent, 16);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open actions panel. Only a second press saves the draft and leaves.
		if (btnContainer.getVisibility() == View.VISIBLE) {
			btnContainer.setVisibility(View.GONE);
		} else {
			SaveTemp();
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Mirrors onResume. The timer is cancelled and nulled so onResume can rebuild it with a
		// fresh deadline.
		MDHxSdkHelper sdkHelper = (MDHxSdkHelper) HXSDKHelper
				.getInstance();
		sdkHelper.popActivity(SfClientChat.this);
		EMChatManager.getInstance().unregisterEventListener(this);
		if (mc != null) {
			mc.cancel();
			mc = null;
		}
	}

	/**
	 * Stores non-empty input as a draft keyed by chatid under SUIFANG_TEMP_RECORDER, which
	 * onCreate restores and deletes.
	 */
	void SaveTemp() {
		String detailsstr = mEditTextContent.getText().toString();
		if (!CommonUtils.stringIsNullOrEmpty(detailsstr)) {
			if (dbRelateFile == null) {
				dbRelateFile = new DbActionRelateFile(this);
			}
			ActionRelateFileEntity actionEntity = new ActionRelateFileEntity();
			actionEntity
					.setAction_id(ActionRelateEnum.SUIFANG_TEMP_RECORDER
							.getIndex());
			actionEntity.setAction_mainid(chatid);
			actionEntity.setUser_id(Config.APP_USERID);
			actionEntity.setRelate_file(detailsstr);
			dbRelateFile.InsertRetl(actionEntity);
		}

	}

	/**
	 * 发送信息
	 * 
	 * @param cmdx
	 * @param jsonString
	 */
	private void PostMsg(int cmdx, String jsonString) {
		// Without a network, it shows a toast and dismisses any dialog the caller opened.
		// Otherwise each call starts a new thread and replaces netComThread, which the handler
		// reads the reply from.
		if (!CommonUtils.isNetWorkConnected(this)) {
			CommonUtils.TostMessage(this, "网络不可用，请检查网络连接");
			if (progDialog != null) {
				progDialog.dismiss();
			}
		} else {
			netComThread = new AppJsonNetComThread(handler);
			netComThread.setCmdIndex(cmdx);
			netComThread.SetJsonStr(jsonString);
			netComThread.start();
		}
	}

	/**
	 * Pulls rows newer than the last stored times from command 53's URL, outside the handler path.
	 * On success, summaries and details are stored. Rows of this chat are marked read, added to
	 * listChats and shown.
	 */
	void updateChatRecorder() {
		long lastmsg = dbPT.getLastTime();
		long last_detail = dbPTDetail.getLastTime();
		ChatSyncBean request = new ChatSyncBean();
		request.setSummary_begin_date(lastmsg);
		request.setDetail_begin_date(last_detail);
		request.setUser_id(Config.APP_USERID);
		request.setToken(Config.APP_TOKEN);
		RequestParams params = new RequestParams();

		try {
			params.setBodyEntity(new StringEntity(CommonUtils
					.getEscString(JSON.toJSONString(request))));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(53),
				params, true, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						// The response is unescaped with getEscDecString, matching the
						// getEscString used on the request body.
						BaseError error = JSON.parseObject(
								CommonUtils.getEscDecString(arg0.result),
								BaseError.class);

						if (error.getErrcode() != 0) {
							CommonUtils.TostMessage(SfClientChat.this,
									error.getErrmsg());
						} else if (error.getResponse().length() >= 3) {
							JSONObject chatJson = JSON.parseObject(error
									.getResponse());

							List<PicAnswer> paList = null;
							List<PicAnswerDetail> padList = null;
							String summary = chatJson.getString("summary_list");
							String detail = chatJson.getString("detail_list");

							if (summary.length() > 3) {
								paList = JSON.parseArray(summary,
										PicAnswer.class);
							}
							if (detail.length() > 3) {
								padList = JSON.parseArray(detail,
										PicAnswerDetail.class);
							}

							if (paList != null && paList.size() > 0) {
								for (PicAnswer pa : paList) {
									dbPT.InsertPTAnswer(pa);
								}
							}
							int delmsgsize = 0;
							if (padList != null && padList.size() > 0) {
								for (PicAnswerDetail pd : padList) {
									if (pd.getChat_id() == chatid) {
										pd.setDoc_read_status(1);
										if (CommonUtils.checkNetString(pd.getRelate_file())) {
											dbPTDetail.ParseRelateFile(listChats,pd,pd.getRelate_file());
										} else {
											listChats.add(pd);
										}
										delmsgsize++;
									}

									dbPTDetail.InsertPTDetail(pd);
									adapter.notifyDataSetChanged();
								}
							}

							// The stored consult count drops by one per sync batch, not per row.
							// Three rows for this chat still lower it by 1.
							if (delmsgsize > 0) {
								int consultsize = PreferenceUtils.getInstance(
										SfClientChat.this).getConsultSize();
								PreferenceUtils.getInstance(SfClientChat.this)
										.setConsultSize(consultsize - 1);
							}
						}
					}
				});
	}

	/**
	 * 选择图片
	 */
	public void selectPicFromLocal() {
		// Request 11; the picker returns its paths in the SELIMAGES list.
		Intent intent = new Intent(SfClientChat.this, ImageViewActivity.class);
		startActivityForResult(intent, 11);
	}

	File cameraFile;

	/**
	 * 拍照
	 */
	public void selectPicFromCamera() {
		if (!CommonUtils.isExitsSdcard()) {
			CommonUtils.TostMessage(this, "SD卡不存在，不能拍照");
			return;
		}
		// The file name is the user name plus the current millisecond time. The camera writes the
		// full image to this file through EXTRA_OUTPUT, and result 14 checks that it exists.
		cameraFile = new File(PathUtil.getInstance().getImagePath(),
				MDApplication.getInstance().getUserName()
						+ System.currentTimeMillis() + ".jpg");
		cameraFile.getParentFile().mkdirs();
		startActivityForResult(
				new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(
						MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
				14);
	}

	/**
	 * MD5 names of the images processed for the current batch. It is cleared per batch and read by
	 * upload's success callback to build relate_file.
	 */
	private List<String> photoList;
	String thumb = "_thumb.jpg";
	String oragin = "_origin.jpg";
	/**
	 * Per-batch counters reset by UpdateLoadRelateFile and updated by upload's callbacks.
	 */
	int SUCCESSFILECOUNT;
	int ERROTCOUNT;
	int UPLOADFILECOUNT;
	private int card_uid;
	private String card_username, card_logo;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK, including cancels, are ignored for every request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == 11) {
				if (data != null) {
					if (photoList == null) {
						photoList = new ArrayList<String>();

					} else {
						photoList.clear();
					}
					ArrayList<String> imagelist = data
							.getStringArrayListExtra("SELIMAGES");

					if (imagelist != null && imagelist.size() > 0) {

						progDialog.show();
						for (String ss : imagelist) {
							// Each path goes through JunCardPhone. Images it cannot decode add
							// nothing to photoList. If none succeeded, the dialog closes and
							// UpdateLoadRelateFile has nothing to upload.
							JunCardPhone(1, ss);
						}
						if (photoList.isEmpty()) {
							progDialog.dismiss();
						}
						UpdateLoadRelateFile(photoList, "chat_record");
						return;
					}
				}

			} else if (requestCode == 12) {// 发送名片
				// The chosen doctor is kept in card_ fields until the confirmation dialog (request
				// 13) answers, then request 13 sends it.
				card_username = data.getStringExtra("UNAME");
				card_uid = data.getIntExtra("UID", 0);
				card_logo = data.getStringExtra("ULOGO");
				if (card_uid > 0) {
					Intent intent = new Intent(SfClientChat.this,
							AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", true);
					intent.putExtra("msg", "是否向患者发送该医生的名片?");
					startActivityForResult(intent, 13);
				}

			} else if (requestCode == 13) {
				ChatRecorderBean ChatBean = new ChatRecorderBean();
				ChatBean.setUser_id(Config.APP_USERID);
				ChatBean.setToken(Config.APP_TOKEN);
				ChatBean.setDoctor_id(Config.APP_USERID);
				ChatBean.setSource_type(1);
				ChatBean.setName(Config.DOC_PERSON.real_name);
				ChatBean.setMessage("推荐您咨询这个医生");
				ChatBean.setSummary_begin_date(dbPT.getLastTime());
				ChatBean.setDetail_begin_date(dbPTDetail.getLastTime());
				ChatBean.setChat_id(chatid);
				if (chatid == 0) {
					ChatBean.setPatient_id(patient_id);
					ChatBean.setFree_care(2);
				}
				// relate_file becomes {"name_card":{"user_id":…,"real_name":…,"logo":…}} with the
				// doctor chosen under request 12.
				JSONObject simplePer = new JSONObject();
				simplePer.put("user_id", card_uid);
				simplePer.put("real_name", card_username);
				simplePer.put("logo", card_logo);
				JSONObject namecardObject = new JSONObject();
				namecardObject.put("name_card", simplePer);
				ChatBean.setRelate_file(namecardObject.toJSONString());
				PostMsg(54, JSON.toJSONString(ChatBean));
				progDialog.show();

			} else if (requestCode == 14) {
				if (cameraFile != null && cameraFile.exists()) {
					if (photoList == null) {
						photoList = new ArrayList<String>();

					} else {
						photoList.clear();
					}
					progDialog.show();
					JunCardPhone(1, cameraFile.getAbsolutePath());
					if (photoList.isEmpty()) {
						progDialog.dismiss();
					}
					UpdateLoadRelateFile(photoList, "chat_record");
					return;
				}
			} else if (requestCode == 15) {// 转诊选择
				// Passes the chosen doctor and this patient's user id to the referral editor;
				// REFERRAL is forwarded only when non-empty.
				Intent intent = new Intent(SfClientChat.this, ReferralMessageEdit.class);
				intent.putExtra("DOCID", data.getIntExtra("DOCID", 0));
				intent.putExtra("DOCNAME", data.getStringExtra("DOCNAME"));
				intent.putExtra("PID", cp.user_id);
				intent.putExtra("ACTIONTYPE", 1);
				if (!CommonUtils
						.stringIsNullOrEmpty(data.getStringExtra("REFERRAL"))) {
					intent.putExtra("REFERRAL", data.getStringExtra("REFERRAL"));
				}
				startActivity(intent);
			} else if (requestCode == 16) {
				String fastrequest = data.getStringExtra("FASTTXT");
				if (!CommonUtils.stringIsNullOrEmpty(fastrequest)) {
					mEditTextContent.setText(fastrequest);
					mEditTextContent.setSelection(fastrequest.length());
				}

			} else if (requestCode == 112) {// 拒绝此次提问
				finish();
			} else if (requestCode == 113) {

				// After a saved summary, the panel switches to view mode and the SUMMARIZE flag is
				// set in EXTSATUS, so later label taps open the detail screen.
				evaluatetxt.setText("查看咨询总结");
				sf_chat_evaluatebtn.setVisibility(View.VISIBLE);
				linHealth.setVisibility(View.GONE);
				EXTSATUS = CommonUtils.ServiceSetStaus(
						ChatStatus.SUMMARIZE.getIndex(), EXTSATUS, true);

			}
		}

	}

	/**
	 * 隐藏软键盘
	 */
	private void hideKeyboard() {
		// Does nothing when no view has focus.
		if ((this.getWindow().getAttributes().softInputMode != 2)
				&& (getCurrentFocus() != null))
			this.manager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 2);
	}

	private RelativeLayout edittext_layout;

	/**
	 * 点击更多
	 * 
	 * @param view
	 */
	public void more(View view) {
		if (btnContainer.getVisibility() == View.VISIBLE) {
			btnContainer.setVisibility(View.GONE);
		} else {
			hideKeyboard();
			btnContainer.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Decodes the image sampled to screen width and rotates it by the degree ImageUtils reads from
	 * the file. It makes a thumbnail with a 90 px short side, and saves original and thumbnail
	 * under the original's MD5, which is added to photoList.
	 */
	void JunCardPhone(int cid, String pathString) {
		Bitmap bps = ImageUtils.decodeSampledBitmapFromResource(pathString,
				Config.APP_SCREN_WIDTH);

		if (bps != null) {

			int y2 = ImageUtils.readPictureDegree(pathString);
			if (y2 > 0) {
				bps = ImageUtils.RotateBitmap(y2, bps);
			}
			Bitmap SmallBtmap = null;
			if (bps.getWidth() > bps.getHeight()
					&& bps.getHeight() > 90) {
				// Integer division keeps the aspect ratio roughly. For 1600x1200, 1200/90 = 13 and
				// 1600/13 = 123, so the thumbnail is 123x90; for 400x100 the divisor is 1, giving
				// 400x90.
				SmallBtmap = ThumbnailUtils.extractThumbnail(bps,
						bps.getWidth() / (bps.getHeight() / 90), 90);
			    SmallBtmap = ImageUtils.getScaleBitmap(SmallBtmap);
			} else if (bps.getHeight() > bps.getWidth()
					&& bps.getWidth() > 90) {
				SmallBtmap = ThumbnailUtils
						.extractThumbnail(bps, 90, bps.getHeight()
								/ (bps.getWidth() / 90));
			    SmallBtmap = ImageUtils.getScaleBitmap(SmallBtmap);
			}else
			{
				// Square images and those whose short side is 90 px or less use the decoded bitmap
				// itself as the thumbnail.
				SmallBtmap = bps;
			}
			// Fixed temp paths are overwritten by every call, so images must be processed one at a
			// time before being copied out.
			String tempOrgPath = Config.APP_TEMP_DIR + File.separator + "temp"
					+ oragin;
			String tempThumbPath = Config.APP_TEMP_DIR + File.separator + "temp"
					+ thumb;

			ImageUtils.saveBitmap(bps, tempOrgPath);
			ImageUtils.saveBitmap(SmallBtmap, tempThumbPath);

			String orgmd5 = MD5.md5sum(tempOrgPath);

			// Copies land in the per-user directory as <md5>_origin.jpg and <md5>_thumb.jpg, the
			// names UpdateLoadRelateFile rebuilds from photoList.
			FileUtils.copyFile(
					tempOrgPath,
					Config.APP_DIR + Config.APP_USERID + File.separator
							+ orgmd5 + oragin);

			FileUtils.copyFile(
					tempThumbPath,
					Config.APP_DIR + Config.APP_USERID + File.separator
							+ orgmd5 + thumb);

			photoList.add(orgmd5);

			SmallBtmap.recycle();

			bps.recycle();
		}

	}

	/**
	 * Counters are reset before each batch. Each name whose original file exists gets two uploads,
	 * original and thumbnail, so three images mean UPLOADFILECOUNT 6. UPLOADFILECOUNT rises before
	 * each upload starts.
	 */
	void UpdateLoadRelateFile(List<String> files, String des) {
		SUCCESSFILECOUNT = 0;
		ERROTCOUNT = 0;
		UPLOADFILECOUNT = 0;
		for (String lt : files) {
			String fullpath = Config.APP_DIR + Config.APP_USERID
					+ File.separator + lt + oragin;
			if (new File(fullpath).exists()) {
				List<NameValuePair> listnames = GetUpNameList("medical_record",
						fullpath, 0, lt, des);
				UPLOADFILECOUNT++;
				upload(fullpath, listnames);

				String full_thum = Config.APP_DIR + Config.APP_USERID
						+ File.separator + lt + thumb;
				listnames = GetUpNameList("medical_record", full_thum, 1, lt,
						des);
				UPLOADFILECOUNT++;
				upload(full_thum, listnames);

			}

		}

	}

	/**
	 * Builds the form fields sent with each file: is_thumb is 0 or 1, size is the byte length at
	 * call time and upload_time is in seconds.
	 */
	public List<NameValuePair> GetUpNameList(String ap_path, String filepath,
			int is_thumb, String md5String, String desption) {
		List<NameValuePair> plist2 = new ArrayList<NameValuePair>();
		plist2.add(new BasicNameValuePair("user_id", Config.APP_USERID + ""));
		plist2.add(new BasicNameValuePair("type", "1"));
		plist2.add(new BasicNameValuePair("app_path", ap_path));
		plist2.add(new BasicNameValuePair("suffix", "jpg"));
		String filesize = new File(filepath).length() + "";
		plist2.add(new BasicNameValuePair("size", filesize));
		String uptime = System.currentTimeMillis() / 1000 + "";
		plist2.add(new BasicNameValuePair("md5", md5String));
		plist2.add(new BasicNameValuePair("upload_time", uptime));
		plist2.add(new BasicNameValuePair("description", desption));
		plist2.add(new BasicNameValuePair("user_type", "2"));
		plist2.add(new BasicNameValuePair("token", Config.APP_TOKEN));
		plist2.add(new BasicNameValuePair("is_thumb", is_thumb + ""));
		return plist2;
	}

	private void upload(final String path, final List<NameValuePair> nlist) {
		RequestParams params = new RequestParams();
		// The file goes in the multipart field "uploadedfile", followed by the fields from
		// GetUpNameList, posted to command 3's URL.
		params.addBodyParameter("uploadedfile", new File(path));
		params.addBodyParameter(nlist);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(3),
				params, false, new RequestCallBack<String>() {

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
						ERROTCOUNT++;
						// ERROTCOUNT is shared by every upload of the batch. Each failure
						// retries the same file until the fourth failure in the batch, after which
						// the dialog closes and retries stop.
						if (ERROTCOUNT > 3) {
							progDialog.dismiss();
							CommonUtils.TostMessage(SfClientChat.this, "提交失败 请稍后重试 ");
						} else {
							upload(path, nlist);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Once successes reach the number of uploads started, one chat message is
						// sent with relate_file {"image":[md5 names]} through command 54; the
						// handler then closes the dialog.
						SUCCESSFILECOUNT++;
						LogUtil.i("success", SUCCESSFILECOUNT + ","
								+ UPLOADFILECOUNT);
						if (SUCCESSFILECOUNT >= UPLOADFILECOUNT) {
							ChatRecorderBean ChatBean = new ChatRecorderBean();
							ChatBean.setUser_id(Config.APP_USERID);
							ChatBean.setToken(Config.APP_TOKEN);
							ChatBean.setDoctor_id(Config.APP_USERID);
							ChatBean.setSource_type(1);
							ChatBean.setName(Config.DOC_PERSON.real_name);
							ChatBean.setSummary_begin_date(dbPT.getLastTime());
							ChatBean.setDetail_begin_date(dbPTDetail
									.getLastTime());
							ChatBean.setChat_id(chatid);
							if (chatid == 0) {
								ChatBean.setPatient_id(patient_id);
								ChatBean.setFree_care(2);
							}
							JSONObject imageObject = new JSONObject();
							imageObject.put("image", photoList);

							ChatBean.setRelate_file(imageObject
									.toJSONString());
							PostMsg(54, JSON.toJSONString(ChatBean));
						}
					}

				});
	}

	/**
	 * Rounds down to whole hours above one hour, else whole minutes above one minute. 5,400,000 ms
	 * gives 1 hour and exactly 3,600,000 ms gives 60 minutes. One minute or less gives an empty
	 * string.
	 */
	String getStringTime(long timetag) {
		if (timetag > (60 * 60 * 1000)) {
			return (timetag / (60 * 60 * 1000)) + "小时";
		} else if (timetag > (60 * 1000)) {
			return (timetag / (60 * 1000)) + "分钟";
		} else {
			return "";
		}
	}

	/**
	 * Callers build it with a one-minute interval, so the shown time updates once a minute.
	 */
	class BackTimeCount extends CountDownTimer {
		public BackTimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// Taps on the panel stop, and EndTime 0 keeps onResume from restarting the timer.
			bgcontains.setClickable(false);
			imgbacktime.setVisibility(View.GONE);
			EndTime = 0;
			tvbacktime.setText("本次咨询已结束");
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			if (imgbacktime.getVisibility() == View.GONE) {
				imgbacktime.setVisibility(View.VISIBLE);
			}

			EndTime = millisUntilFinished;

			tvbacktime.setText(getStringTime(EndTime));
			// Three hours or less left turns the icon red; more shows it green.
			if (millisUntilFinished <= (3 * 60 * 60 * 1000)) {
				imgbacktime
						.setBackgroundResource(R.drawable.sfclient_backtime_red);
			} else {
				imgbacktime
						.setBackgroundResource(R.drawable.sfclient_backtime_green);
			}

		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage: // 普通消息
		{
			EMMessage message = (EMMessage) event.getData();

			// 提示新消息
			if (message.getChatType() != EMMessage.ChatType.GroupChat
					&& message.getChatType() != EMMessage.ChatType.ChatRoom) {
				if (message.getFrom().equals(
						MsgSystemFromEnum.SUIFANGZIXUN.getIndex())) {
					updateChatRecorder();
					haveNewRecorder = true;
					HXSDKHelper.getInstance().getNotifier()
							.viberateAndPlayTone(message);
					break;
				} else {
					HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
					MessageUtils.getUnReadPointMessage(message.getFrom());
				}

			}
		}

		default:
			break;
		}
	}

}
