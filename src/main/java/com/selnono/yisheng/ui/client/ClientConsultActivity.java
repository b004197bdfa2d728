/*
 * Shows one patient's follow-up conversation for the logged-in doctor and lets the doctor send
 * text, images, a doctor's name card or a quick-reply text. Messages come from two local tables,
 * conversation summaries (dbSfPT) and message details (dbSfDetail), and are collected into
 * listChats; listPostion tracks how many summaries have been loaded, and each pull-down prepends
 * the next older conversation. Every server call goes through PostMsg, which starts a network
 * thread whose reply reaches handler; the handler stores replies in the tables and appends rows
 * that belong to the current chatid. onResume builds the adapter only once and starts a sync. The
 * new-message listener is registered in onResume and removed in onPause, so new-message events
 * arrive only while the screen is in front.
 */
package com.selnono.yisheng.ui.client;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.PathUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.MDHxSdkHelper;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.ConsultAdapter;
import com.selnono.yisheng.db.ChatPTAnswer;
import com.selnono.yisheng.db.ChatPTAnswerDetail;
import com.selnono.yisheng.db.EstimateTable;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.Estimate;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.enums.MsgSystemFromEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.pictxt.ChatRecorderBean;
import com.selnono.yisheng.net.bean.pictxt.ChatSyncBean;
import com.selnono.yisheng.net.bean.pictxt.SfChatSyncBean;
import com.selnono.yisheng.task.LoadConsultTask;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.BaseImageUpload;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.client.fastrequest.FastRequestList;
import com.selnono.yisheng.ui.contact.DocFriendActivity;
import com.selnono.yisheng.ui.imagechoice.ImageViewActivity;
import com.selnono.yisheng.ui.online.referral.ReferralChooseDoc;
import com.selnono.yisheng.ui.online.referral.ReferralMessageEdit;
import com.selnono.yisheng.ui.patconsult.OnConsultListener;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.MessageUtils;
import com.selnono.yisheng.utils.TaskUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.selnono.yisheng.widget.PasteEditText;

import hxlib.controller.HXSDKHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

//[顾问团]随访咨询
public class ClientConsultActivity extends BaseActivity implements OnClickListener, EMEventListener {
    // 主视图区
    PullToRefreshListView pullListView;
    private ListView listView;// 明细
    private Button btnAdd; // 加好友
    private ProgressBar progressbar; // 刷新进度
    private PasteEditText mEditTextContent; // 输入框
    private View buttonSend; // 发送按钮
    private Button btnMore; // 更多按钮
    private RelativeLayout edittext_layout; // 输入框层
    private LinearLayout btnContainer; // 附加按钮层
    private ConsultAdapter adapter;// 适配器

    // 是否为活动实例，如果是则可以更新
    public static ClientConsultActivity activityInstance = null;
    /**
     * Set in setUpView to "pat_" followed by clientid; onResume uses it to look up the contact
     * record.
     */
    private String toChatUsername; // 对方环信帐号
    /**
     * Read from the "ID" intent extra; sent as the patient id in outgoing messages and used to
     * filter the summary list.
     */
    private int clientid; // 对方ID
    /**
     * Stays null when the contact record is missing or its status is 2; initView reads real_name
     * from it for the title.
     */
    private ClientPerson clientperson;// 患者信息
    private MDGroups mdinfo;// 联系人信息

    // 业务数据管理
    private int listPostion = 0;// 加载的位置
    /**
     * Summaries for this patient from dbSfPT.getUserSimpleList; index 0 is loaded first and
     * listPostion indexes the most recently loaded one.
     */
    private List<PicAnswer> listSimple = new ArrayList<PicAnswer>();
    /**
     * Rows shown by the adapter. initChat inserts older conversations at the front, while
     * updateItem and the send handler append new rows at the end, so the list stays oldest-first.
     */
    private List<PicAnswerDetail> listChats = new ArrayList<PicAnswerDetail>();// 包括会话详情
    ChatPTAnswer dbSfPT;
    ChatPTAnswerDetail dbSfDetail;
    EstimateTable estimateTable;
    /**
     * Conversation that outgoing messages are attached to. It stays 0 until a summary with chat
     * status at most 1 is found, either in the local table or in a server reply.
     */
    int chatid = 0;// 当前最近会话

