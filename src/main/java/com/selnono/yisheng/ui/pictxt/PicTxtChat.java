/*
 * Shows one picture-and-text consultation thread, lets the doctor end it, open its reply screen,
 * or send another doctor's name card, and keeps the thread in step with the server. onCreate reads
 * the chat id and status from the intent extras, loads rows from the local DocPTAnswerDeatil store
 * into the list adapter, and posts a read receipt through AppJsonNetComThread. The shared handler
 * applies command 46 replies by writing the returned summary and detail rows to the database and
 * appending this chat's rows to the list. While registered, a broadcast receiver starts
 * updateChatRecorder, an HTTP sync that merges newer rows the same way and raises haveNewRecorder
 * so the next onResume can scroll to the bottom. Child screens report back through
 * onActivityResult, keyed by request codes 11, 12, 13, 101 and 113.
 */
package com.selnono.yisheng.ui.pictxt;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.ConsultAdapter;
import com.selnono.yisheng.db.DbActionRelateFile;
import com.selnono.yisheng.db.DocPTAnswer;
import com.selnono.yisheng.db.DocPTAnswerDeatil;
import com.selnono.yisheng.domain.ClientPerson;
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
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class PicTxtChat extends BaseActivity {
	private PopupWindow pwMyPopWindow;
	/**
	 * Number of rows visible at the last onScroll callback; onResume uses it with firstViewItem to
	 * decide whether to jump to the newest row.
	 */
	int viewCount;
	/**
	 * Multiplies the popup height in iniPopupWindow; with 1 the popup is one padded item tall.
	 */
	private int NUM_OF_VISIBLE_LIST_ROWS = 1;

	/**
	 * Stays -1 until the list reports a scroll position, so the first branch in onResume is not
	 * taken before that.
	 */
	int firstViewItem = -1;
	private TextView btnMore;
	private ConsultAdapter adapter;
	/**
	 * Backs the adapter; the handler and the sync callback append to it in place and then notify
	 * the adapter, while request 101 swaps in a fresh list through adapter.updateItem.
	 */
	List<PicAnswerDetail> listChats;
	private ClientPerson cp;
	private TextView picchatTitle;
	private ListView picchatlist;
	List<Map<String, String>> moreList;
	DocPTAnswer dbPT;
	CustomProgressDialog progDialog;
	private AppJsonNetComThread netComThread;
	private int chatid;
	/**
	 * A value above 1 is treated as an ended consultation, and 3 as ended and evaluated; 0 is the
	 * default when the extra is absent.
	 */
	private int chatstatus;
	private LinearLayout ChatIng;
	private LinearLayout ChateValuate;
	private TextView evaluatetxt;
	private TextView pic_txt_chat_evaluatebtn;
	TextView btnEnd;
	ChatRecorderBean ChatBean;

	// 对方推荐医生变量
	private String card_username;
	/**
	 * card_username, card_uid and card_logo are filled by the request 12 result and read only
	 * after request 13 confirms sending.
	 */
	private int card_uid;
	private String card_logo;
	DocPTAnswerDeatil dbPTDetail;
	private LinearLayout btnChat;
	private TextView pcdraft;
	/**
	 * Null whenever no receiver is registered; onResume and onStop use this to keep exactly one
	 * registration.
	 */
	private NewMessageBroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pictxt_ask_chat);
		Bundle bundle = this.getIntent().getExtras();
		// Without extras there is no chat id, so the screen closes and nothing else is set up.
		if (bundle == null) {
			finish();
		} else {
			chatid = bundle.getInt("CHATID");
			chatstatus = bundle.getInt("CHATSTATUS", 0);
			progDialog = new CustomProgressDialog(this);

			// 获取本地数据库 摒弃读取网络数据
			dbPT = new DocPTAnswer(this);

			dbPTDetail = new DocPTAnswerDeatil(this);
			// Marks this chat's stored rows as read before they are loaded, so the list starts
			// from the updated state.
			dbPTDetail.updateReadStatus(chatid);

			picchatlist = (ListView) findViewById(R.id.pictxt_ask_chat_list);
			cp = JSON.parseObject(bundle.getString("CLIENTPERSON"),
					ClientPerson.class);
			// Later code reads listChats.get(0), so the local store is expected to hold at least
			// one row for this chat.
			listChats = dbPTDetail.getChatPTAnswerEx(chatid);

			picchatTitle = (TextView) findViewById(R.id.pic_ask_chat_titile);
			picchatTitle.setText(cp.real_name);

			adapter = new ConsultAdapter(this, listChats, cp);
			picchatlist.setAdapter(adapter);

			btnEnd = (TextView) findViewById(R.id.pictxt_ask_end);
			btnMore = (TextView) findViewById(R.id.pictxt_chat_request_more);
			ChatIng = (LinearLayout) findViewById(R.id.pictxt_chat_ing);
			btnChat = (LinearLayout) findViewById(R.id.pictxt_chat_request);
			pcdraft = (TextView) findViewById(R.id.pic_txt_chat_draft);

			ChateValuate = (LinearLayout) findViewById(R.id.pic_txt_chat_evaluate);
			evaluatetxt = (TextView) findViewById(R.id.pic_txt_chat_evaluatetxt);
			pic_txt_chat_evaluatebtn = (TextView) findViewById(R.id.pic_txt_chat_evaluatebtn);

			// 待结束的图文 需要显示结束界面和隐藏
			if (chatstatus > 1) {
				btnEnd.setVisibility(View.GONE);
				pcdraft.setVisibility(View.GONE);
				ChatIng.setVisibility(View.GONE);
				ChateValuate.setVisibility(View.VISIBLE);
				if (chatstatus == 3) {
					evaluatetxt.setText("本次咨询已结束（已评价）");
					pic_txt_chat_evaluatebtn.setVisibility(View.VISIBLE);
				} else {
					evaluatetxt.setText("本次咨询已结束（待评价）");
					pic_txt_chat_evaluatebtn.setVisibility(View.GONE);
				}
			}
			// The listener only records position and visible count; it triggers no scrolling
			// itself.
			picchatlist.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					PicTxtChat.this.firstViewItem = firstVisibleItem;
					PicTxtChat.this.viewCount = visibleItemCount;
				}
			});

			pic_txt_chat_evaluatebtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PicTxtChat.this,
							PicTxteValuate.class);
					intent.putExtra("CHATID", chatid);
					PicTxtChat.this.startActivity(intent);

				}
			});

			// The draft marker is shown when a temporary chat-recorder file exists for the chat id
			// of the first row.
			DbActionRelateFile dbRelateFile = new DbActionRelateFile(this);
			boolean isHave = dbRelateFile.haveTempRelateFile(
					ActionRelateEnum.CHAT_TEMP_RECORDER.getIndex(),
					this.listChats.get(0).getChat_id());
			if (isHave) {
				this.pcdraft.setVisibility(View.VISIBLE);
			} else {
				this.pcdraft.setVisibility(View.GONE);
			}

			btnChat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 已结束的图文 不能点

					if (chatstatus <= 1) {
						// 跳转到 咨询问诊 详情界面
						Intent intent = new Intent(PicTxtChat.this,
								PictxtAskDetails.class);
						intent.putExtra("ACTIONTYPE", 4);
						intent.putExtra("CHATID", listChats.get(0).getChat_id());
						// On RESULT_OK, request 101 reloads the list and the draft marker from the
						// database.
						startActivityForResult(intent, 101);
					}

				}
			});
			btnEnd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PicTxtChat.this,
							PicTxtChatEnd.class);
					intent.putExtra("CHATID", chatid);
					// On RESULT_OK, request 11 closes this screen.
					startActivityForResult(intent, 11);
				}
			});

			// The popup must exist before the btnMore listener below can toggle it.
			iniPopupWindow();
			btnMore.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (pwMyPopWindow.isShowing()) {
						pwMyPopWindow.dismiss();
					} else {
						pwMyPopWindow.showAsDropDown(btnMore);
					}
				}
			});

			// Read receipt sent as command 48; the handler only acts on 0 and 46, so its reply
			// just dismisses the progress dialog.
			ChatReadCallBack chatcallback = new ChatReadCallBack();
			chatcallback.setChat_id(chatid);
			chatcallback.setToken(Config.APP_TOKEN);
			chatcallback.setUser_id(Config.APP_USERID);
			PostMsg(48, JSON.toJSONString(chatcallback));
		}
	}

	/**
	 * Returns the create time of the first row with source type 1, or 0 if the list is null, holds
	 * fewer than two rows, or has no such row. For example, rows [type 0 at 100, type 1 at 250]
	 * give 250, but a single type 1 row gives 0.
	 */
	private long getDocFirstReTime() {
		if (listChats == null || listChats.size() <= 1)
			return 0;
		for (PicAnswerDetail pd : listChats) {
			if (pd.getSource_type() == 1)
				return pd.getCreate_time();
		}
		return 0;
	}

	/**
	 * Set by the receiver after a sync is started; onResume consumes it once a visible row count
	 * is known.
	 */
	boolean haveNewRecorder = false;

	@Override
	protected void onResume() {
		super.onResume();
		// 注册接收聊天消息
		if (receiver == null) {
		receiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
				.getNewMessageBroadcastAction());
		// The priority lets this receiver run before lower-priority ones, so abortBroadcast in
		// onReceive can stop the ordered broadcast from reaching them.
		intentFilter.setPriority(5);
		registerReceiver(receiver, intentFilter);
		}

		// At the top of the list, resuming jumps straight to the newest row.
		if (this.firstViewItem == 0) {
			this.picchatlist.setSelection(listChats.size() - 1);
		} else if (haveNewRecorder) {
			// The flag is cleared once viewCount is known, even if no scroll follows. The list
			// scrolls only if the rows below the visible window number no more than half the
			// window plus one. With 20 rows, first 10 and 6 visible: 16 < 20 and 4 ≤ 4, so it
			// scrolls; with first 5, 9 rows remain below, so it stays.
			if (viewCount > 0) {
				haveNewRecorder = false;
				int scount = listChats.size();
				if ((viewCount + firstViewItem) < scount
						&& (scount - (viewCount + firstViewItem)) <= viewCount / 2 + 1) {
					this.picchatlist.setSelection(listChats.size() - 1);
				}
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the registration in onResume. A new receiver is created on the next resume
		// only when none is registered, so the field is cleared here.
		this.unregisterReceiver(receiver);
		receiver = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Canceled child screens are ignored for every request code.
		if (resultCode == RESULT_OK) {
			// 11 本次咨询结束 finish();
			if (requestCode == 11) {
				finish();
			} else if (requestCode == 12) { // 选择名片答复
				card_username = data.getStringExtra("UNAME");
				card_uid = data.getIntExtra("UID", 0);
				card_logo = data.getStringExtra("ULOGO");
				// Only a picked doctor with a positive id leads to the confirmation dialog, whose
				// result arrives as request 13.
				if (this.card_uid > 0) {
					Intent intent = new Intent(this, AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", true);
					intent.putExtra("msg", "是否向患者发送该医生的名片?");
					startActivityForResult(intent, 13);
				}
			} else if (requestCode == 13) { // 确定是否发送当前选择的医生答复

				// Builds the card message from the current doctor as source type 1. The begin
				// dates come from the newest local times, so the command 46 reply can carry newer
				// summary and detail rows that the handler then stores. relate_file holds
				// {"name_card":{user_id, real_name, logo}}.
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

				JSONObject simplePer = new JSONObject();
				simplePer.put("user_id", this.card_uid);
				simplePer.put("real_name", this.card_username);
				simplePer.put("logo", this.card_logo);

				JSONObject namecardObject = new JSONObject();
				namecardObject.put("name_card", simplePer);
				ChatBean.setRelate_file(namecardObject.toJSONString());
				PostMsg(46, JSON.toJSONString(ChatBean));

			} else if (requestCode == 101) {
				// Reloads from the database rather than patching, because the detail screen may
				// have written new rows or drafts.
				listChats = dbPTDetail.getChatPTAnswerEx(chatid);
				adapter.updateItem(listChats);

				// 重新查询一下是否有草稿
				DbActionRelateFile dbRelateFile = new DbActionRelateFile(this);
				boolean isHave = dbRelateFile.haveTempRelateFile(
						ActionRelateEnum.CHAT_TEMP_RECORDER.getIndex(),
						this.listChats.get(0).getChat_id());
				if (isHave) {
					this.pcdraft.setVisibility(View.VISIBLE);
				} else {
					this.pcdraft.setVisibility(View.GONE);
				}
			} else if (requestCode == 113) {
				finish();
			}
		}

	}

	/*
	 * 网络访问部分
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			String returuString = netComThread.getRetnString();
			if (msg.what == 0) {
				CommonUtils.TostMessage(PicTxtChat.this, "提交失败 请检查网络连接");
			} else if (msg.what == 46) {
				BaseError error = JSON.parseObject(returuString, BaseError.class);
				if (error.getErrcode() != 0) {
					CommonUtils.TostMessage(PicTxtChat.this, error.getErrmsg());
				} else {
					JSONObject chatJson = JSON.parseObject(error.getResponse());
					List<PicAnswer> paList = null;
					List<PicAnswerDetail> padList = null;
					String summary = chatJson.getString("summary_list");
					String detail = chatJson.getString("detail_list");

					// Strings of three characters or fewer, such as "[]", are treated as empty and
					// not parsed.
					if (summary != null && summary.length() > 3) {
						paList = JSON.parseArray(summary, PicAnswer.class);
					}
					if (detail != null && detail.length() > 3) {
						padList = JSON.parseArray(detail, PicAnswerDetail.class);
					}
					if (paList != null && paList.size() > 0) {
						for (PicAnswer pa : paList) {
							dbPT.InsertPTAnswer(pa);
						}
					}

					if (padList != null && padList.size() > 0) {
						for (PicAnswerDetail pd : padList) {
							dbPTDetail.InsertPTDetail(pd);
							// Every returned detail row is stored, but only rows of this chat join
							// the visible list.
							if (pd.getChat_id() == chatid) {
								listChats.add(pd);
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	};

	private void PostMsg(int cmdx, String jsonString) {
		// Without a connection only a toast is shown and no request is made.
		if (!CommonUtils.isNetWorkConnected(this)) {
			CommonUtils.TostMessage(this, "网络不可用，请检查网络连接");
		} else {
			// 启动一个thread访问网络
			netComThread = new AppJsonNetComThread(handler);
			// Each call replaces netComThread, so overlapping requests all read the result of the
			// last thread started.
			netComThread.setCmdIndex(cmdx);
			netComThread.SetJsonStr(jsonString);
			netComThread.start();
		}
	}

	// 更新聊天信息
	/**
	 * 检查网络中是否有新的聊天回复消息 并写入本地数据库
	 */
	void updateChatRecorder() {
		// The sync starts from the newest stored summary and detail times, so the server is asked
		// only for later rows.
		long lastmsg = dbPT.getLastTime();
		long last_detail = dbPTDetail.getLastTime();
		ChatSyncBean request = new ChatSyncBean();
		request.setSummary_begin_date(lastmsg);
		request.setDetail_begin_date(last_detail);

		request.setUser_id(Config.APP_USERID);
		request.setToken(Config.APP_TOKEN);
		RequestParams params = new RequestParams();

		try {
			// The body is escaped with getEscString and the reply decoded with getEscDecString; an
			// encoding failure is only printed and the request is still sent.
			params.setBodyEntity(new StringEntity(CommonUtils
					.getEscString(JSON.toJSONString(request))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppJsonCmdTransfer.getWebSite(45),
				params, true, new RequestCallBack<String>() {
					// Failures are silent; nothing is stored and the list is unchanged.
					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						BaseError error = JSON.parseObject(
								CommonUtils.getEscDecString(arg0.result),
								BaseError.class);
						if (error.getErrcode() != 0) {
							CommonUtils.TostMessage(PicTxtChat.this,
									error.getErrmsg());
						} else {
							// Replies shorter than three characters are skipped before JSON
							// parsing.
							if (error.getResponse().length() >= 3) {
								JSONObject chatJson = JSON.parseObject(error
										.getResponse());
								List<PicAnswer> paList = null;
								List<PicAnswerDetail> padList = null;
								String summary = chatJson
										.getString("summary_list");
								String detail = chatJson
										.getString("detail_list");

								if (summary != null && summary.length() > 3)
									paList = JSON.parseArray(summary,
											PicAnswer.class);
								if (detail != null && detail.length() > 3)
									padList = JSON.parseArray(detail,
											PicAnswerDetail.class);

								if (paList != null && paList.size() > 0) {
									for (PicAnswer pa : paList) {
										dbPT.InsertPTAnswer(pa);
									}
								}
								if (padList != null && padList.size() > 0) {
									for (PicAnswerDetail pd : padList) {
										dbPTDetail.InsertPTDetail(pd);
										if (pd.getChat_id() == chatid) {
											// Rows whose relate file passes checkNetString go
											// through ParseRelateFile, which receives listChats;
											// other rows are appended directly. The adapter is
											// notified after each stored row.
											if (CommonUtils
													.checkNetString(pd
															.getRelate_file())) {
												dbPTDetail.ParseRelateFile(
														listChats, pd,
														pd.getRelate_file());
											} else {
												listChats.add(pd);
											}
										}
										adapter.notifyDataSetChanged();
									}
								}
							}

						}
					}

				});
	}

	/**
	 * Builds a one-item popup whose item opens DocFriendActivity with ACTION 1 as request 12 and
	 * then closes the popup. Its size comes from the measured text: a 40-pixel-high item gives (40
	 * + 20) × 1 = 60 pixels. It is focusable and outside-touchable with a background drawable, so
	 * touches outside it can dismiss it.
	 */
	private void iniPopupWindow() {
		LayoutInflater lm = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		View layout = lm.inflate(R.layout.pictxt_detail_popupwindow, null);
		TextView txtPopup = (TextView) layout.findViewById(R.id.list_item_poptxt);
		// 创建popupWindow实例
		pwMyPopWindow = new PopupWindow(layout);
		pwMyPopWindow.setFocusable(true);
		txtPopup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PicTxtChat.this,
						DocFriendActivity.class);
				Bundle bundleOne = new Bundle();
				bundleOne.putInt("ACTION", 1);
				intent.putExtras(bundleOne);
				PicTxtChat.this.startActivityForResult(intent, 12);

				pwMyPopWindow.dismiss();
			}
		});
		txtPopup.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int paopheight = txtPopup.getMeasuredHeight();
		int paopwidth = txtPopup.getMeasuredWidth();
		pwMyPopWindow.setWidth(paopwidth);
		pwMyPopWindow.setHeight((paopheight + 20) * NUM_OF_VISIBLE_LIST_ROWS);
		
        pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.flowlayout));
		pwMyPopWindow.setOutsideTouchable(true);
	}

	/**
	 * Sets a list's height to the sum of every item's measured height plus one divider between
	 * each pair. For example, 3 items of 50 with a 2-pixel divider give 150 + 2 × 2 = 154.
	 */
	private void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		int count = listAdapter.getCount();
		for (int i = 0, len = count; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + listView.getDividerHeight()
				* Math.max(0, listAdapter.getCount() - 1);
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Handles only messages whose "from" equals the SUIFANGZIXUN index. It aborts the broadcast so
	 * lower-priority receivers skip it, starts a server sync, and flags that new rows may arrive
	 * for onResume.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 发消息的人的username(userid)
			String username = intent.getStringExtra("from");
			if (username.equals(MsgSystemFromEnum.SUIFANGZIXUN.getIndex())) {
				abortBroadcast();
				// 更新聊天信息
				updateChatRecorder();
				haveNewRecorder = true;
			}

		}
	}
}
