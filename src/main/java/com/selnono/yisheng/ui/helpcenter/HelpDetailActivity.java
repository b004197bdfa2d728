/*
 * Shows one help question with its doctor answers and lets the current user open a chat, either to
 * answer or to read a doctor's answer. onCreate parses the question from the MSG extra, seeds
 * helplist with the question and any follow-ups through initTopMeg, and gives that same list to a
 * HelpDetailsListAdapter. Each onResume reseeds the list if it was loaded before, then asks
 * HelpDetailNet for details. The callback appends a tips row and the answers, with best answers
 * moved to the front, or an empty row, and shows or hides the bottom answer bar. bestid collects
 * best doctors' ids and feeds the ISBEST extra of each chat launch.
 */
package com.selnono.yisheng.ui.helpcenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.NetCallBack;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.helpcenter.data.HelpBest;
import com.selnono.yisheng.ui.helpcenter.data.HelpDetailNet;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class HelpDetailActivity extends BaseActivity {
    private ListView listView;
    private List<HelpMsgDetail> helplist;
    private HelpDetailsListAdapter adapter;
    private HelpMsg helpMsg;
    private HelpDetailNet hDetailNet;
    private int chatid;
    LinearLayout layoutBtttom;
    View lineview;
    TextView price;
    /**
     * Doctor ids of best answers, filled in the detail callback and read when launching HelpChat;
     * entries are only ever added.
     */
    protected ArrayList<Integer> bestid = new ArrayList<>();
    private CustomProgressDialog progDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progDialog = new CustomProgressDialog(this);
        setContentView(R.layout.helpcenter_details_activity);
        listView = (ListView) findViewById(R.id.helpcenter_details_list);
        Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            this.finish();
        } else {
            helplist = new ArrayList<HelpMsgDetail>();
            // MSG holds a HelpMsg as JSON; the same object is serialized again into every HelpChat
            // intent.
            helpMsg = JSON.parseObject(extras.getString("MSG"),
                    HelpMsg.class);
            initTopMeg(helpMsg);
            chatid = helpMsg.getChat_id();

            // The adapter is given helplist itself, so later clear and add calls change what it
            // shows once it is notified.
            adapter = new HelpDetailsListAdapter(this, helplist);
            listView.setAdapter(adapter);

            lineview = findViewById(R.id.bottom_btns_view);
            layoutBtttom = (LinearLayout) findViewById(R.id.layout_bottom_btns);
            price = (TextView) findViewById(R.id.hele_details_price);
            TextView btnAnswer = (TextView) findViewById(R.id.hele_geto_answer);

            // The stored price is divided by 100 before display.
            price.setText("￥ " + helpMsg.getPrice() / 100);
            btnAnswer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HelpDetailActivity.this,
                            HelpChat.class);
                    intent.putExtra("MSG", JSON.toJSONString(helpMsg));
                    intent.putExtra("DOCTORID", Config.APP_USERID);
                    // Opens the current user's own chat, flagged best if their id is among the
                    // best answers loaded so far.
                    intent.putExtra("ISBEST", bestid.contains(Config.APP_USERID));
                    intent.putExtra("DOCNAME", "我来回答");
                    HelpDetailActivity.this.startActivity(intent);
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Only answer rows (type 2) open a chat, for the doctor of the tapped row.
                    if (helplist.get(position).getMsg_type() == 2) {
                        Intent intent = new Intent(HelpDetailActivity.this,
                                HelpChat.class);
                        intent.putExtra("MSG", JSON.toJSONString(helpMsg));
                        intent.putExtra("DOCTORID", helplist.get(position)
                                .getDoctor_id());
                        intent.putExtra("DOCNAME", helplist.get(position)
                                .getReal_name() + "的回答");
                        intent.putExtra("ISBEST", bestid.contains(helplist.get(position).getDoctor_id()));
                        HelpDetailActivity.this.startActivity(intent);
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The network helper and its callback are built only once. On later resumes the list is
        // cleared and reseeded so the refetch does not append a second copy of the question and
        // answers.
        if (hDetailNet == null) {
            hDetailNet = new HelpDetailNet(this, new NetCallBack() {
                @Override
                public void CallBack(boolean success, int errorCode,
                                     Object... objects) {
                    progDialog.dismiss();
                    boolean isChatFlag = false;
                    if (success) {
                        // objects[0] carries the answer list and objects[1] the best-answer list.
                        if (objects[0] != null) {
                            HelpMsgDetail hpExTip = new HelpMsgDetail();
                            // The tips row goes between the question rows and the answers.
                            hpExTip.setMsg_type(102);
                            helplist.add(hpExTip);

                            List<HelpMsgDetail> listDetails = (List<HelpMsgDetail>) objects[0];
                            for (HelpMsgDetail hd : listDetails) {
                                // Answers are forced to type 2 so the adapter and the item click
                                // treat them as doctor answers. isChatFlag records whether the
                                // current user is among the answering doctors.
                                hd.setMsg_type(2);

                                if (hd.getDoctor_id() == Config.APP_USERID) {
                                    isChatFlag = true;
                                }
                            }

                            if (objects[1] != null) {
                                List<HelpBest> helpBests = (List<HelpBest>) objects[1];
                                // Each best answer is moved to the front in turn, so the last
                                // entry of helpBests ends up first. For answers [A, B, C] and best
                                // doctors [C, B], moving C gives [C, A, B], then moving B gives
                                // [B, C, A]. Only the first answer per doctor is moved.
                                for (HelpBest hb : helpBests) {
                                    bestid.add(hb.getDoctor_id());
                                    for (int i = 0; i < listDetails.size(); i++) {
                                        if (listDetails.get(i).getDoctor_id() == hb.getDoctor_id()) {
                                            HelpMsgDetail hdTemp = listDetails.get(i);
                                            listDetails.remove(i);
                                            listDetails.add(0, hdTemp);
                                            break;
                                        }
                                    }
                                }
                                helplist.addAll(listDetails);
                                adapter.updateItem(helplist, bestid, listDetails.size());
                            } else {
                                helplist.addAll(listDetails);
                                adapter.updateItem(helplist, listDetails.size());
                            }
                        } else {
                            HelpMsgDetail emptyTip = new HelpMsgDetail();
                            // Type 103 marks an empty-thread row, used both when no answer list
                            // comes back and when the request fails.
                            emptyTip.setMsg_type(103);
                            helplist.add(emptyTip);
                            adapter.updateItem(helplist, 0);
                        }

                        // Set only on a successful fetch: shown unless the current user has answered.
                        if (!isChatFlag) {
                            lineview.setVisibility(View.VISIBLE);
                            layoutBtttom.setVisibility(View.VISIBLE);
                        } else {
                            lineview.setVisibility(View.GONE);
                            layoutBtttom.setVisibility(View.GONE);
                        }
                    } else {
                        // On failure the bottom bar's visibility is left as it was.
                        HelpMsgDetail emptyTip = new HelpMsgDetail();
                        emptyTip.setMsg_type(103);
                        helplist.add(emptyTip);
                        adapter.updateItem(helplist, 0);
                    }
                }
            });
        } else {
            helplist.clear();
            initTopMeg(helpMsg);
        }
        // The request runs on every resume; the callback dismisses the progress dialog before
        // anything else.
        hDetailNet.getDetail(88, chatid);
        progDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (hDetailNet != null) {
            // Passes the end of the activity on to the network helper.
            hDetailNet.onDestory();
        }
    }

    /**
     * Turns the HelpMsg into the type-100 question row and appends it, then appends each follow-up
     * parsed from ext_message as a type-101 row, keeping their order. It only appends, so callers
     * must clear helplist first to avoid duplicates.
     */
    void initTopMeg(HelpMsg msg) {
        HelpMsgDetail msgDetail = new HelpMsgDetail();
        msgDetail.setAge(msg.getAge());
        msgDetail.setChat_id(msg.getChat_id());
        msgDetail.setCreate_time(msg.getCreate_time());
        msgDetail.setLogo(msg.getLogo());
        msgDetail.setMessage(msg.getMessage());
        msgDetail.setMsg_type(100);
        msgDetail.setSex(msg.getSex());
        msgDetail.setRelate_file(msg.getRelate_file());
        msgDetail.setPatient_id(msg.getPatient_id());
        helplist.add(msgDetail);

        if (CommonUtils.checkNetString(msg.getExt_message())) {
            List<HelpMsgDetail> msgExts = JSON.parseArray(msg.getExt_message(), HelpMsgDetail.class);
            if (msgExts.size() > 0) {
                for (HelpMsgDetail hd : msgExts) {
                    hd.setMsg_type(101);
                }
                helplist.addAll(msgExts);
            }
        }
    }
}