    CustomProgressDialog progDialog;
    /**
     * A new thread is created on each PostMsg call; its reply reaches handler with the thread as
     * msg.obj.
     */
    AppJsonNetComThread netComThread;
    /**
     * Its success callback turns the returned file reference into a chat message and sends it.
     */
    BaseImageUpload imageUpload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pat_consult_chat);
        Bundle mybundle = getIntent().getExtras();
        // getExtras is used without a null check, so the activity must be started with the "ID"
        // extra.
        clientid = mybundle.getInt("ID");

        // 联系人信息
        mdinfo = MDApplication.getInstance().getPersonInfo(clientid, 1);
        if (mdinfo != null && mdinfo.status != 2) {
            clientperson = mdinfo.clientPersion;
        }

        // initView must run before setUpView, because setUpView attaches listeners to the views
        // that initView looks up.
        initView();
        setUpView();
    }

    /**
     * 初始化组件
     */
    protected void initView() {
        pullListView = (PullToRefreshListView) findViewById(R.id.patconsult_chat_list);
        btnAdd = (Button) findViewById(R.id.chat_addtye);
        progressbar = (ProgressBar) findViewById(R.id.pat_cousult_chat_progressbar);
        mEditTextContent = (PasteEditText) findViewById(R.id.et_sendmessage);
        edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
        buttonSend = findViewById(R.id.btn_send);
        btnMore = (Button) findViewById(R.id.btn_more);
        btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
        // The input bar starts with its unfocused background; the focus listener added in
        // setUpView switches it.
        edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);

        TextView title = (TextView) findViewById(R.id.chat_client_name);
        title.setText(clientperson.real_name);

        findViewById(R.id.btn_picture).setOnClickListener(this);
        findViewById(R.id.btn_take_picture).setOnClickListener(this);
        findViewById(R.id.btn_business_card).setOnClickListener(this);
        findViewById(R.id.btn_referral).setOnClickListener(this);
        findViewById(R.id.btn_fast_request).setOnClickListener(this);
        btnMore.setOnClickListener(this);
        mEditTextContent.setOnClickListener(this);
        buttonSend.setOnClickListener(this);


        // 下拉刷新监听
        pullListView.setMode(Mode.PULL_FROM_START);
        listView = pullListView.getRefreshableView();
        // Returning false lets the list still process the touch, so scrolling works while the
        // keyboard and the extra button panel close.
        listView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 点击listview，键盘消失，三个按钮消失
                hideKeyboard();
                btnContainer.setVisibility(View.GONE);
                return false;
            }
        });
        pullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 向上加载
                LoadMoreData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        // 图片上传
        imageUpload = new BaseImageUpload("image");
        imageUpload.setOnLoadImageListen = new BaseImageUpload.OnLoadImage() {

            @Override
            public void onUpImageSuccess(String relatefile) {
                // Dismisses the dialog that was shown when the upload started.
                progDialog.dismiss();
                // 图片上传返回，合成json发送
                ChatRecorderBean ChatBean = new ChatRecorderBean();
                ChatBean.setUser_id(Config.APP_USERID);
                ChatBean.setToken(Config.APP_TOKEN);
                ChatBean.setDoctor_id(Config.APP_USERID);
                ChatBean.setSource_type(1);
                ChatBean.setName(Config.DOC_PERSON.real_name);
                // The last stored summary and detail times go with the message, so the reply can
                // carry newer rows; the 81 branch of handler merges them through updateItem.
                ChatBean.setSummary_begin_date(dbSfPT.getLastTime());
                ChatBean.setDetail_begin_date(dbSfDetail.getLastTime());
                // chatid can still be 0 here; when the reply carries a summary, the 81 branch
                // switches chatid to that summary's conversation.
                ChatBean.setChat_id(chatid);
                ChatBean.setPatient_id(clientid);
                ChatBean.setFree_care(2);
                ChatBean.setRelate_file(relatefile);
                // Command 81 with the dialog shown; the reply is handled by the 81 branch of
                // handler.
                PostMsg(81, JSON.toJSONString(ChatBean), true);
            }

            @Override
            public void onUpImageError() {
                progDialog.dismiss();
            }
        };
    }

    // 患者信息
    public void ClientInfo(View view) {
        // Opens the patient preview for the same clientid with ActionType 1.
        Intent intent = new Intent(this, ClientPerviewActivity.class);
        intent.putExtra("ID", clientid);
        intent.putExtra("ActionType", 1);
        startActivity(intent);
    }

    /**
     * 初始化
     */
    private void setUpView() {
        // Static reference to the live instance; onDestroy resets it to null.
        activityInstance = this;
        Bundle mybundle = getIntent().getExtras();
        clientid = mybundle.getInt("ID");
        // Combines the fixed "pat_" prefix with the id, e.g. id 42 gives "pat_42".
        toChatUsername = "pat_" + clientid;

        // 判断输入框状态
        mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the bar turns active and the list scrolls to the newest row, so that
                // row stays visible above the keyboard.
                if (hasFocus) {
                    edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
                    ListViewToBottom();
                } else {
                    edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_normal);
                }

            }
        });
        // Replaces the activity, which initView set as this view's click listener, with this
        // handler that also closes the button panel.
        mEditTextContent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edittext_layout.setBackgroundResource(R.drawable.input_bar_bg_active);
                btnContainer.setVisibility(View.GONE);
                ListViewToBottom();
            }
        });

        // 监听文字框
        mEditTextContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Exactly one of the two buttons is visible: the send button while there is text,
                // the more button while the field is empty.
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

        // The table helpers are created here. onResume, which runs after onCreate, needs them to
        // load summaries and details.
        dbSfPT = new ChatPTAnswer(this);
        dbSfDetail = new ChatPTAnswerDetail(this);
        estimateTable = new EstimateTable(this);
    }

    /**
     * 下拉事件
     */
    void LoadMoreData() {
        // The completion message is posted first, so the pull indicator resets even when no older
        // conversation is left; it runs on the handler after this method returns.
        handler.sendEmptyMessage(11103); // 关闭刷新
        // Stops at the last summary. For example, with 3 summaries, positions 1 and 2 are loaded
        // by two pulls and a third pull adds nothing.
        if (listPostion < listSimple.size() - 1) {
            listPostion++;

            // initChat prepends that conversation's rows to listChats and returns how many were
            // added.
            final int msglen = initChat(listSimple.get(listPostion).getChat_id(),
                    listSimple.get(listPostion).getChat_status());
            if (msglen > 0) {
                // 刷新
                adapter.notifyDataSetChanged();
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Selects the last of the prepended rows. For example, 5 new rows select
                        // index 4, and the previously first row moves to index 5 just below it.
                        listView.setSelection(msglen - 1);
                    }
                });
            }
        }
    }

    /**
     * 消息滚动到底部
     */
    void ListViewToBottom() {
        // The delay gives the list time to lay out the keyboard change or the new rows before it
        // jumps to the last index.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(listChats.size() - 1);
            }
        }, 100);
    }

    public void ChatRequestFocus() {
        // Focuses the input field and asks the input method to show the keyboard for it.
        mEditTextContent.requestFocus();
        InputMethodManager inputManager =
                (InputMethodManager) mEditTextContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mEditTextContent, 0);
    }

    /**
     * 最下方按钮层按钮点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send: // 发送文本
                String s = mEditTextContent.getText().toString();
                // Empty input shows a toast and sends nothing.
                if (CommonUtils.stringIsNullOrEmpty(s)) {
                    CommonUtils.TostMessage(this, "\u56de\u590d\u4e0d\u80fd\u4e3a\u7a7a");
                    return;
                }
                // 合成json发送
                ChatRecorderBean ChatBean = new ChatRecorderBean();
                ChatBean.setUser_id(Config.APP_USERID);
                ChatBean.setToken(Config.APP_TOKEN);
                ChatBean.setDoctor_id(Config.APP_USERID);
                ChatBean.setSource_type(1);
                ChatBean.setName(Config.DOC_PERSON.real_name);
                ChatBean.setMessage(s);
                // These times let the server return anything newer than the local tables; the
                // reply is merged by updateItem.
                ChatBean.setSummary_begin_date(dbSfPT.getLastTime());
                ChatBean.setDetail_begin_date(dbSfDetail.getLastTime());
                ChatBean.setChat_id(chatid);
                ChatBean.setPatient_id(clientid);
                ChatBean.setFree_care(2);
                PostMsg(81, JSON.toJSONString(ChatBean), true);
                break;
            case R.id.btn_picture: // 选择图片
                selectPicFromLocal();
                break;
            case R.id.btn_take_picture: // 拍照
                selectPicFromCamera();
                break;
            case R.id.btn_business_card: // 发送名片
                Intent intent = new Intent(this, DocFriendActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("ACTION", 1);
                intent.putExtras(bundle);
                // Request code 12 returns to the name-card branch of onActivityResult; ACTION 1 is
                // passed to the friend list.
                startActivityForResult(intent, 12);
                break;
            case R.id.btn_referral: // 转介推荐
                Intent intent2 = new Intent(this, ReferralChooseDoc.class);
                // Request code 15 returns to the referral branch, which opens the referral message
                // editor.
                startActivityForResult(intent2, 15);
                break;
            case R.id.et_sendmessage: // 输入框
                if (btnContainer.getVisibility() == View.VISIBLE) {
                    btnContainer.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_more:
                more(v);
                break;
            case R.id.btn_fast_request: // 快捷咨询
                Intent intent5 = new Intent(this, FastRequestList.class);
                // Request code 16 returns the chosen quick text to the input field.
                startActivityForResult(intent5, 16);
                break;
            default:
                break;
        }

    }

    /**
     * 点击文字输入框上方的更多键显示或隐藏下面区域
     *
     * @param view
     */
    public void more(View view) {
        // Toggles the button panel. The keyboard is hidden before the panel is shown, so the two
        // never show at the same time.
        if (btnContainer.getVisibility() == View.VISIBLE) {
            btnContainer.setVisibility(View.GONE);
        } else {
            hideKeyboard();
            btnContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        // Nothing happens when the window's soft input state is already hidden or when no view has
        // focus, because the window token comes from the focused view.
        if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (this.getCurrentFocus() != null) {
                // The input method manager is fetched on first use and reused after that.
                if (manager == null)
                    manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private InputMethodManager manager;

    @Override
    public void onResume() {
        super.onResume();
        // 综合数据
        MDGroups mdperson = CommonUtils.GetPersonFromHuanxinID(toChatUsername);
        // Applies only to type_id 1 records. A nonzero status shows the add button with a prompt,
        // and status 0 hides it.
        if (mdperson != null && mdperson.type_id == 1) {
            if (mdperson.status != 0) {
                btnAdd.setVisibility(View.VISIBLE);
                btnAdd.setText("\u5bf9\u65b9\u4e0d\u5728\u60a8\u968f\u8bbf\u5217\u8868\uff0c\u8bf7\u91cd\u65b0\u6dfb\u52a0");
            } else {
                btnAdd.setVisibility(View.GONE);
                if (!CommonUtils.stringIsNullOrEmpty(mdperson.usertag)) {
                    String usertag = mdperson.usertag;
                } else {
                    String real_name = mdperson.clientPersion.real_name;
                }
            }
        }
        // adapter is null only on the first resume. Later resumes skip this reload and rely on
        // handler and onEvent to keep the list current.
        if (adapter == null) {
            // 加载第一条数据
            listSimple = dbSfPT.getUserSimpleList(clientid);
            if (listSimple.size() > 0) {
                // chatid is taken from the newest summary only when that summary's status is at
                // most 1; otherwise it keeps its current value.
                if (listSimple.get(listPostion).getChat_status() <= 1) {
                    chatid = listSimple.get(listPostion).getChat_id();
                }
                // Loads the newest conversation, at position 0, into listChats.
                initChat(listSimple.get(listPostion).getChat_id(),
                        listSimple.get(listPostion).getChat_status());

            }
            // An empty list gets a local hint row with source_type 10, the same type the send
            // handler uses for its hint row.
            if (listChats.size() == 0) {
                // 无消息时插入建立关系提示
                PicAnswerDetail message = new PicAnswerDetail();
                message.setChat_id(chatid);
                message.setSource_type(10);
                message.setMessage("\u60a8\u5df2\u4e0e\u8be5\u60a3\u8005\u5efa\u7acb\u968f\u8bbf\u5173\u7cfb\uff0c\u73b0\u5728\u53ef\u4ee5\u5f00\u59cb\u4ea4\u6d41\u4e86\u3002");
                listChats.add(message);
            }
            // This reads mdperson.clientPersion when the huanxin lookup above returns a person,
            // and otherwise uses the patient loaded in onCreate.
            adapter = new ConsultAdapter(this, listChats,
                    mdperson != null ? mdperson.clientPersion : clientperson);
            listView.setAdapter(adapter);
            if (listChats.size() > 0) {
                // Starts the view at the newest row; the list is never empty here because of the
                // hint row.
                listView.setSelection(listChats.size() - 1);
            }
            // 执行下拉刷新
            onRefresh();
        }

        // 注册当前活动
        MDHxSdkHelper sdkHelper = (MDHxSdkHelper) HXSDKHelper.getInstance();
        // Pushed here and popped in onPause, so the helper sees this activity only while it is
        // resumed.
        sdkHelper.pushActivity(this);

        // Only new-message events are delivered to onEvent.
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{EMNotifierEvent.Event.EventNewMessage});
    }

    @Override
    public void onPause() {
        super.onPause();
        // 注销当前活动
        MDHxSdkHelper sdkHelper = (MDHxSdkHelper) HXSDKHelper.getInstance();
        sdkHelper.popActivity(this);

        EMChatManager.getInstance().unregisterEventListener(this);
    }

    /**
     * 提供轮询加载本地数据下拉与goto用
     *
     * @param chatid
     * @param chat_status
     * @return 加载的消息条数
     */
    int initChat(int chatid, int chat_status) {

        // Reads the stored detail rows of the given conversation.
        List<PicAnswerDetail> templist = dbSfDetail.getChatPTAnswerEx(chatid);
        // 追加评价信息
        if (chat_status == 3) {
            // Created here if needed, so this method also works when setUpView has not created the
            // table helper.
            if (estimateTable == null) {
                estimateTable = new EstimateTable(this);
            }
            Estimate estimate = estimateTable.getEstimate(chatid, 3);
            if (estimate != null) {
                PicAnswerDetail message = new PicAnswerDetail();
                message.setChat_id(chatid);
                message.setSource_type(11);
                message.setMessage(estimate.getContent());
                message.setMsg_id(estimate.getOverall());
                templist.add(message);
            }
        }
        if (templist != null && templist.size() > 0) {
            // Rows go in at index 0, so loading older conversations one after another keeps the
            // list oldest-first. For example, 3 rows added to 4 existing ones take indexes 0 to 2,
            // and the old rows move to 3 to 6.
            listChats.addAll(0, templist);
        }
        return templist.size();
    }

    /**
     * 随访刷新,随访id=-1 检查新消息
     */
    public void onRefresh() {
        // The progress bar is hidden by handler on any reply.
        progressbar.setVisibility(View.VISIBLE);
        SfChatSyncBean request = new SfChatSyncBean();
        // Only the sf_ dates and the rating date carry local last-sync times; the two plain dates
        // are fixed at -1.
        request.setSummary_begin_date(-1L);
        request.setDetail_begin_date(-1L);
        request.setSf_summary_begin_date(dbSfPT.getLastTime());
        request.setSf_detail_begin_date(dbSfDetail.getLastTime());
        request.setEvaluate_begin_date(estimateTable.getLastTime());

        request.setUser_id(Config.APP_USERID);
        request.setToken(Config.APP_TOKEN);
        String strRequest = JSON.toJSONString(request);
        // Command 63 without the dialog; LoadConsultTask parses the reply in the 63 branch.
        PostMsg(63, strRequest, false);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) { // 发送本地图片
                if (data != null) {
                    // SELIMAGES holds the paths the picker returned.
                    ArrayList<String> imagelist = data.getStringArrayListExtra("SELIMAGES");
                    if (imagelist != null && imagelist.size() > 0) {
                        // 处理上传
                        progDialog.show();
                        for (String ss : imagelist) {
                            // Each path goes to JunPhone, then one UpdateLoadRelateFile call with
                            // "chat_record" follows; a positive result shows the dialog that
                            // onUpImageSuccess or onUpImageError dismisses.
                            imageUpload.JunPhone(ss);
                        } // end for
                        int k = imageUpload.UpdateLoadRelateFile("chat_record");
                        if (k > 0) {
                            if (progDialog == null) {
                                progDialog = new CustomProgressDialog(this);
                                progDialog.setCanceledOnTouchOutside(false);
                            }
                            progDialog.show();
                        }
                    }
                }
            } else if (requestCode == 12) { // 点击发送名片
                // The card is kept in fields because confirming it takes another activity round
                // trip; the request 13 branch reads these fields back.
                card_username = data.getStringExtra("UNAME");
                card_uid = data.getIntExtra("UID", 0);
                card_logo = data.getStringExtra("ULOGO");
                // A missing UID extra gives 0, and in that case no confirmation dialog opens.
                if (card_uid > 0) {
                    // 弹出提示
                    Intent intent = new Intent(this, AlertDialog.class);
                    intent.putExtra("cancel", true);
                    intent.putExtra("titleIsCancel", true);
                    intent.putExtra("msg", "\u662f\u5426\u5411\u60a3\u8005\u53d1\u9001\u8be5\u533b\u751f\u7684\u540d\u7247?");
                    startActivityForResult(intent, 13);
                }
            } else if (requestCode == 13) {// 发送名片确认
                // 推送json消息
                ChatRecorderBean ChatBean = new ChatRecorderBean();
                ChatBean.setUser_id(Config.APP_USERID);
                ChatBean.setToken(Config.APP_TOKEN);
                ChatBean.setDoctor_id(Config.APP_USERID);
                ChatBean.setSource_type(1);
                ChatBean.setName(Config.DOC_PERSON.real_name);
                ChatBean.setMessage("\u63a8\u8350\u60a8\u54a8\u8be2\u8fd9\u4e2a\u533b\u751f");
                ChatBean.setSummary_begin_date(dbSfPT.getLastTime());
                ChatBean.setDetail_begin_date(dbSfDetail.getLastTime());
                ChatBean.setChat_id(chatid);
                ChatBean.setPatient_id(clientid);
                ChatBean.setFree_care(2);
                // relate_file分割,仅一条
                JSONObject simplePer = new JSONObject();
                simplePer.put("user_id", card_uid);
                simplePer.put("real_name", card_username);
                simplePer.put("logo", card_logo);
                JSONObject namecardObject = new JSONObject();
                namecardObject.put("name_card", simplePer);
                ChatBean.setRelate_file(namecardObject.toJSONString());
                PostMsg(81, JSON.toJSONString(ChatBean), true);
                progDialog.show();
            } else if (requestCode == 14) { // 拍照
                // cameraFile is set in selectPicFromCamera; the exists check skips the upload when
                // the camera wrote no file there.
                if (cameraFile != null && cameraFile.exists()) {
                    imageUpload.JunPhone(cameraFile.getAbsolutePath());
                    int k = imageUpload.UpdateLoadRelateFile("chat_record"); // 上传用户图像
                    if (k > 0) {
                        if (progDialog == null) {
                            progDialog = new CustomProgressDialog(this);
                            progDialog.setCanceledOnTouchOutside(false);
                        }
                        progDialog.show();
                    }
                }
            } else if (requestCode == 15) {// 转介推荐-》选择医生
                Intent intent = new Intent(this, ReferralMessageEdit.class);
                // DOCID defaults to 0 when the chooser did not return one.
                intent.putExtra("DOCID", data.getIntExtra("DOCID", 0));
                intent.putExtra("DOCNAME", data.getStringExtra("DOCNAME"));
                intent.putExtra("PID", clientid);
                // 判断是否有作答过的会话
                if (!CommonUtils.stringIsNullOrEmpty(data.getStringExtra("REFERRAL"))) {
                    intent.putExtra("REFERRAL", data.getStringExtra("REFERRAL"));
                }
                intent.putExtra("ACTIONTYPE", 1);
                startActivity(intent);
            } else if (requestCode == 16) { // 快捷咨询
                String fastrequest = data.getStringExtra("FASTTXT");
                if (!CommonUtils.stringIsNullOrEmpty(fastrequest)) {
                    // The quick text replaces the input with the cursor at its end; the text
                    // watcher then shows the send button.
                    mEditTextContent.setText(fastrequest);
                    mEditTextContent.setSelection(fastrequest.length());
                }
            }
        }
    }

    /**
     * 返回键处理
     */
    public boolean onKeyBack() {
        // Returns true when it closed the button panel, false when the panel was not showing.
        if (btnContainer != null && btnContainer.getVisibility() == View.VISIBLE) {
            btnContainer.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityInstance = null;

        // Removes pending handler messages, so no reply or scroll message runs after the activity
        // is gone.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }


    /**
     * 后退
     *
     * @param view
     */
    public void back(View view) {
        finish();
    }

    /**
     * 后端调用
     */
    private void PostMsg(int cmdx, String jsonString, boolean showdialog) {
        // The dialog is created on first use; handler dismisses it on every message, so it must
        // exist once any request has been made.
        if (progDialog == null) {
            progDialog = new CustomProgressDialog(this);
            progDialog.setCanceledOnTouchOutside(false);
        }
        // 提交后台处理消息
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdx);
        netComThread.SetJsonStr(jsonString);
        netComThread.start();
        if (showdialog)
            progDialog.show();
    }

    // 后端JSON返回数据处理
    Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(android.os.Message msg) {
            // Every message, including the local 11101 to 11103 ones, first closes the dialog and
            // the progress bar.
            progDialog.dismiss();
            if (progressbar.getVisibility() == View.VISIBLE) {
                progressbar.setVisibility(View.GONE);
            }
            // what 0 stops here with no toast.
            if (msg.what == 0)
                return;
            // Sent by onEvent when the follow-up system account pushes a message.
            if (msg.what == 53) { // 同步最新消息
                BaseError error;
                try {
                    // Replies are read from the thread that sent the message, so each result is
                    // taken from its own request.
                    error = JSON.parseObject(((AppJsonNetComThread) msg.obj).getRetnString(), BaseError.class);
                } catch (JSONException ex) {
                    CommonUtils.TostMessage(ClientConsultActivity.this, "\u66f4\u65b0\u6570\u636e\u5f02\u5e38 \u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
                    return;
                } catch (Exception ex) {
                    CommonUtils.TostMessage(ClientConsultActivity.this, "\u66f4\u65b0\u6570\u636e\u5f02\u5e38 \u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
                    return;
                }
                // A nonzero errcode toasts the server's errmsg. Zero parses the response and
                // merges it through updateItem.
                if (error.getErrcode() != 0) {
                    CommonUtils.TostMessage(ClientConsultActivity.this, error.getErrmsg());
                } else {
                    JSONObject chatJson = JSON.parseObject(error.getResponse());
                    updateItem(chatJson);
                }
            } else if (msg.what == 81) { // 发送数据
                BaseError error;
                try {
                    error = JSON.parseObject(((AppJsonNetComThread) msg.obj).getRetnString(), BaseError.class);
                } catch (JSONException ex) {
                    CommonUtils.TostMessage(ClientConsultActivity.this, "\u63d0\u4ea4\u6570\u636e\u5f02\u5e38 \u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
                    return;
                } catch (Exception ex) {
                    CommonUtils.TostMessage(ClientConsultActivity.this, "\u63d0\u4ea4\u6570\u636e\u5f02\u5e38 \u8bf7\u68c0\u67e5\u7f51\u7edc\u8fde\u63a5");
                    return;
                }
                if (error.getErrcode() != 0) {
                    CommonUtils.TostMessage(ClientConsultActivity.this, error.getErrmsg());
                } else {
                    // The input is cleared only on success, so text from a failed send stays in
                    // the field.
                    mEditTextContent.setText("");
                    // 重新更新消息列表
                    JSONObject chatJson = JSON.parseObject(error.getResponse());
                    // 查找会话
                    if (chatJson.containsKey("summary")) {
                        String summaString = chatJson.getString("summary");
                        if (CommonUtils.checkNetString(summaString)) {
                            PicAnswer picAnswer = JSON.parseObject(chatJson.getString("summary"), PicAnswer.class);
                            chatid = picAnswer.getChat_id();
                            // 插入免费交流提示
                            PicAnswerDetail message = new PicAnswerDetail();
                            message.setChat_id(chatid);
                            message.setSource_type(10);
                            message.setMessage("\u60a8\u5411\u60a3\u8005\u8be2\u95ee\u75c5\u60c5\u540e\uff0c\u8be5\u60a3\u8005\u572848\u5c0f\u65f6\u5185\u53ef\u4ee5\u4e0e\u60a8\u514d\u8d39\u4ea4\u6d41\u3002");
                            listChats.add(message);

                        }
                    }
                    updateItem(chatJson);
                }
            } else if (msg.what == 63){
                // The reply is stored by LoadConsultTask. Its callback posts 11101 when new data
                // arrived and 11102 when not; a failure with a non-empty error shows it as a
                // toast.
                LoadConsultTask loadTask = new LoadConsultTask(ClientConsultActivity.this, new OnConsultListener() {
                    @Override
                    public void onResult(boolean success, boolean havaNewData, String error) {
                        if (success) {
                            if (havaNewData) {
                                handler.sendEmptyMessage(11101);
                            } else {
                                handler.sendEmptyMessage(11102);
                            }
                        } else {
                            if (!CommonUtils.stringIsNullOrEmpty(error)) {
                                CommonUtils.TostMessage(ClientConsultActivity.this, error);
                            }
                        }
                    }
                });
                TaskUtils.execute(loadTask, new String[]{((AppJsonNetComThread) msg.obj).getRetnString()});

            }else if (msg.what == 11101) {
                // Rebuilds the list from the newest conversation only. Older conversations loaded
                // earlier by pulling are dropped and must be pulled again.
                listSimple = dbSfPT.getUserSimpleList(clientid);
                if (listSimple.size() > 0) {
                    listPostion = 0;
                    listChats.clear();
                    if (listSimple.get(0).getChat_status() <= 1) {
                        chatid = listSimple.get(0).getChat_id();
                    }
                    initChat(listSimple.get(listPostion).getChat_id(),
                            listSimple.get(listPostion).getChat_status());
                    // 更新视图
                    adapter.updateItem(listChats);
                }

            } else if (msg.what == 11102) {
                // Closing the dialog is all that happens for "no new data".
                progDialog.dismiss();
            } else if (msg.what == 11103) {
                // Ends the pull-to-refresh animation started by LoadMoreData.
                pullListView.onRefreshComplete();
            }
        }
    };

    /**
     * Merges a server response: stores every summary and detail, and adds to the visible list only
     * the details of the current chatid.
     */
    void updateItem(JSONObject chatJson) {
        boolean needupdate = false;
        List<PicAnswer> paList = null;
        List<PicAnswerDetail> padList = null;
        String summary = chatJson.getString("summary_list");
        String detail = chatJson.getString("detail_list");

        // Strings of 3 characters or fewer are treated as empty, e.g. "[]" of length 2 is skipped.
        if (summary != null && summary.length() > 3)
            paList = JSON.parseArray(summary, PicAnswer.class);
        if (detail != null && detail.length() > 3)
            padList = JSON.parseArray(detail, PicAnswerDetail.class);
        // 保存到数据库
        if (paList != null && paList.size() > 0) {
            for (PicAnswer pa : paList) {
                // Every summary is stored. chatid is set only while it is still 0, from this
                // patient's first summary with status at most 1.
                dbSfPT.InsertPTAnswer(pa);
                // 更新会话id
                if (chatid == 0 && pa.getPatient_id() == clientid
                        && pa.getChat_status() <= 1) {
                    chatid = pa.getChat_id();
                }
            }
        }
        if (padList != null && padList.size() > 0) {
            for (PicAnswerDetail pd : padList) {
                // Every detail is stored, whichever conversation it belongs to.
                dbSfDetail.InsertPTDetail(pd);
                // 更新适配器
                if (pd.getChat_id() == chatid) {
                    // 系统消息或一般消息
                    if (CommonUtils.checkNetString(pd.getRelate_file())) {
                        dbSfDetail.ParseRelateFile(listChats, pd, pd.getRelate_file());
                    } else
                        listChats.add(pd);
                    needupdate = true;
                }
            }
            // The adapter is refreshed and scrolled once after the loop, not once per row.
            if (needupdate) {
                adapter.updateItem(listChats);
                ListViewToBottom();
            }
        }
    }

    /**
     * 相册选择
     */
    public void selectPicFromLocal() {
        // 使用自定义图库
        Intent intent = new Intent(this, ImageViewActivity.class);
        // Request code 11 returns the chosen image paths to onActivityResult.
        startActivityForResult(intent, 11);
    }

    /**
     * 拍照
     */
    public void selectPicFromCamera() {
        // Without external storage a toast is shown and no camera is started.
        if (!CommonUtils.isExitsSdcard()) {
            CommonUtils.TostMessage(this, "SD\u5361\u4e0d\u5b58\u5728\uff0c\u4e0d\u80fd\u62cd\u7167");
            return;
        }

        // The file name joins the user name, the current milliseconds and ".jpg", so each shot
        // gets its own file.
        cameraFile = new File(PathUtil.getInstance().getImagePath(), MDApplication.getInstance().getUserName()
                + System.currentTimeMillis() + ".jpg");
        // Creates the image directory in case it does not exist yet.
        cameraFile.getParentFile().mkdirs();
        // EXTRA_OUTPUT makes the camera app write the photo to cameraFile; request code 14 uploads
        // it.
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)),
                14);
    }

    // 获取拍照路径
    File cameraFile;
    // 名片
    private String card_username;
    /**
     * Zero until a card is picked; the request 12 branch sets these, and the request 13 branch
     * sends them.
     */
    private int card_uid;
    private String card_logo;

    // 以下为环信
    @Override
    public void onEvent(EMNotifierEvent event) {
        // Only new-message events are handled; the listener is registered for no other event type.
        if (event.getEvent() == EMNotifierEvent.Event.EventNewMessage) {
            EMMessage message = (EMMessage) event.getData();
            // A message from the follow-up system account starts a sync with command 53 from the
            // local last times and plays the notifier's vibration and tone.
            if (message.getFrom().equals(MsgSystemFromEnum.SUIFANGZIXUN.getIndex())) {
                //随访会话有新消息，更新消息
                ChatSyncBean request = new ChatSyncBean();
                request.setSummary_begin_date(dbSfPT.getLastTime());
                request.setDetail_begin_date(dbSfDetail.getLastTime());
                request.setUser_id(Config.APP_USERID);
                request.setToken(Config.APP_TOKEN);
                PostMsg(53, JSON.toJSONString(request), false);
                // 震动或铃声
                HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(message);
                EMConversation conversation = EMChatManager.getInstance()
                        .getConversation(MsgSystemFromEnum.SUIFANGZIXUN.getIndex());
                // Reads the message back from that system conversation with the flag set to true.
                conversation.getMessage(message.getMsgId(), true);
            } else {
                // 通知(输人提示)
                HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
                MessageUtils.getUnReadPointMessage(message.getFrom());
            }
        }
    }
}
