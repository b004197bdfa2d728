/*
 * Lists the doctor's outpatient and home-visit entries and lets the doctor add, edit and delete
 * them. onCreate posts command 33 for the doctor's entries; handler fills listOutPatient and
 * listads from the reply and switches between the list and the empty view. Adding and editing
 * happen in MyOutCallAdd, which receives the address list, the times already in use and the
 * current entries as JSON extras, and onActivityResult merges its results into listOutPatient.
 * Deleting goes through a confirmation activity and command 34, and a failed reply brings the row
 * back through restorePendingDelete. Each change to the list also rewrites
 * Config.DOC_PERSON.call_list as JSON.
 */
package com.selnono.yisheng.ui.my.outpatient;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.my.MyOutCallAdapter;
import com.selnono.yisheng.domain.my.OutPatient;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.net.bean.user.UserOutPatientBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.online.outpatient.MyOutCallAdd;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的门诊/上门
 */
public class MyOutCall extends BaseActivity {

    /**
     * Rows shown by MyOutCallAdapter. The load reply replaces the whole list; edits, adds and
     * deletes then change it in place, each followed by notifyDataSetChanged.
     */
    private List<OutPatient> listOutPatient=new ArrayList<OutPatient>();
    /**
     * Address strings passed to MyOutCallAdd as ADS and refreshed from both the load reply and any
     * OK result.
     */
    private List<String> listads=new ArrayList<String>();
    MyOutCallAdapter adapter;
    /**
     * Row picked by the last long press. The delete request and restorePendingDelete both use it
     * as the index; it is -1 until a long press happens.
     */
    protected int listPosition = -1;
    /**
     * Entry taken out by the last delete request and kept until its reply arrives; null when no
     * delete is waiting.
     */
    private OutPatient pendingDelete;
    private ListView mylist;
    ProgressDialog progDialog=null;
    private TextView myAddBtn;
    private RelativeLayout rl_empty;
    private LinearLayout ll_list;
    /**
     * Latest request thread. handler reads reply text from this field, so a reply is read from
     * whichever request was started last.
     */
    AppJsonNetComThread netComThread;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_out_call);
        mylist= (ListView) findViewById(R.id.my_out_list);
        myAddBtn= (TextView) findViewById(R.id.tv_my_out_addbtn);
        ll_list= (LinearLayout) findViewById(R.id.my_out_list_no);
        rl_empty= (RelativeLayout) findViewById(R.id.my_out_empty);

        mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {//点击编辑
                // The tapped row is sent whole as OP, and MODE 1 tells MyOutCallAdd to edit rather
                // than add.
                OutPatient op = listOutPatient.get(position);
                Intent intent=new Intent(MyOutCall.this,MyOutCallAdd.class);
                intent.putExtra("MODE", 1);
                intent.putExtra("OP", JSON.toJSONString(op));
                intent.putExtra("ADS", JSON.toJSONString(listads));
                // TIMES and OUTPRS are attached only when entries exist. TIMES then holds every
                // row's out_call_time, including the tapped row's own.
                if(listOutPatient.size()>0){
                    List<Integer> listTimes=new ArrayList<Integer>();
                    for (OutPatient opt:listOutPatient) {
                        listTimes.add(opt.getOut_call_time());
                    }
                    intent.putExtra("TIMES", JSON.toJSONString(listTimes));
                    intent.putExtra("OUTPRS",JSON.toJSONString(listOutPatient));
                }
                // Request code 413 selects the edit branch in onActivityResult.
                startActivityForResult(intent, 413);
            }
        });
        mylist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                listPosition = position;
                // AlertDialog here is the app's confirmation activity from the chat package,
                // started by intent. An OK result for code 123 is taken as a confirmed delete.
                Intent intents = new Intent(MyOutCall.this, AlertDialog.class);
                intents.putExtra("cancel", true);
                intents.putExtra("titleIsCancel", true);
                intents.putExtra("msg", "确定删除该门诊信息?");
                startActivityForResult(intents, 123);
                // Returning true consumes the long press, so the edit click listener does not also
                // run.
                return true;
            }
        });
        myAddBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MyOutCall.this,MyOutCallAdd.class);
                intent.putExtra("MODE", 0);
                intent.putExtra("ADS",JSON.toJSONString(listads));
                if(listOutPatient.size()>0){
                    List<Integer> listTimes=new ArrayList<Integer>();
                    for (OutPatient opt:listOutPatient) {
                        listTimes.add(opt.getOut_call_time());
                    }
                    intent.putExtra("TIMES", JSON.toJSONString(listTimes));
                    intent.putExtra("OUTPRS", JSON.toJSONString(listOutPatient));
                }
                // Request code 414 selects the add branch, which expands one result into one row
                // per chosen time.
                startActivityForResult(intent,414);
            }
        });
        // Initial load: setting type TYPE_OUTPATIENT_SET with doctor_id set to the current user,
        // sent as command 33.
        TeleServiceBean serviceSet = new TeleServiceBean();
        serviceSet.setSetting_type(TelSettingEnum.TYPE_OUTPATIENT_SET.getIndex());
        serviceSet.setToken(Config.APP_TOKEN);
        serviceSet.setUser_id(Config.APP_USERID);
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("doctor_id", Config.APP_USERID);
        serviceSet.setParam(paramMap);
        PostMsg(33, JSON.toJSONString(serviceSet));

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The handler is built while the activity is constructed on the UI thread, so myLooper()
     * returns the main looper and handleMessage can touch views.
     */
    Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // Every message closes the progress dialog. PostMsg is the only place that starts a
            // thread with this handler, and it creates progDialog first, so progDialog is set
            // here.
            progDialog.dismiss();
            // What 0 is a failed request. During the initial load pendingDelete is null, so the
            // restore call does nothing.
            if (msg.what == 0) {
                CommonUtils.TostMessage(MyOutCall.this, "请求服务器失败 请检查网络连接");
                restorePendingDelete();
            } else if (msg.what == 13) {
                BaseError baseError = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
                if (baseError.getErrcode() != 0) {
                    CommonUtils.TostMessage(MyOutCall.this, baseError.getErrmsg());
                } else {
                    // Response bodies of three characters or fewer, such as "{}" or "[]", are not
                    // parsed, and the list and adapter stay as they were.
                    if (baseError.getResponse() != null && baseError.getResponse().length() > 3) {
                        UserOutPatientBean userOutPatientBean = JSON.parseObject(baseError.getResponse(), UserOutPatientBean.class);
                        // A null call_list or address in the reply keeps the previous list.
                        if(userOutPatientBean.getCall_list()!=null){
                            listOutPatient=userOutPatientBean.getCall_list();
                        }
                        if (userOutPatientBean.getAddress() != null) {
                            listads = userOutPatientBean.getAddress();
                        }
                        adapter = new MyOutCallAdapter(MyOutCall.this, listOutPatient);
                        mylist.setAdapter(adapter);
                    }
                    // The list view is shown only when there are entries; otherwise the empty view
                    // replaces it.
                    if (listOutPatient != null && listOutPatient.size() > 0) {
                        rl_empty.setVisibility(View.GONE);
                        ll_list.setVisibility(View.VISIBLE);
                    } else {
                        rl_empty.setVisibility(View.VISIBLE);
                        ll_list.setVisibility(View.GONE);
                    }
                }
            } else if (msg.what == 14) {
                BaseError baseError = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
                if (baseError.getErrcode() != 0) {
                    CommonUtils.TostMessage(MyOutCall.this, baseError.getErrmsg());
                    restorePendingDelete();
                } else {
                    // Success clears the saved entry, making the removal final.
                    pendingDelete = null;
                }
            }
        }
    };

    private void restorePendingDelete() {
        if (pendingDelete == null) return;
        // Puts the entry back at its old index: deleting row 2 of 5 and then failing reinserts it
        // as row 2.
        listOutPatient.add(listPosition, pendingDelete);
        pendingDelete = null;
        // The cached copy is rewritten so it again includes the restored entry.
        Config.DOC_PERSON.call_list=JSON.toJSONString(listOutPatient);
        rl_empty.setVisibility(View.GONE);
        ll_list.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    private void PostMsg(int cmdid, String postring) {
        // The progress dialog is created once and reused by later requests.
        if (progDialog == null)  progDialog = new ProgressDialog(this);
        // Each call starts a new thread and replaces netComThread, the field handler reads replies
        // from.
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdid);
        netComThread.SetJsonStr(postring);
        netComThread.start();
        progDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Any OK result may carry ADS, so addresses added in MyOutCallAdd are kept after an
            // edit as well as an add.
            String addres=data.getStringExtra("ADS");
            if(addres!=null){
                listads= JSON.parseArray(addres, String.class);
            }
            if (requestCode == 413) {
                String opModifyString=data.getStringExtra("OP");
                OutPatient op= JSON.parseObject(opModifyString, OutPatient.class);
                // The edited entry is matched by out_call_id, then removed and appended, so it
                // moves to the end of the list. The break straight after the change ends the
                // for-each before its iterator is used again.
                for (OutPatient outp:listOutPatient) {
                    if(outp.getOut_call_id()==op.getOut_call_id()){
                        listOutPatient.remove(outp);
                        listOutPatient.add(op);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
                // The cache is rewritten even when no matching id was found.
                Config.DOC_PERSON.call_list=JSON.toJSONString(listOutPatient);
            }else if(requestCode==414){//添加
                String opString=data.getStringExtra("OP");
                String idStrings=data.getStringExtra("IDS");
                if(opString!=null){
                    // IDS is a JSON array of objects with out_call_time and out_call_id, turned
                    // into a time-to-id map.
                    Map<Integer,Integer> idmap=new HashMap<Integer,Integer>();
                    JSONArray idArray= JSON.parseArray(idStrings);
                    for (int i=0;i< idArray.size();i++){
                        JSONObject idObject= idArray.getJSONObject(i);
                        idmap.put(idObject.getInteger("out_call_time"),idObject.getInteger("out_call_id"));

                    }
                    OutPatient oplist = JSON.parseObject(opString, OutPatient.class);
                    // One row is made per comma-separated time. For example, out_call_times "3,5"
                    // with IDS
                    // [{"out_call_time":3,"out_call_id":21},{"out_call_time":5,"out_call_id":22}]
                    // gives two rows, ids 21 and 22, with times 3 and 5 and the same address,
                    // price and type.
                    String[] timeStrings = oplist.getOut_call_times().split(",");
                    for (String ss : timeStrings) {
                        OutPatient optemp = new OutPatient();
                        optemp.setOut_call_id(idmap.get(Integer.parseInt(ss)) );
                        optemp.setAddress(oplist.getAddress());
                        optemp.setOut_patient_price(oplist.getOut_patient_price());
                        optemp.setOut_patient_type(oplist.getOut_patient_type());
                        optemp.setOut_call_time(Integer.parseInt(ss));
                        optemp.setOut_call_times("");
                        listOutPatient.add(optemp);
                    }
                    // The adapter is still null when the load reply was too short to parse or has
                    // not arrived yet.
                    if (adapter == null) {
                        adapter = new MyOutCallAdapter(MyOutCall.this, listOutPatient);
                        mylist.setAdapter(adapter);
                    }
                    adapter.notifyDataSetChanged();
                    rl_empty.setVisibility(View.GONE);
                    ll_list.setVisibility(View.VISIBLE);
                }
                // Runs even when no OP came back, leaving the cache equal to the current list.
                Config.DOC_PERSON.call_list=JSON.toJSONString(listOutPatient);
            } else if (requestCode == 123) {// 删除
                // When offline, only a toast is shown and the row is not removed.
                if (!CommonUtils.isNetWorkConnected(this)) {
                    CommonUtils.TostMessage(this,"请求服务器失败 请检查网络连接");
                } else {
                    TeleServiceBean serviceSet = new TeleServiceBean();
                    serviceSet.setSetting_type(TelSettingEnum.TYPE_OUTPATIENT_SET.getIndex());
                    serviceSet.setToken(Config.APP_TOKEN);
                    serviceSet.setUser_id(Config.APP_USERID);
                    Map<String, Object> paramMap = new HashMap<>();
                    // The id is read here, before the removal below shifts the rows.
                    paramMap.put("out_call_id", listOutPatient.get(listPosition).getOut_call_id());
                    paramMap.put("action_id", 1);//1删除
                    serviceSet.setParam(paramMap);
                    PostMsg(34, JSON.toJSONString(serviceSet));
                    // The row is removed right after the request starts, not on its reply. handler
                    // puts it back if the server reports an error or the request fails.
                    pendingDelete = listOutPatient.remove(listPosition);
                    Config.DOC_PERSON.call_list=JSON.toJSONString(listOutPatient);
                    // After the removal, an empty list switches to the empty view.
                    if(listOutPatient.size()>0){
                        rl_empty.setVisibility(View.GONE);
                        ll_list.setVisibility(View.VISIBLE);
                    }else{
                        rl_empty.setVisibility(View.VISIBLE);
                        ll_list.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

}
