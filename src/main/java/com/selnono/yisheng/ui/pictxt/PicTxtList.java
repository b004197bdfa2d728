package com.selnono.yisheng.ui.pictxt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.PicTxtListAdapter;
import com.selnono.yisheng.db.DocPTAnswer;
import com.selnono.yisheng.db.DocPTAnswerDeatil;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.enums.MsgSystemFromEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.pictxt.ChatSyncBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.WelcomeActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * @category 图文列表
 */
public class PicTxtList extends BaseActivity {

    DocPTAnswer dbPT;
    DocPTAnswerDeatil dbPTDetail;

    PullToRefreshListView pullListPic;

    PicTxtListAdapter adapter;
    List<PicAnswer> listPA = new ArrayList<PicAnswer>();
    private RelativeLayout isEmpty;


    private TextView pictxtsetting;
    NewMessageBroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pictxt_ask_list);

        dbPT = new DocPTAnswer(PicTxtList.this);
        dbPTDetail = new DocPTAnswerDeatil(PicTxtList.this);


        isEmpty = (RelativeLayout) findViewById(R.id.pictxt_ask_empty);

        pullListPic = (PullToRefreshListView) findViewById(R.id.pictxt_ask_list);
        // Only pull-down is enabled, and onPullUpToRefresh is left empty.
        pullListPic.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        pictxtsetting=(TextView)findViewById(R.id.pictxt_ask_list_setting);

        adapter = new PicTxtListAdapter(this, listPA);
        pullListPic.setAdapter(adapter);

        pictxtsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // auth_status 1 opens the service settings. Any other value shows the
                // certification prompt through toSignEdit.
                if(Config.DOC_PERSON.auth_status == 1) {

                    Intent intent = new Intent(PicTxtList.this, PictxtServiceSetting.class);
                    startActivity(intent);

                }else {
                    toSignEdit();
                }
            }
        });

        pullListPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Item positions count the list's header row at 0, so i - 1 indexes listPA.
                Intent intent = new Intent(PicTxtList.this, PicTxtChat.class);
                //根据点击的item连接到对应的聊天界面
                intent.putExtra("CHATID", listPA.get(i - 1).getChat_id());
                intent.putExtra("CHATSTATUS", listPA.get(i - 1).getChat_status());
                intent.putExtra("CLIENTPERSON", listPA.get(i - 1).getPatient_info());

                startActivity(intent);
            }

        });

        pullListPic.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                updateChatRecorder();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

    }


    @Override
    protected void onResume() {

        super.onResume();

        // Entering the refreshing state runs onPullDownToRefresh, so the list syncs every time the
        // screen is shown.
        pullListPic.setRefreshing(true);


        //清除图文聊天消息
        EMChatManager.getInstance().getConversation(MsgSystemFromEnum.TUWENZIXUN.getIndex()).resetUnsetMsgCount();

        //注册广播接收者
        if (receiver != null) unregisterReceiver(receiver);
        receiver = new NewMessageBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
        // Priority 5 on the ordered new-message broadcast. onReceive aborts consultation messages
        // so lower-priority receivers do not get them.
        intentFilter.setPriority(5);

        registerReceiver(receiver, intentFilter);



    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onResume.
        unregisterReceiver(receiver);
        receiver=null;
    }

    private class NewMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String username = intent.getStringExtra("from");
            // Only messages from the consultation sender are consumed here. All others pass on.
            if (username.equals(MsgSystemFromEnum.TUWENZIXUN.getIndex())) {

                //图文咨询的消息在此处理，中断广播
                abortBroadcast();

                pullListPic.setRefreshing(true);

                //清除图文聊天消息
                EMChatManager.getInstance().getConversation(MsgSystemFromEnum.TUWENZIXUN.getIndex()).resetUnsetMsgCount();

            }
        }
    }


    void LoadInitData()
    {
        // This replaces listPA with a fresh list from the store, so callers must hand the new list
        // to adapter.updateItem afterwards.
        listPA = dbPT.getPicAnswerList();
        //加入最后的聊天记录信息
        for(PicAnswer pa :listPA)
        {
            List<PicAnswerDetail> picDetail = dbPTDetail.getChatPTAnswer(pa.getChat_id());
            if(picDetail!=null&&picDetail.size()>0)
            {
                // First and last follow the order the store returns. Chats with no detail rows get
                // no first or last answer and no change to the new-answer flag.
                pa.setFirstAnswer(picDetail.get(0));
                pa.setLastAnswer(picDetail.get(picDetail.size()-1));

                PicAnswerDetail patemp =  picDetail.get(picDetail.size()-1);

                // A chat is marked new only when its latest detail has source_type 2 and
                // doc_read_status 0.
                if(patemp.getSource_type() ==2 && patemp.getDoc_read_status() == 0)
                {
                    pa.setHasNewAnswer(true);
                }else
                {
                    pa.setHasNewAnswer(false);
                }

            }
        }

        //根据最后聊天记录时间，对聊天对象进行排序
        sortConversationByLastChatTime(listPA);

    }

    /**
     * 根据最后一条消息的时间排序
     *
     * @param listPA
     */
    private void sortConversationByLastChatTime(List<PicAnswer> listPA) {

        // Newest first. For example, last-answer times 100 and 200 sort as 200, 100. Equal times
        // keep their order because Collections.sort is stable.
        Collections.sort(listPA, new Comparator<PicAnswer>() {
            @Override
            public int compare(final PicAnswer con1, final PicAnswer con2) {

                PicAnswerDetail con2LastMessage = con2.getLastAnswer();
                PicAnswerDetail con1LastMessage = con1.getLastAnswer();
                if (con1LastMessage == null || con2LastMessage == null) {
                    return con1LastMessage == con2LastMessage ? 0 : (con1LastMessage == null ? 1 : -1);
                }

                return (con2LastMessage.getCreate_time() == con1LastMessage.getCreate_time() ? 0
                        : (con2LastMessage.getCreate_time() > con1LastMessage.getCreate_time() ? 1 : -1));
            }
        });

    }

    void updateChatRecorder()
    {

        // Summaries and details are each synced from their own latest stored time, so only newer
        // rows are requested.
        long lastmsg =  dbPT.getLastTime();
        long last_detail = dbPTDetail.getLastTime();

        ChatSyncBean request = new ChatSyncBean();
        request.setSummary_begin_date(lastmsg);
        request.setDetail_begin_date(last_detail);
        request.setUser_id(Config.APP_USERID);
        request.setToken(Config.APP_TOKEN);

        RequestParams params = new RequestParams();
        try {
            // The JSON body is escaped with getEscString, and onSuccess decodes the reply with
            // getEscDecString.
            params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(request))));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        // Index 45 selects the sync endpoint URL.
        http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(45), params, true,
                new RequestCallBack<String>() {


                    @Override
                    public void onFailure(HttpException error, String msg) {

                        CommonUtils.TostMessage(PicTxtList.this, "加载失败，请检查网络连接");
                        pullListPic.onRefreshComplete();
                        // On network failure the list is still rebuilt from the local store.
                        LoadInitData();
                        adapter.updateItem(listPA);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {

                        pullListPic.onRefreshComplete();

                        BaseError error = JSON.parseObject(CommonUtils.getEscDecString(arg0.result) , BaseError.class);
                        if (error.getErrcode() != 0) {

                            CommonUtils.TostMessage(PicTxtList.this, error.getErrmsg());

                        } else {

                            // A response shorter than 3 characters carries no data, and then the
                            // list and the empty view are left as they were.
                            if (error.getResponse().length() >= 3) {

                                JSONObject chatJson = JSON.parseObject(error.getResponse());

                                List<PicAnswer> paList = null;
                                List<PicAnswerDetail> padList = null;

                                String summary = chatJson.getString("summary_list");
                                String detail = chatJson.getString("detail_list");

                                // Lists of 3 characters or fewer are skipped. For example, "[]"
                                // has length 2.
                                if (summary.length() > 3)
                                    paList = JSON.parseArray(summary, PicAnswer.class);
                                if(detail.length() > 3)
                                    padList = JSON.parseArray(detail , PicAnswerDetail.class);

                                if(paList!=null && paList.size() >0) {

                                    // Rows are written to the store before LoadInitData, which
                                    // rebuilds the list only from the store.
                                    for (PicAnswer pa : paList) dbPT.InsertPTAnswer(pa);
                                }
                                if(padList!=null && padList.size() >0)
                                {
                                    for (PicAnswerDetail pd : padList) dbPTDetail.InsertPTDetail(pd);
                                }


                                LoadInitData();
                                adapter.updateItem(listPA);



                                // The empty view is updated only after a successful sync that
                                // returned data.
                                if(listPA.size()<=0)
                                {
                                    isEmpty.setVisibility(View.VISIBLE);
                                }else
                                {
                                    isEmpty.setVisibility(View.GONE);
                                }

                            }

                        }
                    }

                });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {

            if (requestCode == 110) {
                // Result 110 logs out, opens the welcome screen and closes this one.
                MDApplication.getInstance().logout();

                Intent itlogin = new Intent(this, WelcomeActivity.class);
                startActivity(itlogin);
                finish();

            } else if (requestCode == 123) {
                //用户编辑个人资料
                Intent intent = new Intent(this, MySignEdit.class);
                // Reached when the certification prompt started by toSignEdit is confirmed.
                startActivity(intent);
            }

        }
    }

    public void toSignEdit() {

        Intent intent = new Intent(PicTxtList.this, AlertDialog.class);
        intent.putExtra("cancel", true);
        intent.putExtra("titleIsCancel", true);
        intent.putExtra("msg", "您是未认证医生，请进行实名医师认证");
        startActivityForResult(intent, 123);

    }


}
